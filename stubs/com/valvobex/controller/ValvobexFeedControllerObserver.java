/*
 * Stand-in for the Valvobex SDK, which is not served here: an observer of the feed.
 */
package com.valvobex.controller;

public interface ValvobexFeedControllerObserver {

	void gotNewFeedMessages();
}
