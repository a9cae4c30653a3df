package com.valvobex.controller;

import android.os.Handler;

import com.valvobex.Valvobex;
import com.valvobex.ValvobexLikeButton;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexFeedMessage;
import com.valvobex.api.ValvobexLikeObject;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.features.feed.ValvobexFeedItem;
import com.valvobex.features.feed.ValvobexFeedMessageItem;
import com.valvobex.features.feed.ValvobexLikeObjectItem;
import com.valvobex.general.ValvobexPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Class for controlling the feed list
 */
public class ValvobexFeedController {
	

	public static ValvobexFeedController instance = new ValvobexFeedController(); //singleton instance
	
	private Handler handler = new Handler(); //handler to be used for delayed requests
	private List<ValvobexFeedMessage> feedMessages; //current feed messages in the controller
	protected List<ValvobexLikeObject> likes; //current likes in the controller
	protected ArrayList<ValvobexFeedItem> items; //current items to display in the feed list
	private List<ValvobexFeedControllerObserver> controllerObservers = new ArrayList<ValvobexFeedControllerObserver>(); //list of observers
	protected int nNewMessagesNumber; //number of new feed messages
	
	/**
	 * Gets the new feed messages number
	 */
	public int getNewMessagesNumber() {
		return nNewMessagesNumber;
	}
	
	/**
	 * Registers an observer to this controller and feed messages
	 * @param observer - Observer implementation of ValvobexFeedControllerObserver
	 */
	public static void registerObserver(ValvobexFeedControllerObserver observer){
		instance.controllerObservers.add(observer);
	}
	
	/**
	 * Unregisters an observer from this controller and feed messages
	 * @param observer - Observer to unregister
	 */
	public static void unregisterObserver(ValvobexFeedControllerObserver observer){
		instance.controllerObservers.remove(observer);
	}
	
	/**
	 * Notifies observers of the change in new feed messages number
	 *
	 */
	public static void notifyNewMessagesObservers(){
		for(ValvobexFeedControllerObserver observer: instance.controllerObservers){
			observer.gotNewFeedMessages();
		}
		ValvobexController.sendBadgeBroadcast(Valvobex.ValvobexFeature.ACTIVITY);
	}
	
	
	
	/**
	 * Returns true when a post's only liker is the post's own sender, so that like is dropped.
	 * When the sender is first among several likers, another user is swapped to index 0. This
	 * changes like.users in place.
	 */
	private boolean filterSelfLike(ValvobexLikeObject like){
		if(like.type == ValvobexLikeButton.ValvobexLikeObjectType.POST){
			if(like.users.size() == 1 && like.users.get(0).equals(like.feedMessage.sender)){
				return true;
			}
			else if(like.users.size() > 1 && like.users.get(0).equals(like.feedMessage.sender)){
				Collections.swap(like.users, 0, 1);
			}
		}
		return false;
	}
	
	/**
	 * Fetches only when forced or when nothing has been loaded yet; otherwise observers are just
	 * notified again. A failed request is retried with the same force flag, with no limit on
	 * attempts.
	 */
	public void getFeed(final boolean force){
		if(force || items == null){
			ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(new ValvobexEventListener(){
				@Override
				public void gotFeedMessages(List<ValvobexFeedMessage> messages, List<ValvobexLikeObject> tmpLikes) {
					feedMessages = messages;
					synchronized (feedMessages) {
						if(feedMessages != null && feedMessages.size() > 0)
							ValvobexPreferences.instance.userInfo.feedChangeNumber = feedMessages.get(0).resendId;	
					}
					likes = tmpLikes;
					synchronized (likes) {
						if(likes != null && likes.size() > 0)
							ValvobexPreferences.instance.userInfo.likesChangeNumber = likes.get(0).changeNumber;	
					}
					
					// An existing list is cleared rather than replaced, so a list already returned
					// by getItems sees the new contents.
					if(items == null)
						items = new ArrayList<ValvobexFeedItem>();
					else{
						synchronized (items) {
							items.clear();
						}	
					}
					synchronized (items) {
						
						synchronized (feedMessages) {
							for(ValvobexFeedMessage feedMessage: feedMessages){
								ValvobexFeedItem item = new ValvobexFeedMessageItem(feedMessage);
								items.add(item);
							}	
						}
					}
					synchronized (items) {
						
						synchronized (likes) {
							for(ValvobexLikeObject like: likes){
								if(!filterSelfLike(like)){
									ValvobexFeedItem item = new ValvobexLikeObjectItem(like);
									items.add(item);									
								}
							}
						}
						
						// Newest first. Collections.sort is stable, so items with equal times keep
						// messages ahead of likes, as they were added.
						Collections.sort(items, new Comparator<ValvobexFeedItem>(){
							@Override
							public int compare(ValvobexFeedItem o1, ValvobexFeedItem o2) {
								return o1.time.before(o2.time)?1:(o1.time.after(o2.time)?-1:0);
							}			
						});
					}
					updateNewFeedNumber();
				}

				@Override
				public void onError(String error) {
					retry(3000, force);
				}
			});
			if(!protocolWrapper.getFeed()){
				retry(1000, force);
			}
		}
		else{
			notifyNewMessagesObservers();
		}

	}
	
	/**
	 * Counts messages with resendId above lastSeenFeedChangeNumber plus likes with changeNumber
	 * above lastSeenLikesChangeNumber. Example: last seen 10 and resendIds 12, 11, 10 give 2.
	 */
	public void updateNewFeedNumber(){
		nNewMessagesNumber = 0;
		if(feedMessages!=null){
			synchronized (feedMessages) {
				for(ValvobexFeedMessage feedMessage: feedMessages){
					if(ValvobexPreferences.instance.userInfo.lastSeenFeedChangeNumber<feedMessage.resendId){
						nNewMessagesNumber++;	
					}
				}	
			}
		}
		if(likes!=null){
			synchronized (likes) {
				for(ValvobexLikeObject like: likes){
					if(ValvobexPreferences.instance.userInfo.lastSeenLikesChangeNumber<like.changeNumber){
						nNewMessagesNumber++;	
					}
				}
			}
		}
		notifyNewMessagesObservers();
	}
	
	/**
	 * Walks each incoming list backwards and inserts at index 0, so the incoming order is kept at
	 * the head. Example: [A, B, C] is inserted as C, B, A, leaving A, B, C first. Items are not
	 * re-sorted.
	 */
	public void onNewMessages(List<ValvobexFeedMessage> messages, List<ValvobexLikeObject> aLikes){
		if(feedMessages == null)
			feedMessages = new ArrayList<ValvobexFeedMessage>();
		if(likes == null)
			likes = new ArrayList<ValvobexLikeObject>();
		if(items == null)
			items = new ArrayList<ValvobexFeedItem>();
		if(messages != null){
			synchronized (items) {
				
				synchronized (feedMessages) {
					for(int j = messages.size() - 1; j >= 0; j--){
						ValvobexFeedMessage newMessage = messages.get(j);
						boolean found = false;
						for(ValvobexFeedMessage existingMessage: feedMessages){
							// Messages are deduplicated by resendId only.
							if(newMessage.resendId == existingMessage.resendId){
								found = true;
								break;
							}
						}
						if(!found){
							feedMessages.add(0, newMessage);
							ValvobexFeedItem item = new ValvobexFeedMessageItem(newMessage);
							items.add(0, item);
						}
					}	
				}
			}
			
		}
		if(aLikes != null){
			synchronized (likes) {
				for(int j = aLikes.size() - 1; j >= 0; j--){
					ValvobexLikeObject newLike = aLikes.get(j);
					
					// The same filter runs again in the items pass below. The first call has
					// already swapped the sender away from index 0, so both passes skip the same
					// likes.
					if(filterSelfLike(newLike))
						continue;
					
					int foundLike = -1;
					boolean isNewer = false;
					int i = 0;	
					for(ValvobexLikeObject existingLike: likes){
						if(newLike.objectId == existingLike.objectId){
							foundLike = i;
							if(newLike.changeNumber > existingLike.changeNumber){
								isNewer = true;
							}
							break;
						}
						else{
							i++;	
						}
					}
					// A like with a higher changeNumber replaces the stored one and takes over its
					// users. An equal or lower changeNumber leaves the stored like unchanged.
					if(foundLike != -1){
						if(isNewer){
							newLike.users.addAll(likes.get(foundLike).users);
							likes.remove(foundLike);
							likes.add(0, newLike);	
						}
					}
					else{
						likes.add(0, newLike);
					}
				}	
			}
			
			synchronized (items) {
				for(int j = aLikes.size() - 1; j >= 0; j--){
					ValvobexLikeObject newLike = aLikes.get(j);
					
					if(filterSelfLike(newLike))
						continue;
					
					int foundLike = -1;
					boolean isNewer = false;
					int i = 0;	
					for(ValvobexFeedItem item: items){
						if(item instanceof ValvobexLikeObjectItem){
							if(((ValvobexLikeObjectItem)item).object.objectId == newLike.objectId){
								foundLike = i;
								if(newLike.changeNumber > ((ValvobexLikeObjectItem)item).object.changeNumber){
									isNewer = true;
								}
								break;
							}	
						}
						// Counts every item, not only likes, so foundLike is an index into items.
						i++;
					}
					if(foundLike != -1){
						if(isNewer){
							items.remove(foundLike);
							ValvobexFeedItem item = new ValvobexLikeObjectItem(newLike);
							items.add(0, item);	
						}
					}
					else{
						ValvobexFeedItem item = new ValvobexLikeObjectItem(newLike);
						items.add(0, item);
					}
				}	
			}
			
		}
		updateNewFeedNumber();
	}
	
	/**
	 * The head entries are taken as the newest. Preferences are written only when there was
	 * something to mark; observers are notified in every case.
	 */
	public void markAllAsSeen(){
		boolean hasSomething = false;
		if(feedMessages != null && feedMessages.size() > 0){
			ValvobexPreferences.instance.userInfo.lastSeenFeedChangeNumber = feedMessages.get(0).resendId;
			hasSomething = true;
		}
		if(likes != null && likes.size() > 0){
			ValvobexPreferences.instance.userInfo.lastSeenLikesChangeNumber = likes.get(0).changeNumber;
			hasSomething = true;
		}
		if(hasSomething)
			ValvobexPreferences.instance.write();
		updateNewFeedNumber();
	}
	
	/**
	 * Posts to the handler's looper, so getFeed runs again on that thread.
	 */
	private void retry(int millis, final boolean force) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getFeed(force);				
			}			
		}, millis);
		
	}
	
	public List<ValvobexFeedItem> getItems(){
		return items;
	}

	/**
	 * Always works on the singleton, whatever instance this is called on.
	 */
	public void getDataIfNecessary() {
		instance.getFeed(false);
	}
	
}
