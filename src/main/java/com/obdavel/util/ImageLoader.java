package com.obdavel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from their URL on background threads, keeps a copy of each in the cache folder,
 * and shows them in their ImageView on the UI thread.
 */
public class ImageLoader {

	private final File cacheDir;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** One thread, so two loads of the same picture never write its cache file together. */
	private final ExecutorService executorService = Executors.newSingleThreadExecutor();
	/** The last URL asked for each view, so a recycled view never shows an older picture. */
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		cacheDir = context.getCacheDir();
	}

	public void displayImage(final String url, final ImageView imageView) {
		// Recorded before the load is queued, so the UI-thread check compares against the latest
		// request for this view.
		imageViews.put(imageView, url);
		executorService.submit(new Runnable() {
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				handler.post(new Runnable() {
					public void run() {
						// After a failed load the bitmap is null, and the view keeps its current
						// picture.
						if (bitmap != null && url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Downloads the picture into the cache folder unless it is there already.
	 */
	public void preload(final String url) {
		// Uses the same single thread, so preloads wait behind earlier display loads.
		executorService.submit(new Runnable() {
			public void run() {
				getBitmap(url);
			}
		});
	}

	private Bitmap getBitmap(String url) {
		// The name is the URL's String.hashCode in decimal, so the same URL maps to the same file
		// across runs.
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		try {
			// An existing file is used as is, with no download.
			if (!file.exists()) {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				// 15 seconds to connect and 15 seconds per read; a timeout throws and is handled
				// below.
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				InputStream is = connection.getInputStream();
				OutputStream os = new FileOutputStream(file);
				UtilsManager.CopyStream(is, os);
				os.close();
				is.close();
			}
			// decodeFile returns null for a file that is not an image.
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			// Deletes a partly written file so the next call downloads it again instead of
			// decoding it.
			file.delete();
			e.printStackTrace();
			return null;
		}
	}
}
