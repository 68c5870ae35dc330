package com.ralsadex.mie.smartvoiceassistant.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.view.ButtonView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 1: "Play <song>". */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayTest extends MusicTestBase {

	@Test
	public void playSongByNameShowsItInThePlayerAndPlaysIt() throws Exception {
		addSong("晴天", "周杰伦", 269000);
		addSong("告白气球", "周杰伦", 215000);
		loadSongs();
		say("播放告白气球", "告白气球");

		assertEquals(activity.getString(R.string.session_music), lastMessage(2002).obj);
		assertEquals(1, lastMessage(1008).arg1);
		assertTrue(MusicService.isPlaying());
		assertTrue(playerShadow.isReallyPlaying());
		assertEquals("告白气球", playingTitle());
		assertEquals("告白气球", text(R.id.play_song_title));
		assertEquals("周杰伦", text(R.id.tv_singer));
		assertEquals("03:35", text(R.id.play_song_total_time));
		advance(65000);
		assertEquals("01:05", text(R.id.play_current_time));
	}

	@Test
	public void aSongThatIsNotThereAnswersTheError() throws Exception {
		addSong("晴天", "周杰伦", 269000);
		loadSongs();
		say("播放稻香", "稻香");

		assertEquals(activity.getString(R.string.session_music_error), lastMessage(2002).obj);
		assertNull(lastMessage(1008));
		assertFalse(MusicService.isPlaying());
	}

	@Test
	public void withNoSongsItAnswersEmptyAndOffersThePlayer() throws Exception {
		loadSongs();
		say("播放稻香", "稻香");

		assertEquals(activity.getString(R.string.session_music_empty), lastMessage(2002).obj);
		ButtonView button = (ButtonView) lastMessage(1013).obj;
		assertEquals(activity.getString(R.string.session_music_goto),
				((android.widget.TextView) button.findViewById(R.id.button_text)).getText().toString());
		View row = button.findViewById(R.id.button_goto);
		row.performClick();
		assertEquals(activity.getString(R.string.session_music_goto_error), ShadowToast.getTextOfLatestToast());
	}
}
