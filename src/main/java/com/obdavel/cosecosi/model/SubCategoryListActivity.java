/*
 * Fetches the sub-categories of one category from the server and shows them in a two-column grid,
 * where each opens its products. initComponents builds the request URL from the category id in the
 * intent and starts SubCategoryListManager. Its background step refills the static
 * subCategoryList, then onPostExecute either attaches the adapter, which reads that same list, or
 * shows the alert. A click reads the list by grid position, so list order and grid order must
 * match.
 */
package com.obdavel.cosecosi.model;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdavel.domain.CategoryListAdapter;
import com.obdavel.sabrine.database.dto.Category;
import com.obdavel.util.Unifier;
import com.obdavel.util.UtilsManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the sub-categories of the category passed by CategoryListActivity.
 */
public class SubCategoryListActivity extends Activity {

	/**
	 * Static like CategoryListActivity.categoryList; a click indexes into it by grid position.
	 */
	public static List<Category> subCategoryList = new ArrayList<Category>();

	private String subCategoryListPath;

	private CategoryListAdapter subCategoryListAdapter;

	private ProgressBar progressBar;

	private TextView textViewAlert;

	private GridView subCategoryGridView;

	private SharedMenu sharedMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sub_category_list);

		initComponents();
		eventHandler();
	}

	private void initComponents() {
		this.sharedMenu = new SharedMenu(this);
		this.progressBar = (ProgressBar) findViewById(R.id.prgLoading);
		this.subCategoryGridView = (GridView) findViewById(R.id.listCategory);
		this.subCategoryGridView.setNumColumns(2);
		this.textViewAlert = (TextView) findViewById(R.id.txtAlert);
		// The adapter keeps a reference to subCategoryList itself, so it shows whatever the
		// background load later puts there.
		this.subCategoryListAdapter = new CategoryListAdapter(this, subCategoryList, R.layout.sub_category_list_item);
		// With no category id in the intent, getLongExtra yields 0 and the query ends in
		// "&category_id=0".
		this.subCategoryListPath = UtilsManager.getUrlById(UtilsManager.SUB_CATEG_DATA_BY_CATEGORIE_ID_CODE)
				+ "?accesskey=" + UtilsManager.getUrlById(UtilsManager.ACCESS_KEY_CODE)
				+ "&category_id=" + getIntent().getLongExtra(Unifier.CATEGORY_ID, 0);

		// Started last, since the task's constructor shows progressBar and hides textViewAlert,
		// and both must be found first.
		new SubCategoryListManager().execute();
	}

	private void eventHandler() {
		this.subCategoryGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent iMenuList = new Intent(SubCategoryListActivity.this, ProductListActivity.class);
				// Position p sends the id and name of subCategoryList element p, so the list must
				// not change between display and click.
				iMenuList.putExtra(Unifier.SUB_CATEGORY_ID, subCategoryList.get(position).getId());
				iMenuList.putExtra(Unifier.SUB_CATEGORY_NAME, subCategoryList.get(position).getName());
				startActivity(iMenuList);
			}
		});
	}

	/**
	 * Cleared first, so a failed request leaves the list empty and the alert shows.
	 */
	public void importSubCategoryListFromServer() {
		subCategoryList.clear();
		try {
			JSONArray listArray = UtilsManager.getJson(this.subCategoryListPath).getJSONArray("data");
			for (int i = 0; i < listArray.length(); i++) {
				// Each array element wraps its fields in a "SubCategory" object; a missing key or
				// a non-numeric id throws, which ends the loop and keeps the items already added.
				JSONObject jObject = listArray.getJSONObject(i).getJSONObject("SubCategory");
				Category subCategory = new Category();
				subCategory.setId(Long.parseLong(jObject.getString("Sub_category_ID")));
				subCategory.setName(jObject.getString("Sub_category_name"));
				subCategory.setImageName(jObject.getString("Sub_category_image"));
				subCategoryList.add(subCategory);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class SubCategoryListManager extends AsyncTask<Void, Void, Void> {

		/**
		 * Runs on the thread that creates the task, here the UI thread inside onCreate, so the
		 * spinner shows before the request starts.
		 */
		SubCategoryListManager() {
			if (!progressBar.isShown()) {
				progressBar.setVisibility(View.VISIBLE);
				textViewAlert.setVisibility(View.GONE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			importSubCategoryListFromServer();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressBar.setVisibility(View.GONE);
			// The adapter is attached only when something loaded; otherwise the grid is left as it
			// is and the alert shows.
			if (subCategoryList.size() > 0) {
				subCategoryGridView.setVisibility(View.VISIBLE);
				subCategoryGridView.setAdapter(subCategoryListAdapter);
			} else {
				textViewAlert.setVisibility(View.VISIBLE);
			}
		}
	}
}
