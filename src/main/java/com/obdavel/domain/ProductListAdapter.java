/*
 * Adapts the static ProductListActivity.productList to menu_list_item rows. Each row gets a name,
 * a price followed by the currency from ProductListActivity.payment, and a picture loaded by
 * ImageLoader.
 */
package com.obdavel.domain;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavel.cosecosi.model.ProductListActivity;
import com.obdavel.cosecosi.model.R;
import com.obdavel.sabrine.database.dto.Product;
import com.obdavel.util.ImageLoader;
import com.obdavel.util.UtilsManager;

/**
 * Shows ProductListActivity.productList, each product with its name, price and picture.
 */
public class ProductListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;

	public ProductListAdapter(Activity activity) {
		this.inflater = activity.getLayoutInflater();
		this.imageLoader = new ImageLoader(activity);
	}

	public int getCount() {
		return ProductListActivity.productList.size();
	}

	public Object getItem(int position) {
		return ProductListActivity.productList.get(position);
	}

	public long getItemId(int position) {
		// Uses the product's own id, not its position.
		return ProductListActivity.productList.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView : inflater.inflate(R.layout.menu_list_item, parent, false);
		// ProductListActivity.payment must be set before a priced product is drawn; a price of 6.0
		// with currency MAD reads "6.0 MAD", from Double's string form.
		Product product = ProductListActivity.productList.get(position);
		((TextView) view.findViewById(R.id.txtText)).setText(product.getName());
		// A product without a valid price shows none.
		((TextView) view.findViewById(R.id.txtSubText)).setText(product.getPrice() == null ? ""
				: product.getPrice() + " " + ProductListActivity.payment.getCurrency());
		// The image path is appended to the admin page URL; a recycled row keeps its old picture
		// until the new one arrives.
		imageLoader.displayImage(UtilsManager.getUrlById(UtilsManager.ADMIN_PAGE_CODE) + product.getImagePath(),
				(ImageView) view.findViewById(R.id.imgThumb));
		return view;
	}
}
