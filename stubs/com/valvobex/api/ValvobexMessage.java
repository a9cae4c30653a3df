/*
 * Stand-in for the Valvobex SDK, which is not served here: a private message between two users.
 */
package com.valvobex.api;

import java.util.Date;

public class ValvobexMessage {

	public int messageId;
	public ValvobexUser sender;
	public ValvobexUser recipient;
	public String text;
	public Date time;
	public boolean isSystem;
}
