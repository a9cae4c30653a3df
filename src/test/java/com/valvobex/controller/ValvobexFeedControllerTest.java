/*
 * Checks the feed controller against the in-memory service. getFeed must merge posts and like
 * objects into one list, newest first, and record a change number. onNewMessages must merge pushed
 * posts and likes without duplicates. The new-item count, the observer calls and the badge
 * broadcast must agree with markAllAsSeen. Each test starts a fresh SDK, so the controller and the
 * service lists begin empty.
 */
package com.valvobex.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.valvobex.Sdk;
import com.valvobex.Valvobex;
import com.valvobex.ValvobexLikeButton;
import com.valvobex.api.ValvobexFeedMessage;
import com.valvobex.api.ValvobexLikeObject;
import com.valvobex.api.ValvobexService;
import com.valvobex.features.feed.ValvobexFeedItem;
import com.valvobex.features.feed.ValvobexFeedMessageItem;
import com.valvobex.features.feed.ValvobexLikeObjectItem;
import com.valvobex.general.ValvobexPreferences;

import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValvobexFeedControllerTest {

	private Activity activity;
	private ValvobexFeedController feed;

	@Before
	public void setUp() {
		activity = Sdk.start();
		feed = ValvobexFeedController.instance;
	}

	/**
	 * resendId acts as the post's id, and a like object points back at its post through objectId.
	 */
	private static ValvobexFeedMessage message(int resendId, String sender, long time) {
		ValvobexFeedMessage message = new ValvobexFeedMessage();
		message.resendId = resendId;
		message.sender = Sdk.user(sender);
		message.message = "message " + resendId;
		message.time = new Date(time);
		return message;
	}

	/**
	 * Users are added in the order given. The change number and time decide how the controller
	 * orders and replaces like objects.
	 */
	private static ValvobexLikeObject like(ValvobexFeedMessage post, int changeNumber, long time, String... users) {
		ValvobexLikeObject like = new ValvobexLikeObject();
		like.objectId = post.resendId;
		like.type = ValvobexLikeButton.ValvobexLikeObjectType.POST;
		like.feedMessage = post;
		like.changeNumber = changeNumber;
		like.time = new Date(time);
		for (String user : users) {
			like.users.add(Sdk.user(user));
		}
		return like;
	}

	@Test
	public void getFeedListsMessagesAndLikesNewestFirstLeavingOutSelfLikes() {
		ValvobexFeedMessage old = message(1, "anna", 1000);
		ValvobexFeedMessage recent = message(2, "bob", 3000);
		ValvobexService.instance.feed.addAll(List.of(recent, old));
		// The service lists are given out of order, so the controller must sort them by time. The
		// old post's like at 2500 holds only the poster, so it is left out, which leaves the
		// recent post at 3000, its like at 2000 and the old post at 1000.
		ValvobexService.instance.likes.addAll(List.of(like(old, 5, 2500, "anna"), like(recent, 4, 2000, "bob", "carl")));

		feed.getFeed(true);
		Sdk.idle();

		List<ValvobexFeedItem> items = feed.getItems();
		assertEquals(3, items.size());
		assertSame(recent, ((ValvobexFeedMessageItem) items.get(0)).message);
		ValvobexLikeObject liked = ((ValvobexLikeObjectItem) items.get(1)).object;
		assertSame(recent, liked.feedMessage);
		// The poster's own like comes after another user's.
		assertEquals("carl", liked.users.get(0).userId);
		assertSame(old, ((ValvobexFeedMessageItem) items.get(2)).message);
		assertEquals(2, ValvobexPreferences.instance.userInfo.feedChangeNumber);
	}

	@Test
	public void newMessagesMergeWithoutDuplicatesAndTheCountAgreesWithMarkAllAsSeen() {
		final int[] told = { 0 };
		// The observer counts calls across every step below, and the total is checked at the end.
		ValvobexFeedController.registerObserver(new ValvobexFeedControllerObserver() {
			public void gotNewFeedMessages() {
				told[0]++;
			}
		});
		ValvobexFeedMessage first = message(1, "anna", 1000);
		ValvobexService.instance.feed.add(first);
		feed.getFeed(true);
		Sdk.idle();
		assertEquals(1, feed.getNewMessagesNumber());
		feed.markAllAsSeen();
		assertEquals(0, feed.getNewMessagesNumber());

		ValvobexFeedMessage second = message(2, "bob", 2000);
		// The first post is already listed, so only the second post and the like are added. That
		// gives three items, two of them new.
		feed.onNewMessages(List.of(second, first), List.of(like(first, 3, 2500, "bob")));
		assertEquals(3, feed.getItems().size());
		assertEquals(2, feed.getNewMessagesNumber());
		// A newer change of the same likes replaces them, keeping the earlier users after the new ones.
		feed.onNewMessages(null, List.of(like(first, 4, 2600, "carl")));
		// Still three items: the like with change number 4 replaces the one with 3 instead of
		// adding a row, and at 2600 it becomes the newest item.
		assertEquals(3, feed.getItems().size());
		ValvobexLikeObject likes = ((ValvobexLikeObjectItem) feed.getItems().get(0)).object;
		assertEquals(List.of(Sdk.user("carl"), Sdk.user("bob")), likes.users);

		feed.markAllAsSeen();
		assertEquals(0, feed.getNewMessagesNumber());
		// The observer must have been told five times over the fetch, the two merges and the two
		// markAllAsSeen calls.
		assertEquals(5, told[0]);
		Intent badge = Sdk.lastBroadcast(activity, ValvobexController.BADGE_BROADCAST);
		// The badge broadcast is limited to the app's own package and reports the activity feature
		// with a count of zero once everything is seen.
		assertEquals(activity.getPackageName(), badge.getPackage());
		assertEquals(Valvobex.ValvobexFeature.ACTIVITY.name(), badge.getStringExtra("feature"));
		assertEquals(0, badge.getIntExtra("count", -1));
		// Marking all as seen records the newest like change number, 4.
		assertTrue(ValvobexPreferences.instance.userInfo.lastSeenLikesChangeNumber == 4);
	}
}
