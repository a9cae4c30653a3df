/*
 * Opens the app's SQLite database and builds its four tables. SQLiteOpenHelper calls onCreate when
 * the database has no schema yet and onUpgrade when the stored version is below DATABASE_VERSION.
 * onUpgrade drops all four tables and rebuilds them through onCreate, so an upgrade discards the
 * stored rows. createDataBase either copies a bundled asset or runs the creation statements from
 * QueryCreator.
 */
package com.obdavel.sabrine.database.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MySQLiteHelper extends SQLiteOpenHelper {

    public static final String CATEGORY_TABLE_NAME = "tbl_category";
    public static final String PRODUCT_TABLE_NAME = "tbl_product";
    public static final String SETTING_TABLE_NAME = "tbl_setting";
    public static final String ORDER_TABLE_NAME = "tbl_order";

    private static final String DATABASE_NAME = "application.db";
    /**
     * Raising this number makes the next open of an existing database run onUpgrade.
     */
    private static final int DATABASE_VERSION = 10;

    private final Context context;

    public MySQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        try {
            createDataBase(database);
        } catch (IOException e) {
            // An IOException from the copy path is only printed, and onCreate still returns
            // normally.
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(MySQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS " + CATEGORY_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + PRODUCT_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + SETTING_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + ORDER_TABLE_NAME);
        onCreate(db);
    }

    private boolean checkDataBase() {

        // The check uses the bare file name as a relative path.
        File dbFile = new File(DATABASE_NAME);
        return dbFile.exists();
    }

    public void createDataBase(SQLiteDatabase database) throws IOException {

        boolean dbExist = checkDataBase();
        // When that file exists, the asset named application.db is copied onto it and no tables
        // are created here; otherwise the four creation statements run in order.
        if (dbExist) {
            copyDataBase();
        } else {
            database.execSQL(QueryCreator.CATEGORY_TABLE_CREATION_QUERY);
            database.execSQL(QueryCreator.PRODUCT_TABLE_CREATION_QUERY);
            database.execSQL(QueryCreator.SETTING_TABLE_CREATION_QUERY);
            database.execSQL(QueryCreator.ORDER_TABLE_CREATION_QUERY);
        }

    }

    private void copyDataBase() throws IOException {
        InputStream myInput = context.getAssets().open(DATABASE_NAME);

        String outFileName = DATABASE_NAME;

        OutputStream myOutput = new FileOutputStream(outFileName);

        // Copies in 3072-byte chunks; read returns -1 at end of stream, which ends the loop.
        byte[] buffer = new byte[3072];
        int length;
        while ((length = myInput.read(buffer)) > 0) {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();

    }
}
