/*
 * Stand-in for the Valvobex SDK, which is not served here: the users the current user may follow,
 * that is every other user of the in-memory service.
 */
package com.valvobex.controller;

import com.valvobex.api.ValvobexService;
import com.valvobex.api.ValvobexUser;
import com.valvobex.general.ValvobexPreferences;

import java.util.ArrayList;
import java.util.List;

public class ValvobexFriendsController {

	public static ValvobexFriendsController instance = new ValvobexFriendsController();

	public List<ValvobexUser> unfollowedFriends = new ArrayList<ValvobexUser>();

	public void updateUnfollowedFriends() {
		List<ValvobexUser> friends = new ArrayList<ValvobexUser>();
		for (ValvobexUser user : ValvobexService.instance.users()) {
			if (!user.userId.equals(ValvobexPreferences.instance.userInfo.userId)) {
				friends.add(user);
			}
		}
		unfollowedFriends = friends;
	}
}
