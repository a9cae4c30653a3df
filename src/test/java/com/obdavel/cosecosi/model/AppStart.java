/*
 * Walks HomeActivity's visible view tree depth first, printing each image button by its resource
 * name and description and each non-empty text, then draws the whole window into an ARGB bitmap.
 */
package com.obdavel.cosecosi.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches HomeActivity as a launcher would, prints what the screen shows and writes
 * its screenshot to target/home.png. Run with: mvn test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.prepare();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The condition is already true, but Host still does its waiting step, which CatalogueTest
		// shows is when posted results reach the screen.
		Host.waitFor(() -> true);
		View screen = home.getWindow().getDecorView();
		System.out.println("HomeActivity shows:");
		print(screen);
		// Sized from the laid-out window; Bitmap.createBitmap rejects a width or height of zero.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/home.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: target/home.png");
	}

	private static void print(View view) {
		// isShown is false for any view with a hidden ancestor, so a hidden branch is skipped
		// whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof ImageButton) {
			// Every visible image button needs an id, since getResourceEntryName throws for a view
			// without one.
			System.out.println("  button " + view.getResources().getResourceEntryName(view.getId()) + " ("
					+ view.getContentDescription() + ")");
		} else if (view instanceof TextView && ((TextView) view).length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
