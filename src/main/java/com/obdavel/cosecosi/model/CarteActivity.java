/*
 * Opens the map layout and drops one marker at the shop, placed from the latitude and longitude
 * string resources and labelled with its name and address.
 */
package com.obdavel.cosecosi.model;

import android.app.Activity;
import android.os.Bundle;

import com.obdavel.map.ShopMapView;

/**
 * The map screen: the shop's place, with the shared menu.
 */
public class CarteActivity extends Activity {

	private SharedMenu sharedMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cart);
		sharedMenu = new SharedMenu(this);
		ShopMapView map = (ShopMapView) findViewById(R.id.map);
		// Both coordinate strings must parse as doubles, or this throws and the screen does not
		// open.
		map.addMarker(Double.parseDouble(getString(R.string.latitude)),
				Double.parseDouble(getString(R.string.longitude)),
				getString(R.string.restaurant_name), getString(R.string.address));
	}
}
