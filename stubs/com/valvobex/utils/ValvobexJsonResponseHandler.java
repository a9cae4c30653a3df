/*
 * Stand-in for the Valvobex SDK, which is not served here: receives a fetcher's JSON reply or its
 * error.
 */
package com.valvobex.utils;

import org.json.JSONObject;

public interface ValvobexJsonResponseHandler {

	void handleResponse(ValvobexJsonFetcher fetcher, JSONObject response);

	void handleError(ValvobexJsonFetcher fetcher, Throwable error);
}
