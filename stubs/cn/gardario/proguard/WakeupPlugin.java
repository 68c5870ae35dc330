// Stand-in for the engine's wake-up plug-in (not available here): it hands everything on to the
// project's own cn.gardario.vui.wakeup.WakeUpRecognizer.
package cn.gardario.proguard;

import android.content.Context;

import cn.gardario.common.util.ErrorUtil;
import cn.gardario.vui.wakeup.WakeUpRecognizer;
import cn.gardario.vui.wakeup.WakeUpRecognizerListener;

import java.util.List;

public class WakeupPlugin {

	private final WakeUpRecognizer mRecognizer;
	private WakeupRecognitionListener mListener;
	private boolean mInitStarted = false;

	public WakeupPlugin(Context context) {
		mRecognizer = new WakeUpRecognizer(context);
		mRecognizer.setListener(new WakeUpRecognizerListener() {
			@Override
			public void onWakeUpInitDone() {
				if (mListener != null) {
					mListener.onInitDone();
				}
			}

			@Override
			public void onWakeUpSuccess(String result) {
				if (mListener != null) {
					mListener.onSuccess(result);
				}
			}

			@Override
			public void onWakeUpError(ErrorUtil error) {
			}

			@Override
			public void onWakeUpRecordingStart() {
			}

			@Override
			public void onWakeUpRecordingStop() {
			}

			@Override
			public void onWakeUpRecognizeStop() {
			}
		});
	}

	public void setListener(WakeupRecognitionListener listener) {
		mListener = listener;
	}

	/**
	 * The wake-up models are prepared by init(), in WakeUpConfig.modelDir.
	 */
	public void setModelPath(String path) {
	}

	public void setWakeupWords(List<String> words) {
		mRecognizer.setCommandData(words);
	}

	public void setCommandData(List commands) {
		mRecognizer.setCommandData(commands);
	}

	public List getCommandData() {
		return mRecognizer.getCommandData();
	}

	public void setBenchmark(double benchmark) {
		mRecognizer.setBenchmark(benchmark);
	}

	public void setFarField(boolean far) {
		mRecognizer.setFarFeild(far);
	}

	public void init() {
		mInitStarted = true;
		mRecognizer.initModel();
	}

	/**
	 * Prepares the models on first use; the wake-up listens once init is done.
	 */
	public void start() {
		if (!mInitStarted) {
			init();
			return;
		}
		mRecognizer.start();
	}

	public void stop() {
		mRecognizer.stop();
	}

	public void startWakeup() {
		start();
	}

	public void stopWakeup() {
		stop();
	}

	public void cancelWakeup() {
		mRecognizer.stop();
	}
}
