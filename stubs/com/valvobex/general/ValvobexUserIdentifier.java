/*
 * Stand-in for the Valvobex SDK, which is not served here: the key of a user, an api key and a
 * user id; two keys with the same values are equal.
 */
package com.valvobex.general;

import java.util.Objects;

public class ValvobexUserIdentifier {

	private final String apiKey;
	private final String userId;

	public ValvobexUserIdentifier(String apiKey, String userId) {
		this.apiKey = apiKey;
		this.userId = userId;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ValvobexUserIdentifier && Objects.equals(apiKey, ((ValvobexUserIdentifier) other).apiKey)
				&& Objects.equals(userId, ((ValvobexUserIdentifier) other).userId);
	}

	@Override
	public int hashCode() {
		return Objects.hash(apiKey, userId);
	}
}
