/*
 * Sends a POST request for a ValvobexJsonFetcher. run gets its connection from createConnection,
 * enables input and output, writes postData one byte at a time and passes the connection to
 * handleResponse. Any failure goes to jsonResponseHandler.handleError together with this fetcher.
 */
package com.valvobex.utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;

public class ValvobexPostJsonFetcher extends ValvobexJsonFetcher{

	private byte[] postData;

	public ValvobexPostJsonFetcher(String url, ValvobexJsonResponseHandler jsonResponseHandler, byte[] postData) {
		super(url, jsonResponseHandler);
		this.postData = postData;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection connection=createConnection();
			connection.setDoInput(true);
			connection.setDoOutput(true);
			connection.setUseCaches (false);
			connection.setRequestMethod("POST");

			DataOutputStream output = new DataOutputStream(connection.getOutputStream());
			// With null postData, the output stream is opened and the request is sent with an
			// empty body.
			if (postData!=null){
				for (byte data: postData)
					output.writeByte(data);
			}
			
			handleResponse(connection);			
		} catch (IOException e) {
			jsonResponseHandler.handleError(this, e);
		} catch (JSONException e) {
			jsonResponseHandler.handleError(this, e);
		} catch (Throwable e){
			// This last catch takes every remaining Throwable, including Errors, and reports it
			// the same way as I/O and JSON failures.
			jsonResponseHandler.handleError(this, e);
		}
	}
}
