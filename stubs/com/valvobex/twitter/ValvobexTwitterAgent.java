/*
 * Stand-in for the Valvobex SDK's Twitter sign-in, which is not served here: its local session is
 * the Twitter details kept in ValvobexPreferences.
 */
package com.valvobex.twitter;

import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexUserInfo;

public class ValvobexTwitterAgent {

	public static ValvobexTwitterAgent instance = new ValvobexTwitterAgent();

	/**
	 * Forgets the local Twitter session.
	 */
	public void signOut() {
		ValvobexUserInfo userInfo = ValvobexPreferences.instance.userInfo;
		userInfo.twitterId = 0;
		userInfo.twitterDisplayName = null;
		userInfo.twitterLocation = null;
		userInfo.twitterPhotoUrl = null;
	}
}
