// Stand-in for the offline TTS SDK's error type (not available here).
package cn.gardario.tts.offline.common;

public class USCError {

	public int code;
	public String msg;

	public USCError(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "USCError[code=" + code + ", msg=" + msg + "]";
	}
}
