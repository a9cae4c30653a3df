package com.valvobex.controller;

import android.app.Activity;

import com.valvobex.ValvobexEventHandler;
import com.valvobex.api.ValvobexProtocolWrapper;
import com.valvobex.general.ValvobexConstants;
import com.valvobex.general.ValvobexPreferences;

public class ValvobexHelper {
	
	/**
	 * Method to initialize the SDK
	 */
	public static void init(Activity context, ValvobexEventHandler feedHandler){
		// internalInit must run first, since it sets the controller context that the welcome popup
		// needs.
		internalInit(context, feedHandler);
		ValvobexController.instance.initWelcomePopup(context);
		initInstances();
	}
	
	public static void initInstances(){
		// Reading each static instance forces its class to initialize now. The shown controllers
		// then create their Handler on the calling thread's looper.
		ValvobexController.instance.getClass();
		ValvobexFeedController.instance.getClass();
		ValvobexChatroomController.instance.getClass();
		ValvobexInboxController.instance.getClass();
		ValvobexStoreController.instance.getClass();
		ValvobexFriendsController.instance.getClass();
		ValvobexAppAdsController.instance.getClass();
		ValvobexSuggestionsController.instance.getClass();
	}
	
	private static void internalInit(Activity context, ValvobexEventHandler feedHandler){
		ValvobexController.instance.context = context;
		ValvobexController.init(context, false, feedHandler);
		ValvobexStoreController.init(context, false);
	}
	
	/**
	 * Send a feed message give parameters
	 */
	public static void sendFeed(String message,
			String descriptionImageUrl, String descriptionText,
			String descriptionSubText, String actionVerb, String actionId) {
		
		// Nothing is sent unless the user allows sharing activities.
		if(ValvobexPreferences.instance.shareActivities){
			ValvobexController.instance.addFeed();
			ValvobexProtocolWrapper protocolWrapper = new ValvobexProtocolWrapper(null);
			// The "text/image" type is sent only when an image URL is given.
			protocolWrapper.sendFeed(message, descriptionImageUrl, 0, descriptionImageUrl!=null?"text/image":null, descriptionText, descriptionSubText, actionVerb, actionId);		
		}
	}
	
	/**
	 * Sets debug mode
	 */
	public static void setDebugMode(boolean debugMode){
		ValvobexController.setDebugMode(debugMode);
	}
	
	//sets the server address
	public static void setServerAddress(String newServerAddress){
		ValvobexConstants.setServerAddress(newServerAddress);
	}
	
	//sets the user score with level
	public static void setScore(int newScore, String level){
		// A null listener means no result or error is reported back.
		new ValvobexProtocolWrapper(null).setScore(newScore, level, 0);
	}
	
}
