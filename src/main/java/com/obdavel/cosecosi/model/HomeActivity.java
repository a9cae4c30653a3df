/*
 * Home screen that plays a bundled audio track with play and pause buttons and a seek bar
 * refreshed every second. It also hosts a Valvobex sidebar and routes its image buttons to other
 * screens, email, a phone call and sharing. onCreate prepares the player before starting the
 * seek-bar loop, then sets up Valvobex, the views and the listeners, warns when offline and sends
 * a C2DM registration intent. The start and stop callbacks are forwarded to Valvobex, and
 * onDestroy stops the loop before it releases the player.
 */
package com.obdavel.cosecosi.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valvobex.Valvobex;
import com.valvobex.ValvobexActivationButton;
import com.obdavel.util.CopyrightFormatter;
import com.obdavel.util.ShareManager;
import com.obdavel.util.UtilsManager;

@SuppressWarnings("deprecation")
public class HomeActivity extends Activity implements View.OnClickListener {
	private ImageButton imgGoogle, imgMenu, imgMail, imgCall, imgShare,
			imgAdress, imgVideos, imgAlbum, imgLivre, imgPanier;
	ImageView demoImage;
	SeekBar seek_bar;
	ImageButton play_button, pause_button;
	MediaPlayer player;
	/**
	 * The handler is created while the activity is constructed on the main thread, so the posted
	 * runnable runs on the UI thread and can update the seek bar.
	 */
	Handler seekHandler = new Handler();
	/**
	 * Built in a field initializer with this activity, so it exists before onCreate calls init.
	 */
	Valvobex valvobex = new Valvobex(this);
	int[] imagesToShow = new int[] { R.drawable.image1, R.drawable.image2,
			R.drawable.image3, R.drawable.image4 };

	/**
	 * Handles only the play and pause buttons registered in getInit; the other buttons use their
	 * own anonymous listeners.
	 */
	@Override
	public void onClick(View v) {

		System.out.println("Click...........................!");
		switch (v.getId()) {
		case R.id.pause_button:
			player.pause();
			break;
		case R.id.play_button:
			player.start();
			break;
		}
	}

	public void getInit() {
		seek_bar = (SeekBar) findViewById(R.id.seek_bar);
		play_button = (ImageButton) findViewById(R.id.play_button);
		pause_button = (ImageButton) findViewById(R.id.pause_button);
		play_button.setOnClickListener(this);
		pause_button.setOnClickListener(this);

		// MediaPlayer.create returns an already prepared player. Its duration is in milliseconds,
		// the same unit as getCurrentPosition, so the seek bar range matches its progress values.
		player = MediaPlayer.create(this, R.raw.win8);
		seek_bar.setMax(player.getDuration());

	}

	Runnable run = new Runnable() {
		public void run() {
			seekUpdation();
		}
	};

	/**
	 * Reschedules itself every 1000 ms until onDestroy removes the callback.
	 */
	public void seekUpdation() {
		seek_bar.setProgress(player.getCurrentPosition());
		seekHandler.postDelayed(run, 1000);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		getInit();
		// Must come after getInit, because seekUpdation reads seek_bar and player right away.
		seekUpdation();
		valvobex.init();
		valvobex.addSidebar();
		valvobex.disableSwipeToOpenSidebar();
		initComponents();
		eventHandler();

		checkInternetConnectivity();
		register();
	}

	public void register() {
		Log.w("C2DM", "start registration process");

		// Asks the C2DM service to register this app. The "app" extra identifies the caller
		// through an empty broadcast PendingIntent, and "sender" names the sender account.
		Intent intent = new Intent(
				"com.google.android.c2dm.intent.REGISTER");

		intent.putExtra(
				"app",
				PendingIntent.getBroadcast(this, 0, new Intent(), 0));

		intent.putExtra("sender", UtilsManager
				.getUrlById(UtilsManager.NOTIFICATION_SENDER_CODE));

		startService(intent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		valvobex.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		valvobex.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The callback is removed before release so that no pending tick queries a player that has
		// already been released.
		seekHandler.removeCallbacks(run);
		player.release();
	}

	@Override
	public void onBackPressed() {
		// An open sidebar takes the back press; otherwise the activity closes.
		if (!valvobex.onBackPressed())
			super.onBackPressed();
	}

	private void initComponents() {
		/* Valvobex */
		ValvobexActivationButton btn = (ValvobexActivationButton) findViewById(R.id.activationButton1);
		// Links the activation button to this activity's Valvobex instance.
		btn.setValvobex(valvobex);

		imgGoogle = (ImageButton) findViewById(R.id.imgGoogle);
		imgMenu = (ImageButton) findViewById(R.id.imgMenu);
		imgMail = (ImageButton) findViewById(R.id.imgMail);
		imgCall = (ImageButton) findViewById(R.id.imgCall);
		imgShare = (ImageButton) findViewById(R.id.imgShare);
		// The button with id imgHome is stored as imgAdress and opens ContactActivity.
		imgAdress = (ImageButton) findViewById(R.id.imgHome);
		imgVideos = (ImageButton) findViewById(R.id.imgVideos);
		imgAlbum = (ImageButton) findViewById(R.id.imgAlbum);
		demoImage = (ImageView) findViewById(R.id.imgCover);
		imgLivre = (ImageButton) findViewById(R.id.imgLivre);
		addCopyrightLink();
	}

	private void addCopyrightLink() {
		TextView link = (TextView) findViewById(R.id.txtCopyright);
		CopyrightFormatter.format(link);
	}

	private void eventHandler() {

		imgMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent iMenuList = new Intent(HomeActivity.this,
						CategoryListActivity.class);
				startActivity(iMenuList);
				// Each navigation button finishes this activity after starting its target, so Back
				// on the new screen does not return here.
				finish();

			}
		});

		imgLivre.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						CommentListActivity.class);
				startActivity(intent);
				finish();
			}
		});

		imgGoogle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						CarteActivity.class);
				startActivity(intent);
				finish();
			}
		});

		imgVideos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						VideoListActivity.class);
				startActivity(intent);
				finish();
			}
		});

		/* Envoi direct de mail à partir du boutton */
		imgMail.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// EXTRA_EMAIL takes a String array of recipients; here there is one address read
				// from resources.
				String[] email = { getString(R.string.email) };
				Intent iSend = new Intent(Intent.ACTION_SEND);
				iSend.putExtra(Intent.EXTRA_EMAIL, email);
				iSend.putExtra(Intent.EXTRA_SUBJECT, "");
				iSend.setType("plain/text");
				iSend.putExtra(Intent.EXTRA_TEXT, "");
				startActivity(iSend);
			}
		});

		/* Appel direct à partir du bouton */
		imgCall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showCallDialog();
			}
		});

		imgShare.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShareManager.shareApplication(HomeActivity.this);
			}
		});

		imgAdress.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent iContact = new Intent(HomeActivity.this,
						ContactActivity.class);
				startActivity(iContact);
				finish();
			}
		});

		imgAlbum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity.this,
						AlbumActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	private void showCallDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Confirmation");
		alert.setMessage("Confirmer l'appel");
		alert.setCancelable(false);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// On a device with no telephony, phone type NONE leads to a toast instead of a
				// call intent.
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
					String number = "tel:" + getString(R.string.phone);
					// ACTION_CALL places the call at once, without showing the dialer first.
					Intent iCall = new Intent(Intent.ACTION_CALL,
							Uri.parse(number));
					startActivity(iCall);
				} else {
					Toast toast = Toast.makeText(HomeActivity.this,
							getString(R.string.no_phone), Toast.LENGTH_SHORT);
					toast.show();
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

	/*
	 * Check the availability of internet connection on the current device
	 */
	private void checkInternetConnectivity() {
		// Only warns; the rest of onCreate continues whether or not a network is available.
		if (!UtilsManager.isNetworkAvailable(HomeActivity.this)) {
			Toast toast = Toast.makeText(this,
					getString(R.string.no_internet), Toast.LENGTH_SHORT);
			toast.show();
		}
	}

}
