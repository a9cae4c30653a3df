/*
 * Runs account sign-up, login, linking and unlinking of social networks, and sign-out against the
 * server through ValvobexProtocolWrapper, and prepares profile photos for upload. The account
 * flows share the ValvobexPreferences.instance state: most save the profile there before the
 * request. The sign-up, login and sign-out callbacks then switch the app to the returned identity
 * through resetUser, which clears cached users and asks the controllers to fetch again. Results
 * reach callers through an optional ValvobexSignUpListener and, after a login or sign-out, through
 * a broadcast limited to the app's own package. Method code 1 is email, 2 and 3 are the networks
 * labelled Facebook and Twitter, and 0 or -1 are used for sign-out.
 */
package com.valvobex.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Patterns;
import android.view.View;

import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexSocialNetworkUser;
import com.valvobex.api.ValvobexUser;
import com.valvobex.controller.ValvobexChatroomController;
import com.valvobex.controller.ValvobexController;
import com.valvobex.controller.ValvobexFeedController;
import com.valvobex.controller.ValvobexFriendsController;
import com.valvobex.controller.ValvobexInboxController;
import com.valvobex.facebook.ValvobexFacebookAgent;
import com.valvobex.features.profile.ValvobexSignUpListener;
import com.valvobex.general.ValvobexPreferences;
import com.valvobex.general.ValvobexResources;
import com.valvobex.twitter.ValvobexTwitterAgent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static helpers and two constants, so all shared state lives in the preferences
 * singleton and the controller singletons it calls.
 */
public class ValvobexSignUpUtils {
	
	/**
	 * Target width in pixels for profile thumbnails. It sets both the decode sample size and the
	 * scaled width in scaleAndCrop.
	 */
	public static final int THUMBNAIL_WIDTH = 200;
	public static final int THUMBNAIL_HEIGHT = 200;
	
	/**
	 * Switches the app to a new user id. Resetting the message counter and the new-messages map,
	 * and saving the id before anything else, lets the later fetches run for the new id and keeps
	 * the old account's unread state out. On sign-up, method picks which social id is copied onto
	 * the user (2 or 3). Other values, such as 1 for email or 0 for sign-out, copy none.
	 */
	public static void resetUser(String userId, boolean isSignUp, int method) {
		ValvobexPreferences.instance.userInfo.messagesChangeNumber = 0;
		ValvobexPreferences.instance.userInfo.resetNewMessagesMap();
		ValvobexPreferences.instance.userInfo.userId = userId;
		ValvobexPreferences.instance.write();
		
		// Only sign-ups run the one-time join tasks. Logins and sign-outs pass false.
		if(isSignUp) {
			performSignUpTasks(method);
		}
		
		// The cached users are cleared before observers hear of the reset, so nothing they read
		// afterwards comes from the previous account.
		ValvobexUserRepository.instance.clear(); 
		
		ValvobexController.notifyResetStartedObservers();
		
		// User data is requested again for the new id. The isSignUp flag is passed through
		// unchanged.
		ValvobexController.instance.getUserData(true, isSignUp);
		
		// The got-data state of the inbox and chatroom controllers is reset before the forced
		// fetches below, so they reload rather than reuse the previous account's results.
		ValvobexInboxController.instance.resetGotData();
		ValvobexChatroomController.instance.resetGotData();
		
		ValvobexInboxController.instance.getInbox(true);
		ValvobexChatroomController.instance.getTopics(true);
		ValvobexFeedController.instance.getFeed(true);
	}
	
	/**
	 * Runs after a successful sign-up. For an anonymous user, it may post a "joined" feed item and
	 * then marks the install as having logged in. It then copies the new network id from the
	 * stored sign-in details onto the current user, and saves.
	 */
	private static void performSignUpTasks(int method) {
		if(ValvobexPreferences.instance.user.isAnonymous()) {
			// The joined post needs all three: no earlier login, activity sharing turned on, and
			// the application's auto-post setting. Because everLoggedIn is set and saved right
			// after, the post goes out at most once for as long as that saved flag stays true.
			if(ValvobexPreferences.instance.everLoggedIn == false && ValvobexPreferences.instance.shareActivities && ValvobexPreferences.instance.applicationData.autoPostJoined) {
				// The local feed counter is raised at once, so the count shows the new item
				// without waiting for a refetch.
				ValvobexPreferences.instance.user.numFeeds++;
				
				new ValvobexProtocolWrapper(null).sendJoinedFeed();
			}
			
			ValvobexPreferences.instance.everLoggedIn = true;
		}
		
		if(method == 2) {
			ValvobexPreferences.instance.user.facebookId = ValvobexPreferences.instance.userInfo.facebookId; // this is set to 0 in case of logout
		} else if(method == 3) {
			ValvobexPreferences.instance.user.twitterId = ValvobexPreferences.instance.userInfo.twitterId; // this is set to 0 in case of logout
		}
		
		ValvobexPreferences.instance.write();
	}
	
	/**
	 * Logs in again with the social id saved from an earlier sign-in. Method 2 or 3 picks the
	 * stored id. Any other method sends id 0. On success, the app switches to the returned user
	 * without the sign-up tasks, tells the listener, and broadcasts the login.
	 */
	public static void loginWithKnownDetails(final int method, final ValvobexSignUpListener listener) {
		long id = 0;
		
		if(method == 2) {
			id = ValvobexPreferences.instance.userInfo.facebookId;
		} else if(method == 3) {
			id = ValvobexPreferences.instance.userInfo.twitterId;
		}
		
		// id is reassigned above, so it is copied into a final local that the anonymous listener
		// can capture.
		final long finalId = id;
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onUserCreated(String userId) {
				resetUser(userId, false, method);

				if (listener != null) {
					listener.onSuccess(userId);
				}
				
				// The account id is sent as the decimal text of the social id, for example 12345
				// becomes "12345".
				sendLoginBroadcast(true, method, "" + finalId);
			}

			@Override
			public void onError(String error) {
				if (listener != null) {
					listener.onError(error);
				}
			}
		}).login(id, method);
	}

	/**
	 * Creates an account from the social profile already saved in preferences instead of fresh
	 * arguments. Method 3 fills only display name, city and photo, because no last name or gender
	 * is stored for it. On success, resetUser runs with isSignUp true, so the join tasks apply.
	 */
	public static void signUpWithKnownDetails(final int method, final ValvobexSignUpListener listener) {
		ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;
		
		long id = 0;
		
		if (method == 2) {
			user.facebookId = ValvobexPreferences.instance.userInfo.facebookId;
			user.firstName = ValvobexPreferences.instance.userInfo.facebookFirstName;
			user.lastName = ValvobexPreferences.instance.userInfo.facebookLastName;
			user.gender = ValvobexPreferences.instance.userInfo.facebookGender;
			user.city = ValvobexPreferences.instance.userInfo.facebookLocation;
			user.photoUrl = ValvobexPreferences.instance.userInfo.facebookPhotoUrl;

			id = ValvobexPreferences.instance.userInfo.facebookId;
		} else if (method == 3) {
			user.twitterId = ValvobexPreferences.instance.userInfo.twitterId;
			user.firstName = ValvobexPreferences.instance.userInfo.twitterDisplayName;
			user.city = ValvobexPreferences.instance.userInfo.twitterLocation;
			user.photoUrl = ValvobexPreferences.instance.userInfo.twitterPhotoUrl;
			
			id = ValvobexPreferences.instance.userInfo.twitterId;
		}
		
		final long finalId = id;
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onUserCreated(String userId) {
				resetUser(userId, true, method);
				
				if (listener != null) {
					listener.onSuccess(userId);
				}
				
				sendLoginBroadcast(true, method, "" + finalId);
			}

			@Override
			public void onError(String error) {
				if (listener != null) {
					listener.onError(error);
				}
			}
		}).signUp(id, method, user);
	}
	
	/**
	 * Saves the given social profile into preferences under the fields for method 2 or 3. It then
	 * asks the server to create an account for it. The profile is written before the request, so
	 * it stays stored even if the request fails. It can later be reused by the known-details
	 * variants and by the disconnect fallbacks.
	 */
	public static void signUp(final int method, final long id, String firstName, String lastName, 
			String gender, String location, String photoUrl, final ValvobexSignUpListener listener) {
		ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;
		user.facebookId = id;
		user.firstName = firstName;
		user.lastName = lastName;
		user.gender = gender;
		user.city = location;
		user.photoUrl = photoUrl;
		
		if(method == 2) {
			ValvobexPreferences.instance.userInfo.facebookId = id;
			ValvobexPreferences.instance.userInfo.facebookFirstName = firstName;
			ValvobexPreferences.instance.userInfo.facebookLastName = lastName;
			ValvobexPreferences.instance.userInfo.facebookPhotoUrl = photoUrl;
			ValvobexPreferences.instance.userInfo.facebookGender = gender;
			ValvobexPreferences.instance.userInfo.facebookLocation = location;
			
			// useNetwork stores the enum ordinal, so reordering ValvobexSocialNetworkUser.Network
			// changes what the stored values mean.
			ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.FACEBOOK.ordinal();
		} else if(method == 3) {
			ValvobexPreferences.instance.userInfo.twitterId = id;
			ValvobexPreferences.instance.userInfo.twitterDisplayName = firstName;
			ValvobexPreferences.instance.userInfo.twitterPhotoUrl = photoUrl;
			ValvobexPreferences.instance.userInfo.twitterLocation = location;
			
			ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.TWITTER.ordinal();
		}
		
		// Persists the stored profile and the chosen network before the asynchronous request
		// starts.
		ValvobexPreferences.instance.write();

		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onUserCreated(String userId) {
				resetUser(userId, true, method);
				
				if (listener != null) {
					listener.onSuccess(userId);
				}
				
				// id is a final parameter, so it is captured directly. No copy like finalId is
				// needed here.
				sendLoginBroadcast(true, method, "" + id);		
			}

			@Override
			public void onError(String error) {
				if (listener != null) {
					listener.onError(error);
				}
			}
		}).signUp(id, method, user);
	}

	/**
	 * Saves the social profile the same way as signUp, but sends only the id and method to the
	 * server. The name, gender, location and photo stay local until another flow uses them. On
	 * success, resetUser runs without sign-up tasks.
	 */
	public static void login(final int method, final long id, String firstName, String lastName, 
			String gender, String location, String photoUrl, final ValvobexSignUpListener listener) {
		if(method == 2) {
			ValvobexPreferences.instance.userInfo.facebookId = id;
			ValvobexPreferences.instance.userInfo.facebookFirstName = firstName;
			ValvobexPreferences.instance.userInfo.facebookLastName = lastName;
			ValvobexPreferences.instance.userInfo.facebookPhotoUrl = photoUrl;
			ValvobexPreferences.instance.userInfo.facebookGender = gender;
			ValvobexPreferences.instance.userInfo.facebookLocation = location;
			
			ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.FACEBOOK.ordinal();
		} else if(method == 3) {
			ValvobexPreferences.instance.userInfo.twitterId = id;
			ValvobexPreferences.instance.userInfo.twitterDisplayName = firstName;
			ValvobexPreferences.instance.userInfo.twitterPhotoUrl = photoUrl;
			ValvobexPreferences.instance.userInfo.twitterLocation = location;
			
			ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.TWITTER.ordinal();
		}
		
		ValvobexPreferences.instance.write();
		
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onUserCreated(String userId) {
				resetUser(userId, false, method);
				
				if (listener != null) {
					listener.onSuccess(userId);
				}
				
				sendLoginBroadcast(true, method, "" + id);
			}

			@Override
			public void onError(String error) {
				if (listener != null) {
					listener.onError(error);
				}
			}
		}).login(id, method);
	}
	
	/**
	 * Attaches a social network to the account already signed in, without changing the user id.
	 * When replaceUserData is true and the server reports done, the stored network profile is
	 * copied onto the current user, so the visible name and photo become the network's. The
	 * listener gets onSuccess(null), because no new user id results.
	 */
	public static void connectSocial(final int method, final boolean replaceUserData, long id, String firstName, String lastName, 
			String gender, String location, String photoUrl, final ValvobexSignUpListener listener) {
		ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;
		user.facebookId = id;
		user.firstName = firstName;
		user.lastName = lastName;
		user.gender = gender;
		user.city = location;
		user.photoUrl = photoUrl;
		
		if(method == 2) {
			ValvobexPreferences.instance.userInfo.facebookId = id;
			ValvobexPreferences.instance.userInfo.facebookFirstName = firstName;
			ValvobexPreferences.instance.userInfo.facebookLastName = lastName;
			ValvobexPreferences.instance.userInfo.facebookPhotoUrl = photoUrl;
			ValvobexPreferences.instance.userInfo.facebookGender = gender;
			ValvobexPreferences.instance.userInfo.facebookLocation = location;
			
			ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.FACEBOOK.ordinal();
		} else if(method == 3) {
			ValvobexPreferences.instance.userInfo.twitterId = id;
			ValvobexPreferences.instance.userInfo.twitterDisplayName = firstName;
			ValvobexPreferences.instance.userInfo.twitterPhotoUrl = photoUrl;
			ValvobexPreferences.instance.userInfo.twitterLocation = location;
			
			ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.TWITTER.ordinal();
		}
		
		ValvobexPreferences.instance.write();

		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onDone() {
				// Without replaceUserData, the network is only linked: the current user's name,
				// city and photo stay as they were, and preferences are not written again here.
				if(replaceUserData) {
					if (method == 2) {
						ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.facebookFirstName; 
						ValvobexPreferences.instance.user.lastName = ValvobexPreferences.instance.userInfo.facebookLastName;
						ValvobexPreferences.instance.user.gender = ValvobexPreferences.instance.userInfo.facebookGender;
						ValvobexPreferences.instance.user.city = ValvobexPreferences.instance.userInfo.facebookLocation;
						ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.facebookPhotoUrl;
						ValvobexPreferences.instance.user.facebookId = ValvobexPreferences.instance.userInfo.facebookId;
						
						ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.FACEBOOK.ordinal();
					} else if (method == 3) {
						// Method 3 has no last name, so the last name is blanked rather than left
						// from the earlier profile. Gender is left unchanged.
						ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.twitterDisplayName;
						ValvobexPreferences.instance.user.lastName = "";
						ValvobexPreferences.instance.user.city = ValvobexPreferences.instance.userInfo.twitterLocation;
						ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.twitterPhotoUrl;
						ValvobexPreferences.instance.user.twitterId = ValvobexPreferences.instance.userInfo.twitterId;
						
						ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.TWITTER.ordinal();
					}
					
					ValvobexPreferences.instance.write();
				}
				
				if (listener != null) {
					listener.onSuccess(null);
				}
			}

			@Override
			public void onError(String error) {
				if (listener != null) {
					listener.onError(error);
				}
			}
		}).connectSocial(id, method, user, replaceUserData, false);
	}
	
	/**
	 * Same linking as connectSocial, but the profile comes from what preferences already hold. It
	 * is not rewritten before the request, because nothing in it changes. The final argument to
	 * connectSocial is true here and false in connectSocial.
	 */
	public static void connectWithKnownDetails(final int method, final boolean replaceUserData, final ValvobexSignUpListener listener) {
		ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;
		
		long id = 0;
		if (method == 2) {
			user.facebookId = ValvobexPreferences.instance.userInfo.facebookId;
			user.firstName = ValvobexPreferences.instance.userInfo.facebookFirstName;
			user.lastName = ValvobexPreferences.instance.userInfo.facebookLastName;
			user.gender = ValvobexPreferences.instance.userInfo.facebookGender;
			user.city = ValvobexPreferences.instance.userInfo.facebookLocation;
			user.photoUrl = ValvobexPreferences.instance.userInfo.facebookPhotoUrl;
			
			id = ValvobexPreferences.instance.userInfo.facebookId;
		} else if (method == 3) {
			user.twitterId = ValvobexPreferences.instance.userInfo.twitterId;
			user.firstName = ValvobexPreferences.instance.userInfo.twitterDisplayName;
			user.lastName = "";
			user.city = ValvobexPreferences.instance.userInfo.twitterLocation;
			user.photoUrl = ValvobexPreferences.instance.userInfo.twitterPhotoUrl;
			
			id = ValvobexPreferences.instance.userInfo.twitterId;
		}
		
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onDone() {
				if(replaceUserData) {
					if (method == 2) {
						ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.facebookFirstName; 
						ValvobexPreferences.instance.user.lastName = ValvobexPreferences.instance.userInfo.facebookLastName;
						ValvobexPreferences.instance.user.gender = ValvobexPreferences.instance.userInfo.facebookGender;
						ValvobexPreferences.instance.user.city = ValvobexPreferences.instance.userInfo.facebookLocation;
						ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.facebookPhotoUrl;
						ValvobexPreferences.instance.user.facebookId = ValvobexPreferences.instance.userInfo.facebookId;
						
						ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.FACEBOOK.ordinal();
					} else if (method == 3) {
						ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.twitterDisplayName;
						ValvobexPreferences.instance.user.lastName = "";
						ValvobexPreferences.instance.user.city = ValvobexPreferences.instance.userInfo.twitterLocation;
						ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.twitterPhotoUrl;
						ValvobexPreferences.instance.user.twitterId = ValvobexPreferences.instance.userInfo.twitterId;
						
						ValvobexPreferences.instance.userInfo.useNetwork = ValvobexSocialNetworkUser.Network.TWITTER.ordinal();
					}
					
					ValvobexPreferences.instance.write();
				}
				
				if (listener != null) {
					listener.onSuccess(null);
				}
			}

			@Override
			public void onError(String error) {
				if (listener != null) {
					listener.onError(error);
				}
			}
		}).connectSocial(id, method, user, replaceUserData, true);
	}
	
	/**
	 * Asks the user to confirm, then either detaches one network or signs out completely.
	 * Detaching is chosen when another sign-in would remain: an email login, or the other social
	 * network. For example, method 3 with method 2 still connected only removes method 3. With no
	 * email login and no other network, the whole account is signed out.
	 */
	public static void signOut(final Activity activity, final int method) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                     //Yes button clicked
                	if(ValvobexPreferences.isConnectedToEmail()) {
                		if(method == 3) {
                    		removeTwitter();
                    	} else if(method == 2) {
                    		removeFacebook();
                    	} else if(method == 1) {
                    		// The progress view is shown only for the full sign-out, because that
                    		// path ends in a server round trip and a full reset.
                    		displayProgressBar(activity);
                    		
                    		signOut();
                    	}
                	} else {
	                	if(method == 3) {
	                		if(ValvobexPreferences.isUserConnectedToFacebook()) {
	                			removeTwitter();
	                		} else {
                        		displayProgressBar(activity);
                        		
	                			signOut();
	                		}
	                	} else if(method == 2) {
	                		if(ValvobexPreferences.isUserConnectedToTwitter()) {
	                			removeFacebook();
	                		} else {
	                    		displayProgressBar(activity);
	                    		
	                			signOut();
	                		}
	                	}
                	}
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                     //No button clicked
                    break;
                }
            }
        };

        // Network name inserted into the confirmation message. Any method other than 2 or 3 leaves
        // it empty.
        String network = "";
        if(method == 2) {
        	network = "Facebook";
        } else if(method == 3) {
        	network = "Twitter";
        }
        ValvobexDisplayUtils.displayYesNoDialog(activity, activity.getString(ValvobexResources.getResourceId("string/valvobex_text_sign_out_title")), 
        		String.format(activity.getString(ValvobexResources.getResourceId("string/valvobex_text_social_network_sign_out_message")), network), 
        		activity.getString(ValvobexResources.getResourceId("string/valvobex_text_confirm_yes_button")), 
        		activity.getString(ValvobexResources.getResourceId("string/valvobex_text_cancel_button")), dialogClickListener);
	}
	
	/**
	 * Unlinks method 3 locally and on the server. It picks a fallback profile for the remaining
	 * identity: method 2's profile if that network is linked with a non-zero id; otherwise the
	 * email profile, when both its display name and photo are non-empty; otherwise blank fields.
	 * The fallback is applied to the local user and also sent to the server once the disconnect
	 * completes.
	 */
	private static void removeTwitter() {
		final ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;
		user.userId = ValvobexPreferences.instance.userInfo.userId;
		// The payload carries id 0, so the server-side user loses the link when setUserData runs.
		user.twitterId = 0l;
		
		ValvobexPreferences.instance.user.twitterId = 0l;
		
		// Method 2 counts as remaining only if preferences report it connected and the current
		// user still holds a non-null, non-zero id.
		if(ValvobexPreferences.isConnectedToFacebook() && ValvobexPreferences.instance.user.facebookId != null && ValvobexPreferences.instance.user.facebookId != 0) {
			user.firstName = ValvobexPreferences.instance.userInfo.facebookFirstName;
			user.lastName = ValvobexPreferences.instance.userInfo.facebookLastName;
			user.photoUrl = ValvobexPreferences.instance.userInfo.facebookPhotoUrl;
			user.city = ValvobexPreferences.instance.userInfo.facebookLocation;
			user.gender = ValvobexPreferences.instance.userInfo.facebookGender;

			ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.facebookFirstName;
			ValvobexPreferences.instance.user.lastName = ValvobexPreferences.instance.userInfo.facebookLastName;
			ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.facebookPhotoUrl;
			ValvobexPreferences.instance.user.city = ValvobexPreferences.instance.userInfo.facebookLocation;
			ValvobexPreferences.instance.user.gender = ValvobexPreferences.instance.userInfo.facebookGender;
		} else if(ValvobexPreferences.isConnectedToEmail()) {
			if(ValvobexPreferences.instance.userInfo.emailDisplayName != null && !ValvobexPreferences.instance.userInfo.emailDisplayName.equals("")
					&& ValvobexPreferences.instance.userInfo.emailPhotoUrl != null && !ValvobexPreferences.instance.userInfo.emailPhotoUrl.equals("")) {
				user.firstName = ValvobexPreferences.instance.userInfo.emailDisplayName;
				user.lastName = "";
				user.photoUrl = ValvobexPreferences.instance.userInfo.emailPhotoUrl;
				user.city = "";
				user.gender = "";
				
				ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.emailDisplayName;
				ValvobexPreferences.instance.user.lastName = "";
				ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.emailPhotoUrl;
				ValvobexPreferences.instance.user.city = "";
				ValvobexPreferences.instance.user.gender = "";
			}
		} else {
			user.firstName = "";
			user.lastName = "";
			user.photoUrl = "";
			user.city = "";
			user.gender = "";
		}
		
		// The network agent is signed out and preferences saved before the request, so the local
		// unlink holds whatever the server answers.
		ValvobexTwitterAgent.instance.signOut();
		
		ValvobexPreferences.instance.write();
		
		// The profile update waits until the server confirms the disconnect. Only then do the
		// friends list and user observers refresh. No onError is overridden, so a failed
		// disconnect runs none of these.
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onDone() {
				new ValvobexProtocolWrapper(null).setUserData(user);
				
				ValvobexFriendsController.instance.updateUnfollowedFriends();
				ValvobexController.notifyUserObservers(false);
			}
		}).disconnectSocial(3);
	}
	
	/**
	 * Mirror of removeTwitter for method 2: clears that id, falls back to method 3's profile, then
	 * the email profile, then blank fields, and sends the fallback after disconnectSocial(2)
	 * completes. The method 3 fallback blanks last name and gender, because that network stores
	 * neither.
	 */
	private static void removeFacebook() {
		final ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;
		user.userId = ValvobexPreferences.instance.userInfo.userId;
		user.facebookId = 0l;
		
		ValvobexPreferences.instance.user.facebookId = 0l;
		
		if(ValvobexPreferences.isConnectedToTwitter() && ValvobexPreferences.instance.user.twitterId != null && ValvobexPreferences.instance.user.twitterId != 0) {
			user.firstName = ValvobexPreferences.instance.userInfo.twitterDisplayName;
			user.lastName = "";
			user.photoUrl = ValvobexPreferences.instance.userInfo.twitterPhotoUrl;
			user.city = ValvobexPreferences.instance.userInfo.twitterLocation;
			user.gender = "";

			ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.twitterDisplayName;
			ValvobexPreferences.instance.user.lastName = "";
			ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.twitterPhotoUrl;
			ValvobexPreferences.instance.user.city = ValvobexPreferences.instance.userInfo.twitterLocation;
			ValvobexPreferences.instance.user.gender = "";
		} else if(ValvobexPreferences.isConnectedToEmail()) {
			if(ValvobexPreferences.instance.userInfo.emailDisplayName != null && !ValvobexPreferences.instance.userInfo.emailDisplayName.equals("")
					&& ValvobexPreferences.instance.userInfo.emailPhotoUrl != null && !ValvobexPreferences.instance.userInfo.emailPhotoUrl.equals("")) {
				user.firstName = ValvobexPreferences.instance.userInfo.emailDisplayName;
				user.lastName = "";
				user.photoUrl = ValvobexPreferences.instance.userInfo.emailPhotoUrl;
				user.city = "";
				user.gender = "";
				
				ValvobexPreferences.instance.user.firstName = ValvobexPreferences.instance.userInfo.emailDisplayName;
				ValvobexPreferences.instance.user.lastName = "";
				ValvobexPreferences.instance.user.photoUrl = ValvobexPreferences.instance.userInfo.emailPhotoUrl;
				ValvobexPreferences.instance.user.city = "";
				ValvobexPreferences.instance.user.gender = "";
			}
		} else {
			user.firstName = "";
			user.lastName = "";
			user.photoUrl = "";
			user.city = "";
			user.gender = "";
		}
		
		ValvobexFacebookAgent.instance.signOut();
		
		ValvobexPreferences.instance.write();
		
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onDone() {
				new ValvobexProtocolWrapper(null).setUserData(user);
				
				ValvobexFriendsController.instance.updateUnfollowedFriends();
				ValvobexController.notifyUserObservers(false);
			}
		}).disconnectSocial(2);
	}

	/**
	 * Signs out on the server. On success, the app falls back to the device id as its user id.
	 * Passing method 0 skips the sign-up tasks. The broadcast sends method -1, which maps to a
	 * null method name, and a null account id.
	 */
	public static void signOut() {
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onDone() {
				resetUser(ValvobexPreferences.instance.userInfo.deviceId, false, 0);
				
				sendLoginBroadcast(false, -1, null);
			}

			@Override
			public void onError(String error) {
				// USER_NOT_FOUND is treated as already signed out, so the local reset still
				// happens. Any other error leaves the current user in place, and no caller is
				// told.
				if(error != null && error.equals("USER_NOT_FOUND")) {
					resetUser(ValvobexPreferences.instance.userInfo.deviceId, false, 0);
					
					sendLoginBroadcast(false, -1, null);
				}
			}
		}).signOut();
	}
	
	/**
	 * Looks up the progress view by resource name. If the current layout has none, nothing
	 * happens. This method never hides it again.
	 */
	private static void displayProgressBar(Activity activity) {
		View progressBar = activity.findViewById(ValvobexResources.getResourceId("id/valvobexProgress"));
		
		if (progressBar != null) {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Creates an email account. The display name and photo are kept in the email fields of
	 * preferences, so the disconnect flows can fall back to them later. The email itself is used
	 * as the broadcast account id, with method 1.
	 */
	public static void signUp(final String email, String password, String firstName, 
			String photoUrl, final ValvobexSignUpListener listener) {
		ValvobexUser user = new ValvobexUser();
		user.appId = ValvobexPreferences.appId;
		user.firstName = firstName;
		user.photoUrl = photoUrl;
		
		ValvobexPreferences.instance.userInfo.emailDisplayName = firstName;
		ValvobexPreferences.instance.userInfo.emailPhotoUrl = photoUrl;
		
		ValvobexPreferences.instance.write();

		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onUserCreated(String userId) {
				resetUser(userId, true, 1);
				
				if (listener != null) {
					listener.onSuccess(userId);
				}
				
				sendLoginBroadcast(true, 1, email);
			}

			@Override
			public void onError(String error) {
				if (listener != null) {
					listener.onError(error);
				}
			}
		}).signUp(email, password, user);
	}
	
	/**
	 * Logs in by email and password. The stored email display name and photo are not updated here,
	 * so the disconnect fallback uses whatever an earlier email sign-up saved.
	 */
	public static void login(final String email, String password, final ValvobexSignUpListener listener) {
		new ValvobexProtocolWrapper(new ValvobexEventListener() {
			@Override
			public void onUserCreated(String userId) {
				resetUser(userId, false, 1);
				
				if (listener != null) {
					listener.onSuccess(userId);
				}
				
				sendLoginBroadcast(true, 1, email);
			}

			@Override
			public void onError(String error) {
				if (listener != null) {
					listener.onError(error);
				}
			}
		}).login(email, password);
	}
	
	/**
	 * Turns the result of openImageIntent into a square thumbnail. Camera apps return a small
	 * bitmap in the "data" extra. Gallery picks return a content URI, which is resolved to a file
	 * path and an EXIF-style orientation through the media store. Every failure returns null. Most
	 * show an error toast, but a missing URI or a null cursor returns null silently.
	 */
	public static Bitmap getPhotoFromIntent(Activity activity, Intent data) {
		Bitmap thumbnail = null;

		// Below API level 8 no picture is read; the user sees an error toast and null is returned.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			ValvobexDisplayUtils.displayInternalErrorToast(activity);
		} else {
			if ((data != null) && (data.getExtras() != null) && (data.getExtras().get("data") != null)) {
				Bitmap thumbnailSource = (Bitmap)data.getExtras().get("data");
				thumbnail = scaleAndCrop(thumbnailSource);
			} else {
				Uri selectedImageUri = data == null ? null : data.getData();

				// The file path is read along with the orientation, because gallery images may be
				// stored rotated and need turning after scaling.
				String[] filePathColumn = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
				Cursor cursor = selectedImageUri == null ? null : activity.getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
				
				if(cursor == null) {
					return thumbnail;
				}
				
				boolean found = cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String filename = found ? cursor.getString(columnIndex) : null;
				
				// An empty result or a missing path means the image cannot be opened as a file, so
				// the cursor is closed and null returned.
				if(filename == null) {
					cursor.close();
					ValvobexDisplayUtils.displayInternalErrorToast(activity);
					
					return thumbnail;
				}
				
			    int orientationColumnIndex = cursor.getColumnIndex(filePathColumn[1]);
			    // The orientation is read before close(), because the cursor's values are gone
			    // once it is closed.
			    int orientation = cursor.getInt(orientationColumnIndex);
				cursor.close();
				
				FileInputStream fis;
				try {
					fis = new FileInputStream(filename);
				} catch (FileNotFoundException e) {
			    	ValvobexLogger.e("Image file not found", e);
			    	
			    	ValvobexDisplayUtils.displayInternalErrorToast(activity);
					
			    	return null;
				}
				
				// The size is read first, so the picture is decoded no wider than the thumbnail needs.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(filename, options);
				// Integer division gives a coarse reduction factor. For example, an image 1000
				// pixels wide gets 1000 / 200 = 5. Images narrower than 200 give 0, which the
				// decoder treats as 1, meaning no reduction.
				options.inSampleSize = options.outWidth / THUMBNAIL_WIDTH;
				options.inJustDecodeBounds = false;
				// The stream opened above is decoded here. The bounds pass read the same path
				// separately, so the stream is still at its start.
				Bitmap thumbnailSource = BitmapFactory.decodeStream(fis, null, options);
				try {
					// A failure to close is ignored, because the bitmap has already been decoded.
					fis.close();
				} catch (IOException e) {
				}
				
				thumbnailSource = scaleAndCrop(thumbnailSource);
				// Rotation comes after scaling and cropping, so only the small square is rotated.
				// Because the square has equal sides, any quarter turn keeps its size.
				thumbnail = rotate(thumbnailSource, orientation);
			}
		}
		
		return thumbnail;
	}

	/**
	 * Returns the same bitmap when the orientation is 0. Otherwise it returns a new bitmap turned
	 * clockwise by that many degrees, with filtering on. A 90 turn of a 150x150 square stays
	 * 150x150.
	 */
	public static Bitmap rotate(Bitmap thumbnail, int orientation) {
		if(orientation != 0) {
		    Matrix matrix = new Matrix();
		    matrix.postRotate(orientation);
		    return Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);
		} else {
			return thumbnail;
		}
	}
	
	public static Bitmap scaleAndCrop(Bitmap thumbnailSource) {
		// Adding 0.0f forces floating-point division. A 400x300 source gives 0.75, where integer
		// division would give 0.
		float heightRatio = (0.0f + thumbnailSource.getHeight()) / thumbnailSource.getWidth();
		
		// Width is fixed at 200 and the height follows the aspect ratio, truncated. The 400x300
		// example becomes 200x150. A 300x600 portrait becomes 200x400.
		Bitmap thumbnail = Bitmap.createScaledBitmap(thumbnailSource, THUMBNAIL_WIDTH, (int)(THUMBNAIL_WIDTH * heightRatio),
				false);
		
		// crop the scaled image to a centered square
		if(thumbnail.getWidth() >= thumbnail.getHeight()) {
			// Landscape or square: the side is the height and the crop is centred horizontally.
			// For 200x150, x = 100 - 75 = 25, giving a 150x150 square, which is smaller than 200.
			return Bitmap.createBitmap(thumbnail, thumbnail.getWidth()/2 - thumbnail.getHeight()/2, 0, thumbnail.getHeight(), thumbnail.getHeight());
		} else {
			// Portrait: the side is the width, centred vertically. For 200x400, y = 200 - 100 =
			// 100, giving 200x200.
			return Bitmap.createBitmap(thumbnail, 0, thumbnail.getHeight()/2 - thumbnail.getWidth()/2, thumbnail.getWidth(), thumbnail.getWidth());
		}
	}
	
	/**
	 * Encodes the bitmap as JPEG at quality 100. The bytes become single-line, URL-safe Base64
	 * with '-' and '_' and no trailing '='. For example, 4 bytes become 6 characters instead of 8
	 * with padding.
	 */
	public static String imageToBase64(Bitmap thumbnail) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] imgBytes = baos.toByteArray();
	    String imgString = Base64.encodeToString(imgBytes, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
	    
	    return imgString;
	}

	/**
	 * Opens one chooser that offers the gallery picker plus every camera app found. The result
	 * arrives in the activity's onActivityResult with request code 104, and getPhotoFromIntent
	 * reads it.
	 */
	public static void openImageIntent(Activity activity) {
	    // Camera.
	    final List<Intent> cameraIntents = new ArrayList<Intent>();
	    final Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
	    final PackageManager packageManager = activity.getPackageManager();
	    final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
	    
	    for(ResolveInfo res : listCam) {
	        final String packageName = res.activityInfo.packageName;
	        final Intent intent = new Intent(captureIntent);
	        // Each camera activity gets its own explicit intent, so it shows as a separate entry
	        // in the chooser instead of being resolved as one.
	        intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
	        intent.setPackage(packageName);
	        cameraIntents.add(intent);
	    }
	     
	    // Filesystem.
	    final Intent galleryIntent = new Intent();
	    galleryIntent.setType("image/*");
	    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
	     
	    // Chooser of filesystem options.
	    final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
	     
	    // Add the camera options.
	    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));
	     
	    activity.startActivityForResult(chooserIntent, 104);
	}
	
	/**
	 * Null returns false without calling the matcher. Otherwise, the whole sequence must match the
	 * platform's email pattern, so an empty string or surrounding spaces fail.
	 */
	public final static boolean isValidEmail(CharSequence target) {
	    if (target == null) {
	        return false;
	    } else {
	        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
	    }
	}
	
	public static void sendLoginBroadcast(boolean isLogin, int method, String accountId) {
		// Nothing is sent without a non-empty user id or a controller context. Callers never learn
		// that the broadcast was skipped.
		if(ValvobexPreferences.instance.userInfo == null || ValvobexPreferences.instance.userInfo.userId == null || ValvobexPreferences.instance.userInfo.userId.equals("") || ValvobexController.instance.context == null) {
			return;
		}
		
		// Codes other than 1, 2 and 3, such as the -1 used on sign-out, leave the method extra
		// null.
		String methodStr = null;
		if(method == 1) {
			methodStr = "Email";
		} else if(method == 2) {
			methodStr = "Facebook";
		} else if(method == 3) {
			methodStr = "Twitter";
		}
		
		Intent intent = new Intent();
		intent.setAction("com.valvobex.LoginBroadcast");
		// Both the category and the target package are the app's own package name. Delivery is
		// limited to that package, and a receiver's filter must list this category as well as the
		// action to match.
		intent.addCategory(ValvobexController.instance.context.getPackageName());
		intent.setPackage(ValvobexController.instance.context.getPackageName());
		intent.putExtra("isLogin", isLogin);
		intent.putExtra("method", methodStr);
		intent.putExtra("accountId", accountId);
		// On sign-out, resetUser has already run, so this holds the device id rather than the
		// previous account's id.
		intent.putExtra("userId", ValvobexPreferences.instance.userInfo.userId);
		
		ValvobexController.instance.context.sendBroadcast(intent);
	}
	
	/**
	 * Encodes the thumbnail with imageToBase64 and sends it. Success or failure reaches only the
	 * given listener. Nothing here changes the stored user's photo.
	 */
	public static void uploadPhoto(Bitmap thumbnail, ValvobexEventListener listener) {
		String imgString = imageToBase64(thumbnail);
    	
		new ValvobexProtocolWrapper(listener).uploadPhoto(imgString);
	}
}
