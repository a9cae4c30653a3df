/*
 * Stand-in for the Valvobex SDK, which is not served here: the host application's settings.
 */
package com.valvobex.general;

public class ValvobexApplicationData {

	/** Whether a user's first sign-up posts a "joined" message to the feed. */
	public boolean autoPostJoined = true;
}
