/*
 * Caches ValvobexUser objects, keyed by an (api_key, user_id) pair, in a single instance reached
 * through the static field. getUser only looks up a user, getOrCreateUser makes and stores one on
 * the first request, and clear empties the cache.
 */
package com.valvobex.utils;

import com.valvobex.api.ValvobexUser;
import com.valvobex.general.ValvobexUserIdentifier;

import java.util.HashMap;
import java.util.Map;

public class ValvobexUserRepository {

	public static ValvobexUserRepository instance = new ValvobexUserRepository(); 
	
	private Map<ValvobexUserIdentifier,ValvobexUser> userMap = new HashMap<ValvobexUserIdentifier, ValvobexUser>();

	public ValvobexUser getUser(String api_key, String user_id) {
		ValvobexUserIdentifier user_identifier = new ValvobexUserIdentifier(api_key, user_id);
		// Returns null for an unknown pair and never creates an entry.
		if (userMap.containsKey(user_identifier))
			return userMap.get(user_identifier);
		else
			return null;
	}

	/**
	 * Repeated calls with the same api_key and user_id return the same ValvobexUser object. The
	 * lookup relies on how ValvobexUserIdentifier compares keys.
	 */
	public ValvobexUser getOrCreateUser(String api_key, String user_id) {
		ValvobexUserIdentifier user_identifier = new ValvobexUserIdentifier(api_key, user_id);
		ValvobexUser user;
		if (userMap.containsKey(user_identifier))
			user = userMap.get(user_identifier);
		else{
			user = new ValvobexUser();
			userMap.put(user_identifier, user);				
		}
		return user;
	}	
	
	/**
	 * After clear, getOrCreateUser returns new objects that are distinct from any reference handed
	 * out earlier.
	 */
	public void clear(){
		userMap.clear();
	}
	
}
