/*
 * Turns a list of picture URLs into full-size ImageView pages for a Gallery, and lets
 * GalleryViewPager fetch neighbouring pictures ahead through preload.
 */
package com.obdavel.util.GalleryWidget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.obdavel.util.ImageLoader;

import java.util.List;

/**
 * One page per picture URL; each page loads its picture from its URL.
 */
@SuppressWarnings("deprecation")
public class UrlPagerAdapter extends BaseAdapter {

	private final Context context;
	private final List<String> urls;
	private final ImageLoader imageLoader;

	public UrlPagerAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
		this.imageLoader = new ImageLoader(context);
	}

	public int getCount() {
		return urls.size();
	}

	public Object getItem(int position) {
		return urls.get(position);
	}

	public long getItemId(int position) {
		// URLs have no id, so the position serves as one.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because this adapter only ever hands out ImageViews.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			imageView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// A reused page keeps its old picture until the new one arrives.
		imageLoader.displayImage(urls.get(position), imageView);
		return imageView;
	}

	void preload(int position) {
		// Positions past either end are skipped, so GalleryViewPager can ask for neighbours
		// blindly: at position 0 with a limit of 1 it asks for -1, 0 and 1, and -1 is ignored.
		if (position >= 0 && position < urls.size()) {
			imageLoader.preload(urls.get(position));
		}
	}
}
