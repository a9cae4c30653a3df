/*
 * Checks the helper entry points. The home screen must start the SDK on itself, and the sidebar
 * then fetches the feed and the inbox. setServerAddress and setDebugMode write static settings.
 * sendFeed posts only while the preferences allow sharing, and setScore stores the score in the
 * service's record for the current user.
 */
package com.valvobex.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.obdavel.cosecosi.model.HomeActivity;
import com.obdavel.cosecosi.model.Host;
import com.valvobex.Sdk;
import com.valvobex.api.ValvobexService;
import com.valvobex.general.ValvobexConstants;
import com.valvobex.general.ValvobexPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValvobexHelperTest {

	@Test
	public void homeStartsTheSdkWhichKeepsItsSettings() throws Exception {
		// The SDK is reset before Host.prepare and before the home screen is built, so home's own
		// SDK start works on fresh instances.
		Sdk.start();
		Host.prepare();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Idling delivers the feed and inbox results posted back to the main looper.
		Sdk.idle();

		assertSame(home, ValvobexController.instance.context);
		assertEquals(home.getPackageName(), ValvobexPreferences.appId);
		// The service must now hold user data for the device id kept in the preferences.
		assertNotNull(ValvobexService.instance.getUserData(ValvobexPreferences.instance.userInfo.deviceId));
		// Started, the sidebar has fetched the feed and the inbox.
		assertNotNull(ValvobexFeedController.instance.getItems());
		assertTrue(ValvobexInboxController.instance.getGotData());

		ValvobexHelper.setServerAddress("http://127.0.0.1:8080/valvobex/");
		ValvobexHelper.setDebugMode(true);
		assertEquals("http://127.0.0.1:8080/valvobex/", ValvobexConstants.serverAddress);
		assertTrue(ValvobexController.debugMode);
	}

	@Test
	public void sendFeedPostsOnlyWhileSharingIsAllowed() {
		Sdk.start();
		ValvobexPreferences.instance.shareActivities = false;
		// With sharing off, the post must be dropped even though a message is given.
		ValvobexHelper.sendFeed("Bonjour", null, null, null, null, null);
		assertTrue(ValvobexService.instance.feed.isEmpty());

		ValvobexPreferences.instance.shareActivities = true;
		ValvobexHelper.sendFeed("Bonjour", "http://x/p.png", "Texte", null, "aime", "1");
		assertEquals(1, ValvobexService.instance.feed.size());
		assertEquals("Bonjour", ValvobexService.instance.feed.get(0).message);
		// A post that goes through also counts one feed on the preferences' user.
		assertEquals(1, ValvobexPreferences.instance.user.numFeeds);
	}

	@Test
	public void setScoreRecordsTheUsersScore() {
		Sdk.start();
		// Only the score is checked here, not the string argument.
		ValvobexHelper.setScore(120, "3");
		assertEquals(120, ValvobexService.instance.getUserData(ValvobexPreferences.instance.userInfo.userId).score);
	}
}
