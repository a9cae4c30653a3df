/*
 * Stand-in for the Valvobex SDK, which is not served here: the chatrooms' topics, fetched from the
 * in-memory service.
 */
package com.valvobex.controller;

import com.valvobex.api.ValvobexService;

import java.util.ArrayList;
import java.util.List;

public class ValvobexChatroomController {

	public static ValvobexChatroomController instance = new ValvobexChatroomController();

	public List<String> topics = new ArrayList<String>();
	private boolean gotData;

	public void resetGotData() {
		gotData = false;
	}

	public void getTopics(boolean force) {
		if (force || !gotData) {
			synchronized (ValvobexService.instance) {
				topics = new ArrayList<String>(ValvobexService.instance.chatrooms);
			}
			gotData = true;
		}
	}
}
