/*
 * Shows the contact layout and attaches the shared menu for this screen.
 */
package com.obdavel.cosecosi.model;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.obdavel.util.CopyrightFormatter;

public class ContactActivity extends Activity {
	
	private SharedMenu sharedMenu;
	TextView txtTextView, txtSubTextView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact); 
		initComponents();
		eventHandler();
	}
	
	private void initComponents(){
		// The menu object is kept in a field so that it stays referenced while the activity is
		// alive.
		sharedMenu = new SharedMenu(this);
	}
	
	private void addCopyrightLink() {		
		TextView link = (TextView)findViewById(R.id.txtCopyright);	
		CopyrightFormatter.format(link);	
	}
	
	private void eventHandler() {	
		
	}
}
