/*
 * Stand-in for the Valvobex social sidebar SDK, which is not served here: the entry point that the
 * host activity builds. Its sidebar is a plain panel with the new activity and message counts.
 */
package com.valvobex;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valvobex.controller.ValvobexFeedController;
import com.valvobex.controller.ValvobexHelper;
import com.valvobex.controller.ValvobexInboxController;
import com.valvobex.general.ValvobexPreferences;

public class Valvobex {

	public enum ValvobexFeature {
		ACTIVITY, INBOX
	}

	private final Activity activity;
	private TextView sidebar;

	public Valvobex(Activity activity) {
		this.activity = activity;
	}

	public void init() {
		ValvobexHelper.init(activity, null);
	}

	/**
	 * Adds the sidebar, closed, over the activity's content.
	 */
	public void addSidebar() {
		sidebar = new TextView(activity);
		sidebar.setBackgroundColor(Color.rgb(0x31, 0x1B, 0x92));
		sidebar.setTextColor(Color.WHITE);
		sidebar.setPadding(24, 24, 24, 24);
		sidebar.setVisibility(View.GONE);
		((ViewGroup) activity.getWindow().getDecorView()).addView(sidebar, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
	}

	/**
	 * The stand-in's sidebar opens only from its activation button, never by a swipe, so there is
	 * no swipe to turn off.
	 */
	public void disableSwipeToOpenSidebar() {
	}

	public void onStart() {
		ValvobexFeedController.instance.getDataIfNecessary();
		ValvobexInboxController.instance.getDataIfNecessary();
	}

	public void onStop() {
		ValvobexPreferences.instance.write();
	}

	/**
	 * Closes an open sidebar and returns true; returns false while none is open.
	 */
	public boolean onBackPressed() {
		if (sidebar != null && sidebar.getVisibility() == View.VISIBLE) {
			sidebar.setVisibility(View.GONE);
			return true;
		}
		return false;
	}

	void toggleSidebar() {
		if (sidebar.getVisibility() == View.VISIBLE) {
			sidebar.setVisibility(View.GONE);
		} else {
			sidebar.setText("Activité : " + ValvobexFeedController.instance.getNewMessagesNumber() + "\nMessages : "
					+ ValvobexInboxController.instance.getNewChatsNumber());
			sidebar.setVisibility(View.VISIBLE);
		}
	}
}
