/*
 * Holds shared constants: JSON field names for categories, videos, news and products, dialog tags,
 * permission names, order-clearing modes and one number format.
 */
package com.obdavel.util;

import java.text.DecimalFormat;

public class Unifier {
	public static final String CATEGORY_ID					= "id";
	public static final String CATEGORY_NAME				= "name";
	/**
	 * Category and subcategory keys use the same strings, so either constant reads the same JSON
	 * field.
	 */
	public static final String SUB_CATEGORY_ID				= "id";
	public static final String SUB_CATEGORY_NAME			= "name";
	/**
	 * The array repeats the three single-name constants below, so a change to one must be matched
	 * in the other.
	 */
	public static final String	PERMISSIONS[]						= {"publish_stream", "read_stream", "offline_access" };
	public static final String OFFLINE_ACCESS              = "offline_access";
    public static final String PUBLISH_STREAM              = "publish_stream";
    public static final String READ_STREAM                 = "read_stream";
	public static final String VIDEO_NAME					= "video_name";
	public static final String VIDEO_TITLE					= "video_title";
	public static final String NEWS_LINK					= "link";
	public static final String NEWS_TITLE					= "title";
	public static final String DATE_DIALOG_ID 				= "datePicker";
	public static final String TIME_DIALOG_ID 				= "timePicker";
	public static final String PRODUCT_DESCRIPTION			= "product_description";
	public static final String PRODUCT_NAME					= "product_name";
	public static final String PRODUCT_ID					= "product_id";
	public static final String PRODUCT_PRICE				= "product_price";
	public static final String PRODUCT_IMAGE				= "product_image";
	public static final int CLEAR_ALL_ORDER					= 0;
	public static final int CLEAR_ONE_ORDER					= 1;
	/**
	 * Formats with at most two decimals and drops trailing zeros. For example, 3.456 gives 3.46,
	 * 12.5 gives 12.5 and 12.0 gives 12.
	 */
	public static final DecimalFormat formatData= new DecimalFormat("#.##");
}
