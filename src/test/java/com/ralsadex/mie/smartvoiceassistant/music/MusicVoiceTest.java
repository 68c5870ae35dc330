package com.ralsadex.mie.smartvoiceassistant.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.gardario.proguard.Recognizer;

import com.ralsadex.mie.smartvoiceassistant.MainScreen;
import com.ralsadex.mie.smartvoiceassistant.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Voice commands while the music session is open, and talking pauses the music. */
@RunWith(RobolectricTestRunner.class)
public class MusicVoiceTest extends MusicTestBase {

	private void setting(String operator) throws Exception {
		say("cn.gardario.setting", "换一首", new JSONObject().put("operator", operator));
	}

	@Test
	public void spokenAndSettingCommandsControlThePlayerAndTalkingPausesIt() throws Exception {
		addSong("A", "甲", 120000);
		addSong("B", "乙", 130000);
		addSong("C", "丙", 140000);
		open();
		say("播放A", "A");

		say("下一首", "");
		assertEquals("B", playingTitle());
		assertEquals("B", text(R.id.play_song_title));
		say("上一首", "");
		assertEquals("A", playingTitle());
		say("暂停", "");
		assertFalse(playing());
		assertFalse(MusicService.isPlaying());
		say("播放", "");
		assertTrue(playing());
		assertEquals("A", playingTitle());

		setting("ACT_NEXT");
		assertEquals("B", playingTitle());
		setting("ACT_PREV");
		assertEquals("A", playingTitle());
		setting("ACT_PAUSE");
		assertFalse(playing());
		setting("ACT_PLAY");
		assertTrue(playing());
		assertEquals("A", playingTitle());
		assertEquals(main.getString(R.string.session_music), MainScreen.texts(MainScreen.sessions(main)).get(1));

		// the mic pauses the music while the user talks; the answer "播放" plays it on
		main.findViewById(R.id.btnMic).performClick();
		pump();
		assertFalse(playing());
		Recognizer.queueAnswer("{\"text\":\"播放\",\"service\":\"cn.gardario.music\",\"semantic\":{\"intent\":{}}}");
		main.findViewById(R.id.btnMic).performClick();
		advance(1000);
		assertTrue(playing());
	}
}
