/*
 * Stand-in for the Valvobex SDK's store, which is not served here: it keeps the host's context and
 * sells nothing.
 */
package com.valvobex.controller;

import android.content.Context;

public class ValvobexStoreController {

	public static ValvobexStoreController instance = new ValvobexStoreController();

	public Context context;

	public static void init(Context context, boolean showWelcomePopup) {
		instance.context = context;
	}
}
