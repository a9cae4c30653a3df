/*
 * Downloads categories, products and tax/currency settings from a web service, stores them through
 * the DAOs and shows the categories in a two-column grid. initComponents looks up the views,
 * builds the category URL and starts three AsyncTasks, each of which calls one import method on a
 * background thread. The category import also fills the static categoryList, which
 * CategoryListManager.onPostExecute and the grid's click handler read. The products and the
 * settings only go to their DAOs.
 */
package com.obdavel.cosecosi.model;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdavel.domain.CategoryListAdapter;
import com.obdavel.sabrine.database.dao.CategoryDAO;
import com.obdavel.sabrine.database.dao.ProductDAO;
import com.obdavel.sabrine.database.dao.SettingDAO;
import com.obdavel.sabrine.database.dto.Category;
import com.obdavel.sabrine.database.dto.Product;
import com.obdavel.sabrine.database.dto.Setting;
import com.obdavel.util.CopyrightFormatter;
import com.obdavel.util.UtilsManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryListActivity extends Activity {

	/**
	 * The click handler uses the clicked grid position as an index into this list, so the grid
	 * items must follow the same order.
	 */
	public static List<Category> categoryList = new ArrayList<Category>();

	private String categoryListPath;

	private CategoryListAdapter categoryListAdapter = null;

	private ProgressBar progressBar;

	private TextView textViewAlert;

	private GridView categoryGridView;

	private SharedMenu sharedMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_list);

		initComponents();
		// Must follow initComponents, which assigns categoryGridView.
		eventHandler();

	}

	private void initComponents() {
		this.sharedMenu = new SharedMenu(this);
		this.progressBar = (ProgressBar) findViewById(R.id.prgLoading);
		this.categoryGridView = (GridView) findViewById(R.id.listCategory);
		this.categoryGridView.setNumColumns(2);
		this.textViewAlert = (TextView) findViewById(R.id.txtAlert);
		this.categoryListAdapter = new CategoryListAdapter(this);
		// Only the category URL carries user_code; the product and tax URLs send just the access
		// key.
		this.categoryListPath = UtilsManager.getUrlById(UtilsManager.ALL_CATEGORY_DATA_CODE)
				+ "?accesskey=" + UtilsManager.getUrlById(UtilsManager.ACCESS_KEY_CODE) +"&user_code="+UtilsManager.USER_CODE;

		// The three tasks do not use each other's results; each one catches its own failures.
		new CategoryListManager().execute();
		new ProductListManager().execute();
		new PayementInformationsManager().execute();
	}

	private void addCopyrightLink() {
		TextView labelCopyright = (TextView) findViewById(R.id.txtCopyright);
		CopyrightFormatter.format(labelCopyright);
	}

	private void eventHandler() {
		this.categoryGridView
				.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View arg1,
							int position, long arg3) {
						// The sub-category screen receives the chosen category's id and name as
						// the extras "id" and "name".
						Intent iMenuList = new Intent(CategoryListActivity.this,SubCategoryListActivity.class);
						iMenuList.putExtra("id",categoryList.get(position).getId());
						iMenuList.putExtra("name", categoryList.get(position).getName());
						startActivity(iMenuList);
					}
				});
	}

	@SuppressWarnings("deprecation")
	public void importCategoryListFromServer() {
		// Cleared before the request, so on any failure the list is empty and onPostExecute shows
		// the alert.
		categoryList.clear();
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),15000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
			HttpUriRequest httpRequest = new HttpGet(this.categoryListPath);
			HttpResponse getResponse = httpClient.execute(httpRequest);

			InputStream responseInputStream = getResponse.getEntity().getContent();

			BufferedReader in = new BufferedReader(new InputStreamReader(responseInputStream));

			String line;
			String response = "";

			while ((line = in.readLine()) != null) {
				response += line;
			}

			JSONObject jobj = new JSONObject(response);
			
			JSONArray listArray = jobj.getJSONArray("data");

			CategoryDAO categoryDAO = new CategoryDAO(getApplicationContext());

			for (int i = 0; i < listArray.length(); i++) {

				JSONObject jsonObject = listArray.getJSONObject(i);
				JSONObject jObject = jsonObject.getJSONObject("Category");
				Category category = new Category();
				// Category_ID arrives as a string. A non-numeric value throws here and stops the
				// import before the DAO is touched, but the categories already added stay in
				// categoryList and are still shown.
				category.setId(Long.parseLong(jObject.getString("Category_ID")));
				category.setName(jObject.getString("Category_name"));
				category.setImageName(jObject.getString("Category_image"));
				categoryList.add(category);
				
				Log.d("Category name", category.getName());
				
			}
			// The stored categories are replaced only once every item has been read, so a bad item
			// keeps the earlier ones.
			categoryDAO.deleteAll();
			for (Category category : categoryList)
				categoryDAO.save(category);
			
			// Called from a background task, so the toast has to be shown on the UI thread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(getApplicationContext(), "Backup terminé", 3000).show();
				}
			});
			
		} catch (Exception e) {
			// Network, JSON and DAO failures all end here and are only printed.
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public class ProductListManager extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs with no result; onPostExecute does nothing.
			importProductListFromServer();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

		}

	}

	@SuppressWarnings("deprecation")
	public void importProductListFromServer() {
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),15000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
			String productListPath = UtilsManager.getUrlById(UtilsManager.ALL_PRODUCT_FOR_BACKUP_CODE)+"?accesskey="+UtilsManager.getUrlById(UtilsManager.ACCESS_KEY_CODE);
			HttpUriRequest httpRequest = new HttpGet(productListPath);
			HttpResponse getResponse = httpClient.execute(httpRequest);
			InputStream responseInputStream = getResponse.getEntity().getContent();
			BufferedReader in = new BufferedReader(new InputStreamReader(responseInputStream));
			String line;
			String response = "";

			while ((line = in.readLine()) != null) {
				response += line;
			}

			JSONObject jobj = new JSONObject(response);
			JSONArray listArray = jobj.getJSONArray("data");

			ProductDAO productDao = new ProductDAO(getApplicationContext());
			// Unlike categories, stored products are deleted as soon as the response parses, even
			// if every item later fails.
			productDao.deleteAll();

			for (int i = 0; i < listArray.length(); i++) {
				// Each item has its own try, so a bad item is skipped silently: if item 3 has no
				// "Price", items 1, 2 and 4 onward are still saved.
				try {
					JSONObject jsonObject = listArray.getJSONObject(i);
					JSONObject jObject = jsonObject.getJSONObject("Product");

					Product product = new Product();
					product.setId(Long.parseLong(jObject.getString("Menu_ID")));
					product.setName(jObject.getString("Menu_name"));
					product.setPrice(jObject.getDouble("Price"));
					product.setImagePath(jObject.getString("Menu_image"));
					product.setServe(jObject.getString("Serve_for"));
					product.setDescription(jObject.getString("Description"));
					product.setCategoryId(Long.parseLong(jObject.getString("Category_ID")));

					productDao.save(product);
				} catch (Exception er) {

				}
			}
			
			System.out.println("Backup produit terminé");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	public void importPaymentInformationsFromServer(){
		
		try {
			HttpClient httpClient = new DefaultHttpClient();
			// These requests use 30000 ms timeouts, not the 15000 ms of the other imports.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),30000);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), 30000);

			String path = UtilsManager.getUrlById(UtilsManager.TAX_AND_CURRENCY_CODE)+"?accesskey="+UtilsManager.getUrlById(UtilsManager.ACCESS_KEY_CODE);
			HttpUriRequest httpRequest = new HttpGet(path);
			HttpResponse getResponse = httpClient.execute(httpRequest);

			InputStream responseInputStream = getResponse.getEntity().getContent();

			BufferedReader in = new BufferedReader(new InputStreamReader(
					responseInputStream));

			String line;
			String response = "";

			while ((line = in.readLine()) != null) {
				response += line;
			}

			JSONObject jobj = new JSONObject(response);

			JSONArray listArray = jobj.getJSONArray("data");
			JSONObject jsonObject;
			JSONObject jObject;
			
			// Positional: element 0 must hold the tax and element 1 the currency. With fewer than
			// two elements this throws and nothing is saved.
			jsonObject = listArray.getJSONObject(0);
			jObject = jsonObject.getJSONObject("tax_n_currency");
			Setting settings = new Setting();
			// The tax "Value" comes as a string and is parsed to a float, so a non-numeric value
			// throws.
			float vat = Float.parseFloat(jObject.getString("Value"));
			settings.setTax(vat);
			
			jsonObject = listArray.getJSONObject(1);
			jObject = jsonObject.getJSONObject("tax_n_currency");
			String currency = jObject.getString("Value");
			settings.setCurrency(currency);
			
			SettingDAO settingDAO = new SettingDAO(getApplicationContext());
			settingDAO.save(settings);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public class CategoryListManager extends AsyncTask<Void, Void, Void> {

		/**
		 * The constructor runs on the thread that creates the task, here the UI thread in
		 * initComponents, so it may touch views.
		 */
		CategoryListManager() {
			if (!progressBar.isShown()) {
				progressBar.setVisibility(View.VISIBLE);
				textViewAlert.setVisibility(View.GONE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {

			importCategoryListFromServer();
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressBar.setVisibility(View.GONE);
			// The adapter is set only when categories were loaded; otherwise the alert text
			// replaces the grid.
			if (categoryList.size() > 0) {
				categoryGridView.setVisibility(View.VISIBLE);
				categoryGridView.setAdapter(categoryListAdapter);
			}

			else {
				textViewAlert.setVisibility(View.VISIBLE);
			}
		}
	}

	public class PayementInformationsManager extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			importPaymentInformationsFromServer();
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result){
			
		}
		
	}
}
