/*
 * Maps integer codes to server endpoints and app identifiers, and offers small network and stream
 * helpers. A static initializer fills one map when the class loads, and getUrlById is how callers
 * read it. Besides URLs, the map holds an access key, a notification sender id and the local
 * database path. Most endpoint URLs are the admin base URL with a path appended, and that base can
 * be replaced through a system property. getJson fetches and parses a JSON reply,
 * isNetworkAvailable reports whether any network is connected, and CopyStream copies raw bytes.
 */
package com.obdavel.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class UtilsManager {
	public static final int	GPLAY_CODE				= 0;
	public static final int	ADMIN_PAGE_CODE							= 1;
	public static final int	ALL_CATEGORY_DATA_CODE					= 2;
	public static final int	MENU_DATA_BY_SUB_CATEGORIE_ID_CODE		= 3;
	public static final int	TAX_AND_CURRENCY_CODE					= 4;
	public static final int	MENU_DETAIL_CODE						= 5;
	public static final int	NEW_RESERVATION_CODE					= 6;
	public static final int	MENU_SHARING_CODE						= 7;
	public static final int	ACCESS_KEY_CODE							= 8;
	public static final int DB_PATH_CODE							= 9;
	public static final int	NOTIFICATION_SENDER_CODE				= 10;
	public static final int	ADD_REGISTRATION_FOR_NOTIFICATION_CODE	= 11;
	public static final int	ALL_VIDEOS_CODE							= 12;
	public static final int	ALL_PRODUCT_FOR_BACKUP_CODE				= 13;
	public static final int	SUB_CATEG_DATA_BY_CATEGORIE_ID_CODE		= 14;
	public static final int	MENU_IMAGES_CODE						= 15;
	public static final int	ALBUM_CODE								= 16;
	/**
	 * Codes 17 and 18 have no entry, so lookups for them return null.
	 */
	public static final int	ADD_COMMENTS_CODE						= 19;
	public static final int	GET_COMMENTS_CODE						= 20;
	private static final String NOTIFICATION_SENDER					= "YOUR_NOTIFICATION_SENDER_ID";
	/**
	 * Written only in the static block below; getUrlById reads it.
	 */
	private static Map<Integer, String> urlMap  					= new HashMap<Integer, String>();
	public static final Integer USER_CODE 					        = 83;
	/**
	 * USER_CODE is appended as the id query parameter here. It also builds the database path and
	 * the default product image name.
	 */
	private static final String GPLAY_URL							= "http://vendor.example/qrcode/index.php?id="+USER_CODE ;
	/** The system property admin.page.url points the app at another server, such as stubs/' stand-in. */
	private static final String ADMIN_PAGE_URL						= System.getProperty("admin.page.url", "http://vendor.example/secret/mobile/");
	/**
	 * These strings are built when the class initializes, so the property must be set before
	 * UtilsManager is first used. Changing it later has no effect.
	 */
	private static final String ALL_CATEGORY_DATA_URL				= ADMIN_PAGE_URL + "api/get-all-category-data.php";
	private static final String MENU_DATA_BY_SUB_CATEGORIE_ID_URL	= ADMIN_PAGE_URL + "api/get-menu-data-by-sub-category-id.php";
	private static final String SUB_CATEG_DATA_BY_CATEGORIE_ID_URL	= ADMIN_PAGE_URL + "api/get-sub-categ-by-categ-id.php";
	private static final String MENU_IMAGES_URL			            = ADMIN_PAGE_URL + "api/get-menu-images.php";
	private static final String TAX_AND_CURRENCY_URL				= ADMIN_PAGE_URL + "api/get-tax-and-currency.php";
	private static final String MENU_DETAIL_URL						= ADMIN_PAGE_URL + "api/get-menu-detail.php";
	private static final String NEW_RESERVATION_URL					= ADMIN_PAGE_URL + "api/add-reservation.php";
	private static final String MENU_SHARING_URL					= ADMIN_PAGE_URL + "menu-sharing.php";
	private static final String ADD_REGISTRATION_FOR_NOTIFICATION_URL = ADMIN_PAGE_URL + "api/add-registration.php";
	private static final String ALL_VIDEOS_URL                      = ADMIN_PAGE_URL+ "api/get-all-videos.php";
	private static final String ALL_PRODUCT_FOR_BACKUP_URL          = ADMIN_PAGE_URL+ "api/get-all-products.php";
	private static final String ALBUM_URL                           = ADMIN_PAGE_URL + "api/get-all-images-data.php";  
	private static final String GET_COMMENTS_URL					= ADMIN_PAGE_URL + "api/get-comments.php";
	private static final String ADD_COMMENTS_URL					= ADMIN_PAGE_URL + "api/add-comment.php";
	private static final String ACCESS_KEY							= "YOUR_ACCESS_KEY";
	@SuppressLint("SdCardPath")
    private static final String DB_PATH							= "/data/data/com.obdavel.secret.mobile."+USER_CODE+".model/databases/";
	
	static{
		// Runs once when the class loads, before any getUrlById call can return a value.
		urlMap.put(GPLAY_CODE,GPLAY_URL);
		urlMap.put(ADMIN_PAGE_CODE,ADMIN_PAGE_URL);
		urlMap.put(ALL_CATEGORY_DATA_CODE,ALL_CATEGORY_DATA_URL);
		urlMap.put(MENU_DATA_BY_SUB_CATEGORIE_ID_CODE,MENU_DATA_BY_SUB_CATEGORIE_ID_URL);
		urlMap.put(TAX_AND_CURRENCY_CODE,TAX_AND_CURRENCY_URL);
		urlMap.put(MENU_DETAIL_CODE,MENU_DETAIL_URL);
		urlMap.put(NEW_RESERVATION_CODE,NEW_RESERVATION_URL);
		urlMap.put(MENU_SHARING_CODE,MENU_SHARING_URL);
		// Non-URL values live in the same map, so getUrlById also returns the access key, the
		// database path and the notification sender id.
		urlMap.put(ACCESS_KEY_CODE,ACCESS_KEY);
		urlMap.put(DB_PATH_CODE,DB_PATH);
		urlMap.put(NOTIFICATION_SENDER_CODE,NOTIFICATION_SENDER);
		urlMap.put(ADD_REGISTRATION_FOR_NOTIFICATION_CODE,ADD_REGISTRATION_FOR_NOTIFICATION_URL);
		urlMap.put(ALL_VIDEOS_CODE,ALL_VIDEOS_URL);
		urlMap.put(ALL_PRODUCT_FOR_BACKUP_CODE,ALL_PRODUCT_FOR_BACKUP_URL);
		urlMap.put(SUB_CATEG_DATA_BY_CATEGORIE_ID_CODE,SUB_CATEG_DATA_BY_CATEGORIE_ID_URL);
		urlMap.put(MENU_IMAGES_CODE,MENU_IMAGES_URL);
		urlMap.put(ALBUM_CODE,ALBUM_URL);
		urlMap.put(GET_COMMENTS_CODE,GET_COMMENTS_URL);
		urlMap.put(ADD_COMMENTS_CODE,ADD_COMMENTS_URL);
	}

	/**
	 * Returns null for any code that was not put in the map, such as 17 or 18.
	 */
	public static String getUrlById(Integer theIndex){
		return urlMap.get(theIndex);
	}

	public static boolean isNetworkAvailable(final Activity activity) {
		final ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connectivityManager!=null){
			// getAllNetworkInfo lists each network the device knows. The first one found in
			// CONNECTED state ends the loop with true.
			final NetworkInfo[] netInfo = connectivityManager.getAllNetworkInfo();
			if(netInfo!=null){
				for(int i=0;i<netInfo.length;i++){	
					if(netInfo[i].getState() == NetworkInfo.State.CONNECTED){
						return true; 
					}
				}
			}
		}
		// Reached when the service is missing, the list is null or empty, or no network is
		// connected.
		return false;
	}

	/**
	 * Reads the reply of a GET request as a JSON object; waits up to 15 s for each phase.
	 */
	@SuppressWarnings("deprecation")
	public static JSONObject getJson(String path) throws Exception {
		// A new client is built on each call, so requests share no connection state.
		HttpClient httpClient = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
		// The body is parsed whatever the status code. A body that is not a JSON object makes the
		// constructor throw, and that exception reaches the caller just as network errors do.
		HttpResponse response = httpClient.execute(new HttpGet(path));
		return new JSONObject(EntityUtils.toString(response.getEntity()));
	}

	/** 
	 * Copy one stream into another; any error is silently ignored.
	 */  
	public static void CopyStream(InputStream is, OutputStream os) {  
		try {  
			// Copies in 1024-byte chunks until read returns -1 at the end of the stream. For
			// example, a 2500-byte input that fills each read is written as 1024, 1024 and 452
			// bytes.
			final int bufferSize = 1024;  
			final byte[] bytes = new byte[bufferSize];  
			for (;;) {  
				int count = is.read(bytes, 0, bufferSize);  
				if (count == -1)  
					break;  
				// Only the count actually read is written, since a chunk can be shorter than the
				// buffer. Neither stream is flushed or closed here, so the caller must close both.
				os.write(bytes, 0, count);  
			}  
		} catch (Exception ex) {  
		}  
	}
}
