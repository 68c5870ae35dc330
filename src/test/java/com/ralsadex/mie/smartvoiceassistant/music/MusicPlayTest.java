/*
 * Tests saying "play" with a song name. A song that is found plays and fills the player. An
 * unknown name gets the error answer and no player. An empty library gets the empty answer and a
 * button to the player, which then shows its own error toast.
 */
package com.ralsadex.mie.smartvoiceassistant.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralsadex.mie.smartvoiceassistant.MainScreen;
import com.ralsadex.mie.smartvoiceassistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** "Play <song>", said on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayTest extends MusicTestBase {

	@Test
	public void playSongByNameShowsItInThePlayerAndPlaysIt() throws Exception {
		addSong("晴天", "周杰伦", 269000);
		addSong("告白气球", "周杰伦", 215000);
		open();
		say("播放告白气球", "告白气球");

		List<String> texts = MainScreen.texts(MainScreen.sessions(main));
		assertEquals("播放告白气球", texts.get(0));
		// The session list holds the user's words first and the app's answer second.
		assertEquals(main.getString(R.string.session_music), texts.get(1));
		assertTrue(MusicService.isPlaying());
		assertTrue(playing());
		assertEquals("告白气球", playingTitle());
		assertEquals("告白气球", text(R.id.play_song_title));
		assertEquals("周杰伦", text(R.id.tv_singer));
		// 215000 ms shows as 03:35; after 65000 ms the elapsed time reads 01:05.
		assertEquals("03:35", text(R.id.play_song_total_time));
		advance(65000);
		assertEquals("01:05", text(R.id.play_current_time));
	}

	@Test
	public void aSongThatIsNotThereAnswersTheError() throws Exception {
		addSong("晴天", "周杰伦", 269000);
		open();
		say("播放稻香", "稻香");

		assertEquals(main.getString(R.string.session_music_error), MainScreen.texts(MainScreen.sessions(main)).get(1));
		// No player is inflated for a miss, so its play button is absent.
		assertNull(main.findViewById(R.id.play_playbutton));
		assertFalse(MusicService.isPlaying());
	}

	@Test
	public void withNoSongsItAnswersEmptyAndOffersThePlayer() throws Exception {
		open();
		say("播放稻香", "稻香");

		List<String> texts = MainScreen.texts(MainScreen.sessions(main));
		assertEquals(main.getString(R.string.session_music_empty), texts.get(1));
		// A third entry offers a way to the player.
		assertEquals(main.getString(R.string.session_music_goto), texts.get(2));
		main.findViewById(R.id.button_goto).performClick();
		assertEquals(main.getString(R.string.session_music_goto_error), ShadowToast.getTextOfLatestToast());
	}
}
