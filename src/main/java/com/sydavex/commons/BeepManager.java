/*
 * Plays a bundled beep for an activity; each playBeepSound call creates its own MediaPlayer and
 * frees it when playback ends.
 */
package com.sydavex.commons;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.sydavex.ui.R;

/**
 * Plays the short beep (res/raw/beep) on the music stream.
 */
public class BeepManager {
	private final Activity activity;

	public BeepManager(Activity activity) {
		this.activity = activity;
		// the volume keys then set the beep's volume
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public void playBeepSound() {
		MediaPlayer player = MediaPlayer.create(activity, R.raw.beep);
		// create returns null if the resource can't be prepared; then nothing plays.
		if (player == null) {
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Releasing on completion keeps repeated beeps from leaving players open.
				mp.release();
			}
		});
		player.start();
	}
}
