/*
 * Tests ValvobexPostJsonFetcher against a JDK HttpServer on a loopback port, with a Handler that
 * records whichever callback fires, and checks the keying rules of ValvobexUserRepository.
 */
package com.valvobex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValvobexPostJsonFetcherTest {

	/** Records what the handler was given. */
	static class Handler implements ValvobexJsonResponseHandler {
		/**
		 * Each stays null unless its callback runs, which lets the test assert that only one of
		 * them was used.
		 */
		JSONObject response;
		Throwable error;

		public void handleResponse(ValvobexJsonFetcher fetcher, JSONObject response) {
			this.response = response;
		}

		public void handleError(ValvobexJsonFetcher fetcher, Throwable error) {
			this.error = error;
		}
	}

	/**
	 * The exact length is sent as the content length, and closing the exchange completes the
	 * reply.
	 */
	private static void reply(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	@Test
	public void runPostsItsBytesAndHandsOnTheParsedReplyOrTheError() throws Exception {
		// Port 0 lets the system pick a free port; it is read back from getAddress for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			String posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// The posted text is inserted without escaping, so it must hold no quote or backslash
			// for the reply to parse as JSON.
			reply(exchange, "{\"method\":\"" + exchange.getRequestMethod() + "\",\"posted\":\"" + posted + "\"}");
		});
		server.createContext("/text", exchange -> reply(exchange, "merci"));
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();

		Handler echoed = new Handler();
		new ValvobexPostJsonFetcher(url + "/echo", echoed, "name=Amina".getBytes(StandardCharsets.UTF_8)).run();
		assertNull(echoed.error);
		assertEquals("POST", echoed.response.getString("method"));
		assertEquals("name=Amina", echoed.response.getString("posted"));

		Handler text = new Handler();
		// A reply of plain text ("merci") is expected to reach handleError as a JSONException; a
		// null body is allowed here.
		new ValvobexPostJsonFetcher(url + "/text", text, null).run();
		assertTrue(text.error instanceof JSONException);

		// With the server stopped the connection fails, so an IOException is expected and no
		// response at all.
		server.stop(0);
		Handler refused = new Handler();
		new ValvobexPostJsonFetcher(url + "/echo", refused, new byte[] { 1 }).run();
		assertTrue(refused.error instanceof IOException);
		assertNull(refused.response);
	}

	@Test
	public void theRepositoryHoldsOneUserPerApiKeyAndUserId() {
		ValvobexUserRepository repository = new ValvobexUserRepository();
		assertNull(repository.getUser("key", "anna"));
		// One instance per (api key, user id) pair: the same pair always gives the same object,
		// changing either part gives another, and clear empties the repository.
		assertSame(repository.getOrCreateUser("key", "anna"), repository.getOrCreateUser("key", "anna"));
		assertSame(repository.getUser("key", "anna"), repository.getOrCreateUser("key", "anna"));
		assertNotSame(repository.getOrCreateUser("key", "anna"), repository.getOrCreateUser("other", "anna"));
		assertNotSame(repository.getOrCreateUser("key", "anna"), repository.getOrCreateUser("key", "bob"));
		repository.clear();
		assertNull(repository.getUser("key", "anna"));
	}
}
