// Stand-in for the speech engine and its online semantic server, neither of which can be had
// here. It is an online-only engine: what the user says is handed in by the host through
// queueAnswer (the answer the semantic server gives to the next utterance), and a compiled
// grammar model is simply the grammar and data written to the model path.
package cn.gardario.proguard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.gardario.common.JsonTool;
import cn.gardario.common.FileHelper;
import cn.gardario.common.util.ErrorUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

public class Recognizer {

	public static final int RECOGNIZER_ONLINE = 1;
	/** Nothing was said before the recording ended. */
	public static final int ERROR_NO_SPEECH = -20001;

	private static final LinkedList<String> sAnswers = new LinkedList<String>();

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private RecognizerListener mListener;
	private boolean mListening = false;
	private String mType = "";
	private int mRecordingTimeout = 3000;
	/** Reports what was said after stop(); cancel() drops it. */
	private Runnable mResult;

	private final Runnable mTimeout = new Runnable() {
		@Override
		public void run() {
			if (mListening && mListener != null) {
				mListener.onVADTimeout();
			}
		}
	};

	/**
	 * Queues the semantic server's answer (protocol JSON) to the next utterance; its "text" is
	 * what the user said.
	 */
	public static void queueAnswer(String protocol) {
		synchronized (sAnswers) {
			sAnswers.add(protocol);
		}
	}

	private static String nextAnswer() {
		synchronized (sAnswers) {
			return sAnswers.poll();
		}
	}

	public Recognizer(Context context, String appKey, String secretKey, String deviceKey,
			String serviceAddress) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onInitDone();
				}
			}
		});
	}

	public void setListener(RecognizerListener listener) {
		mListener = listener;
	}

	public String getMode() {
		return "MODE_ONLINE";
	}

	public void start(String mode, String type) {
		mListening = true;
		mType = type;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onRecordingStart();
				}
			}
		});
		mHandler.removeCallbacks(mTimeout);
		mHandler.postDelayed(mTimeout, mRecordingTimeout);
	}

	/**
	 * Ends the recording and reports what was said, in the engine's order.
	 */
	public void stop() {
		if (!mListening) {
			return;
		}
		mListening = false;
		mHandler.removeCallbacks(mTimeout);
		final String type = mType;
		final String answer = nextAnswer();
		mHandler.post(mResult = new Runnable() {
			@Override
			public void run() {
				if (mListener == null) {
					return;
				}
				mListener.onRecordingStop();
				if (answer == null) {
					mListener.onRecognitionResult(RECOGNIZER_ONLINE, "");
					mListener.onlineTrans2Protocol(type, "");
					mListener.onError(RECOGNIZER_ONLINE, new ErrorUtil(ERROR_NO_SPEECH, "没有听到说话"));
				} else {
					deliver(type, JsonTool.getJsonValue(JsonTool.parseToJSONObject(answer), "text", ""), answer);
				}
			}
		});
	}

	private void deliver(String type, String text, String answer) {
		mListener.onRecognitionResult(RECOGNIZER_ONLINE, text);
		String protocol = mListener.onlineTrans2Protocol(type, text);
		mListener.onPVRResult(RECOGNIZER_ONLINE,
				protocol != null && protocol.length() > 0 ? protocol : answer);
	}

	public void cancel(boolean needCallback) {
		mListening = false;
		mHandler.removeCallbacks(mTimeout);
		mHandler.removeCallbacks(mResult);
		if (needCallback) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						mListener.onCancel();
					}
				}
			});
		}
	}

	/**
	 * Sends typed text to the semantic server, as if it had been said.
	 */
	public void sendText(final String type, final String text) {
		final String answer = nextAnswer();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					deliver(type, text, answer == null ? "" : answer);
				}
			}
		});
	}

	public void release() {
		mListening = false;
		mHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Writes the model (grammar and data) to outPath, then reports the compile as done.
	 */
	public int compileGrammar(String grammar, String data, String outPath) {
		String model = (grammar == null ? "" : grammar) + "\n" + (data == null ? "" : data);
		boolean written = new FileHelper(outPath).writeToFile(model, false);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onModelCompileDone();
				}
			}
		});
		return written ? 0 : -1;
	}

	/**
	 * @return whether every model file exists
	 */
	public boolean loadModels(ArrayList<String> paths) {
		for (String path : paths) {
			if (!new File(path).isFile()) {
				return false;
			}
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onModelLoaded();
				}
			}
		});
		return true;
	}

	public void resetModel(String tag, String path) {
	}

	public void setGrammarTags(ArrayList tags) {
	}

	public void setUserData(Map data) {
	}

	/**
	 * Sets the recording timeout (head) in ms; the tail is not used by this engine.
	 */
	public void setVADTimeout(int head, int tail) {
		if (head > 0) {
			mRecordingTimeout = head;
		}
	}

	public void setResourcePath(String path) {
	}

	public void setImei(String imei) {
	}

	public void setVersion(String version) {
	}

	public void setHistory(String history) {
	}

	public void setGPS(String first, String second) {
	}

	public void setCity(String city) {
	}

	public void setPhoneInfo(String imei, String version) {
	}

	public void setLanguage(String language) {
	}

	public void setRecordingEnable(boolean enable) {
	}

	public void setRecordingDir(String dir) {
	}

	public void setVoiceBuffer(byte[] buffer) {
	}

	public void setFarField(boolean far) {
	}

	public void setNluEnable(boolean enable) {
	}

	public void setScenario(String scenario) {
	}

	public void setSceneType(String type) {
	}
}
