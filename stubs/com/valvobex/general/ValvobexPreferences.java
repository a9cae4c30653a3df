/*
 * Stand-in for the Valvobex SDK, which is not served here: its preferences, kept in memory.
 */
package com.valvobex.general;

import com.valvobex.api.ValvobexUser;

public class ValvobexPreferences {

	public static ValvobexPreferences instance = new ValvobexPreferences();

	public static String appId;

	public ValvobexUserInfo userInfo = new ValvobexUserInfo();
	/** The current user's profile, as last loaded. */
	public ValvobexUser user = new ValvobexUser();
	public ValvobexApplicationData applicationData = new ValvobexApplicationData();
	/** Whether the user's activities may be posted to the feed. */
	public boolean shareActivities = true;
	public boolean everLoggedIn;

	public ValvobexPreferences() {
		user.userId = userInfo.userId;
	}

	/**
	 * The stand-in keeps its preferences in memory only, so there is nothing to write.
	 */
	public void write() {
	}

	public static boolean isConnectedToEmail() {
		return instance.user.email != null;
	}

	/** Whether the Facebook agent holds a session on this device. */
	public static boolean isConnectedToFacebook() {
		return instance.userInfo.facebookId != 0;
	}

	/** Whether the Twitter agent holds a session on this device. */
	public static boolean isConnectedToTwitter() {
		return instance.userInfo.twitterId != 0;
	}

	/** Whether the user's account is linked to Facebook. */
	public static boolean isUserConnectedToFacebook() {
		return instance.user.facebookId != null && instance.user.facebookId != 0;
	}

	/** Whether the user's account is linked to Twitter. */
	public static boolean isUserConnectedToTwitter() {
		return instance.user.twitterId != null && instance.user.twitterId != 0;
	}
}
