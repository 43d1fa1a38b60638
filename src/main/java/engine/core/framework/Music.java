/*
 * Wraps a MediaPlayer that Audio.newMusic has already prepared, so play can start it directly.
 * play and pause check isPlaying first, so repeated calls do nothing. After dispose releases the
 * player, the object must not be used again.
 */
package engine.core.framework;

import android.media.MediaPlayer;

/**
 * A prepared MediaPlayer for background music.
 */
public class Music {
	private final MediaPlayer mediaPlayer;

	Music(MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	/**
	 * Starts, or resumes after pause.
	 */
	public void play() {
		if (!mediaPlayer.isPlaying())
			mediaPlayer.start();
	}

	public void pause() {
		if (mediaPlayer.isPlaying())
			mediaPlayer.pause();
	}

	public void setLooping(boolean looping) {
		mediaPlayer.setLooping(looping);
	}

	public void setVolume(float volume) {
		mediaPlayer.setVolume(volume, volume);
	}

	public boolean isPlaying() {
		return mediaPlayer.isPlaying();
	}

	public void dispose() {
		// The player is stopped only when it is playing, and it is released in either state.
		if (mediaPlayer.isPlaying())
			mediaPlayer.stop();
		mediaPlayer.release();
	}
}
