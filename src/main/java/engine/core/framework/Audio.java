/*
 * Loads short sounds into one SoundPool built here and shared by every Sound, and loads music into
 * a separate prepared MediaPlayer for each Music. Both read asset files through the activity's
 * AssetManager.
 */
package engine.core.framework;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import java.io.IOException;

/**
 * Makes sounds and music from files in the app's assets.
 */
public class Audio {
	private final Activity activity;
	private final SoundPool soundPool;

	public Audio(Activity activity) {
		this.activity = activity;
		// Up to 20 samples play at once. The game usage and sonification content type mark them as
		// game effects to the system.
		soundPool = new SoundPool.Builder()
				.setMaxStreams(20)
				.setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_GAME)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build())
				.build();
	}

	/**
	 * Throws a RuntimeException when the asset can't be opened.
	 */
	public Sound newSound(String fileName) {
		try {
			AssetFileDescriptor afd = activity.getAssets().openFd(fileName);
			int soundId = soundPool.load(afd, 1);
			// Only openFd and close can throw IOException here, so the catch covers a missing or
			// unreadable asset.
			afd.close();
			return new Sound(soundPool, soundId);
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load sound '" + fileName + "'", e);
		}
	}

	/**
	 * Returns null when the asset can't be opened or the player can't take it.
	 */
	public Music newMusic(String fileName) {
		MediaPlayer mediaPlayer = new MediaPlayer();
		try (AssetFileDescriptor afd = activity.getAssets().openFd(fileName)) {
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			mediaPlayer.prepare();
			return new Music(mediaPlayer);
		} catch (IOException | RuntimeException e) {
			// The player is created before the try, so it is released on any failure before null
			// is returned, including a RuntimeException from setDataSource or prepare.
			mediaPlayer.release();
			return null;
		}
	}
}
