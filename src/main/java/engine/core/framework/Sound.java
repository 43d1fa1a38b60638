/*
 * Plays one sample from the shared SoundPool at the same volume on both channels, with priority 0,
 * no looping and normal rate.
 */
package engine.core.framework;

import android.media.SoundPool;

/**
 * A short sound loaded into a SoundPool.
 */
public class Sound {
	private final SoundPool soundPool;
	private final int soundId;

	Sound(SoundPool soundPool, int soundId) {
		this.soundPool = soundPool;
		this.soundId = soundId;
	}

	public void play(float volume) {
		soundPool.play(soundId, volume, volume, 0, 0, 1);
	}
}
