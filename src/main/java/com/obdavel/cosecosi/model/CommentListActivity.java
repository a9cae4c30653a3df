/*
 * Shows a guestbook of comments fetched from a server and lets the user post a new one. onCreate
 * builds the GET URL from the user code and access key, then starts CommentListManager. That task
 * downloads JSON on a background thread into the static commentList and, back on the UI thread,
 * either attaches the adapter or shows the alert text. The add button opens a two-field dialog
 * whose values go to RegistrationSender, which posts them as a UTF-8 form and then shows a
 * thank-you dialog or a no-internet toast.
 */
package com.obdavel.cosecosi.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdavel.domain.CommentListAdapter;
import com.obdavel.sabrine.database.dto.Comment;
import com.obdavel.util.UtilsManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class CommentListActivity extends Activity {
	private ListView commentListView;
	private ProgressBar progressBar;
	private CommentListAdapter commentListAdapter;
	private String commentListPath;
	private SharedMenu sharedMenu;
	private TextView txtAlertView;
	private ImageButton imgAdd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list);
		initComponents();
		eventHandler();
		// The progress bar is hidden before the task is constructed, so that the
		// CommentListManager constructor finds it not shown and makes it visible while hiding the
		// alert text.
		progressBar.setVisibility(View.GONE);
		commentListView.setVisibility(View.VISIBLE);
		// The task is constructed here on the UI thread, so the view changes in its constructor
		// run on the thread that owns the views.
		new CommentListManager().execute();
	}

	private void initComponents() {
		sharedMenu = new SharedMenu(this);
		progressBar = (ProgressBar) findViewById(R.id.prgLoading);
		commentListView = (ListView) findViewById(R.id.listVideo);
		txtAlertView = (TextView) findViewById(R.id.txtAlert);
		imgAdd = (ImageButton) findViewById(R.id.imgAdd);
		commentListAdapter = new CommentListAdapter(this);
		// The result is the comments endpoint followed by the query string
		// "?user_code=<code>&accesskey=<key>", and it is built once per activity.
		commentListPath = UtilsManager.getUrlById(UtilsManager.GET_COMMENTS_CODE) + "?user_code="
				+ UtilsManager.USER_CODE + "&accesskey="
				+ UtilsManager.getUrlById(UtilsManager.ACCESS_KEY_CODE);
	}

	private void eventHandler() {
		imgAdd.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				inscriptionDialog();
			}
		});
	}

	/**
	 * Import the comment list from the server's JSON response
	 */
	public void importCommentsListFromServer() {
		// Clearing first keeps a repeated fetch from duplicating entries; the list is static, so
		// stale comments from an earlier instance are dropped here too.
		CommentListActivity.commentList.clear();
		try {
			HttpClient httpclient = new DefaultHttpClient();
			// The connect timeout and the socket read timeout are both 15000 ms, so a stalled
			// server ends in an exception that the catch below swallows.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
					15000);
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), 15000);
			HttpUriRequest request = new HttpGet(commentListPath);
			HttpResponse response = httpclient.execute(request);
			InputStream responseInputStream = response.getEntity().getContent();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					responseInputStream));
			String line;
			String jsonText = "";
			while ((line = in.readLine()) != null) {
				// Lines are joined with no separator, which JSON parsing tolerates, because raw
				// line breaks can only be whitespace between tokens.
				jsonText += line;
			}
			// The expected shape is {"data":[{"Comment":{"nom":…,"comment":…,"date_n":…}}]}. A
			// missing key throws a JSONException, and the list then keeps only the entries added
			// before that point.
			JSONObject jObject = new JSONObject(jsonText);
			JSONArray data = jObject.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject commentJSONObject = data.getJSONObject(i).getJSONObject("Comment");
				Comment comment = new Comment();
				comment.setNom(commentJSONObject.getString("nom"));
				comment.setComment(commentJSONObject.getString("comment"));
				comment.setDate(commentJSONObject.getString("date_n"));
				CommentListActivity.commentList.add(comment);
			}

		} catch (Exception e) {
			// Failures are only printed; onPostExecute judges the outcome by the list size alone.
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * A single list is shared by every instance; the background task fills it and onPostExecute
	 * reads its size.
	 */
	public static ArrayList<Comment> commentList = new ArrayList<Comment>();

	/**
	 * Runs importCommentsListFromServer off the UI thread and then chooses between the list view
	 * and the alert text.
	 */
	public class CommentListManager extends AsyncTask<Void, Void, Void> {
		public CommentListManager() {
			if (!progressBar.isShown()) {
				progressBar.setVisibility(View.VISIBLE);
				txtAlertView.setVisibility(View.GONE);
			}
		}

		protected Void doInBackground(Void... voids) {
			importCommentsListFromServer();
			return null;
		}

		protected void onPostExecute(Void result) {
			progressBar.setVisibility(View.GONE);
			// An empty list, which includes any failed fetch, shows the alert text instead. The
			// list view was already made visible in onCreate.
			if (commentList.size() > 0) {
				commentListView.setVisibility(View.VISIBLE);
				commentListView.setAdapter(commentListAdapter);
			} else {
				txtAlertView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Builds a non-cancelable dialog with stacked name and comment fields. Only OK sends anything,
	 * and both buttons close the dialog.
	 */
	private void inscriptionDialog() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Livre d'or");
		alert.setMessage("Formulaire d'envoi");
		alert.setCancelable(false);
        Context context = getApplicationContext();
        LinearLayout layout = new LinearLayout(context);
        // Stacks the name field above the comment field.
        layout.setOrientation(LinearLayout.VERTICAL);

        final EditText nomBox = new EditText(context); 
        nomBox.setHint("Votre Nom");		
        nomBox.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(nomBox);

        final EditText commentBox = new EditText(context); 
        commentBox.setHint("Votre Commentaire");		
        commentBox.setInputType(InputType.TYPE_CLASS_TEXT);
        layout.addView(commentBox);
        
        alert.setView(layout);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The order is name first, then comment; RegistrationSender reads them back as
				// urls[0] and urls[1].
				String[] params = {nomBox.getText().toString(), commentBox.getText().toString()};
				sendRegistrationToServer(params);
				dialog.cancel();
			}
		});
		alert.setNegativeButton("Annuler",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						dialog.cancel();
					}
				});
		alert.show();
	}

	public void sendRegistrationToServer(String[] params) {
		new RegistrationSender().execute(params);
	}

	/**
	 * Posts one comment as a form, then shows the thank-you dialog, or a toast when the request
	 * failed.
	 */
	private class RegistrationSender extends AsyncTask<String, Void, String> {
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... urls) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost request = new HttpPost(UtilsManager
					.getUrlById(UtilsManager.ADD_COMMENTS_CODE));
			try {
				// The initial capacity of 3 matches the three form fields added below.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						3);
				nameValuePairs.add(new BasicNameValuePair("nom", urls[0]));
				nameValuePairs.add(new BasicNameValuePair("comment", urls[1]));
				// The numeric user code is converted to a string by concatenating it with "".
				nameValuePairs.add(new BasicNameValuePair("code_user",""+UtilsManager.USER_CODE));
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						HTTP.UTF_8));
				HttpResponse response = httpClient.execute(request);
				// The body is read to the end. Success depends only on no exception being thrown,
				// so any HTTP status leads to "Executed".
				request(response);
			} catch (Exception ex) {
				ex.printStackTrace();
				// These two marker strings are the only values that onPostExecute compares
				// against.
				return "Error";
			}
			return "Executed";
		}

		@Override
		protected void onPostExecute(String result) {
			if ("Executed".equals(result))
				showRegistrationConfirmation();
			else
				Toast.makeText(CommentListActivity.this, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}
	}

	/**
	 * Shows a modal "thank you" dialog whose only button closes it.
	 */
	private void showRegistrationConfirmation() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setTitle("Succès");
		String msg = "Merci pour votre commentaire";
		alert.setMessage(msg);
		alert.setCancelable(false);
		alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		alert.show();
	}

	/**
	 * Reads the whole response body and appends "\n" after each line, so a body of "a" then "b"
	 * becomes "a\nb\n". If reading throws, the method returns "Error" and drops anything it has
	 * already read.
	 */
	public static String request(HttpResponse response) {
		String result = "Error";
		try {
			InputStream in = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(in));
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line + "\n");
			}
			in.close();
			result = str.toString();
		} catch (Exception ex) {
		}
		return result;
	}

}
