/*
 * Fetches the shop's video list from the server, shows each title in a list, and opens a tapped
 * video's address with the system's view action. onCreate wires the views and the click handler,
 * then starts VideoListManager. Its background step refills the static videoList, then
 * onPostExecute attaches the adapter if anything loaded and otherwise shows the alert.
 */
package com.obdavel.cosecosi.model;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obdavel.util.Unifier;
import com.obdavel.util.UtilsManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the shop's videos by title; a click opens the video's address.
 */
public class VideoListActivity extends Activity {
	private ListView videoListView;
	private ProgressBar progressBar;
	private SimpleAdapter videoListAdapter;
	private String videoListPath;
	private SharedMenu sharedMenu;
	private TextView txtAlertView;

	/**
	 * Static like CommentListActivity.commentList; each video maps Unifier.VIDEO_NAME and
	 * Unifier.VIDEO_TITLE to its values.
	 */
	public static ArrayList<HashMap<String, String>> videoList = new ArrayList<HashMap<String, String>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_list);
		initComponents();
		eventHandler();
		// Started after initComponents because the task's constructor touches progressBar and
		// txtAlertView.
		new VideoListManager().execute();
	}

	private void initComponents() {
		sharedMenu = new SharedMenu(this);
		progressBar = (ProgressBar) findViewById(R.id.prgLoading);
		videoListView = (ListView) findViewById(R.id.listVideo);
		txtAlertView = (TextView) findViewById(R.id.txtAlert);
		// Only the title is bound, into txtText; the adapter holds videoList itself, so later
		// refills show once it is attached.
		videoListAdapter = new SimpleAdapter(this, videoList, R.layout.video_list_item,
				new String[] { Unifier.VIDEO_TITLE }, new int[] { R.id.txtText });
		// The query carries UtilsManager.USER_CODE and the access key, in that order.
		videoListPath = UtilsManager.getUrlById(UtilsManager.ALL_VIDEOS_CODE) + "?user_code="
				+ UtilsManager.USER_CODE + "&accesskey=" + UtilsManager.getUrlById(UtilsManager.ACCESS_KEY_CODE);
	}

	private void eventHandler() {
		videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The stored video name is appended to the admin page URL as is, so it must
				// already be a path relative to that base.
				String address = UtilsManager.getUrlById(UtilsManager.ADMIN_PAGE_CODE)
						+ videoList.get(position).get(Unifier.VIDEO_NAME);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
			}
		});
	}

	/**
	 * Cleared first, so a failed request leaves the list empty and the alert shows.
	 */
	public void importVideoListFromServer() {
		videoList.clear();
		try {
			JSONArray data = UtilsManager.getJson(videoListPath).getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				// Each element's fields sit in a "Video" object; the same Unifier keys name both
				// the JSON fields and the map entries.
				JSONObject videoJSONObject = data.getJSONObject(i).getJSONObject("Video");
				HashMap<String, String> video = new HashMap<String, String>();
				video.put(Unifier.VIDEO_NAME, videoJSONObject.getString(Unifier.VIDEO_NAME));
				video.put(Unifier.VIDEO_TITLE, videoJSONObject.getString(Unifier.VIDEO_TITLE));
				videoList.add(video);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class VideoListManager extends AsyncTask<Void, Void, Void> {
		public VideoListManager() {
			if (!progressBar.isShown()) {
				progressBar.setVisibility(View.VISIBLE);
				txtAlertView.setVisibility(View.GONE);
			}
		}

		/**
		 * Runs off the UI thread, so the network call in importVideoListFromServer does not block
		 * the screen.
		 */
		protected Void doInBackground(Void... voids) {
			importVideoListFromServer();
			return null;
		}

		protected void onPostExecute(Void result) {
			progressBar.setVisibility(View.GONE);
			// Only a non-empty list gets the adapter; otherwise the list view is left as it is and
			// txtAlertView shows.
			if (videoList.size() > 0) {
				videoListView.setVisibility(View.VISIBLE);
				videoListView.setAdapter(videoListAdapter);
			} else {
				txtAlertView.setVisibility(View.VISIBLE);
			}
		}
	}
}
