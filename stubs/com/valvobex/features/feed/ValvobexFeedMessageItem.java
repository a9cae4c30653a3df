/*
 * Stand-in for the Valvobex SDK, which is not served here: a feed message in the feed list.
 */
package com.valvobex.features.feed;

import com.valvobex.api.ValvobexFeedMessage;

public class ValvobexFeedMessageItem extends ValvobexFeedItem {

	public ValvobexFeedMessage message;

	public ValvobexFeedMessageItem(ValvobexFeedMessage message) {
		this.message = message;
		this.time = message.time;
	}
}
