/*
 * Adapts a list of Category objects to grid items. Each row inflates the given item layout, sets
 * the name into txtText and has ImageLoader fetch the picture into imgThumb. The list is read
 * afresh on each call, so it reflects the caller's later changes.
 */
package com.obdavel.domain;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdavel.cosecosi.model.CategoryListActivity;
import com.obdavel.cosecosi.model.R;
import com.obdavel.sabrine.database.dto.Category;
import com.obdavel.util.ImageLoader;
import com.obdavel.util.UtilsManager;

import java.util.List;

/**
 * Shows a list of categories, in its order, each with its name and picture.
 */
public class CategoryListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final ImageLoader imageLoader;
	private final List<Category> categories;
	private final int itemLayout;

	/**
	 * Defaults to the static CategoryListActivity.categoryList with the top-level item layout.
	 */
	public CategoryListAdapter(Activity activity) {
		this(activity, CategoryListActivity.categoryList, R.layout.category_list_item);
	}

	/**
	 * For another list of categories, such as the sub-categories, with its own item layout.
	 */
	public CategoryListAdapter(Activity activity, List<Category> categories, int itemLayout) {
		this.inflater = activity.getLayoutInflater();
		this.imageLoader = new ImageLoader(activity);
		this.categories = categories;
		this.itemLayout = itemLayout;
	}

	public int getCount() {
		return categories.size();
	}

	public Object getItem(int position) {
		return categories.get(position);
	}

	public long getItemId(int position) {
		// Uses the category's own id, not its position.
		return categories.get(position).getId();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused; the layout must contain txtText and imgThumb, or the calls
		// below get null.
		View view = convertView != null ? convertView : inflater.inflate(itemLayout, parent, false);
		Category category = categories.get(position);
		((TextView) view.findViewById(R.id.txtText)).setText(category.getName());
		// The picture URL is the admin page URL followed by the category's image name.
		imageLoader.displayImage(UtilsManager.getUrlById(UtilsManager.ADMIN_PAGE_CODE) + category.getImageName(),
				(ImageView) view.findViewById(R.id.imgThumb));
		return view;
	}
}
