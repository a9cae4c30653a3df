package com.obdavel.cosecosi.model;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obdavel.backend.AdminApiServer;

import java.io.File;
import java.util.concurrent.Callable;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part of running the app under Robolectric: the admin web API stand-in, and the raw
 * track's length, which Robolectric's MediaPlayer has to be told.
 */
public class Host {

	public static void prepare() throws Exception {
		AdminApiServer.start();
		ShadowMediaPlayer.addMediaInfo(
				DataSource.toDataSource("android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
						+ "/" + R.raw.win8),
				new ShadowMediaPlayer.MediaInfo(trackLength(), 0));
	}

	/**
	 * The length of the raw track in milliseconds, read from the file.
	 */
	public static int trackLength() throws Exception {
		AudioFileFormat track = AudioSystem.getAudioFileFormat(new File("src/main/res/raw/win8.wav"));
		return (int) (track.getFrameLength() * 1000L / track.getFormat().getFrameRate());
	}

	/**
	 * Runs the main looper until the condition holds, for at most ten seconds.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call() || System.currentTimeMillis() > end) {
				return;
			}
			Thread.sleep(20);
		}
	}
}
