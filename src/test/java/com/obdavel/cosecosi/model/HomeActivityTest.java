package com.obdavel.cosecosi.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdavel.util.UtilsManager;
import com.valvobex.ValvobexActivationButton;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() throws Exception {
		// Must run before any activity is built, because the seek bar maximum below is compared
		// with the length registered with the MediaPlayer shadow here.
		Host.prepare();
	}

	@Test
	public void startShowsTheHomeScreenAndRegistersForC2dm() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		ImageView cover = (ImageView) home.findViewById(R.id.imgCover);
		assertTrue(cover.isShown());
		assertNotNull(cover.getDrawable());
		TextView copyright = (TextView) home.findViewById(R.id.txtCopyright);
		// The year is read from the calendar when the test runs, so a year fixed in the text would
		// pass in that year only.
		assertTrue(copyright.getText().toString().contains("" + Calendar.getInstance().get(Calendar.YEAR)));
		assertTrue(home.findViewById(R.id.play_button).isShown());
		assertTrue(home.findViewById(R.id.pause_button).isShown());
		// Host.trackLength derives the length from the WAV file's frame count and frame rate.
		// Host.prepare gave the same figure to the MediaPlayer shadow.
		assertEquals(Host.trackLength(), ((SeekBar) home.findViewById(R.id.seek_bar)).getMax());
		assertTrue(home.findViewById(R.id.activationButton1) instanceof ValvobexActivationButton);

		// getNextStartedService returns null when the activity started no service, so a missing
		// registration fails on the next line.
		Intent registration = shadowOf(home).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", registration.getAction());
		assertEquals(UtilsManager.getUrlById(UtilsManager.NOTIFICATION_SENDER_CODE), registration.getStringExtra("sender"));
		assertTrue(registration.getParcelableExtra("app") instanceof PendingIntent);
	}

	@Test
	public void backClosesAnOpenSidebarBeforeItLeavesHome() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Clicking the activation button opens the sidebar, so the first back press must close it
		// rather than leave home.
		home.findViewById(R.id.activationButton1).performClick();
		home.onBackPressed();
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}
}
