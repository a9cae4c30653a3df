/*
 * Stand-in for the Valvobex SDK, which is not served here: looks up its resources in the host app.
 */
package com.valvobex.general;

import android.content.Context;

import com.valvobex.controller.ValvobexController;

public class ValvobexResources {

	/**
	 * The id of the host app's resource named "type/name", or 0 where it has none.
	 */
	public static int getResourceId(String typeAndName) {
		Context context = ValvobexController.instance.context;
		String[] parts = typeAndName.split("/");
		return context.getResources().getIdentifier(parts[1], parts[0], context.getPackageName());
	}
}
