/*
 * Keeps order lines in the order table, with each row keyed by a product id, so a product has at
 * most one row. A caller can use isExists to look for a product's row and updateData to change its
 * quantity and total in place, while save inserts a new row and reads it back. Every method wraps
 * its one statement in createDataBaseSession and close.
 */
package com.obdavel.sabrine.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obdavel.sabrine.database.dto.Order;
import com.obdavel.sabrine.database.util.MySQLiteHelper;
import com.obdavel.sabrine.database.util.QueryCreator;

import java.util.ArrayList;
import java.util.List;

public class OrderDAO extends DAO {

	private String[] columns = { QueryCreator.ORDER_ID, QueryCreator.ORDER_PRODUCT_NAME,
			QueryCreator.ORDER_PRODUCT_QUANTITY, QueryCreator.ORDER_PRICE_TOTAL };

	public OrderDAO(Context context) {
		super(context);	
	}

	public Order save(Order order) {
		createDataBaseSession();
		ContentValues orderLine = new ContentValues();
		// The product id becomes the primary key, so saving a product that already has a row makes
		// insert return -1 and the read-back query finds nothing.
		orderLine.put(QueryCreator.ORDER_ID, order.getProductId());
		orderLine.put(QueryCreator.ORDER_PRODUCT_NAME, order.getProductName());
		orderLine.put(QueryCreator.ORDER_PRODUCT_QUANTITY, order.getQuantity());
		orderLine.put(QueryCreator.ORDER_PRICE_TOTAL, order.getPrice());

		long insertId = database.insert(MySQLiteHelper.ORDER_TABLE_NAME, null, orderLine);
		Cursor cursor = database.query(MySQLiteHelper.ORDER_TABLE_NAME, columns, QueryCreator.ORDER_ID+ " = " + insertId,
				null, null, null, null);
		try {
			cursor.moveToFirst();
			// Reads the first row of the result; a failed insert leaves no row to read.
			return getByCursorIndex(cursor);
		} finally {
			cursor.close();
			close();
		}
	}

	// Deletes order
	public void delete(long pk) {
		createDataBaseSession();
		database.delete(MySQLiteHelper.ORDER_TABLE_NAME, QueryCreator.ORDER_ID+ " = " + pk, null);
		close();
	}
	
	// delete all orders
	public void deleteAll() {
		createDataBaseSession();
		database.delete(MySQLiteHelper.ORDER_TABLE_NAME, null, null);
		close();
	}

	// get all orders
	public List<Order> getList() {
		createDataBaseSession();
		List<Order> orderList = new ArrayList<Order>();
		Cursor cursor = database.query(MySQLiteHelper.ORDER_TABLE_NAME, columns, null, null, null,
				null, null);
		cursor.moveToFirst();
		Order order;
		while (cursor.isAfterLast() == false) {
			order = getByCursorIndex(cursor);
			orderList.add(order);
			cursor.moveToNext();
		}
		cursor.close();
		close();
		return orderList;
	}

	/**
	 * Queries only the key column for id and reports true when the result holds at least one row.
	 */
	public boolean isExists(long id){
		createDataBaseSession();
		boolean exists = false;

		Cursor cursor = database.query(MySQLiteHelper.ORDER_TABLE_NAME, new String[]{QueryCreator.ORDER_ID}, QueryCreator.ORDER_ID+"="+id,null,null,null,null);
		if(cursor.getCount() > 0)
			exists = true;

		cursor.close();
		close();
		return exists;
	}

	/**
	 * Overwrites quantity and total on the row keyed by id; when no row matches, nothing changes.
	 */
	public void updateData(long id, int updatedQuantity, double updatedPrice){
		createDataBaseSession();
		ContentValues updatedValues = new ContentValues();
		updatedValues.put(QueryCreator.ORDER_PRODUCT_QUANTITY, updatedQuantity);
		updatedValues.put(QueryCreator.ORDER_PRICE_TOTAL, updatedPrice);
		database.update(MySQLiteHelper.ORDER_TABLE_NAME, updatedValues, QueryCreator.ORDER_ID +"="+id, null);
		close();
	}

	// get object from cursor index
	private Order getByCursorIndex(Cursor cursor) {
		Order order = new Order();
		order.setProductId(cursor.getLong(cursor.getColumnIndex(QueryCreator.ORDER_ID)));
		order.setProductName(cursor.getString(cursor.getColumnIndex(QueryCreator.ORDER_PRODUCT_NAME)));
		// Quantity and total are declared as text columns, so they come back as strings and are
		// parsed; for example "3" becomes 3 and "12.5" becomes 12.5, while a non-numeric value
		// throws NumberFormatException.
		order.setQuantity(Integer.parseInt(cursor.getString(cursor.getColumnIndex(QueryCreator.ORDER_PRODUCT_QUANTITY))));
		order.setPrice(Double.parseDouble(cursor.getString(cursor.getColumnIndex(QueryCreator.ORDER_PRICE_TOTAL))));
		return order;
	}

}
