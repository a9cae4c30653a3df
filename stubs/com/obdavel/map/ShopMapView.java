/*
 * Stand-in for the map library, which is not served here: in the map area it shows, as text, the
 * places marked on it with their coordinates.
 */
package com.obdavel.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShopMapView extends TextView {

	public ShopMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addMarker(double latitude, double longitude, String title, String snippet) {
		if (length() > 0) {
			append("\n\n");
		}
		append(title + "\n" + snippet + "\n" + latitude + ", " + longitude);
	}
}
