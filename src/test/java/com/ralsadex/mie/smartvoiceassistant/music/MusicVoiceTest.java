package com.ralsadex.mie.smartvoiceassistant.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralsadex.mie.smartvoiceassistant.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3: voice commands while the music session is open. */
@RunWith(RobolectricTestRunner.class)
public class MusicVoiceTest extends MusicTestBase {

	private void setting(String operator) throws Exception {
		say("cn.gardario.setting", "换一首", new JSONObject().put("operator", operator));
	}

	@Test
	public void spokenAndSettingCommandsControlThePlayer() throws Exception {
		addSong("A", "甲", 120000);
		addSong("B", "乙", 130000);
		addSong("C", "丙", 140000);
		loadSongs();
		say("播放A", "A");

		say("下一首", "");
		assertEquals("B", playingTitle());
		assertEquals("B", text(R.id.play_song_title));
		say("上一首", "");
		assertEquals("A", playingTitle());
		say("暂停", "");
		assertFalse(playerShadow.isReallyPlaying());
		assertFalse(MusicService.isPlaying());
		say("播放", "");
		assertTrue(playerShadow.isReallyPlaying());
		assertEquals("A", playingTitle());

		setting("ACT_NEXT");
		assertEquals("B", playingTitle());
		setting("ACT_PREV");
		assertEquals("A", playingTitle());
		setting("ACT_PAUSE");
		assertFalse(playerShadow.isReallyPlaying());
		setting("ACT_PLAY");
		assertTrue(playerShadow.isReallyPlaying());
		assertEquals("A", playingTitle());
		assertEquals(activity.getString(R.string.session_music), lastMessage(2002).obj);
	}
}
