/*
 * Robolectric tests of the account flows of ValvobexSignUpUtils: e-mail sign-up, login and
 * sign-out, Facebook and Twitter sign-up, login and connection, and the sign-out dialog. Every
 * call is followed by Sdk.idle before its listener or the shared state is checked. The tests read
 * and change the singletons ValvobexPreferences.instance and ValvobexService.instance; in them
 * method 2 sets facebookId and method 3 twitterId. The device id captured in setUp is the user id
 * that each sign-out is expected to restore.
 */
package com.valvobex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.valvobex.Sdk;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexService;
import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexChatroomController;
import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexControllerObserver;
import com.valvobex.controller.ValvobexFeedController;
import com.valvobex.controller.ValvobexInboxController;
import com.valvobex.features.feed.ValvobexFeedMessageItem;
import com.valvobex.features.profile.ValvobexSignUpListener;
import com.valvobex.general.ValvobexPreferences;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ValvobexSignUpUtilsTest {

	/**
	 * Action of the login broadcast that Sdk.lastBroadcast looks up; its isLogin extra is expected
	 * true after a sign-up or login and false after a sign-out.
	 */
	private static final String LOGIN_BROADCAST = "com.valvobex.LoginBroadcast";

	private Activity activity;
	/**
	 * User id held before any sign-up; sign-out is expected to return userInfo.userId to it.
	 */
	private String device;

	/** Records what the listener was told. */
	static class Outcome implements ValvobexSignUpListener {
		/**
		 * Set only by onSuccess, so it stays false on failure; error stays null unless onError
		 * runs.
		 */
		boolean succeeded;
		String userId;
		String error;

		public void onSuccess(String userId) {
			this.succeeded = true;
			this.userId = userId;
		}

		public void onError(String error) {
			this.error = error;
		}
	}

	@Before
	public void setUp() {
		activity = Sdk.start();
		device = ValvobexPreferences.instance.userInfo.deviceId;
	}

	private static ValvobexPreferences preferences() {
		return ValvobexPreferences.instance;
	}

	/**
	 * Uses the fixed password "secret" that the later login relies on. Returns null when sign-up
	 * failed, since only onSuccess sets userId.
	 */
	private static String signUpByEmail(String email) {
		Outcome outcome = new Outcome();
		ValvobexSignUpUtils.signUp(email, "secret", "Amina", "http://photos/amina.jpg", outcome);
		Sdk.idle();
		return outcome.userId;
	}

	private static String signUpWithFacebook(long id) {
		Outcome outcome = new Outcome();
		ValvobexSignUpUtils.signUp(2, id, "Karim", "Bennani", "male", "Rabat", "http://photos/karim.jpg", outcome);
		Sdk.idle();
		return outcome.userId;
	}

	@Test
	public void anEmailAccountSignsUpLogsInAndSignsOut() {
		// Gives the service a chatroom topic so that the refetch after sign-up is expected to
		// yield exactly ["Général"].
		ValvobexService.instance.chatrooms.add("Général");
		final StringBuilder told = new StringBuilder();
		// The observer appends its calls in order; "reset user true" means one reset start
		// followed by one user change flagged as a new user.
		ValvobexController.registerObserver(new ValvobexControllerObserver() {
			public void onResetStarted() {
				told.append("reset ");
			}

			public void onUserChanged(boolean isNewUser) {
				told.append("user " + isNewUser);
			}
		});
		String userId = signUpByEmail("amina@shop.example");
		assertEquals("reset user true", told.toString());

		assertNotEquals(device, userId);
		assertEquals(userId, preferences().userInfo.userId);
		assertEquals("amina@shop.example", preferences().user.email);
		// The first sign-up of the device posts that the user joined, and the feed, inbox and
		// chatrooms are fetched again for the new user.
		assertEquals(1, preferences().user.numFeeds);
		assertEquals("joined", ((ValvobexFeedMessageItem) ValvobexFeedController.instance.getItems().get(0)).message.message);
		assertTrue(ValvobexInboxController.instance.getGotData());
		assertEquals(List.of("Général"), ValvobexChatroomController.instance.topics);
		// The latest login broadcast is expected to carry isLogin true, method "Email", the
		// address as accountId and the new user id.
		Intent login = Sdk.lastBroadcast(activity, LOGIN_BROADCAST);
		assertTrue(login.getBooleanExtra("isLogin", false));
		assertEquals("Email", login.getStringExtra("method"));
		assertEquals("amina@shop.example", login.getStringExtra("accountId"));
		assertEquals(userId, login.getStringExtra("userId"));

		Outcome wrong = new Outcome();
		// A wrong password is expected to end in WRONG_PASSWORD with onSuccess never called.
		ValvobexSignUpUtils.login("amina@shop.example", "guess", wrong);
		Sdk.idle();
		assertEquals(ValvobexProtocolWrapper.WRONG_PASSWORD, wrong.error);
		assertFalse(wrong.succeeded);

		ValvobexSignUpUtils.signOut();
		Sdk.idle();
		assertEquals(device, preferences().userInfo.userId);
		// The default passed is true, so this assertion also fails if the isLogin extra is absent.
		assertFalse(Sdk.lastBroadcast(activity, LOGIN_BROADCAST).getBooleanExtra("isLogin", true));

		Outcome right = new Outcome();
		// Logging back in with the sign-up password is expected to restore the same user id.
		ValvobexSignUpUtils.login("amina@shop.example", "secret", right);
		Sdk.idle();
		assertEquals(userId, right.userId);
		assertEquals(userId, preferences().userInfo.userId);
	}

	@Test
	public void signingOutAUserTheServiceNoLongerKnowsReturnsToTheDevice() {
		// A user id the service does not know; sign-out is still expected to fall back to the
		// device id.
		preferences().userInfo.userId = "user-gone";
		ValvobexSignUpUtils.signOut();
		Sdk.idle();
		assertEquals(device, preferences().userInfo.userId);
	}

	@Test
	public void onlyAWholeEmailAddressIsValid() {
		// Only a whole address counts: a missing domain, an address inside other text and null all
		// give false.
		assertTrue(ValvobexSignUpUtils.isValidEmail("amina@shop.example"));
		assertFalse(ValvobexSignUpUtils.isValidEmail("amina@"));
		assertFalse(ValvobexSignUpUtils.isValidEmail("write to amina@shop.example"));
		assertFalse(ValvobexSignUpUtils.isValidEmail(null));
	}

	@Test
	public void facebookAndTwitterSignUpLogInAndConnectWithGivenOrKnownDetails() {
		String karim = signUpWithFacebook(1001);
		assertEquals(Long.valueOf(1001), preferences().user.facebookId);
		assertEquals("Karim", preferences().user.firstName);
		assertEquals("Facebook", Sdk.lastBroadcast(activity, LOGIN_BROADCAST).getStringExtra("method"));

		Outcome known = new Outcome();
		// The known details come from preferences().userInfo, as the later change of its twitterId
		// shows; here they lead back to Karim's account.
		ValvobexSignUpUtils.loginWithKnownDetails(2, known);
		Sdk.idle();
		assertEquals(karim, known.userId);
		Outcome unknown = new Outcome();
		// A Twitter id nobody holds is expected to give USER_NOT_FOUND.
		ValvobexSignUpUtils.login(3, 9999, "X", null, null, null, null, unknown);
		Sdk.idle();
		assertEquals(ValvobexProtocolWrapper.USER_NOT_FOUND, unknown.error);

		Outcome connected = new Outcome();
		// Attaches Twitter 2002 to the signed-in user without changing the user id; the null last
		// name is expected to be stored as an empty string, and the id also in the service's
		// record.
		ValvobexSignUpUtils.connectSocial(3, true, 2002, "KarimTw", null, null, "Casablanca", "http://photos/tw.jpg", connected);
		Sdk.idle();
		assertTrue(connected.succeeded);
		assertEquals(karim, preferences().userInfo.userId);
		assertEquals(Long.valueOf(2002), preferences().user.twitterId);
		assertEquals("KarimTw", preferences().user.firstName);
		assertEquals("", preferences().user.lastName);
		assertEquals(Long.valueOf(2002), ValvobexService.instance.getUserData(karim).twitterId);

		// The Twitter id is taken: signing up again with it fails; connecting Facebook with the
		// known details keeps the profile.
		Outcome taken = new Outcome();
		// Twitter 2002 now belongs to Karim, so signing up with it is expected to give
		// USER_EXISTS; connecting Facebook with the known details then keeps the first name
		// "KarimTw".
		ValvobexSignUpUtils.signUpWithKnownDetails(3, taken);
		Sdk.idle();
		assertEquals(ValvobexProtocolWrapper.USER_EXISTS, taken.error);
		Outcome kept = new Outcome();
		ValvobexSignUpUtils.connectWithKnownDetails(2, false, kept);
		Sdk.idle();
		assertTrue(kept.succeeded);
		assertEquals("KarimTw", preferences().user.firstName);

		// Puts a fresh Twitter id and name straight into the known details, so
		// signUpWithKnownDetails is expected to create another user named Sara.
		preferences().userInfo.twitterId = 3003;
		preferences().userInfo.twitterDisplayName = "Sara";
		Outcome sara = new Outcome();
		ValvobexSignUpUtils.signUpWithKnownDetails(3, sara);
		Sdk.idle();
		assertNotEquals(karim, sara.userId);
		assertEquals(Long.valueOf(3003), preferences().user.twitterId);
		assertEquals("Sara", preferences().user.firstName);
	}

	/**
	 * Opens the sign-out dialog for a method, clicks the given button on the latest dialog, then
	 * idles so the result is settled.
	 */
	private void answerSignOut(int method, int button) {
		ValvobexSignUpUtils.signOut(activity, method);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		Sdk.idle();
	}

	@Test
	public void theSignOutDialogDetachesOneNetworkOrEndsTheSession() {
		// Without an e-mail login: a network is detached while the other stays connected.
		String karim = signUpWithFacebook(1004);
		// No listener is passed; the outcome is checked through the shared state instead.
		ValvobexSignUpUtils.connectSocial(3, true, 2004, "KarimTw", null, null, null, null, null);
		Sdk.idle();
		ValvobexSignUpUtils.signOut(activity, 3);
		// The expected message is the string resource found by name, formatted with "Twitter".
		assertEquals(activity.getString(activity.getResources().getIdentifier(
				"valvobex_text_social_network_sign_out_message", "string", activity.getPackageName()), "Twitter"),
				Sdk.lastDialogMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Sdk.idle();
		// Detaching Twitter keeps the session and zeroes the Twitter id in the profile, in
		// userInfo and in the service's record, while the stored first name is expected to be
		// "Karim".
		assertEquals(karim, preferences().userInfo.userId);
		assertEquals(Long.valueOf(0), preferences().user.twitterId);
		assertEquals(0, preferences().userInfo.twitterId);
		ValvobexUser stored = ValvobexService.instance.getUserData(karim);
		assertEquals(Long.valueOf(0), stored.twitterId);
		assertEquals("Karim", stored.firstName);

		// With Twitter gone, Facebook is the only login left: cancelling keeps the user,
		// confirming is expected to return to the device id.
		answerSignOut(2, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(karim, preferences().userInfo.userId);
		answerSignOut(2, AlertDialog.BUTTON_POSITIVE);
		assertEquals(device, preferences().userInfo.userId);

		// With an e-mail login: a network is only detached; method 1 ends the session.
		String amina = signUpByEmail("amina.b@shop.example");
		// For an e-mail account, detaching Facebook is expected to keep the session and zero
		// facebookId in the service; only method 1 ends the session.
		ValvobexSignUpUtils.connectSocial(2, true, 1005, "Amina", "B", null, null, null, null);
		Sdk.idle();
		answerSignOut(2, AlertDialog.BUTTON_POSITIVE);
		assertEquals(amina, preferences().userInfo.userId);
		assertEquals(Long.valueOf(0), ValvobexService.instance.getUserData(amina).facebookId);
		answerSignOut(1, AlertDialog.BUTTON_POSITIVE);
		assertEquals(device, preferences().userInfo.userId);
	}
}
