package com.valvobex.controller;

import android.os.Handler;

import com.valvobex.Valvobex;
import com.valvobex.api.ValvobexChat;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexMessage;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.api.ValvobexUser;
import com.valvobex.general.ValvobexPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Class for controlling the Inbox list
 */
public class ValvobexInboxController {
	
	public static ValvobexInboxController instance = new ValvobexInboxController(); //singleton instance
	
	private Handler handler = new Handler();
	
	private List<ValvobexChat> curChats = null;

	private List<ValvobexInboxControllerObserver> controllerObservers = new ArrayList<ValvobexInboxControllerObserver>(); //observers list
	protected int nNewChatsNumber; //new chats number
	/**
	 * Set only by a successful gotChats; resetGotData makes the next getDataIfNecessary fetch
	 * again.
	 */
	private boolean gotData;
	
	/**
	 * Gets the new chats number
	 */
	public int getNewChatsNumber() {
		return nNewChatsNumber;
	}
	
	/**
	 * Registers an observer to this controller and inbox messages
	 * @param observer - Observer implementation of ValvobexInboxControllerObserver
	 */
	public static void registerObserver(ValvobexInboxControllerObserver observer){
		instance.controllerObservers.add(observer);
	}
	
	/**
	 * Unregisters an observer from this controller and inbox messages
	 * @param observer - Observer to unregister
	 */
	public static void unregisterObserver(ValvobexInboxControllerObserver observer){
		instance.controllerObservers.remove(observer);
	}
	
	/**
	 * Notifies observers of the change in new chats number
	 *
	 */
	public static void notifyNewChatsObservers(){
		for(ValvobexInboxControllerObserver observer: instance.controllerObservers){
			observer.gotNewChats();
		}
		ValvobexController.sendBadgeBroadcast(Valvobex.ValvobexFeature.INBOX);
	}
	
	/**
	 * Notifies observers of the change in new messages in a chat
	 * @param messages - notifies about new messages in this list
	 */
	public static void notifyNewMessagesObservers(List<ValvobexMessage> messages){
		for(ValvobexInboxControllerObserver observer: instance.controllerObservers){
			observer.gotNewMessages(messages);
		}
	}
	
	public static void notifyUpdateDoneObservers(){
		for(ValvobexInboxControllerObserver observer: instance.controllerObservers){
			observer.onUpdateDone();
		}
	} 
	
	public boolean getGotData() {
		return gotData;
	}
	
	public void resetGotData() {
		gotData = false;
	}
	
	/**
	 * Returns true when a fetch was started.
	 */
	public boolean getDataIfNecessary() {
		boolean gettingData = false;
		if(!gotData){
			getInbox(false);
			gettingData = true;
		}
		return gettingData;
	}
	
	/**
	 * Gets the inbox
	 */
	public void getInbox(final boolean force) {
		if(force || curChats == null){
			ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(new ValvobexEventListener(){

				@Override
				public void gotChats(List<ValvobexChat> chats) {
					gotData = true;
					
					curChats = chats;
					// Highest messageId among chats whose latest message came from the other user,
					// so the user's own replies are not counted. Example: heads from others with
					// 40 and 33 plus the user's own 55 give 40. With none it stays 0 and still
					// overwrites the stored value.
					int maxChangeNumber = 0;
					if(curChats != null){
						synchronized (curChats) {
							for(ValvobexChat valvobexChat: chats){
								/*Count messages only from other people*/
								if(valvobexChat.user != null && valvobexChat.messages != null && valvobexChat.messages.size() > 0 && valvobexChat.messages.get(0).sender != null && valvobexChat.messages.get(0).sender.equals(valvobexChat.user) && maxChangeNumber < valvobexChat.messages.get(0).messageId){
									maxChangeNumber = valvobexChat.messages.get(0).messageId;
								}
							}		
						}	
					}

					// Persisted before counting, so the count uses the stored state.
					ValvobexPreferences.instance.userInfo.messagesChangeNumber = maxChangeNumber;
					ValvobexPreferences.instance.write();
					updateNewChatsNumber();
				}

				@Override
				public void onError(String error) {	
					retry(3000, force);					
				}
			});
			if(!protocolWrapper.getInbox()){
				retry(1000, force);
			}
		}
		else{
			updateNewChatsNumber();
		}		
	}
	
	public void updateNewChatsNumber(){
		nNewChatsNumber = 0;
		if(curChats!=null)
			for(ValvobexChat valvobexChat: curChats){
				if(ValvobexPreferences.instance.userInfo.hasNewMessages(valvobexChat)){
					nNewChatsNumber++;	
				}
			}
		notifyNewChatsObservers();
	}
	
	/**
	 * messages must not be null. Within one batch, a sender's first message replaces that chat's
	 * message list, and later ones from the same sender leave it unchanged. A message with a null
	 * sender never matches an existing chat, so it always starts a new chat.
	 */
	public void onNewMessages(List<ValvobexMessage> messages){
		Set<ValvobexUser> updatedUsers = new HashSet<ValvobexUser>();
		
		if(curChats == null)
			curChats = new ArrayList<ValvobexChat>();
		
		synchronized (curChats) {
			for(ValvobexMessage valvobexMessage: messages){
				boolean found = false;
				ValvobexChat foundChat = null;
				for(ValvobexChat valvobexChat: curChats){
					if(valvobexChat.user != null && valvobexChat.user.equals(valvobexMessage.sender)){
						if(!updatedUsers.contains(valvobexChat.user)){
							valvobexChat.messages.clear();
							valvobexChat.messages.add(valvobexMessage);	
							updatedUsers.add(valvobexChat.user);
						}
						found = true;
						foundChat = valvobexChat;
						break;
					}
				}
				if(!found){
					ValvobexChat newChat = new ValvobexChat();
					newChat.isSystem = valvobexMessage.isSystem;
					newChat.user = valvobexMessage.sender;
					newChat.messages.add(valvobexMessage);
					// Listed at once, so a later message of the same sender finds this chat.
					curChats.add(0, newChat);
					updatedUsers.add(newChat.user);
					foundChat = newChat;
				}
				// Called for every message, including repeats from the same sender.
				ValvobexPreferences.instance.userInfo.addNewMessage(foundChat);
			}
			
			// Written once after the loop rather than for each message.
			ValvobexPreferences.instance.userInfo.writeNewMessagesMap();
			Collections.sort(curChats, new Comparator<ValvobexChat>(){

				@Override
				public int compare(ValvobexChat object1, ValvobexChat object2) {
					// Newest first, chats without messages last.
					if(object1.messages.isEmpty() || object2.messages.isEmpty())
						return Boolean.compare(object1.messages.isEmpty(), object2.messages.isEmpty());
					return object2.messages.get(0).time.compareTo(object1.messages.get(0).time);
				}
				
			});	
		}
		updateNewChatsNumber();
		// The badge count is updated before observers receive the messages.
		notifyNewMessagesObservers(messages);
	}
	
	public void onUpdateDone(){
		notifyUpdateDoneObservers();
	}
	
	private void retry(int millis, final boolean force) {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getInbox(force);				
			}			
		}, millis);
		
	}
	
	public List<ValvobexChat> getChats(){
		return curChats;
	}

}
