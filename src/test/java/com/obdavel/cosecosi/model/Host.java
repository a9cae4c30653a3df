package com.obdavel.cosecosi.model;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obdavel.backend.AdminApiServer;
import com.obdavel.sabrine.database.dao.DAO;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of running the app under Robolectric: the admin web API stand-in, a fresh
 * database, and the raw track's length, which Robolectric's MediaPlayer has to be told.
 */
public class Host {

	/**
	 * Called in each test's setup before any activity is built, since the activity reads the
	 * server, the database and the media info while it starts.
	 */
	public static void prepare() throws Exception {
		AdminApiServer.start();
		resetDatabase();
		// Background tasks run at once, their results still reach the main looper.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// The data source has to match the raw resource's android.resource address. The 0 means
		// the player prepares with no delay.
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
						+ "/" + R.raw.win8),
				new ShadowMediaPlayer.MediaInfo(trackLength(), 0));
	}

	/**
	 * The DAOs keep one database helper for the whole process, made with the first test's context.
	 */
	public static void resetDatabase() throws Exception {
		// Clearing both static fields means no test reuses the helper or database that an earlier
		// test made with its own context.
		for (String field : new String[] { "dbManager", "database" }) {
			Field shared = DAO.class.getDeclaredField(field);
			shared.setAccessible(true);
			shared.set(null, null);
		}
	}

	/**
	 * The length of the raw track in milliseconds, read from the file.
	 */
	public static int trackLength() throws Exception {
		AudioFileFormat track = AudioSystem.getAudioFileFormat(new File("src/main/res/raw/win8.wav"));
		// Frames times 1000 over frames per second gives milliseconds, for example 88200 frames at
		// 44100 per second is 2000 ms. The 1000L keeps the product in long.
		return (int) (track.getFrameLength() * 1000L / track.getFormat().getFrameRate());
	}

	/**
	 * Runs the main looper until the condition holds, for at most ten seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			// After ten seconds it returns even if the condition is false, so callers must assert
			// on their own. With () -> true it only drains the main looper once.
			if (condition.call() || System.currentTimeMillis() > end) {
				return;
			}
			// The pause gives background threads, such as the server's, time to answer before the
			// next pass.
			Thread.sleep(20);
		}
	}
}
