package com.obdavel.cosecosi.model;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host part: Robolectric refuses every implicit service intent, while Android refuses them only
 * for apps that target Lollipop or later and lets older ones through with a warning, as here.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowLegacyContextImpl extends ShadowContextImpl {

	/**
	 * The check follows the platform's split on the app's target SDK.
	 */
	@Implementation
	@Override
	protected void validateServiceIntent(Intent intent) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
			super.validateServiceIntent(intent);
		} else if (intent.getComponent() == null && intent.getPackage() == null) {
			Log.w("ContextImpl", "Implicit intents with startService are not safe: " + intent);
		}
	}
}
