/*
 * Stand-in for the Valvobex SDK, which is not served here: its toasts and dialogs.
 */
package com.valvobex.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Toast;

public class ValvobexDisplayUtils {

	public static void displayInternalErrorToast(Activity activity) {
		Toast.makeText(activity, "Erreur interne", Toast.LENGTH_SHORT).show();
	}

	/**
	 * A dialog whose two buttons both answer to listener, with BUTTON_POSITIVE or BUTTON_NEGATIVE.
	 */
	public static void displayYesNoDialog(Activity activity, String title, String message, String yesText,
			String noText, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message).setPositiveButton(yesText, listener)
				.setNegativeButton(noText, listener).show();
	}
}
