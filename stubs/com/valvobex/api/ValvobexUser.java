/*
 * Stand-in for the Valvobex SDK, which is not served here: a user's profile. Two profiles of the
 * same user id are equal.
 */
package com.valvobex.api;

public class ValvobexUser {

	public String userId;
	public String appId;
	public String email;
	public String firstName;
	public String lastName;
	public String gender;
	public String city;
	public String photoUrl;
	public Long facebookId;
	public Long twitterId;
	public int numFeeds;
	public int score;
	public String level;

	/**
	 * True for a user known only by the device: no e-mail account and no linked network.
	 */
	public boolean isAnonymous() {
		return email == null && (facebookId == null || facebookId == 0) && (twitterId == null || twitterId == 0);
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ValvobexUser && userId != null && userId.equals(((ValvobexUser) other).userId);
	}

	@Override
	public int hashCode() {
		return userId == null ? 0 : userId.hashCode();
	}
}
