/*
 * Tests the buttons of the main screen's player with three songs, A, B and C, lasting 120, 130 and
 * 140 seconds. It covers play/pause, next, and previous with wrap-around. It steps through the
 * four play modes in turn and checks that mute, then unmute, brings back the earlier volume.
 */
package com.ralsadex.mie.smartvoiceassistant.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.ralsadex.mie.smartvoiceassistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The controls of the main screen's player. */
@RunWith(RobolectricTestRunner.class)
public class MusicControlsTest extends MusicTestBase {

	private void playFirstOfThree() throws Exception {
		addSong("A", "甲", 120000);
		addSong("B", "乙", 130000);
		addSong("C", "丙", 140000);
		open();
		say("播放A", "A");
	}

	@Test
	public void playPauseNextPreviousModeAndVolumeOnTheMainScreensPlayer() throws Exception {
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Setting a known volume of 7 first lets the unmute check expect that value back.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		playFirstOfThree();
		assertEquals(R.drawable.button_pause_anim, icon(R.id.play_playbutton));

		click(R.id.play_playbutton);
		assertFalse(MusicService.isPlaying());
		assertFalse(playing());
		assertEquals(R.drawable.button_play_anim, icon(R.id.play_playbutton));
		click(R.id.play_playbutton);
		assertTrue(playing());
		assertEquals(R.drawable.button_pause_anim, icon(R.id.play_playbutton));

		click(R.id.play_playnext);
		assertEquals("B", playingTitle());
		assertEquals("B", text(R.id.play_song_title));
		assertEquals("乙", text(R.id.tv_singer));
		click(R.id.play_playprevious);
		// From B, previous goes to A and then wraps to the last song, C.
		click(R.id.play_playprevious);
		assertEquals("C", playingTitle());
		assertTrue(playing());

		// repeat all -> sequential -> shuffle -> repeat one; at the end of the song next follows it
		assertEquals(R.drawable.button_playmode_repeat_anim, icon(R.id.play_mode));
		click(R.id.play_mode);
		assertEquals(R.drawable.button_playmode_sequential_anim, icon(R.id.play_mode));
		click(R.id.play_mode);
		assertEquals(R.drawable.button_playmode_shuffle_anim, icon(R.id.play_mode));
		click(R.id.play_playnext);
		// In shuffle, next must leave C; which song follows is not fixed.
		assertNotEquals("C", playingTitle());
		click(R.id.play_mode);
		assertEquals(R.drawable.button_playmode_repeat_single_anim, icon(R.id.play_mode));
		String song = playingTitle();
		// 141000 ms is longer than the longest song, so at least one song ends while repeat one
		// keeps the same title playing.
		advance(141000);
		assertEquals(song, playingTitle());
		assertTrue(playing());

		click(R.id.vol_control);
		// Mute sets the music stream to 0, and unmute restores the 7 set above.
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.button_silent_anim, icon(R.id.vol_control));
		click(R.id.vol_control);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(R.drawable.button_vol_anim, icon(R.id.vol_control));
	}
}
