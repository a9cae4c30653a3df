/*
 * Stand-in for the Valvobex SDK, which is not served here: only the social networks a user may
 * sign in with.
 */
package com.valvobex.api;

public class ValvobexSocialNetworkUser {

	public enum Network {
		FACEBOOK, TWITTER
	}
}
