package com.obdavel.util.GalleryWidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * A swipeable pager showing one picture at a time, built on the framework's Gallery. The pictures
 * of the pages next to the current one are fetched ahead of time.
 */
@SuppressWarnings("deprecation")
public class GalleryViewPager extends Gallery {

	/**
	 * Pages fetched ahead on each side; with 1 and position 5, pages 4, 5 and 6 are preloaded.
	 */
	private int offscreenPageLimit = 1;

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Any adapter other than a UrlPagerAdapter throws ClassCastException on the first
				// selection.
				UrlPagerAdapter adapter = (UrlPagerAdapter) getAdapter();
				// Near the edges this asks for indexes below 0 or past the end;
				// UrlPagerAdapter.preload ignores them.
				for (int i = position - offscreenPageLimit; i <= position + offscreenPageLimit; i++) {
					adapter.preload(i);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Sets how many pages on each side of the current one have their picture fetched ahead.
	 */
	public void setOffscreenPageLimit(int limit) {
		// A negative limit makes the loop run zero times, so not even the current page is fetched
		// ahead.
		offscreenPageLimit = limit;
	}
}
