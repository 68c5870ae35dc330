/*
 * Tests the media button through broadcasts of ACTION_MEDIA_BUTTON. press sends a key down and up,
 * then lets 100 ms pass. The test covers next and previous, and the headset hook that starts a
 * talk ended by play/pause. It also checks that keys are ignored during a call, and that a new
 * main screen opens on the song that is playing.
 */
package com.ralsadex.mie.smartvoiceassistant.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import cn.gardario.proguard.Recognizer;

import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Media keys, through the manifest's media-button receiver; the main screen opens on the player. */
@RunWith(RobolectricTestRunner.class)
public class MediaKeyTest extends MusicTestBase {

	private void press(int code) {
		// Both halves of a press are sent, down then up.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
					.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
		}
		advance(100);
	}

	@Test
	public void nextAndPreviousChangeTheSongPlayAndHookTalkAndTheScreenOpensOnThePlayer() throws Exception {
		addSong("A", "甲", 120000);
		addSong("B", "乙", 130000);
		open();
		say("播放A", "A");

		press(KeyEvent.KEYCODE_MEDIA_NEXT);
		assertEquals("B", playingTitle());
		press(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
		assertEquals("A", playingTitle());
		// the hook starts a talk, which pauses the music; play/pause ends it and the answer plays on
		press(KeyEvent.KEYCODE_HEADSETHOOK);
		assertFalse(playing());
		// The talk ends with this queued answer, whose text asks for the next song, so A moves on
		// to B and plays.
		Recognizer.queueAnswer("{\"text\":\"下一首\",\"service\":\"cn.gardario.music\",\"semantic\":{\"intent\":{}}}");
		press(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		advance(1000);
		assertEquals("B", playingTitle());
		assertTrue(playing());

		// during a call the keys are swallowed
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		press(KeyEvent.KEYCODE_MEDIA_NEXT);
		press(KeyEvent.KEYCODE_HEADSETHOOK);
		// Neither the next key nor the hook had any effect: B still plays.
		assertEquals("B", playingTitle());
		assertTrue(playing());

		// with music playing, the main screen opens on the player
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		advance(1000);
		assertEquals("B", text(R.id.play_song_title));
		assertEquals("乙", text(R.id.tv_singer));
		assertTrue(playing());
		assertEquals(R.drawable.button_pause_anim, icon(R.id.play_playbutton));
	}
}
