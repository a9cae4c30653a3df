/*
 * Base for the table DAOs, holding one static helper and one database handle shared by every
 * subclass instance. createDataBaseSession reopens the writable database when it is missing or
 * closed, and close closes the helper.
 */
package com.obdavel.sabrine.database.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdavel.sabrine.database.util.MySQLiteHelper;

public abstract class DAO {

	protected static SQLiteDatabase database;
	protected static MySQLiteHelper dbManager;

	public DAO(Context context) {
		if(dbManager == null){
			dbManager = new MySQLiteHelper(context);
		}
	}

	/**
	 * create db session
	 * @throws SQLException
	 */
	protected void createDataBaseSession() throws SQLException {
		if (database == null || (database != null && !database.isOpen())) {
			database = dbManager.getWritableDatabase();
		}
	}

	protected void close() {
		dbManager.close();
	}
}
