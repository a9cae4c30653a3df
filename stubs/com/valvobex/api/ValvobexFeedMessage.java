/*
 * Stand-in for the Valvobex SDK, which is not served here: a message of the feed.
 */
package com.valvobex.api;

import java.util.Date;

public class ValvobexFeedMessage {

	/** Grows with each message posted, so the newest message has the highest. */
	public int resendId;
	public ValvobexUser sender;
	public String message;
	public Date time;
}
