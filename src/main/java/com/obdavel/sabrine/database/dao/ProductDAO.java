/*
 * Writes and reads product rows, and lets products be listed by category or fetched by id. save
 * fills every column, replacing null fields with an empty string or 0 so the not-null columns
 * receive values. It then reads the inserted row back, so the returned Product carries the id the
 * table assigned. Each method wraps its statement in createDataBaseSession and close, and
 * getByCursorIndex maps a row for every reader.
 */
package com.obdavel.sabrine.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obdavel.sabrine.database.dto.Product;
import com.obdavel.sabrine.database.util.MySQLiteHelper;
import com.obdavel.sabrine.database.util.QueryCreator;

import java.util.ArrayList;
import java.util.List;

public class ProductDAO extends DAO {

	private String[] columns = {
			QueryCreator.PRODUCT_ID,
			QueryCreator.PRODUCT_NAME,
			QueryCreator.PRODUCT_PRICE,
			QueryCreator.PRODUCT_SERVE,
			QueryCreator.PRODUCT_IMAGE,
			QueryCreator.PRODUCT_DESCRIPTION,
			QueryCreator.PRODUCT_CATEGORY_ID};

	public ProductDAO(Context context) {
		super(context);
	}

	public Product save(Product product) {
		createDataBaseSession();
		ContentValues productLine = new ContentValues();
		// A null name becomes "" to meet the not-null constraint; a null price or category id
		// becomes 0 below.
		productLine.put(QueryCreator.PRODUCT_NAME,(product.getName() != null )? product.getName() : "");
		productLine.put(QueryCreator.PRODUCT_PRICE,(product.getPrice() != null )? product.getPrice() : 0);
		productLine.put(QueryCreator.PRODUCT_SERVE,(product.getServe() != null )? product.getServe() : "");
		productLine.put(QueryCreator.PRODUCT_IMAGE,(product.getImagePath() != null )? product.getImagePath() : "");
		productLine.put(QueryCreator.PRODUCT_DESCRIPTION,(product.getDescription() != null )? product.getDescription() : "");
		productLine.put(QueryCreator.PRODUCT_CATEGORY_ID,(product.getCategoryId() != null )? product.getCategoryId() : 0);


		// No id is put, so the autoincrement key assigns one and insert returns it; in a fresh
		// table the first product gets 1 and is then re-queried with "product_id = 1".
		long insertId = database.insert(MySQLiteHelper.PRODUCT_TABLE_NAME, null, productLine);
		Cursor cursor = database.query(MySQLiteHelper.PRODUCT_TABLE_NAME, columns, QueryCreator.PRODUCT_ID + " = " + insertId,
				null, null, null, null);
		cursor.moveToFirst();
		Product newProduct = getByCursorIndex(cursor);
		cursor.close();
		close();
		return newProduct;
	}

	// Deletes product
	public void delete(long pk) {
		createDataBaseSession();
		database.delete(MySQLiteHelper.PRODUCT_TABLE_NAME, QueryCreator.PRODUCT_ID + " = " + pk, null);
		close();
	}
	
	// delete all products
	public void deleteAll() {
		createDataBaseSession();
		database.delete(MySQLiteHelper.PRODUCT_TABLE_NAME, null, null);
		close();
	}

	/**
	 * Returns every product whose category id matches, or an empty list when none do; a null
	 * categoryId builds "product_category_id = null", which matches no row in SQL.
	 */
	public List<Product> findByCategoryId(Long categoryId){
		createDataBaseSession();
		List<Product> productList = new ArrayList<Product>();
		Cursor cursor = database.query(MySQLiteHelper.PRODUCT_TABLE_NAME, columns, QueryCreator.PRODUCT_CATEGORY_ID + " = " + categoryId, null,
				null, null, null);
		cursor.moveToFirst();
		Product product;
		while (cursor.isAfterLast() == false) {
			product = getByCursorIndex(cursor);
			productList.add(product);
			cursor.moveToNext();
		}
		cursor.close();
		close();
		return productList;
	}

	/**
	 * Returns the first row with this id, or null when no row matches; getByCursorIndex never
	 * returns null, so the loop ends after one row.
	 */
	public Product findById(Long productId){
		createDataBaseSession();
		Product product = null;
		Cursor cursor = database.query(MySQLiteHelper.PRODUCT_TABLE_NAME, columns, QueryCreator.PRODUCT_ID + " = " + productId, null,
				null, null, null);
		cursor.moveToFirst();
		boolean productInit = false;
		while (!cursor.isAfterLast() && !productInit) {
			product = getByCursorIndex(cursor);
			cursor.moveToNext();
			if(product != null){
				productInit = true;
			}
		}
		cursor.close();
		close();
		return product;
	}
	// get object from cursor index
	private Product getByCursorIndex(Cursor cursor) {
		Product product = new Product();
		product.setId(cursor.getLong(cursor.getColumnIndex(QueryCreator.PRODUCT_ID)));
		product.setName(cursor.getString(cursor.getColumnIndex(QueryCreator.PRODUCT_NAME)));
		product.setPrice(cursor.getDouble(cursor.getColumnIndex(QueryCreator.PRODUCT_PRICE)));
		product.setServe(cursor.getString(cursor.getColumnIndex(QueryCreator.PRODUCT_SERVE)));
		product.setImagePath(cursor.getString(cursor.getColumnIndex(QueryCreator.PRODUCT_IMAGE)));
		product.setDescription(cursor.getString(cursor.getColumnIndex(QueryCreator.PRODUCT_DESCRIPTION)));
		product.setCategoryId(cursor.getLong(cursor.getColumnIndex(QueryCreator.PRODUCT_CATEGORY_ID)));
		return product;
	}

}
