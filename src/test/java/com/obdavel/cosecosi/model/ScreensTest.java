package com.obdavel.cosecosi.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdavel.backend.AdminApiServer;
import com.obdavel.util.UtilsManager;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * checkButtons pairs each id here with the screen name at the same index of its vararg list,
	 * so the order of these ids sets the order of the expected names.
	 */
	private static final int[] MENU_BUTTONS = { R.id.imgMenu, R.id.imgHome, R.id.imgLivre, R.id.imgGoogle,
			R.id.imgVideos, R.id.imgAlbum };

	@Before
	public void setUp() throws Exception {
		Host.prepare();
	}

	private static <T extends Activity> T start(Class<T> screen) throws Exception {
		T activity = Robolectric.buildActivity(screen).setup().get();
		// A condition that is already true makes waitFor idle the main looper once and return.
		// Background tasks run inline, so their posted results are on screen before the test reads
		// it.
		Host.waitFor(() -> true);
		return activity;
	}

	private static Intent click(Activity activity, int button) {
		activity.findViewById(button).performClick();
		// Idling runs the work the click posted before the started activity is read.
		// getNextStartedActivity returns null when the click started nothing.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String screen(Intent intent) {
		// For a class in the application's own package the short class name begins with a dot,
		// which is why the expected names look like ".HomeActivity".
		return intent.getComponent().getShortClassName();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static List<String> texts(AdapterView<?> list, int id) {
		List<String> texts = new ArrayList<String>();
		// The null check makes a list with no adapter yield an empty result. Each row is built
		// fresh by the adapter with no recycled view, and the text is read from its child with the
		// given id.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** The buttons that start a screen, then mail and share, the same on every screen. */
	private static void checkButtons(Activity activity, String... screens) {
		for (int i = 0; i < MENU_BUTTONS.length; i++) {
			// Each click consumes one started activity from the shadow's queue, so every button is
			// checked against the intent it just produced.
			assertEquals(screens[i], screen(click(activity, MENU_BUTTONS[i])));
		}
		Intent mail = click(activity, R.id.imgMail);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The mail intent must carry exactly one recipient, the email string resource.
		assertArrayEquals(new String[] { activity.getString(R.string.email) }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Intent share = click(activity, R.id.imgShare);
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		// Share wraps a send intent in a chooser. The inner intent's text must contain the address
		// UtilsManager returns for GPLAY_CODE.
		assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getCharSequenceExtra(Intent.EXTRA_TEXT)
				.toString().contains(UtilsManager.getUrlById(UtilsManager.GPLAY_CODE)));
	}

	@Test
	public void homeButtonsStartTheirScreensAndHomeFinishes() throws Exception {
		HomeActivity home = start(HomeActivity.class);
		checkButtons(home, ".CategoryListActivity", ".ContactActivity", ".CommentListActivity", ".CarteActivity",
				".VideoListActivity", ".AlbumActivity");
		// Home must have finished itself after starting the other screens.
		assertTrue(home.isFinishing());
	}

	@Test
	public void theSharedMenuWorksOnTheContactScreenAndEveryOtherScreen() throws Exception {
		// On the contact screen the menu button leads home, and the second button starts the
		// contact screen again.
		checkButtons(start(ContactActivity.class), ".HomeActivity", ".ContactActivity", ".CommentListActivity",
				".CarteActivity", ".VideoListActivity", ".AlbumActivity");
		for (Class<? extends Activity> screen : List.of(CategoryListActivity.class, CommentListActivity.class,
				VideoListActivity.class, AlbumActivity.class, CarteActivity.class)) {
			// The other screens are checked only for their menu button leading back home.
			assertEquals(".HomeActivity", screen(click(start(screen), R.id.imgMenu)));
		}
	}

	private static void confirmCall(Activity activity) {
		activity.findViewById(R.id.imgCall).performClick();
		// The call button first shows a confirmation dialog. Pressing its positive button triggers
		// the call, and idling lets the posted work run.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void callAsksToConfirmThenCallsOrToastsWithoutTelephony() throws Exception {
		for (Activity activity : List.of(start(HomeActivity.class), start(ContactActivity.class))) {
			confirmCall(activity);
			Intent call = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals(Uri.parse("tel:" + activity.getString(R.string.phone)), call.getData());

			TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			// With phone type NONE the confirmed call must start nothing and must show the
			// no_phone toast instead. The type is set back to GSM so that the next activity in the
			// loop starts with a phone that can call.
			shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
			confirmCall(activity);
			assertNull(shadowOf(activity).getNextStartedActivity());
			assertEquals(activity.getString(R.string.no_phone), ShadowToast.getTextOfLatestToast());
			shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		}
	}

	@Test
	public void withoutNetworkHomeToastsNoInternet() throws Exception {
		start(HomeActivity.class);
		// The first start, with the default network active, must show no toast. Only after the
		// default network is made inactive does a new home screen show no_internet.
		assertNull(ShadowToast.getLatestToast());
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setDefaultNetworkActive(false);
		HomeActivity home = start(HomeActivity.class);
		assertEquals(home.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void playPlaysPauseStopsAndTheSeekBarFollowsUntilHomeCloses() throws Exception {
		ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
		HomeActivity home = screen.get();
		// The test reads the player, seekHandler and run fields directly, so they must stay
		// reachable from this package.
		MediaPlayer player = home.player;
		SeekBar seekBar = (SeekBar) home.findViewById(R.id.seek_bar);
		assertFalse(player.isPlaying());

		home.findViewById(R.id.play_button).performClick();
		assertTrue(player.isPlaying());
		// idleFor advances the main looper's clock by one simulated second and runs the seek bar
		// updates posted during playback, so the progress rises above zero.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(seekBar.getProgress() > 0);

		home.findViewById(R.id.pause_button).performClick();
		assertFalse(player.isPlaying());
		int paused = player.getCurrentPosition();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		// While paused, the bar must stay at the paused position through two more simulated
		// seconds.
		assertEquals(paused, seekBar.getProgress());

		home.findViewById(R.id.play_button).performClick();
		home.findViewById(R.id.imgMenu).performClick();
		// Playback is started again before the lifecycle ends, so teardown is checked with the
		// player running. Destroy must bring the player to END and leave no pending run callback
		// on seekHandler.
		screen.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertFalse(home.seekHandler.hasCallbacks(home.run));
	}

	@Test
	public void theGuestBookListsCommentsAndAddsOne() throws Exception {
		CommentListActivity guestBook = start(CommentListActivity.class);
		AdapterView<?> list = (AdapterView<?>) guestBook.findViewById(R.id.listVideo);
		assertEquals("Amina", texts(list, R.id.txtText).get(0));
		assertEquals("Très bon accueil", texts(list, R.id.txtSubText).get(0));
		assertEquals("2026-11-02", texts(list, R.id.txtText0).get(0));

		guestBook.findViewById(R.id.imgAdd).performClick();
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		// The form's view holds the name field as its first child and the comment field as its
		// second.
		ViewGroup fields = (ViewGroup) shadowOf(form).getView();
		((EditText) fields.getChildAt(0)).setText("Nadia");
		((EditText) fields.getChildAt(1)).setText("Délicieux, merci !");
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The post runs inline, and idling delivers its result, so the latest dialog is then the
		// thank-you message.
		Host.waitFor(() -> true);
		assertEquals("Merci pour votre commentaire",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// A new guest book screen loads the list again from the server. The added comment must be
		// the last row, dated today in yyyy-MM-dd.
		list = (AdapterView<?>) start(CommentListActivity.class).findViewById(R.id.listVideo);
		int last = list.getAdapter().getCount() - 1;
		assertEquals("Nadia", texts(list, R.id.txtText).get(last));
		assertEquals("Délicieux, merci !", texts(list, R.id.txtSubText).get(last));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), texts(list, R.id.txtText0).get(last));
	}

	@Test
	public void theAlbumShowsEveryPictureAsAPage() throws Exception {
		AdapterView<?> pager = (AdapterView<?>) start(AlbumActivity.class).findViewById(R.id.view_pager);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(UtilsManager.getUrlById(UtilsManager.ADMIN_PAGE_CODE) + "images/album_3.png", pager.getAdapter().getItem(2));
	}

	@Test
	public void theVideosAreListedByTitleAndOpenTheirAddress() throws Exception {
		VideoListActivity videos = start(VideoListActivity.class);
		AdapterView<?> list = (AdapterView<?>) videos.findViewById(R.id.listVideo);
		assertEquals(List.of("La salle", "En cuisine"), texts(list, R.id.txtText));
		// Clicking row 1, with position and id both 1, must open the second video's address with
		// ACTION_VIEW.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent video = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals(Uri.parse(UtilsManager.getUrlById(UtilsManager.ADMIN_PAGE_CODE) + "videos/cuisine.mp4"), video.getData());
	}

	@Test
	public void withNoReplyTheGuestBookAndVideosShowTheAlertAndTheAlbumStaysEmpty() throws Exception {
		// With the server stopped, no screen gets a reply. The lists must show the alert view, the
		// album must set no adapter, and posting a comment must show only the no_internet toast.
		// The finally block restarts the server even when an assertion fails.
		AdminApiServer.stop();
		try {
			assertTrue(start(CommentListActivity.class).findViewById(R.id.txtAlert).isShown());
			assertTrue(start(VideoListActivity.class).findViewById(R.id.txtAlert).isShown());
			assertNull(((AdapterView<?>) start(AlbumActivity.class).findViewById(R.id.view_pager)).getAdapter());
			CommentListActivity guestBook = start(CommentListActivity.class);
			guestBook.sendRegistrationToServer(new String[] { "Nadia", "Merci" });
			Host.waitFor(() -> true);
			// Robolectric clears the latest dialog between tests, so null here means that no
			// dialog was shown during this test.
			assertNull(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(guestBook.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
		} finally {
			AdminApiServer.start();
		}
	}

	@Test
	public void theMapShowsTheShopAtItsCoordinates() throws Exception {
		CarteActivity map = start(CarteActivity.class);
		// The map view is read as text. The coordinates are two parsed doubles joined by a comma
		// and a space, so the values 1.5 and 2 would appear as "1.5, 2.0".
		String shown = text(map, R.id.map);
		assertTrue(shown.contains(map.getString(R.string.restaurant_name)));
		assertTrue(shown.contains(map.getString(R.string.address)));
		assertTrue(shown.contains(Double.parseDouble(map.getString(R.string.latitude)) + ", "
				+ Double.parseDouble(map.getString(R.string.longitude))));
	}
}
