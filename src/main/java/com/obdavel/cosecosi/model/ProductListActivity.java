/*
 * Lists the products of one sub-category in a grid, with keyword search, and opens a detail screen
 * for a tapped product. onCreate builds the request URLs, appends the sub-category id from the
 * Intent and starts PayementInformationsManager, which loads tax and currency into the static
 * payment. Only if that succeeds does it start ProductListManager, which fetches the products off
 * the UI thread and then copies them into the static productList on the UI thread. A search
 * rewrites the keyword parameter and reruns only the product request, and tapping a cell reads
 * productList at the grid position and forwards its fields as Intent extras.
 */
package com.obdavel.cosecosi.model;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdavel.domain.ProductListAdapter;
import com.obdavel.sabrine.database.dto.Product;
import com.obdavel.sabrine.database.dto.Setting;
import com.obdavel.util.CopyrightFormatter;
import com.obdavel.util.ImageLoader;
import com.obdavel.util.UtilsManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProductListActivity extends Activity {
    private String productListPath ,paymentInformationsPath ;
    /**
     * Static and shared across instances; it changes only on the UI thread, in the search click
     * and in ProductListManager.onPostExecute, and the item click indexes it by grid position.
     */
    public static ArrayList<Product> productList = new ArrayList<Product>();
    /**
     * Set only once both tax and currency have parsed; ProductDetailsActivity reads its currency,
     * and a null value here stops the product list from loading.
     */
    public static Setting payment ;
    private GridView productGridView;
    private SharedMenu sharedMenu;
    private ProductListAdapter productListAdapter;
    private ProgressBar progressBar;
    private TextView txtAlertView;
    private EditText edtKeyword;
    private ImageButton btnSearch;
    private ImageLoader imageLoader;
    private int IOConnect=0;
    private String Keyword;
    private long subCategoryIdParam;
    private String subCategoryNameParam;
	private ImageView imgPreview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_list);
		initComponents();
		// Must follow initComponents, because it appends the sub-category id to the base path
		// built there.
		setPostParameters();
		eventHandler();
		// Starts the load chain: payment settings first, then the product list, and the list only
		// if the settings succeed.
		new PayementInformationsManager().execute();
	}

	private void initComponents() {
		sharedMenu = new SharedMenu(this);
		progressBar = (ProgressBar) findViewById(R.id.prgLoading);
		productGridView = (GridView) findViewById(R.id.listCategory);
		edtKeyword = (EditText) findViewById(R.id.edtKeyword);
		btnSearch = (ImageButton) findViewById(R.id.btnSearch);
		txtAlertView = (TextView) findViewById(R.id.txtAlert);
		productListAdapter = new ProductListAdapter(this);
		// Ends with "sub_category_id=" so that setPostParameters can append the id; for example, 7
		// gives "...&sub_category_id=7".
		productListPath = UtilsManager.getUrlById(UtilsManager.MENU_DATA_BY_SUB_CATEGORIE_ID_CODE) + "?accesskey="+UtilsManager.getUrlById(UtilsManager.ACCESS_KEY_CODE)+"&sub_category_id=";
		paymentInformationsPath = UtilsManager.getUrlById(UtilsManager.TAX_AND_CURRENCY_CODE) + "?accesskey="+UtilsManager.getUrlById(UtilsManager.ACCESS_KEY_CODE);
	}
	
	private void addCopyrightLink() {
		TextView link = (TextView) findViewById(R.id.txtCopyright);
		CopyrightFormatter.format(link);
	}
	
	private void setPostParameters() {
		Intent iPost = getIntent();
		// Defaults to 0 when the launching Intent has no "id" extra.
		subCategoryIdParam = iPost.getLongExtra("id", 0);
		subCategoryNameParam = iPost.getStringExtra("name");
		productListPath += subCategoryIdParam;
	}

	private void eventHandler() {
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Example: a path ending "&sub_category_id=7&keyword=pizza" with input "pasta
				// bake" becomes "&sub_category_id=7&keyword=pasta%20bake"; the regex strips
				// everything from "&keyword=" to the end, so the keyword must stay the last
				// parameter.
				Keyword = edtKeyword.getText().toString();
				// The new keyword replaces the one of an earlier search.
				productListPath = productListPath.replaceFirst("&keyword=.*$", "") + "&keyword="+Uri.encode(Keyword);
				
				IOConnect=0;
				productGridView.invalidateViews();
				// Emptying the shared list before the request means the grid shows no old products
				// while the new search loads; ProductListManager refills it.
				productList.clear();
				
				new ProductListManager().execute();
				
			}
		});
		
		productGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long id) {
				Intent productDetail = new Intent(ProductListActivity.this, ProductDetailsActivity.class);
				// These extra keys must match the ones read by
				// ProductDetailsActivity.putPostParameters.
				productDetail.putExtra("product_id", productList.get(position).getId());
				productDetail.putExtra("product_name", productList.get(position).getName());
				// The price goes as a string, which ProductDetailsActivity parses back with
				// Double.parseDouble; a null price is left out, so that side skips its setter.
				if(productList.get(position).getPrice()!=null)
				productDetail.putExtra("product_price", ""+productList.get(position).getPrice());
				productDetail.putExtra("product_description", productList.get(position).getDescription());
				productDetail.putExtra("product_image", productList.get(position).getImagePath());
				startActivity(productDetail);
			}
		});
	}

	public void importPaymentInformationsFromServer() {
		try {
			HttpClient client = new DefaultHttpClient();
			// 30000 ms for both connecting and reading, twice the timeout used for the product
			// list.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 30000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 30000);
			HttpUriRequest request = new HttpGet(paymentInformationsPath);
			HttpResponse response = client.execute(request);
			InputStream responseInputStream = response.getEntity().getContent();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					responseInputStream));
			String line;
			String jsonText = "";

			while ((line = in.readLine()) != null)
				jsonText += line;
			// Each entry wraps its value as a string under tax_n_currency.Value; the tax string
			// goes through Float.parseFloat, so "10.5" gives 10.5f and a non-numeric value throws.
			JSONObject json = new JSONObject(jsonText);
			JSONArray data = json.getJSONArray("data");
			// first entry holds the tax, second one the currency
			JSONObject objectTax = data.getJSONObject(0);
			JSONObject taxJSONObject = objectTax
					.getJSONObject("tax_n_currency");
			// This local Setting hides the static field, so the static one is assigned only after
			// both values parse; any earlier failure leaves payment unchanged, which is null on a
			// first run.
			Setting payment = new Setting();
			payment.setTax(Float.parseFloat(taxJSONObject.getString("Value")));
			JSONObject objectCurrency = data.getJSONObject(1);
			JSONObject currencyJSONObject = objectCurrency
					.getJSONObject("tax_n_currency");
			payment.setCurrency(currencyJSONObject.getString("Value"));

			ProductListActivity.payment = payment;

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Runs in the background, so it fills a local list that hides the static one, and onPostExecute
	 * then shows it; a failed request gives an empty list, and the alert is shown rather than
	 * stale products.
	 */
	public ArrayList<Product> importProductListFromServer() {
		ArrayList<Product> productList = new ArrayList<Product>();
		try {
			HttpClient client = new DefaultHttpClient();
			HttpConnectionParams
					.setConnectionTimeout(client.getParams(), 15000);
			HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
			HttpUriRequest request = new HttpGet(productListPath);
			HttpResponse response = client.execute(request);
			InputStream responseInputStream = response.getEntity().getContent();
			BufferedReader in = new BufferedReader(new InputStreamReader(
					responseInputStream));
			String line;
			String jsonText = "";

			while ((line = in.readLine()) != null)
				jsonText += line;
			JSONObject json = new JSONObject(jsonText);
			JSONArray data = json.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				JSONObject productJSONObject = data
						.getJSONObject(i)
						.getJSONObject(
								"Menu");
				Product product = new Product();
				// Menu_ID is read as a string and parsed, so "42" works; a non-numeric id throws,
				// and the outer catch returns the products parsed before it.
				product.setId(Long.parseLong(productJSONObject.getString("Menu_ID")));
				product.setName(productJSONObject.getString("Menu_name"));
				
				// products without a valid price keep a null price
				try {
					// getDouble also accepts numeric strings such as "8.50"; a missing or
					// non-numeric Price throws and is caught here, so one bad price does not drop
					// the product.
					product.setPrice(productJSONObject.getDouble("Price"));
				} catch (Exception e) {
					product.setPrice(null);
				}
				
				
				product.setImagePath(productJSONObject.getString("path"));
				product.setDescription(productJSONObject.getString("Description"));

				productList.add(product);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return productList;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public class PayementInformationsManager extends
			AsyncTask<Void, Void, Void> {
		public PayementInformationsManager() {
			// Runs on the UI thread that creates the task; the alert is hidden only when the
			// progress bar was not already showing.
			if (!progressBar.isShown()) {
				progressBar.setVisibility(View.VISIBLE);
				txtAlertView.setVisibility(View.GONE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			importPaymentInformationsFromServer();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// INVISIBLE makes isShown false, so the ProductListManager constructor below shows the
			// bar again for the second request.
			progressBar.setVisibility(View.INVISIBLE);
			if (payment != null) {
				System.out.println("Appel product list Manager............................................;");
				// Created here on the UI thread, because its constructor touches views.
				new ProductListManager().execute();
			} else {
				txtAlertView.setVisibility(View.VISIBLE);
			}
		}
	}

	public class ProductListManager extends AsyncTask<Void, Void, ArrayList<Product>> {
		public ProductListManager() {
			if (!progressBar.isShown()) {
				progressBar.setVisibility(View.VISIBLE);
				txtAlertView.setVisibility(View.GONE);
			}
		}

		@Override
		protected ArrayList<Product> doInBackground(Void... params) {
			return importProductListFromServer();
		}

		@Override
		protected void onPostExecute(ArrayList<Product> result) {
			// The shared list is replaced here on the UI thread once the background fetch returns,
			// so this task never changes it from the background thread.
			productList.clear();
			productList.addAll(result);
			progressBar.setVisibility(View.GONE);
			// An empty result, from a failed request or from no matches, shows the alert; the
			// grid's visibility is left as it was.
			if (productList.size() > 0) {
				productGridView.setVisibility(View.VISIBLE);
				productGridView.setAdapter(productListAdapter);
			} else {
				txtAlertView.setVisibility(View.VISIBLE);
			}
		}
	}

}
