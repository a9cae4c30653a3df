/*
 * Robolectric tests of the photo steps of ValvobexSignUpUtils: the chooser intent for picking a
 * picture, turning a camera bitmap or a gallery file into a square thumbnail, rotation, base64
 * encoding and upload. The nested Gallery provider answers every query with one row built from its
 * two static fields, which each test sets before calling the code that reads the gallery. setUp
 * runs before every test, so each test works on the activity Sdk.start returns.
 */
package com.valvobex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;

import com.valvobex.Sdk;
import com.valvobex.api.ValvobexEventListener;
import com.valvobex.api.ValvobexService;
import com.valvobex.general.ValvobexPreferences;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ValvobexPhotoTest {

	private Activity activity;

	/** A gallery answering with one picture's file and orientation. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static so the test can set the answer without holding the provider instance that
		 * Robolectric.setupContentProvider builds; the values persist from one query to the next
		 * until changed.
		 */
		static String file;
		static int orientation;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Uri, selection, arguments and order are ignored. addRow throws
			// IllegalArgumentException unless the projection has exactly two columns, and the path
			// always lands in the first column and the orientation in the second, whatever the
			// columns are named.
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] { file, orientation });
			return cursor;
		}

		public String getType(Uri uri) {
			// Every uri is reported as a PNG image.
			return "image/png";
		}

		/**
		 * The provider is read-only: insert gives no uri, and delete and update report zero rows.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		activity = Sdk.start();
	}

	@Test
	public void openImageIntentOffersTheGalleryAndEveryCamera() {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		// Makes the package manager resolve ACTION_IMAGE_CAPTURE to exactly one activity, so the
		// chooser is expected to list exactly one camera intent, naming this class.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

		ValvobexSignUpUtils.openImageIntent(activity);

		// openImageIntent is expected to start a chooser for result with request code 104,
		// carrying the gallery GET_CONTENT intent in EXTRA_INTENT and the camera intents in
		// EXTRA_INITIAL_INTENTS.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(104, started.requestCode);
		Intent gallery = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());
		Parcelable[] cameras = started.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
		assertEquals(1, cameras.length);
		assertEquals("com.example.camera.Capture", ((Intent) cameras[0]).getComponent().getClassName());
	}

	@Test
	public void aCameraShotBecomesACentredSquareThumbnail() {
		// Only sizes are checked: a 400x300 bitmap in the "data" extra comes out 150x150 through
		// getPhotoFromIntent, while scaleAndCrop alone is expected to turn 300x600 into 200x200.
		Bitmap landscape = ValvobexSignUpUtils.getPhotoFromIntent(activity,
				new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
		assertEquals(150, landscape.getWidth());
		assertEquals(150, landscape.getHeight());
		Bitmap portrait = ValvobexSignUpUtils.scaleAndCrop(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888));
		assertEquals(200, portrait.getWidth());
		assertEquals(200, portrait.getHeight());
	}

	@Test
	public void aGalleryPhotoIsReadFromItsFileAndTurnedByItsOrientation() throws Exception {
		Robolectric.setupContentProvider(Gallery.class, "photos.test");
		File picture = File.createTempFile("picture", ".png");
		// A real 400x300 PNG is written to disk because the gallery path is expected to decode the
		// file named in the cursor; a missing file must give null, as checked further down.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", picture);
		Gallery.file = picture.getPath();
		Gallery.orientation = 90;
		Intent chosen = new Intent().setData(Uri.parse("content://photos.test/1"));

		Bitmap thumbnail = ValvobexSignUpUtils.getPhotoFromIntent(activity, chosen);
		assertEquals(150, thumbnail.getWidth());
		assertEquals(150, thumbnail.getHeight());
		// A 90-degree turn swaps the sides, 200x100 becoming 100x200; a turn by 0 is expected to
		// hand back the very same bitmap instance.
		Bitmap turned = ValvobexSignUpUtils.rotate(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888), 90);
		assertEquals(100, turned.getWidth());
		assertEquals(200, turned.getHeight());
		assertSame(turned, ValvobexSignUpUtils.rotate(turned, 0));

		// A path with no file behind it is expected to give null and the toast "Erreur interne".
		Gallery.file = picture.getPath() + ".missing";
		assertNull(ValvobexSignUpUtils.getPhotoFromIntent(activity, chosen));
		assertEquals("Erreur interne", ShadowToast.getTextOfLatestToast());
		Gallery.file = null;
		// The toast shadow is cleared first so the next assertion cannot pass on the toast left by
		// the missing-file case.
		ShadowToast.reset();
		assertNull(ValvobexSignUpUtils.getPhotoFromIntent(activity, chosen));
		assertEquals("Erreur interne", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void thePhotoIsSentAsUrlSafeBase64AndUploaded() {
		Bitmap thumbnail = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		String encoded = ValvobexSignUpUtils.imageToBase64(thumbnail);
		// No '=', '+', '/' or newline may appear: URL-safe alphabet, no padding and no line
		// wrapping.
		assertFalse(encoded.matches(".*[=+/\\n].*"));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
		// Decoding must give exactly the bytes of a JPEG compression at quality 100, so
		// imageToBase64 is expected to encode JPEG at that quality.
		assertArrayEquals(jpeg.toByteArray(), Base64.decode(encoded, Base64.URL_SAFE | Base64.NO_PADDING));

		// A one-element array, because the anonymous listener can only capture effectively final
		// locals but must still record the call.
		final boolean[] done = { false };
		ValvobexSignUpUtils.uploadPhoto(thumbnail, new ValvobexEventListener() {
			@Override
			public void onDone() {
				done[0] = true;
			}
		});
		// onDone is expected to have run once Sdk.idle returns; the assertion right after depends
		// on that.
		Sdk.idle();
		assertTrue(done[0]);
		String me = ValvobexPreferences.instance.userInfo.userId;
		// The uploaded photo's stored URL is expected to end with photos/<current user id>.jpg.
		assertTrue(ValvobexService.instance.getUserData(me).photoUrl.endsWith("photos/" + me + ".jpg"));
	}
}
