/*
 * Stand-in for the shop's admin web API, which is not reachable here: a small HTTP server on this
 * machine answering the app's requests from the data file stubs/admin/shop.json and serving the
 * picture files under stubs/admin/. Comments posted to it are kept in memory.
 */
package com.obdavel.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdminApiServer implements HttpHandler {

	public static final String URL_PROPERTY = "admin.page.url";
	private static final String CONTEXT = "/secret/mobile/";

	private final File dataDir;
	private final JSONObject shop;
	private final JSONArray comments;

	public AdminApiServer(File dataDir) throws IOException, JSONException {
		this.dataDir = dataDir;
		this.shop = new JSONObject(new String(Files.readAllBytes(new File(dataDir, "shop.json").toPath()),
				StandardCharsets.UTF_8));
		this.comments = shop.getJSONArray("comments");
	}

	private static HttpServer server;

	/**
	 * Starts the server on this machine over stubs/admin, on the port of the app's admin page
	 * setting or, where none is set, on a free port that the setting then names.
	 */
	public static synchronized String start() throws IOException, JSONException {
		if (server == null) {
			String url = System.getProperty(URL_PROPERTY);
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", url == null ? 0 : URI.create(url).getPort()), 0);
			server.createContext(CONTEXT, new AdminApiServer(new File("stubs/admin")));
			server.start();
			System.setProperty(URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort() + CONTEXT);
		}
		return System.getProperty(URL_PROPERTY);
	}

	/**
	 * Stops the server; comments posted to it are lost.
	 */
	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
		Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		try {
			if (path.startsWith("api/")) {
				JSONObject reply = new JSONObject().put("data", answer(path.substring(4), params));
				send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				File file = new File(dataDir, path);
				if (file.isFile() && file.getCanonicalPath().startsWith(dataDir.getCanonicalPath())) {
					send(exchange, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file.toPath()));
				} else {
					send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (JSONException e) {
			send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONArray answer(String api, Map<String, String> params) throws JSONException {
		JSONArray data = new JSONArray();
		JSONArray categories = shop.getJSONArray("categories");
		if (api.equals("get-all-category-data.php")) {
			for (int i = 0; i < categories.length(); i++) {
				JSONObject category = categories.getJSONObject(i);
				data.put(wrap("Category", "Category_ID", category.getString("id"), "Category_name",
						category.getString("name"), "Category_image", category.getString("image")));
			}
		} else if (api.equals("get-sub-categ-by-categ-id.php")) {
			for (int i = 0; i < categories.length(); i++) {
				JSONObject category = categories.getJSONObject(i);
				if (category.getString("id").equals(params.get("category_id"))) {
					JSONArray subCategories = category.getJSONArray("subCategories");
					for (int j = 0; j < subCategories.length(); j++) {
						JSONObject subCategory = subCategories.getJSONObject(j);
						data.put(wrap("SubCategory", "Sub_category_ID", subCategory.getString("id"),
								"Sub_category_name", subCategory.getString("name"), "Sub_category_image",
								subCategory.getString("image")));
					}
				}
			}
		} else if (api.equals("get-menu-data-by-sub-category-id.php") || api.equals("get-all-products.php")
				|| api.equals("get-menu-images.php")) {
			String keyword = params.containsKey("keyword") ? params.get("keyword").toLowerCase() : "";
			for (int i = 0; i < categories.length(); i++) {
				JSONArray subCategories = categories.getJSONObject(i).getJSONArray("subCategories");
				for (int j = 0; j < subCategories.length(); j++) {
					JSONObject subCategory = subCategories.getJSONObject(j);
					JSONArray products = subCategory.getJSONArray("products");
					for (int k = 0; k < products.length(); k++) {
						JSONObject product = products.getJSONObject(k);
						if (api.equals("get-all-products.php")) {
							data.put(wrap("Product", "Menu_ID", product.getString("id"), "Menu_name",
									product.getString("name"), "Price", product.getString("price"), "Menu_image",
									product.get("image"), "Serve_for", product.getString("serve"), "Description",
									product.getString("description"), "Category_ID", subCategory.getString("id")));
						} else if (api.equals("get-menu-images.php")) {
							if (product.getString("id").equals(params.get("menu_id"))) {
								paths(product.getJSONArray("pictures"), data);
							}
						} else if (subCategory.getString("id").equals(params.get("sub_category_id"))
								&& product.getString("name").toLowerCase().contains(keyword)) {
							data.put(wrap("Menu", "Menu_ID", product.getString("id"), "Menu_name",
									product.getString("name"), "Price", product.getString("price"), "path",
									product.get("image"), "Description", product.getString("description")));
						}
					}
				}
			}
		} else if (api.equals("get-tax-and-currency.php")) {
			data.put(wrap("tax_n_currency", "Value", shop.getString("tax")));
			data.put(wrap("tax_n_currency", "Value", shop.getString("currency")));
		} else if (api.equals("get-all-images-data.php")) {
			paths(shop.getJSONArray("album"), data);
		} else if (api.equals("get-all-videos.php")) {
			JSONArray videos = shop.getJSONArray("videos");
			for (int i = 0; i < videos.length(); i++) {
				data.put(wrap("Video", "video_name", videos.getJSONObject(i).getString("name"), "video_title",
						videos.getJSONObject(i).getString("title")));
			}
		} else if (api.equals("get-comments.php") || api.equals("add-comment.php")) {
			synchronized (comments) {
				if (api.equals("add-comment.php")) {
					comments.put(new JSONObject().put("nom", params.get("nom")).put("comment", params.get("comment"))
							.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
				}
				for (int i = 0; i < comments.length(); i++) {
					JSONObject comment = comments.getJSONObject(i);
					data.put(wrap("Comment", "nom", comment.getString("nom"), "comment", comment.getString("comment"),
							"date_n", comment.getString("date")));
				}
			}
		}
		return data;
	}

	private static void paths(JSONArray pictures, JSONArray data) throws JSONException {
		for (int i = 0; i < pictures.length(); i++) {
			data.put(wrap("Image", "path", pictures.getString(i)));
		}
	}

	/** {name: {key1: value1, key2: value2 ...}} */
	private static JSONObject wrap(String name, Object... keysAndValues) throws JSONException {
		JSONObject item = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			item.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return new JSONObject().put(name, item);
	}

	/** Form or query parameters; of a repeated one, the last counts. */
	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null && !query.isEmpty()) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream os = exchange.getResponseBody();
		os.write(body);
		os.close();
	}
}
