package cn.gardario.vui.recognizer;

import static org.junit.Assert.assertEquals;

import cn.gardario.proguard.GrammarStruct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The local grammar rules RecognizerTalk's offline and online paths rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class GrammarMatchingTest {

	private static final String OPEN = "{\"text\":\"{0}\",\"operator\":\"open\"}";
	private static final String CLOSE = "{\"text\":\"{0}\",\"operator\":\"close\"}";

	private static void add(GrammarStruct grammar, String key, String protocol, String slot, String... phrases) {
		Map data = new HashMap();
		data.put(slot, new ArrayList<String>(Arrays.asList(phrases)));
		grammar.addCommandData(key, protocol, new ArrayList<String>(Arrays.asList("MESSAGE", slot)), data);
	}

	@Test
	public void offlineResultsMatchByPriorityAndEnabledTags() throws IOException {
		GrammarStruct grammar = new GrammarStruct();
		grammar.setTagEnabled("scene_grid", false);
		grammar.clear();
		grammar.load(new ByteArrayInputStream("tag setting Setting\ntag custom Custom\ntag scene_grid\n"
				.getBytes(StandardCharsets.UTF_8)));
		assertEquals(Arrays.asList("setting", "custom", "scene_grid"), grammar.getTags());
		assertEquals(true, grammar.isTagDisabled("scene_grid"));

		add(grammar, "light_on", OPEN, "Setting", "开灯");
		add(grammar, "light_off", CLOSE, "Custom", "开灯", "关灯");
		assertEquals(GrammarStruct.unreliableResult, grammar.toOfflineProtocol("开灯\n<Setting>开灯</Setting>\n9"));
		grammar.setTagPriority("setting", 3);
		assertEquals(OPEN, grammar.toOfflineProtocol("开灯\n<Setting>开灯</Setting>\n9"));
		grammar.setTagEnabled("setting", false);
		assertEquals(CLOSE.replace("{0}", "开灯"), grammar.toOnlineProtocol("开灯"));
		assertEquals(GrammarStruct.noResult, grammar.toOfflineProtocol("开门\n9"));
		assertEquals(GrammarStruct.errorResult, grammar.toOfflineProtocol("\n9"));
		assertEquals("", grammar.matchProtocol("开门"));

		grammar.clearTag("custom");
		assertEquals("", grammar.matchProtocol("关灯"));
		assertEquals("<Setting>\n开灯\n</Setting>\n", grammar.getGrammarData("setting"));
	}

	@Test
	public void freeTextProtocolFillsEveryPlaceholderAndKeepsTheJson() {
		assertEquals("{\"service\":\"DOMAIN_LOCAL\",\"freetext\":\"李四\",\"message\":\"李四\"}",
				RecognizerTalk.transOnlineResultToFreeText("李四"));
		assertEquals("你好世界！", RecognizerTalk.cleanMessage("你好，世界！\\nscore"));
		assertEquals("好的", RecognizerTalk.cleanMessage("好的<x/>\\n尾巴"));
	}
}
