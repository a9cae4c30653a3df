/*
 * Stand-in for the Valvobex SDK's online service, which is not served here: its accounts, feed,
 * likes, private messages and chatrooms, kept in memory. ValvobexProtocolWrapper answers from it.
 */
package com.valvobex.api;

import com.valvobex.general.ValvobexPreferences;
import com.valvobex.utils.ValvobexUserRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValvobexService {

	public static final ValvobexService instance = new ValvobexService();

	/** The feed, the newest message first. */
	public final List<ValvobexFeedMessage> feed = new ArrayList<ValvobexFeedMessage>();
	/** The likes, the latest changed first. */
	public final List<ValvobexLikeObject> likes = new ArrayList<ValvobexLikeObject>();
	/** The private messages, the newest first. */
	public final List<ValvobexMessage> messages = new ArrayList<ValvobexMessage>();
	public final List<String> chatrooms = new ArrayList<String>();

	final Map<String, ValvobexUser> accounts = new HashMap<String, ValvobexUser>();
	final Map<String, String> passwords = new HashMap<String, String>();
	final Map<String, byte[]> photos = new HashMap<String, byte[]>();
	private int lastNumber;

	/**
	 * The user of this id, as the SDK's user repository holds it.
	 */
	public ValvobexUser user(String userId) {
		ValvobexUser user = ValvobexUserRepository.instance.getOrCreateUser(ValvobexPreferences.appId, userId);
		user.userId = userId;
		return user;
	}

	/**
	 * Makes the device's anonymous account, unless it exists.
	 */
	public synchronized void registerDevice(String deviceId) {
		if (!accounts.containsKey(deviceId)) {
			ValvobexUser account = new ValvobexUser();
			account.userId = deviceId;
			accounts.put(deviceId, account);
		}
	}

	/**
	 * A copy of the account's profile, or null for an unknown user.
	 */
	public synchronized ValvobexUser getUserData(String userId) {
		ValvobexUser account = accounts.get(userId);
		if (account == null) {
			return null;
		}
		ValvobexUser user = new ValvobexUser();
		user.userId = account.userId;
		user.appId = account.appId;
		user.email = account.email;
		user.numFeeds = account.numFeeds;
		user.score = account.score;
		user.level = account.level;
		user.facebookId = account.facebookId;
		user.twitterId = account.twitterId;
		copyProfile(account, user);
		return user;
	}

	/**
	 * Copies of every account's profile.
	 */
	public synchronized List<ValvobexUser> users() {
		List<ValvobexUser> users = new ArrayList<ValvobexUser>();
		for (String userId : accounts.keySet()) {
			users.add(getUserData(userId));
		}
		return users;
	}

	synchronized int next() {
		return ++lastNumber;
	}

	synchronized ValvobexUser create(ValvobexUser profile) {
		ValvobexUser account = new ValvobexUser();
		account.userId = "user" + next();
		account.appId = profile.appId;
		copyProfile(profile, account);
		accounts.put(account.userId, account);
		return account;
	}

	synchronized ValvobexUser findByEmail(String email) {
		for (ValvobexUser account : accounts.values()) {
			if (email != null && email.equalsIgnoreCase(account.email)) {
				return account;
			}
		}
		return null;
	}

	/**
	 * The account linked to this Facebook (method 2) or Twitter (method 3) id, or null.
	 */
	synchronized ValvobexUser findByNetwork(int method, long id) {
		for (ValvobexUser account : accounts.values()) {
			Long linked = method == 2 ? account.facebookId : method == 3 ? account.twitterId : null;
			if (id != 0 && linked != null && linked == id) {
				return account;
			}
		}
		return null;
	}

	static void copyProfile(ValvobexUser from, ValvobexUser to) {
		if (from.firstName != null) to.firstName = from.firstName;
		if (from.lastName != null) to.lastName = from.lastName;
		if (from.gender != null) to.gender = from.gender;
		if (from.city != null) to.city = from.city;
		if (from.photoUrl != null) to.photoUrl = from.photoUrl;
	}
}
