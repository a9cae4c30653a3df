/*
 * Stand-in for the Valvobex SDK's Facebook sign-in, which is not served here: its local session is
 * the Facebook details kept in ValvobexPreferences.
 */
package com.valvobex.facebook;

import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexUserInfo;

public class ValvobexFacebookAgent {

	public static ValvobexFacebookAgent instance = new ValvobexFacebookAgent();

	/**
	 * Forgets the local Facebook session.
	 */
	public void signOut() {
		ValvobexUserInfo userInfo = ValvobexPreferences.instance.userInfo;
		userInfo.facebookId = 0;
		userInfo.facebookFirstName = null;
		userInfo.facebookLastName = null;
		userInfo.facebookGender = null;
		userInfo.facebookLocation = null;
		userInfo.facebookPhotoUrl = null;
	}
}
