/*
 * Stand-in for the Valvobex SDK, which is not served here: the outcome of a sign-up, login or
 * network link.
 */
package com.valvobex.features.profile;

public interface ValvobexSignUpListener {

	void onSuccess(String userId);

	void onError(String error);
}
