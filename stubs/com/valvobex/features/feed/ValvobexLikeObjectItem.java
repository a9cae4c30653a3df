/*
 * Stand-in for the Valvobex SDK, which is not served here: the likes of an object in the feed list.
 */
package com.valvobex.features.feed;

import com.valvobex.api.ValvobexLikeObject;

public class ValvobexLikeObjectItem extends ValvobexFeedItem {

	public ValvobexLikeObject object;

	public ValvobexLikeObjectItem(ValvobexLikeObject object) {
		this.object = object;
		this.time = object.time;
	}
}
