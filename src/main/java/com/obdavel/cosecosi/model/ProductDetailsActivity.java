/*
 * Shows the details of one product handed over by the list screen, plus a swipeable gallery of its
 * images fetched from the server. onCreate copies the Intent extras into product, binds the views
 * and the shared menu, replaces the share action, then starts two independent tasks.
 * ProductDetailsManager does no network work; it only swaps the progress bar for either the
 * product fields or an alert. AllMenuImageTasker downloads image paths by product id into the
 * static imageLinksVect and turns them into full URLs for the gallery pager, falling back to one
 * default image.
 */
package com.obdavel.cosecosi.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdavel.sabrine.database.dto.Product;
import com.obdavel.util.GalleryWidget.GalleryViewPager;
import com.obdavel.util.GalleryWidget.UrlPagerAdapter;
import com.obdavel.util.ShareManager;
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

public class ProductDetailsActivity extends Activity{
    /**
     * Holds only what the Intent carried, since no request reloads these fields; the id is 0 when
     * the extra is absent.
     */
    private Product product = new Product();
    private TextView txtTextView, txtSubTextView ,
    txtDescriptionView, txtAlertView;
    private ProgressBar progressBar;
    private SharedMenu sharedMenu;
    private String productDetailsPath ;
    /**
     * Static, so it is shared by every instance; getAllMenuImages clears and fills it on a
     * background thread and AllMenuImageTasker.onPostExecute reads it on the UI thread.
     */
    public static Vector<String> imageLinksVect = new Vector<String>() ;
    private ImageButton imgShare;
    private ScrollView scrollView;
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.menu_detail);
		

		// Must run before initComponents, which builds productDetailsPath from product.getId(),
		// and before the image task, which queries by that id.
		putPostParameters();
		initComponents();
		eventHandler();
	
		// Both tasks start at once: ProductDetailsManager shows the Intent values while
		// AllMenuImageTasker fetches the gallery images on its own.
		new ProductDetailsManager().execute();
		new AllMenuImageTasker().execute();
	}

    private void initComponents() {
    	sharedMenu = new SharedMenu(this);
    	txtTextView = (TextView) findViewById(R.id.txtText);
    	txtSubTextView = (TextView) findViewById(R.id.txtSubText);
    	txtDescriptionView = (TextView) findViewById(R.id.txtDescription);
    	scrollView = (ScrollView) findViewById(R.id.sclDetail);
    	progressBar = (ProgressBar) findViewById(R.id.prgLoading);
    	txtAlertView = (TextView) findViewById(R.id.txtAlert);
    	imgShare = (ImageButton) findViewById(R.id.imgShare);
    	// Example: with id 12 the query ends in "&menu_id=12"; if the id extra was missing it ends
    	// in "&menu_id=0".
    	productDetailsPath = UtilsManager.getUrlById(UtilsManager.MENU_DETAIL_CODE) + "?accesskey="+UtilsManager.getUrlById(UtilsManager.ACCESS_KEY_CODE)+"&menu_id=" + product.getId();

	}

    private void configureScreen(){
    	DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = width / 2 + 50;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
    }
    
	private void putPostParameters() {
		Intent iPost = getIntent();
		product.setId(iPost.getLongExtra("product_id", 0));
		product.setName(iPost.getStringExtra("product_name"));
		// The price travels as a string and is parsed here; when the extra is absent the price
		// setter is not called at all.
		if(iPost.getStringExtra("product_price")!= null)
		product.setPrice(Double.parseDouble(iPost.getStringExtra("product_price")));
		product.setDescription(iPost.getStringExtra("product_description"));
		product.setImagePath(iPost.getStringExtra("product_image"));
		
	}
    
	private void eventHandler() {
		// SharedMenu, created earlier in initComponents, already put a listener on this same
		// imgShare button to share the application; setting one here replaces it, so the button
		// shares the product instead.
		imgShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareManager.shareProduct(ProductDetailsActivity.this, product);
			}
		});
    }
  
    
    /**
     * Example: quantity 2 and name "Tarte" give "2 Tarte ajoutés", while quantity 1 gives "1 Tarte
     * ajouté"; since the dialog is not cancelable, only OK closes it.
     */
    private void showAddDoneDialog(int quantity , String productName) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Succès");
        String msg = quantity + " " + productName +" ajouté" ;
        if(quantity>1) msg = msg +"s";
        alert.setMessage(msg);
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }
    
    public void onBackPressed() {
    	super.onBackPressed();
    	finish();
	}
    
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    
    public void getAllMenuImages()throws Exception{
    	// Cleared first so the images of a previously opened product do not stay in the shared
    	// vector.
    	imageLinksVect.clear();
    	String infoImagesPath = UtilsManager.getUrlById(UtilsManager.MENU_IMAGES_CODE) + "?menu_id="+ product.getId() + "&accesskey="+UtilsManager.getUrlById(UtilsManager.ACCESS_KEY_CODE);
    	HttpClient client = new DefaultHttpClient();
		// 15000 ms caps both connecting and waiting for data; a timeout throws out of this method.
		HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
		HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
		HttpUriRequest request = new HttpGet(infoImagesPath);
		HttpResponse response = client.execute(request);
		InputStream responseInputStream = response.getEntity().getContent();
		BufferedReader in = new BufferedReader(new InputStreamReader(responseInputStream));
		String line ;
		String jsonText = "";
		
		// readLine drops the line breaks, so the body is joined into one string, which JSONObject
		// still parses.
		while ((line = in.readLine()) != null)
		    jsonText += line ;
		// Expects {"data":[{"Image":{"path":...}}, ...]}; a missing key throws partway through,
		// leaving the paths added so far in the vector.
		JSONObject json = new JSONObject(jsonText);
		JSONArray data = json.getJSONArray("data");
		for(int i=0;i<data.length();i++) {
			JSONObject infoJSONObject = data.getJSONObject(i).getJSONObject("Image");
			imageLinksVect.add(infoJSONObject.getString("path"));
		}
		
    }
    
    public class AllMenuImageTasker extends AsyncTask<Void, Void, Void> {
    	AllMenuImageTasker(){
    	}

    	@Override
		protected Void doInBackground(Void... params) {
    		try {
				// Any network or JSON failure is only printed, so onPostExecute still runs with
				// whatever the vector holds.
				getAllMenuImages();
			} catch (Exception e) {
				e.printStackTrace();
			}
    		return null;
		}
    	
    	@Override
    	protected void onPostExecute(Void result) {
    		List<String> items = new ArrayList<String>() ;
    		
    		Vector<String> linksVect = new Vector<String>();
    		// Stored paths are relative; each is prefixed with the admin page URL to form a full
    		// address.
    		for(String link : imageLinksVect){
    			linksVect.add(UtilsManager.getUrlById(UtilsManager.ADMIN_PAGE_CODE) + link) ;
    		}
    		
			items.addAll(linksVect);
			// fall back to the default image when the product has none
			if(items.size() == 0) items.add(UtilsManager.getUrlById(UtilsManager.ADMIN_PAGE_CODE) + "upload/images/" +UtilsManager.USER_CODE +".png") ;
			
			if(items.size()>0){
				UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(getApplicationContext(), items);
				GalleryViewPager mViewPager = (GalleryViewPager) findViewById(R.id.view_pager);
				// Keeps three pages on each side of the current one loaded, so swiping between
				// nearby images does not reload them.
				mViewPager.setOffscreenPageLimit(3);
				mViewPager.setAdapter(pagerAdapter);
			}
    		
    	}
    }
    
    public class ProductDetailsManager extends AsyncTask<Void, Void, Void> {
    	ProductDetailsManager(){
    		// Runs on the thread that creates the task, here the UI thread in onCreate, so it may
    		// touch views; the bar is shown only if it is not already visible.
    		if(!progressBar.isShown()){
    			progressBar.setVisibility(View.VISIBLE);
    			txtAlertView.setVisibility(View.GONE);
    		}
    	}

		@Override
		protected Void doInBackground(Void... params) {
			// No background work: the details already came with the Intent, so the task only
			// defers the display to onPostExecute.
			return null;
		}

	    @Override
		protected void onPostExecute(Void result) {
	    	progressBar.setVisibility(View.GONE);
	    	// A null name means the Intent carried no product name; that is treated as no product,
	    	// and the alert is shown instead of the details.
	    	if(product.getName() != null){
	    		scrollView.setVisibility(View.VISIBLE);
	    		txtTextView.setText(product.getName());
	    		// The currency comes from the static payment loaded by ProductListActivity, so
	    		// this line relies on that screen having loaded it; price 8.5 with currency "EUR"
	    		// shows "8.5 EUR".
	    		if(product.getPrice()!=null)
	    		txtSubTextView.setText(product.getPrice()+" "
						+ ProductListActivity.payment.getCurrency() +"\n");
	    		txtDescriptionView.setText(product.getDescription());
	    	}else {
	    		txtAlertView.setVisibility(View.VISIBLE);
	    	}
	    }
	}

}
