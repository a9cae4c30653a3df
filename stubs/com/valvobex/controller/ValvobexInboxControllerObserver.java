/*
 * Stand-in for the Valvobex SDK, which is not served here: an observer of the inbox.
 */
package com.valvobex.controller;

import com.valvobex.api.ValvobexMessage;

import java.util.List;

public interface ValvobexInboxControllerObserver {

	void gotNewChats();

	void gotNewMessages(List<ValvobexMessage> messages);

	void onUpdateDone();
}
