/*
 * Stand-in for the Valvobex SDK, which is not served here: the main controller, holding the host's
 * context and the observers of the user, and telling the host app of new badges.
 */
package com.valvobex.controller;

import android.content.Context;
import android.content.Intent;

import com.valvobex.Valvobex;
import com.valvobex.ValvobexEventHandler;
import com.valvobex.api.ValvobexService;
import com.valvobex.api.ValvobexUser;
import com.valvobex.general.ValvobexPreferences;

import java.util.ArrayList;
import java.util.List;

public class ValvobexController {

	public static final String BADGE_BROADCAST = "com.valvobex.BadgeBroadcast";

	public static ValvobexController instance = new ValvobexController();

	public static boolean debugMode;

	public Context context;
	public ValvobexEventHandler eventHandler;
	private List<ValvobexControllerObserver> observers = new ArrayList<ValvobexControllerObserver>();

	/**
	 * Keeps the host's context and event handler, and makes the device's account with the service.
	 * The stand-in has no welcome popup to show.
	 */
	public static void init(Context context, boolean showWelcomePopup, ValvobexEventHandler eventHandler) {
		instance.context = context;
		instance.eventHandler = eventHandler;
		ValvobexPreferences.appId = context.getPackageName();
		ValvobexService.instance.registerDevice(ValvobexPreferences.instance.userInfo.deviceId);
	}

	/**
	 * The stand-in has no welcome popup.
	 */
	public void initWelcomePopup(Context context) {
	}

	public static void setDebugMode(boolean debugMode) {
		ValvobexController.debugMode = debugMode;
	}

	public static void registerObserver(ValvobexControllerObserver observer) {
		instance.observers.add(observer);
	}

	public static void notifyResetStartedObservers() {
		for (ValvobexControllerObserver observer : instance.observers) {
			observer.onResetStarted();
		}
	}

	public static void notifyUserObservers(boolean isNewUser) {
		for (ValvobexControllerObserver observer : instance.observers) {
			observer.onUserChanged(isNewUser);
		}
	}

	/**
	 * Tells the host app's package the number of new items of the feature.
	 */
	public static void sendBadgeBroadcast(Valvobex.ValvobexFeature feature) {
		if (instance.context == null) {
			return;
		}
		Intent intent = new Intent(BADGE_BROADCAST);
		intent.setPackage(instance.context.getPackageName());
		intent.putExtra("feature", feature.name());
		intent.putExtra("count", feature == Valvobex.ValvobexFeature.ACTIVITY
				? ValvobexFeedController.instance.getNewMessagesNumber()
				: ValvobexInboxController.instance.getNewChatsNumber());
		instance.context.sendBroadcast(intent);
	}

	/**
	 * Counts a post of the user.
	 */
	public void addFeed() {
		ValvobexPreferences.instance.user.numFeeds++;
	}

	/**
	 * Loads the current user's profile from the service, unless it is loaded and force is false.
	 */
	public void getUserData(boolean force, boolean isNewUser) {
		String userId = ValvobexPreferences.instance.userInfo.userId;
		if (force || !userId.equals(ValvobexPreferences.instance.user.userId)) {
			ValvobexUser user = ValvobexService.instance.getUserData(userId);
			if (user != null) {
				ValvobexPreferences.instance.user = user;
			}
			notifyUserObservers(isNewUser);
		}
	}
}
