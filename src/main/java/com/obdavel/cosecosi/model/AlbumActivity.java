/*
 * Fetches a list of album image paths from a web service and shows them as a swipeable gallery.
 * onCreate builds the request URL in initComponents and then starts AlbumTasker. Its
 * doInBackground calls getAlbumImages, which fills the static imageLinksVect with relative paths.
 * onPostExecute then runs on the UI thread, prefixes each path with the admin page URL and hands
 * the list to a UrlPagerAdapter on the view pager. initComponents must run before the task starts,
 * because the request reads albumPath.
 */
package com.obdavel.cosecosi.model;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;

import com.obdavel.util.GalleryWidget.GalleryViewPager;
import com.obdavel.util.GalleryWidget.UrlPagerAdapter;
import com.obdavel.util.UtilsManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumActivity extends Activity {

	private SharedMenu sharedMenu;

	private String albumPath;

	/**
	 * Static, so it is shared by every instance: the background fetch writes it and onPostExecute
	 * reads it.
	 */
	public static Vector<String> imageLinksVect = new Vector<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.album);

		initComponents();

		eventHandler();
		new AlbumTasker().execute();

	}

	private void initComponents() {
		this.sharedMenu = new SharedMenu(this);
		// The URL is the album address followed by "?accesskey=" plus the access key and
		// "&user_code=" plus the user code.
		this.albumPath = UtilsManager.getUrlById(UtilsManager.ALBUM_CODE)
				+ "?accesskey="+UtilsManager.getUrlById(UtilsManager.ACCESS_KEY_CODE)+"&user_code="+UtilsManager.USER_CODE;
	}

	private void eventHandler() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@SuppressWarnings("deprecation")
	public void getAlbumImages() throws Exception {
		// Cleared first so that a repeated fetch does not append duplicates; if the request then
		// fails, the vector stays empty.
		imageLinksVect.clear();
		String infoImagesPath = this.albumPath;

		HttpClient httpClient = new DefaultHttpClient();
		// Both the connect and the read timeout are 15000 ms.
		HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
		HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
		HttpUriRequest httpRequest = new HttpGet(infoImagesPath);

		HttpResponse getResponse = httpClient.execute(httpRequest);

		InputStream imagesInputStream = getResponse.getEntity().getContent();
		BufferedReader in = new BufferedReader(new InputStreamReader(
				imagesInputStream));

		String line;
		String response = "";

		// Lines are joined with no separator, which the JSON parser does not need.
		while ((line = in.readLine()) != null) {
			response += line;
		}

		// The expected shape is {"data":[{"Image":{"path":...}},...]}; a missing key throws, and
		// the paths added before it stay in the vector.
		JSONObject obj = new JSONObject(response);
		JSONArray imgsArray = obj.getJSONArray("data");

		for (int i = 0; i < imgsArray.length(); i++) {
			JSONObject jObject = imgsArray.getJSONObject(i);
			JSONObject imgJO = jObject.getJSONObject("Image");
			imageLinksVect.add(imgJO.getString("path"));
		}
	}

	public class AlbumTasker extends AsyncTask<Void, Void, Void> {

		AlbumTasker() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				getAlbumImages();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			List<String> urls = new ArrayList<String>();
			Vector<String> imageLinksVectTmp = new Vector<String>();

			// Plain string concatenation: admin URL "A" and path "p" give "Ap", so the slash
			// between them must already be in one of the two.
			for (String pathLink : AlbumActivity.imageLinksVect)
				imageLinksVectTmp.add(UtilsManager.getUrlById(UtilsManager.ADMIN_PAGE_CODE) + pathLink);

			urls.addAll(imageLinksVectTmp);

			// With no paths, the pager gets no adapter and stays empty.
			if (urls.size() > 0) {
				UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(
						getApplicationContext(), urls);

				GalleryViewPager mViewPager = (GalleryViewPager) findViewById(R.id.view_pager);
				mViewPager.setOffscreenPageLimit(3);
				mViewPager.setAdapter(pagerAdapter);
			}
		}
	}
}
