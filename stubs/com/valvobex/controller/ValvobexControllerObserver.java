/*
 * Stand-in for the Valvobex SDK, which is not served here: an observer of the current user.
 */
package com.valvobex.controller;

public interface ValvobexControllerObserver {

	void onResetStarted();

	void onUserChanged(boolean isNewUser);
}
