/*
 * Stand-in for the Valvobex SDK, which is not served here: an item of the feed list, sorted by its
 * time.
 */
package com.valvobex.features.feed;

import java.util.Date;

public abstract class ValvobexFeedItem {

	public Date time;
}
