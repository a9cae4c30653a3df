/*
 * Gives each SDK test a fresh start. start builds new static instances of the preferences and
 * controllers, empties the user repository and the in-memory service's feed, likes, messages and
 * chatrooms, builds a plain activity and initializes the SDK on it. The other helpers drain the
 * main looper, fetch a service user by id, read the latest dialog's message, and find the newest
 * broadcast of a given action.
 */
package com.valvobex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.valvobex.api.ValvobexService;
import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexChatroomController;
import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexFeedController;
import com.valvobex.controller.ValvobexHelper;
import com.valvobex.controller.ValvobexInboxController;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.utils.ValvobexUserRepository;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A fresh SDK on a new device for each test, since the SDK keeps its state in static singletons,
 * and an emptied in-memory service.
 */
public class Sdk {

	public static Activity start() {
		ValvobexPreferences.instance = new ValvobexPreferences();
		ValvobexController.instance = new ValvobexController();
		ValvobexFeedController.instance = new ValvobexFeedController();
		ValvobexInboxController.instance = new ValvobexInboxController();
		ValvobexChatroomController.instance = new ValvobexChatroomController();
		// The repository and the service keep their instances and are only emptied, while the
		// preferences and controllers above are built new.
		ValvobexUserRepository.instance.clear();
		ValvobexService service = ValvobexService.instance;
		service.feed.clear();
		service.likes.clear();
		service.messages.clear();
		service.chatrooms.clear();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Init is called after the resets, so it works on the new instances. Its second argument
		// is passed as null.
		ValvobexHelper.init(activity, null);
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static ValvobexUser user(String userId) {
		return ValvobexService.instance.user(userId);
	}

	public static String lastDialogMessage() {
		// Throws NullPointerException if no dialog has been shown in the current test.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The last broadcast of the action that the app sent. */
	public static Intent lastBroadcast(Activity activity, String action) {
		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		// Walking from the end makes the latest matching broadcast win. The method returns null if
		// the app sent no broadcast with that action.
		for (int i = broadcasts.size() - 1; i >= 0; i--) {
			if (action.equals(broadcasts.get(i).getAction())) {
				return broadcasts.get(i);
			}
		}
		return null;
	}
}
