/*
 * Plays one raw-resource tone at a time through a single MediaPlayer field: a new tone first stops
 * and releases the current one. A finished player is released in its completion callback, after
 * the caller's listener has run.
 */
package com.ralsadex.mie.smartvoiceassistant.util;

import android.content.Context;
import android.media.MediaPlayer;

import com.ralsadex.framework.log.NLog;

/**
 * Plays the short prompt tones. One tone at a time: starting a tone stops the one playing.
 */
public class BeepPlayer {

	private static final String TAG = "BeepPlayer";

	private Context mContext;
	private MediaPlayer mMediaPlayer;

	public BeepPlayer(Context context) {
		mContext = context.getApplicationContext();
	}

	public void playBeepSound(int rawRes, boolean loop, final MediaPlayer.OnCompletionListener listener) {
		stop();
		MediaPlayer player;
		try {
			// create returns null when the resource cannot be prepared; a thrown RuntimeException
			// is treated the same way, so an unplayable tone just does nothing.
			player = MediaPlayer.create(mContext, rawRes);
		} catch (RuntimeException e) {
			NLog.w(TAG, "tone not playable: " + e);
			player = null;
		}
		if (player == null) {
			return;
		}
		mMediaPlayer = player;
		player.setLooping(loop);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (listener != null) {
					listener.onCompletion(mp);
				}
				// Clears the field only if this player is still the current one, so a newer tone's
				// player is never lost from the field.
				if (mp == mMediaPlayer) {
					mMediaPlayer = null;
				}
				mp.release();
			}
		});
		// With loop set, MediaPlayer does not fire onCompletion, so a looping tone runs until
		// stop() or release().
		player.start();
	}

	public void stop() {
		if (mMediaPlayer != null) {
			MediaPlayer player = mMediaPlayer;
			// The field is cleared before stop and release, so it never points at a released
			// player.
			mMediaPlayer = null;
			player.stop();
			player.release();
		}
	}

	public void release() {
		stop();
	}
}
