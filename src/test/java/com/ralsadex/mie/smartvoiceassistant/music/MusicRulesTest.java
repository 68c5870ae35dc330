/*
 * Checks the rules under the music features: which MediaStore rows become tracks, how lookup
 * matches a key, and how times are formatted. It also covers what follows a song's end under
 * repeat all and under sequential, how focus changes pause and resume, and how a song the player
 * cannot open stops playback.
 */
package com.ralsadex.mie.smartvoiceassistant.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.music.util.MusicUtils;
import com.ralsadex.mie.smartvoiceassistant.music.util.TimeHelper;
import com.ralsadex.mie.smartvoiceassistant.music.util.TrackInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.util.List;

/** The rules the music features rest on: the song list, the lookup, what follows a song, focus and errors. */
@RunWith(RobolectricTestRunner.class)
public class MusicRulesTest extends MusicTestBase {

	@Test
	public void theListHoldsLongExistingSongsAndTheLookupMatchesTitleArtistOrFileName() throws Exception {
		addSong("晴天", "周杰伦", 269000);
		addSong("Short", "X", 30000);
		addSong("Gone", "Y", 200000);
		// Short lasts 30 seconds and Gone loses its file, so only 晴天 and Hello remain, with Hello
		// first.
		new File(folder.getRoot(), "Gone.mp3").delete();
		addSong("Hello", "Adele", 295000);
		List<TrackInfo> tracks = open();

		assertEquals(2, tracks.size());
		assertEquals("Hello", tracks.get(0).getTitle());
		// An empty key matches nothing; 周杰伦 matches by artist, hello by title regardless of case,
		// and ade as part of Adele.
		assertNull(MusicUtils.findMusicByKey("", tracks));
		assertNull(MusicUtils.findMusicByKey("稻香", tracks));
		assertEquals("晴天", MusicUtils.findMusicByKey("周杰伦", tracks).getTitle());
		assertEquals("Hello", MusicUtils.findMusicByKey("hello", tracks).getTitle());
		assertEquals("Hello", MusicUtils.findMusicByKey("ade", tracks).getTitle());
		tracks.get(1).setTitle("未知");
		// After the rename, 晴天 still finds the track, so lookup also matches the file name 晴天.mp3.
		assertEquals("未知", MusicUtils.findMusicByKey("晴天", tracks).getTitle());
		// 269999 ms is truncated to 04:29; 3661000 ms gives 61:01, with minutes going past 60.
		assertEquals("04:29", TimeHelper.milliSecondsToFormatTimeString(269999));
		assertEquals("61:01", TimeHelper.milliSecondsToFormatTimeString(3661000L));
	}

	@Test
	public void atTheEndOfASongRepeatAllWrapsAndSequentialStops() throws Exception {
		addSong("A", "甲", 100000);
		addSong("B", "乙", 100000);
		open();
		say("播放B", "B");
		// 100500 ms passes the end of the 100000 ms song B, and repeat all wraps to A.
		advance(100500);
		assertEquals("A", playingTitle());
		assertTrue(playing());

		// One click switches to sequential, so A is followed by B, and B's end stops playback with
		// the title cleared and the time at 00:00.
		click(R.id.play_mode);
		advance(100500);
		assertEquals("B", playingTitle());
		advance(100500);
		assertFalse(MusicService.isPlaying());
		assertEquals("", text(R.id.play_song_title));
		assertEquals("00:00", text(R.id.play_current_time));
		assertEquals(R.drawable.button_play_anim, icon(R.id.play_playbutton));
	}

	@Test
	public void aPassingLossOfFocusPausesUntilFocusReturns() throws Exception {
		addSong("A", "甲", 100000);
		open();
		say("播放A", "A");
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// The listener comes from the last focus request the app made.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		pump();
		assertFalse(playing());
		assertFalse(MusicService.isPlaying());
		assertTrue(MusicService.isLostFocus());
		assertEquals(R.drawable.button_play_anim, icon(R.id.play_playbutton));
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		pump();
		assertTrue(playing());
		assertFalse(MusicService.isLostFocus());

		// A permanent loss followed by a gain does not resume play and leaves the lost-focus flag
		// clear.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		pump();
		assertFalse(playing());
		assertFalse(MusicService.isLostFocus());
	}

	@Test
	public void aSongThePlayerCannotOpenStopsWithTheError() throws Exception {
		addSong("A", "甲", 100000);
		List<TrackInfo> tracks = open();
		String bad = new File(folder.getRoot(), "unknown.mp3").getPath();
		// The shadow throws this IOException when a player is given the path, and the track is
		// pointed at it before the request.
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("unknown format"));
		tracks.get(0).setData(bad);
		say("播放A", "A");

		assertFalse(MusicService.isPlaying());
		assertEquals(main.getString(R.string.music_play_error), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.button_play_anim, icon(R.id.play_playbutton));
	}
}
