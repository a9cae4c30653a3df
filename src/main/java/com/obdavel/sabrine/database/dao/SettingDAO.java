/*
 * Stores tax and currency settings in the setting table and reads them back. save leaves the id to
 * the table's autoincrement and re-queries the new row by the id insert returns. getList and save
 * both build objects through getByCursorIndex, which copies only tax and currency, so the Settings
 * they return are not given the row's id. Every method opens and closes the shared session around
 * a single statement.
 */
package com.obdavel.sabrine.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obdavel.sabrine.database.dto.Setting;
import com.obdavel.sabrine.database.util.MySQLiteHelper;
import com.obdavel.sabrine.database.util.QueryCreator;

import java.util.ArrayList;
import java.util.List;

public class SettingDAO extends DAO {

	private String[] columns = { QueryCreator.SETTING_ID, QueryCreator.SETTING_TAX, QueryCreator.SETTING_CURRENCY };

	public SettingDAO(Context context) {
		super(context);
	}

	public Setting save(Setting setting) {
		createDataBaseSession();
		ContentValues settingLine = new ContentValues();
		settingLine.put(QueryCreator.SETTING_TAX, setting.getTax());
		settingLine.put(QueryCreator.SETTING_CURRENCY,setting.getCurrency());


		long insertId = database.insert(MySQLiteHelper.SETTING_TABLE_NAME, null, settingLine);
		Cursor cursor = database.query(MySQLiteHelper.SETTING_TABLE_NAME, columns, QueryCreator.SETTING_ID+ " = " + insertId,
				null, null, null, null);
		cursor.moveToFirst();
		Setting newSetting = getByCursorIndex(cursor);
		cursor.close();
		close();
		return newSetting;
	}

	// Deletes setting
	public void delete(long pk) {
		createDataBaseSession();
		// A pk that matches no row leaves the table unchanged.
		database.delete(MySQLiteHelper.SETTING_TABLE_NAME, QueryCreator.SETTING_ID+ " = " + pk, null);
		close();
	}
	
	// delete all settings
	public void deleteAll() {
		createDataBaseSession();
		database.delete(MySQLiteHelper.SETTING_TABLE_NAME, null, null);
		close();
	}

	// get all settings
	public List<Setting> getList() {
		createDataBaseSession();
		List<Setting> settingList = new ArrayList<Setting>();
		Cursor cursor = database.query(MySQLiteHelper.SETTING_TABLE_NAME, columns, null, null, null,
				null, null);
		// An empty table leaves the cursor past the end at once, so an empty list is returned.
		cursor.moveToFirst();
		Setting setting;
		while (cursor.isAfterLast() == false) {
			setting = getByCursorIndex(cursor);
			settingList.add(setting);
			cursor.moveToNext();
		}
		cursor.close();
		close();
		return settingList;
	}

	// get object from cursor index
	private Setting getByCursorIndex(Cursor cursor) {
		Setting setting = new Setting();
		setting.setTax(cursor.getDouble(cursor.getColumnIndex(QueryCreator.SETTING_TAX)));
		setting.setCurrency(cursor.getString(cursor.getColumnIndex(QueryCreator.SETTING_CURRENCY)));
		return setting;
	}

}
