package com.obdavel.util;

import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CopyrightFormatter {
	
	/**
	 * The year is read from the device clock at each call, so the line stays current without an
	 * update.
	 */
	public static void format(TextView theCopyright){
		String text;
		Date currentTime = new Date();
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy");
        String year = dateFormatter.format(currentTime);
		
		text = "<a href='http://vendor.example'>&#169; "+year+" vendor.example</a>"; 
		theCopyright.setText(Html.fromHtml(text));
		// Without this movement method the link is drawn, but tapping it does nothing.
		theCopyright.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
