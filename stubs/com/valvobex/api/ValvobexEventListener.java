/*
 * Stand-in for the Valvobex SDK, which is not served here: the answers of its service. Each does
 * nothing unless a listener overrides it.
 */
package com.valvobex.api;

import java.util.List;

public class ValvobexEventListener {

	public void gotFeedMessages(List<ValvobexFeedMessage> messages, List<ValvobexLikeObject> likes) {
	}

	public void gotChats(List<ValvobexChat> chats) {
	}

	public void onUserCreated(String userId) {
	}

	public void onDone() {
	}

	public void onError(String error) {
	}
}
