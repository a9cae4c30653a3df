/*
 * Stand-in for the Valvobex SDK, which is not served here: the button that opens and closes the
 * sidebar.
 */
package com.valvobex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

public class ValvobexActivationButton extends ImageButton {

	public ValvobexActivationButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setValvobex(final Valvobex valvobex) {
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				valvobex.toggleSidebar();
			}
		});
	}
}
