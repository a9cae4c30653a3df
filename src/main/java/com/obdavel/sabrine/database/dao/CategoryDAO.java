/*
 * Stores and reads category rows through the database handle shared by all DAO subclasses. Each
 * public method opens a session with createDataBaseSession, runs a single insert, delete or query,
 * then calls close, so callers need no setup or teardown. getByCursorIndex turns the cursor's
 * current row into a Category for both save and getList.
 */
package com.obdavel.sabrine.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obdavel.sabrine.database.dto.Category;
import com.obdavel.sabrine.database.util.MySQLiteHelper;
import com.obdavel.sabrine.database.util.QueryCreator;

import java.util.ArrayList;
import java.util.List;

public class CategoryDAO extends DAO {

	/**
	 * Projection for every query here; getByCursorIndex looks columns up by name, so each name it
	 * reads must appear in this list.
	 */
	private String[] columns = { QueryCreator.CATEGORY_ID, QueryCreator.CATEGORY_NAME, QueryCreator.CATEGORY_IMAGE };

	public CategoryDAO(Context context) {
		super(context);
	}

	/**
	 * Inserts the category under the id it already carries, then queries by the row id that insert
	 * returned so the caller gets the stored values back. If the insert fails, insert returns -1
	 * and the follow-up query finds no row.
	 */
	public Category save(Category category) {
		createDataBaseSession();
		ContentValues categoryLine = new ContentValues();
		categoryLine.put(QueryCreator.CATEGORY_ID, category.getId());
		categoryLine.put(QueryCreator.CATEGORY_NAME,
				category.getName());
		categoryLine.put(QueryCreator.CATEGORY_IMAGE,
				category.getImageName());


		long insertId = database.insert(MySQLiteHelper.CATEGORY_TABLE_NAME, null, categoryLine);
		Cursor cursor = database.query(MySQLiteHelper.CATEGORY_TABLE_NAME, columns, QueryCreator.CATEGORY_ID + " = " + insertId,
				null, null, null, null);
		try {
			cursor.moveToFirst();
			return getByCursorIndex(cursor);
		} finally {
			cursor.close();
			close();
		}
	}

	// Deletes category
	public void delete(long pk) {
		createDataBaseSession();
		// A pk with no matching row deletes nothing and raises no error.
		database.delete(MySQLiteHelper.CATEGORY_TABLE_NAME, QueryCreator.CATEGORY_ID + " = " + pk, null);
		close();
	}
	
	// delete all categories
	public void deleteAll() {
		createDataBaseSession();
		database.delete(MySQLiteHelper.CATEGORY_TABLE_NAME, null, null);
		close();
	}

	// get all categories
	public List<Category> getList() {
		createDataBaseSession();
		List<Category> categoryList = new ArrayList<Category>();
		Cursor cursor = database.query(MySQLiteHelper.CATEGORY_TABLE_NAME, columns, null, null, null,
				null, null);
		// On an empty table moveToFirst leaves the cursor after the last row, so the loop never
		// runs and an empty list is returned.
		cursor.moveToFirst();
		Category category;
		while (cursor.isAfterLast() == false) {
			category = getByCursorIndex(cursor);
			categoryList.add(category);
			cursor.moveToNext();
		}
		cursor.close();
		close();
		return categoryList;
	}

	// get object from cursor index
	private Category getByCursorIndex(Cursor cursor) {
		Category category = new Category();
		category.setId(cursor.getLong(cursor.getColumnIndex(QueryCreator.CATEGORY_ID)));
		category.setName(cursor.getString(cursor.getColumnIndex(QueryCreator.CATEGORY_NAME)));
		category.setImageName(cursor.getString(cursor.getColumnIndex(QueryCreator.CATEGORY_IMAGE)));
		return category;
	}
}
