/*
 * Wires the shared row of navigation buttons found in an activity's layout: each button opens
 * another screen, starts an e-mail, shares the app or, after confirmation, dials a phone number.
 * The constructor looks the buttons up in the given activity and attaches listeners to them. It
 * must therefore be called after setContentView, and the layout must contain every id looked up,
 * since each found button gets a listener. Activities may replace a button's listener afterwards,
 * as ProductDetailsActivity does for imgShare.
 */
package com.obdavel.cosecosi.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.obdavel.util.ShareManager;

public class SharedMenu {
	private ImageButton imgAdress, imgMail, imgMenu, imgGoogle, imgCall,
			imgShare, imgPanier , imgVideos , imgAlbum ,imgLivre;

	public SharedMenu(Activity activity) {
		// The lookup has to come before eventHandler, which dereferences every button found.
		initComponents(activity);
		eventHandler(activity);
	}

	private void initComponents(Activity activity) {
		imgGoogle = (ImageButton) activity.findViewById(R.id.imgGoogle);
		imgMenu = (ImageButton) activity.findViewById(R.id.imgMenu);
		imgMail = (ImageButton) activity.findViewById(R.id.imgMail);
		imgCall = (ImageButton) activity.findViewById(R.id.imgCall);
		imgShare = (ImageButton) activity.findViewById(R.id.imgShare);
		imgAdress = (ImageButton) activity.findViewById(R.id.imgHome);
		imgVideos = (ImageButton) activity.findViewById(R.id.imgVideos);
		imgAlbum = (ImageButton) activity.findViewById(R.id.imgAlbum);
		imgLivre = (ImageButton) activity.findViewById(R.id.imgLivre);

	}

	/**
	 * The activity is final so the anonymous listeners can capture it; each screen is started from
	 * it, on top of the current one.
	 */
	private void eventHandler(final Activity srcActivity) {
		
		imgLivre.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(srcActivity,
						CommentListActivity.class);
				srcActivity.startActivity(intent);
			}
		});
		
		imgGoogle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(srcActivity,
						CarteActivity.class);
				srcActivity.startActivity(intent);
			}
		});

		imgMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(srcActivity, HomeActivity.class);
				srcActivity.startActivity(intent);
			}
		});

		imgAdress.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(srcActivity, ContactActivity.class);
				srcActivity.startActivity(intent);
			}
		});

		imgCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCallDialog(srcActivity);
			}
		});


		imgShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareManager.shareApplication(srcActivity);
			}
		});

		imgVideos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(srcActivity, VideoListActivity.class);
				srcActivity.startActivity(intent);
			}
		});
		
		imgAlbum.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(srcActivity, AlbumActivity.class);
				srcActivity.startActivity(intent);
			}
		});

		imgMail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The address comes from a string resource; EXTRA_EMAIL takes an array of
				// recipients, here one, and the subject and body start empty.
				String[] email = { srcActivity.getString(R.string.email) };
				Intent iSend = new Intent(Intent.ACTION_SEND);
				iSend.putExtra(Intent.EXTRA_EMAIL, email);
				iSend.putExtra(Intent.EXTRA_SUBJECT, "");
				iSend.setType("plain/text");
				iSend.putExtra(Intent.EXTRA_TEXT, "");
				srcActivity.startActivity(iSend);
			}
		});

	}

	/**
	 * ACTION_CALL places the call without showing the dialer, so this dialog is the only
	 * confirmation, and it can be closed only by its two buttons.
	 */
	private void showCallDialog(final Activity activity) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setTitle("Confirmation");
		alert.setMessage("Confirmer l'appel");
		alert.setCancelable(false);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			// Suppresses the lint check that the CALL_PHONE permission needed by ACTION_CALL is
			// verified at run time.
			@SuppressLint("MissingPermission")
			public void onClick(DialogInterface dialog, int whichButton) {
				// only place the call on devices that have telephony
				if (((TelephonyManager) activity
						.getSystemService(Context.TELEPHONY_SERVICE))
						.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
					
					// The resource string is appended to "tel:" as it is, so it must hold a
					// dialable number.
					String number = "tel:" + activity.getString(R.string.phone);
			        Intent iCall = new Intent(Intent.ACTION_CALL, Uri.parse(number));
			        activity.startActivity(iCall);
					
				} else {
					// Devices reporting PHONE_TYPE_NONE get a short message instead of a call.
					Toast.makeText(activity,
							activity.getString(R.string.no_phone),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		alert.setNegativeButton("Annuler",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});

		alert.show();

	}

}
