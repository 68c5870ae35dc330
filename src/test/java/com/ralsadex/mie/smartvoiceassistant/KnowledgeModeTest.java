package com.ralsadex.mie.smartvoiceassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ralsadex.mie.smartvoiceassistant.model.KnowledgeMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeModeTest {

	@Test
	public void functionHelpReadsTheArraysOfTheFourServices() {
		Context context = RuntimeEnvironment.getApplication();
		String[] music = context.getResources().getStringArray(R.array.function_example_music);
		assertEquals(music[0], KnowledgeMode.getHeadString(context, "cn.gardario.music"));
		String[] examples = KnowledgeMode.getAllString(context, "cn.gardario.weather");
		assertEquals(context.getResources().getStringArray(R.array.function_example_weather).length, examples.length);
		assertNull(KnowledgeMode.getHeadString(context, "cn.gardario.chat"));
		String call = KnowledgeMode.getAllString(context, R.array.function_example_call);
		String[] calls = context.getResources().getStringArray(R.array.function_example_call);
		assertEquals(calls[1] + "\n\n" + calls[2] + "\n\n" + calls[3], call);
	}
}
