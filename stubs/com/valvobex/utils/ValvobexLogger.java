/*
 * Stand-in for the Valvobex SDK, which is not served here: its log.
 */
package com.valvobex.utils;

import android.util.Log;

public class ValvobexLogger {

	public static void e(String message, Throwable throwable) {
		Log.e("Valvobex", message, throwable);
	}
}
