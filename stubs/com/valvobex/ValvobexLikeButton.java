/*
 * Stand-in for the Valvobex SDK, which is not served here: only the kinds of liked objects.
 */
package com.valvobex;

public class ValvobexLikeButton {

	public enum ValvobexLikeObjectType {
		POST
	}
}
