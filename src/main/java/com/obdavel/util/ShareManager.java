/*
 * Opens Android share choosers for the app itself and for one product. shareApplication builds a
 * text share at once. shareProduct hands the product to an AsyncTask, which downloads its image
 * over HTTP, stores it in the device image store and then opens an image share with the product's
 * name, price and description. Both paths read their URLs from UtilsManager's table of codes.
 */
package com.obdavel.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.Html;

import com.obdavel.cosecosi.model.R;
import com.obdavel.sabrine.database.dto.Product;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ShareManager {
	public static final String	SHARE_MIME_TYPE		= "text/html";
	public static final String	SHARE_MENU_TITLE	= "Partager par";
	private static String getApplicationShareTitle(Activity activity) {
		return "Application " + activity.getString(R.string.app_name);
	}
	
	public static void shareApplication(final Activity activity){
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);  
		sharingIntent.setType("*/*"); 
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getApplicationShareTitle(activity));
		// The store URL is looked up twice, once as the href and once as the visible text.
		// Html.fromHtml turns the markup into styled text for EXTRA_TEXT.
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("T\u00e9l\u00e9charger l'application "+activity.getString(R.string.app_name)+" via <a href=\""+UtilsManager.getUrlById(UtilsManager.GPLAY_CODE)+"\">"+UtilsManager.getUrlById(UtilsManager.GPLAY_CODE)+"</a>"));
	    activity.startActivity(Intent.createChooser(sharingIntent, SHARE_MENU_TITLE));
	}
	
	public static void shareProduct(Activity activity, Product product) {
		ImageDownloader imageDownloader = new ImageDownloader(activity,product);
		imageDownloader.execute();
	}
	
	 /**
	  * Keeps the activity and product given at construction. All the work runs in doInBackground,
	  * and onPostExecute does nothing.
	  */
	 public static class ImageDownloader extends AsyncTask<Void, Void, Void> {
		 	Activity	activity;
		 	Product product;
		 	ImageDownloader(Activity activity, Product product) {
				this.activity=activity;
				this.product = product;
			}
	    	@Override
			protected Void doInBackground(Void... arg0) {
			      try
			      {
			    	System.out.println("Image path: "+product.getImagePath());
			    	// Image paths are relative to the admin base URL, so they are appended to it
			    	// directly with no separator added.
			    	String imgPath = UtilsManager.getUrlById(UtilsManager.ADMIN_PAGE_CODE)+product.getImagePath();
			    	// A missing path, whether null or the literal string "null", falls back to a
			    	// per-user default image. For example, USER_CODE 83 gives a path ending in
			    	// images/default_83.jpg.
			    	if(product.getImagePath()==null || "null".equals(product.getImagePath())){
			    		imgPath = UtilsManager.getUrlById(UtilsManager.ADMIN_PAGE_CODE)+"images/default_"+UtilsManager.USER_CODE+".jpg";
			    	}
			        URL url = new URL(imgPath);			        
			        HttpURLConnection connection=(HttpURLConnection)url.openConnection();
			        connection.setDoInput(true);
			        connection.connect();
			        InputStream input = connection.getInputStream();
			        Bitmap bitmap = BitmapFactory.decodeStream(input);
			        // insertImage writes the bitmap into the shared image store and returns a
			        // content URI string, which the share intent then points to.
			        String pathofBmp=MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap,"Image title", null);
			        // No image, or one that could not be stored, fails the share as a failed download does.
			        if(pathofBmp == null) throw new IOException("Image not stored: " + imgPath);
			        Uri bmpUri=Uri.parse(pathofBmp);
			        Intent intent =new Intent(android.content.Intent.ACTION_SEND);
			        intent.putExtra(android.content.Intent.EXTRA_STREAM, bmpUri);
					intent.setType("image/*");
					 
					// Lines are joined with br tags and the price gets a fixed MAD suffix before
					// Html.fromHtml renders the text.
					intent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(activity.getString(R.string.app_name)+":<br/>"+product.getName()+"<br/>"+product.getPrice()+" MAD<br/>"+product.getDescription()));  
					 
					activity.startActivity(Intent.createChooser(intent, "compatible apps:"));  
			      }
			      catch(IOException e)
			      {
			    	  // Any IOException, including the one thrown for an image that was not
			    	  // stored, only prints a trace. The user then sees no chooser and no error.
			    	  e.printStackTrace();
			      }
			return null;
	    }
	
	    @Override
	    protected void onPostExecute(Void nothing) {}
	 }
}
