/*
 * Stand-in for the Valvobex SDK, which is not served here: the chat with one user, its messages the
 * newest first.
 */
package com.valvobex.api;

import java.util.ArrayList;
import java.util.List;

public class ValvobexChat {

	public ValvobexUser user;
	public List<ValvobexMessage> messages = new ArrayList<ValvobexMessage>();
	public boolean isSystem;
}
