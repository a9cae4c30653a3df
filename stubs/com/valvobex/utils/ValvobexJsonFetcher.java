/*
 * Stand-in for the Valvobex SDK, which is not served here: fetches a URL and hands its reply,
 * parsed as JSON, or the error to the handler.
 */
package com.valvobex.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ValvobexJsonFetcher implements Runnable {

	protected String url;
	protected ValvobexJsonResponseHandler jsonResponseHandler;

	public ValvobexJsonFetcher(String url, ValvobexJsonResponseHandler jsonResponseHandler) {
		this.url = url;
		this.jsonResponseHandler = jsonResponseHandler;
	}

	public void run() {
		try {
			handleResponse(createConnection());
		} catch (Throwable e) {
			jsonResponseHandler.handleError(this, e);
		}
	}

	protected HttpURLConnection createConnection() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		return connection;
	}

	/**
	 * Reads the reply, which must be a JSON object, and hands it to the handler.
	 */
	protected void handleResponse(HttpURLConnection connection) throws IOException, JSONException {
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int count; (count = in.read(buffer)) != -1;) {
			body.write(buffer, 0, count);
		}
		in.close();
		jsonResponseHandler.handleResponse(this, new JSONObject(body.toString("UTF-8")));
	}
}
