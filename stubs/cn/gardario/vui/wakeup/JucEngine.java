// Stand-in for the native wake-up engine (a JNI library, not available here): it loads and starts
// but never hears a wake-up word.
package cn.gardario.vui.wakeup;

class JucEngine {

	int init(String modelDir, short mode) {
		return 0;
	}

	int init(String grammar, String words, String options) {
		return 0;
	}

	int start(String grammar, String words, String options) {
		return 0;
	}

	/**
	 * @return 0: the buffer was taken, no result
	 */
	int recognize(byte[] buffer, int len) {
		return 0;
	}

	/**
	 * @return "command,score" of the last hit; "" as nothing is ever heard
	 */
	String getResult() {
		return "";
	}

	void stop() {
	}

	void release() {
	}
}
