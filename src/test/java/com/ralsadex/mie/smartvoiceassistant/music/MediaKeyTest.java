package com.ralsadex.mie.smartvoiceassistant.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.TopicSubscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 4: media keys, through the manifest's media-button receiver. */
@RunWith(RobolectricTestRunner.class)
public class MediaKeyTest extends MusicTestBase {

	private int talks;

	private void key(int code, int action) {
		activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
				.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
		pump();
	}

	private void press(int code) {
		key(code, KeyEvent.ACTION_DOWN);
		key(code, KeyEvent.ACTION_UP);
	}

	@Test
	public void nextAndPreviousChangeTheSongPlayAndHookStartATalk() throws Exception {
		addSong("A", "甲", 120000);
		addSong("B", "乙", 130000);
		loadSongs();
		say("播放A", "A");
		TopicSubscriber<Void> talk = new TopicSubscriber<Void>() {
			@Override
			public void onEvent(String topic, Void data) {
				talks++;
			}
		};
		NotificationCenter.defaultCenter().subscriber("key_play", talk);

		press(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals("B", playingTitle());
		press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertEquals("A", playingTitle());
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		press(KeyEvent.KEYCODE_HEADSETHOOK);
		assertEquals(2, talks);
		assertTrue(playerShadow.isReallyPlaying());

		// during a call the keys are swallowed
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		press(KeyEvent.KEYCODE_MEDIA_NEXT);
		press(KeyEvent.KEYCODE_HEADSETHOOK);
		assertEquals("A", playingTitle());
		assertEquals(2, talks);
		NotificationCenter.defaultCenter().unsubscribe("key_play", talk);
	}
}
