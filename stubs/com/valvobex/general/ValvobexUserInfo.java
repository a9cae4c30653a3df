/*
 * Stand-in for the Valvobex SDK, which is not served here: what the device knows of its user, the
 * linked networks' details and which chats have new messages.
 */
package com.valvobex.general;

import com.valvobex.api.ValvobexChat;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class ValvobexUserInfo {

	public String deviceId = "device-" + UUID.randomUUID();
	public String userId = deviceId;

	public int feedChangeNumber;
	public int likesChangeNumber;
	public int lastSeenFeedChangeNumber;
	public int lastSeenLikesChangeNumber;
	public int messagesChangeNumber;

	public long facebookId;
	public String facebookFirstName;
	public String facebookLastName;
	public String facebookGender;
	public String facebookLocation;
	public String facebookPhotoUrl;

	public long twitterId;
	public String twitterDisplayName;
	public String twitterLocation;
	public String twitterPhotoUrl;

	/** The ordinal of the ValvobexSocialNetworkUser.Network in use. */
	public int useNetwork;

	public String emailDisplayName;
	public String emailPhotoUrl;

	/** The user ids of the chats with new messages. */
	private Set<String> newMessagesMap = new HashSet<String>();

	public void addNewMessage(ValvobexChat chat) {
		newMessagesMap.add(chat.user.userId);
	}

	public boolean hasNewMessages(ValvobexChat chat) {
		return chat.user != null && newMessagesMap.contains(chat.user.userId);
	}

	public void resetNewMessagesMap() {
		newMessagesMap.clear();
	}

	/**
	 * The stand-in keeps the map in memory only, so there is nothing to write.
	 */
	public void writeNewMessagesMap() {
	}
}
