// Stand-in for the offline TTS SDK's player callback (not available here).
package cn.gardario.tts.offline.basic;

import cn.gardario.tts.offline.common.USCError;

public interface TTSPlayerListener {

	void onInitFinish();

	void onBuffer();

	void onPlayBegin();

	void onPlayEnd();

	void onCancel();

	void onError(USCError error);

	void onTtsData(byte[] data);
}
