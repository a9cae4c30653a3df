/*
 * Stand-in for the Valvobex SDK's protocol, which is not served here: each request is carried out
 * on the in-memory ValvobexService for the current user, and its answer reaches the listener on
 * the main thread, as a reply of the network would.
 */
package com.valvobex.api;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.valvobex.general.ValvobexConstants;
import com.valvobex.general.ValvobexPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ValvobexProtocolWrapper {

	public static final String USER_NOT_FOUND = "USER_NOT_FOUND";
	public static final String WRONG_PASSWORD = "WRONG_PASSWORD";
	public static final String USER_EXISTS = "USER_EXISTS";
	public static final String ALREADY_CONNECTED = "ALREADY_CONNECTED";
	public static final String BAD_PHOTO = "BAD_PHOTO";

	private final ValvobexEventListener listener;
	private final ValvobexService service = ValvobexService.instance;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ValvobexProtocolWrapper(ValvobexEventListener listener) {
		this.listener = listener;
	}

	private static String me() {
		return ValvobexPreferences.instance.userInfo.userId;
	}

	/**
	 * Answers with the feed messages and likes, the newest first; the likes are copies, which the
	 * caller may change.
	 */
	public boolean getFeed() {
		final List<ValvobexFeedMessage> messages;
		final List<ValvobexLikeObject> likes = new ArrayList<ValvobexLikeObject>();
		synchronized (service) {
			messages = new ArrayList<ValvobexFeedMessage>(service.feed);
			for (ValvobexLikeObject like : service.likes) {
				ValvobexLikeObject copy = new ValvobexLikeObject();
				copy.objectId = like.objectId;
				copy.type = like.type;
				copy.feedMessage = like.feedMessage;
				copy.users.addAll(like.users);
				copy.changeNumber = like.changeNumber;
				copy.time = like.time;
				likes.add(copy);
			}
		}
		answer(new Runnable() {
			public void run() {
				listener.gotFeedMessages(messages, likes);
			}
		});
		return true;
	}

	/**
	 * Answers with one chat for each user the current user exchanged messages with, the chat with
	 * the newest message first.
	 */
	public boolean getInbox() {
		final List<ValvobexChat> chats = new ArrayList<ValvobexChat>();
		Map<String, ValvobexChat> chatsByUser = new HashMap<String, ValvobexChat>();
		synchronized (service) {
			for (ValvobexMessage message : service.messages) {
				ValvobexUser other = me().equals(message.sender.userId) ? message.recipient
						: me().equals(message.recipient.userId) ? message.sender : null;
				if (other != null) {
					ValvobexChat chat = chatsByUser.get(other.userId);
					if (chat == null) {
						chat = new ValvobexChat();
						chat.user = service.user(other.userId);
						chat.isSystem = message.isSystem;
						chatsByUser.put(other.userId, chat);
						chats.add(chat);
					}
					chat.messages.add(message);
				}
			}
		}
		answer(new Runnable() {
			public void run() {
				listener.gotChats(chats);
			}
		});
		return true;
	}

	public void sendFeed(String message, String descriptionImageUrl, int descriptionImageSize, String type,
			String descriptionText, String descriptionSubText, String actionVerb, String actionId) {
		post(message);
	}

	public void sendJoinedFeed() {
		post("joined");
	}

	private void post(String text) {
		synchronized (service) {
			ValvobexFeedMessage message = new ValvobexFeedMessage();
			message.resendId = service.next();
			message.sender = service.user(me());
			message.message = text;
			message.time = new Date();
			service.feed.add(0, message);
			ValvobexUser account = service.accounts.get(me());
			if (account != null) {
				account.numFeeds++;
			}
		}
		done();
	}

	public void setScore(int score, String level, int leaderboard) {
		synchronized (service) {
			ValvobexUser account = myAccount();
			if (account == null) {
				return;
			}
			account.score = score;
			account.level = level;
		}
		done();
	}

	public void signUp(String email, String password, ValvobexUser user) {
		synchronized (service) {
			if (service.findByEmail(email) != null) {
				error(USER_EXISTS);
				return;
			}
			ValvobexUser account = service.create(user);
			account.email = email;
			service.passwords.put(account.userId, password);
			created(account.userId);
		}
	}

	public void login(String email, String password) {
		synchronized (service) {
			ValvobexUser account = service.findByEmail(email);
			if (account == null) {
				error(USER_NOT_FOUND);
			} else if (!service.passwords.get(account.userId).equals(password)) {
				error(WRONG_PASSWORD);
			} else {
				created(account.userId);
			}
		}
	}

	/**
	 * Signs up with a Facebook (method 2) or Twitter (method 3) id.
	 */
	public void signUp(long id, int method, ValvobexUser user) {
		synchronized (service) {
			if (service.findByNetwork(method, id) != null) {
				error(USER_EXISTS);
				return;
			}
			ValvobexUser account = service.create(user);
			link(account, method, id);
			created(account.userId);
		}
	}

	public void login(long id, int method) {
		synchronized (service) {
			ValvobexUser account = service.findByNetwork(method, id);
			if (account == null) {
				error(USER_NOT_FOUND);
			} else {
				created(account.userId);
			}
		}
	}

	/**
	 * Links a Facebook (method 2) or Twitter (method 3) id to the current user, unless another
	 * user has it; with replaceUserData the profile takes the network's details.
	 */
	public void connectSocial(long id, int method, ValvobexUser user, boolean replaceUserData, boolean knownDetails) {
		synchronized (service) {
			ValvobexUser account = myAccount();
			if (account == null) {
				return;
			}
			ValvobexUser holder = service.findByNetwork(method, id);
			if (holder != null && holder != account) {
				error(ALREADY_CONNECTED);
				return;
			}
			link(account, method, id);
			if (replaceUserData) {
				ValvobexService.copyProfile(user, account);
			}
		}
		done();
	}

	public void disconnectSocial(int method) {
		synchronized (service) {
			ValvobexUser account = myAccount();
			if (account == null) {
				return;
			}
			link(account, method, 0);
		}
		done();
	}

	/**
	 * Updates the current user's profile with the fields of user that are set.
	 */
	public void setUserData(ValvobexUser user) {
		synchronized (service) {
			ValvobexUser account = myAccount();
			if (account == null) {
				return;
			}
			ValvobexService.copyProfile(user, account);
			if (user.facebookId != null) account.facebookId = user.facebookId;
			if (user.twitterId != null) account.twitterId = user.twitterId;
		}
		done();
	}

	public void signOut() {
		synchronized (service) {
			if (myAccount() != null) {
				done();
			}
		}
	}

	/**
	 * Stores the photo, given as URL-safe Base64 without padding, as the current user's.
	 */
	public void uploadPhoto(String image) {
		synchronized (service) {
			ValvobexUser account = myAccount();
			if (account == null) {
				return;
			}
			try {
				service.photos.put(me(), Base64.decode(image, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE));
			} catch (IllegalArgumentException e) {
				error(BAD_PHOTO);
				return;
			}
			account.photoUrl = ValvobexConstants.serverAddress + "photos/" + me() + ".jpg";
		}
		done();
	}

	/**
	 * The current user's account; where there is none, the listener is told USER_NOT_FOUND.
	 */
	private ValvobexUser myAccount() {
		ValvobexUser account = service.accounts.get(me());
		if (account == null) {
			error(USER_NOT_FOUND);
		}
		return account;
	}

	private static void link(ValvobexUser account, int method, long id) {
		if (method == 2) {
			account.facebookId = id;
		} else if (method == 3) {
			account.twitterId = id;
		}
	}

	private void answer(Runnable answer) {
		if (listener != null) {
			handler.post(answer);
		}
	}

	private void done() {
		answer(new Runnable() {
			public void run() {
				listener.onDone();
			}
		});
	}

	private void created(final String userId) {
		answer(new Runnable() {
			public void run() {
				listener.onUserCreated(userId);
			}
		});
	}

	private void error(final String error) {
		answer(new Runnable() {
			public void run() {
				listener.onError(error);
			}
		});
	}
}
