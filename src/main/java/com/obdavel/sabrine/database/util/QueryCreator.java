/*
 * Holds the column names shared by the DAOs and MySQLiteHelper, plus the CREATE TABLE statements
 * built from them, so a rename here changes both the schema and every query. Existing databases
 * keep their old columns until MySQLiteHelper's version rises and onUpgrade rebuilds the tables.
 * Each statement is plain concatenation; the category one, for example, becomes "create table
 * tbl_category(category_id integer primary key, category_name text not null,category_image
 * text);".
 */
package com.obdavel.sabrine.database.util;

public class QueryCreator {

	public static final String CATEGORY_ID = "category_id";
	public static final String CATEGORY_NAME = "category_name";
	public static final String CATEGORY_IMAGE = "category_image";

    public static final String PRODUCT_ID = "product_id";
    public static final String PRODUCT_NAME = "product_name";
    public static final String PRODUCT_PRICE = "product_price";
    public static final String PRODUCT_IMAGE = "product_image";
    public static final String PRODUCT_SERVE = "product_serve_for";
    public static final String PRODUCT_DESCRIPTION = "product_description";
    public static final String PRODUCT_CATEGORY_ID = "product_category_id";
    
    public static final String SETTING_ID = "setting_id";
    public static final String SETTING_TAX = "setting_tax";
    public static final String SETTING_CURRENCY = "setting_carrency";

    public static final String ORDER_ID = "order_id";
    public static final String ORDER_PRODUCT_NAME = "order_product_name";
    public static final String ORDER_PRODUCT_QUANTITY = "order_product_quantity";
    public static final String ORDER_PRICE_TOTAL = "order_price_total";

	/**
	 * The category id is a plain integer primary key without autoincrement; CategoryDAO.save
	 * passes the id from the Category.
	 */
	public static final String CATEGORY_TABLE_CREATION_QUERY = "create table "+ MySQLiteHelper.CATEGORY_TABLE_NAME
																	+"("+CATEGORY_ID+" integer primary key, "
                                                                        +CATEGORY_NAME+" text not null"+
																	","+CATEGORY_IMAGE+" text);";
	
	/**
	 * Product and setting ids use autoincrement, so their DAOs leave the id out of inserts and
	 * read it back from the insert result.
	 */
	public static final String PRODUCT_TABLE_CREATION_QUERY = "create table "+ MySQLiteHelper.PRODUCT_TABLE_NAME
																	+"("+PRODUCT_ID+" integer primary key autoincrement, "
																		+PRODUCT_NAME+" text not null"+
																		","+PRODUCT_PRICE+" float not null"+
																		", "+PRODUCT_SERVE+" text"+
																		","+PRODUCT_IMAGE+" text"+
																		","+PRODUCT_DESCRIPTION+" text"+
					                                                    ","+PRODUCT_CATEGORY_ID+" integer not null"+
																	");";
	
	public static final String SETTING_TABLE_CREATION_QUERY = "create table "+ MySQLiteHelper.SETTING_TABLE_NAME
																	+"("+SETTING_ID+" integer primary key autoincrement, "
																		+SETTING_TAX+" float"+
																		","+SETTING_CURRENCY+" text"+
																	");";

	/**
	 * Quantity and total are declared as text, which is why OrderDAO parses them back into
	 * numbers; the id is a plain primary key filled with a product id.
	 */
	public static final String ORDER_TABLE_CREATION_QUERY = "create table "+ MySQLiteHelper.ORDER_TABLE_NAME
			+"("+ORDER_ID+" integer primary key, "
			     +ORDER_PRODUCT_NAME+" text"+
				", "+ORDER_PRODUCT_QUANTITY+" text"+
				", "+ORDER_PRICE_TOTAL+" text"+
				");";
}
