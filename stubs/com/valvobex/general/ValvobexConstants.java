/*
 * Stand-in for the Valvobex SDK, which is not served here: the address of its service.
 */
package com.valvobex.general;

public class ValvobexConstants {

	public static String serverAddress = "http://localhost/valvobex/";

	public static void setServerAddress(String newServerAddress) {
		serverAddress = newServerAddress;
	}
}
