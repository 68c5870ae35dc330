/*
 * Public entry point of the wake-up module. initModel prepares the model and engine on a
 * background thread; start then creates a RecognitionThread and, with built-in recording, a
 * WakeUpRecordingThread that share recordQueue, and stop undoes this. The threads report through
 * adapter objects that post messages, which MessageDispatcher turns into listener calls. The
 * expected order is initModel, wait for onWakeUpInitDone, then start and stop; release ends use of
 * the instance. Commands, benchmark and recording folder are static WakeUpConfig fields, so every
 * instance shares them.
 */
package cn.gardario.vui.wakeup;

import android.content.Context;
import android.text.TextUtils;

import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.PrivatePreference;
import cn.gardario.preference.WakeUpConfig;

import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 唤醒引擎工具类，包括唤醒词内容设置,语音数据获取等
 */

public class WakeUpRecognizer {

	private static final String TAG = "WakeUpRecognizer";

	/**
	 * Codes handled by MessageDispatcher; they are compared only inside this package, so the
	 * values just need to be distinct.
	 */
	static final int MSG_RECORDING_START = 1;
	static final int MSG_RECORDING_STOP = 2;
	static final int MSG_RECORDING_ERROR = 3;
	static final int MSG_INIT_DONE = 4;
	static final int MSG_INIT_ERROR = 5;
	static final int MSG_RECOGNIZE_STOP = 6;

	static final int MSG_RECOGNITION_RESULT = 10;
	static final int MSG_RECOGNITION_ERROR = 12;
	static final int MSG_RECOGNITION_EXCEPTION = 13;

	/**
	 * Cleared on each start; setRecordingQueue replaces it only when external recording is chosen.
	 */
	private BlockingQueue recordQueue = new LinkedBlockingQueue();

	private RecognitionThread recognitionThread = null;
	private WakeUpRecordingThread recordingThread = null;

	WakeUpRecognizerListener listener = null;

	JucEngine juc = null;

	Context mContext = null;

	private boolean mStarted = false;

	/**
	 * When false, no recording thread is started and the caller must fill the queue given to
	 * setRecordingQueue.
	 */
	boolean isUseSelfRecording = true; // 是否使用识别模块的录音

	/**
	 * True by default, so initModel uses the far-field table and the am1 asset folder unless
	 * setFarFeild(false) is called.
	 */
	boolean mFarFeild = true;

	private MessageHandler msgHandler;
	private MessageListener handlerMessageListener = new MessageDispatcher(this);

	private RecordingListener recordingListener = new RecordingCallbackAdapter(this);

	private RecognitionListener recognitionListener = new RecognitionCallbackAdapter(this);

	FileOutputStream fosTxt = null;

	public WakeUpRecognizer(Context context) {
		mContext = context;
		PrivatePreference.init(mContext);
		WakeUpConfig.init(mContext);
		msgHandler = new MessageHandler(handlerMessageListener);
	}

	/**
	 * 释放引擎
	 */
	private void releaseJni() {
		// stop runs first so the recognition thread has been joined and has stopped the engine
		// before juc.release; if init never succeeded, engineReady is false and the engine is left
		// alone.
		LogUtil.d(TAG, "releaseJni");
		stop();

		if (juc != null && WakeUpConfig.engineReady) {
			juc.release();
		}

	}

	final void sendMessage(int message) {
		// After release sets msgHandler to null, messages from threads still running are dropped
		// here.
		if (msgHandler != null)
			msgHandler.sendEmptyMessage(message);
	}

	final void sendMessage(int message, Object data) {
		if (msgHandler != null)
			msgHandler.obtainMessage(message, data).sendToTarget();
	}

	/**
	 * Waits for the thread to leave its loop and stop the engine, after the current buffer or within
	 * its 200 ms poll timeout, so a later start or release finds the engine idle. The
	 * recognize-stop message is posted even if the thread has already ended.
	 */
	final void stopRecognition() {
		LogUtil.d(TAG, "stopRecognition");
		// When called from MessageDispatcher, this join runs on the handler's thread and delays
		// other messages until the recognition thread has exited.
		if (recognitionThread != null) {

			recognitionThread.requestStop();
			try {
				recognitionThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			sendMessage(MSG_RECOGNIZE_STOP);
		}
	}

	private void stopRecording() {
		LogUtil.d(TAG, "stopRecording " + isUseSelfRecording);

		if (recordingThread != null && isUseSelfRecording) {

			// Stop recording
			recordingThread.stopRecording();
		}

	}

	public void TestStart() {
		mIsStoped = false;
		new AsyncTestTask(this).execute();
	}

	public void TestStop() {
		mIsStoped = true;
	}

	public byte[] getBuffer() {
		if (recognitionThread != null) {
			return recognitionThread.getLastBuffer();
		} else {
			return null;
		}
	}

	/**
	 * 获取当前唤醒词列表
	 * 
	 * @return 唤醒词列表
	 */
	public List getCommandData() {
		return WakeUpConfig.getCommandList();
	}

	/**
	 * 初始化唤醒模型
	 */
	public void initModel() {
		// Returns at once; the outcome arrives later as onWakeUpInitDone or as onWakeUpError built
		// from -1004.
		Thread thread = new Thread(new ModelInitRunnable(this));
		thread.start();
	}

	/**
	 * 释放唤醒资源
	 */
	public void release() {
		// Start must not be called after this: recordQueue is null, so start would throw at
		// recordQueue.clear().
		LogUtil.d(TAG, "release");
		mContext = null;
		releaseJni();
		recordQueue.clear();
		recordQueue = null;
		recordingListener = null;
		msgHandler.setListener(null);
		msgHandler = null;
	}

	/**
	 * 设置唤醒命令的置信度
	 * 
	 * @param db
	 *            唤醒命令置信度
	 */
	public void setBenchmark(double db) {
		WakeUpConfig.benchmark = db;
	}

	/**
	 * 设置唤醒词数据
	 * 
	 * @param data
	 *            唤醒词数据
	 */
	public void setCommandData(List data) {
		// A null or empty list is ignored and the previous commands stay in effect.
		if (data == null || data.size() <= 0) {
			return;
		}

		WakeUpConfig.setCommandList(data);

	}

	/**
	 * 根据唤醒采集距离,设置唤醒模型
	 * 
	 * @param value
	 *            Boolean
	 */
	public void setFarFeild(boolean value) {
		// Stops any running recognition and rebuilds the model and engine; start has to be called
		// again after onWakeUpInitDone. If nothing was started, stop still reports
		// onWakeUpRecordingStop.
		mFarFeild = value;
		stop();
		initModel();
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 *            WakeUpRecognizerListener
	 */
	public void setListener(WakeUpRecognizerListener listener) {
		this.listener = listener;
	}

	/**
	 * 录音保存路径;PCM录音文件、Log文件将保存在该文件夹下
	 * 
	 * @param dir
	 */
	public void setRecordingDataDir(String dir) {
		LogUtil.d(TAG, "setRecordingDataDir:dir " + dir);
		if (!TextUtils.isEmpty(dir))
			WakeUpConfig.recordingDataDir = dir;
	}

	/**
	 * 
	 * @param que
	 *            BlockingQueue
	 */
	public void setRecordingQueue(BlockingQueue que) {
		LogUtil.d(TAG, "setWakeupRecordingModel " + isUseSelfRecording);
		// Takes effect only after setWakeupRecordingModel(false), and must come before start,
		// which hands recordQueue to the new threads.
		if (!isUseSelfRecording) {
			recordQueue = que;
		}
	}

	/**
	 * 是否使用唤醒模块自带的录音
	 * 
	 * @param value
	 *            boolean
	 */
	public void setWakeupRecordingModel(boolean value) {
		LogUtil.d(TAG, "setWakeupRecordingModel " + value);
		isUseSelfRecording = value;
	}

	/**
	 * 启动语音识别；唤醒过程中如需重置唤醒词，则必须首先调用stop()，在重新调用start()
	 */

	public void start() {
		LogUtil.d(TAG, "start");
		// A second start without stop only re-reports the start event and creates no new threads.
		if (mStarted) {
			LogUtil.w(TAG, "Recording has already been started.");
			// Report a recording start event
			if (listener != null)
				listener.onWakeUpRecordingStart();
			return;
		}
		mStarted = true;

		// Detaches and stops any earlier threads so they can no longer post results; this does not
		// wait for them to exit.
		if (recognitionThread != null) {
			recognitionThread.setCallback(null);
			recognitionThread.release();
		}

		if (recordingThread != null && isUseSelfRecording) {
			recordingThread.setListener(null);
			recordingThread.stopAndUnbind();
		}

		// Drops stale audio so the new thread does not recognize buffers left from an earlier run.
		recordQueue.clear();

		// juc is null until ModelInitRunnable has run, in which case the thread reports -1005 and
		// exits.
		recognitionThread = new RecognitionThread(mContext, juc, recordQueue);
		recognitionThread.setCallback(recognitionListener);
		recognitionThread.start();

		if (isUseSelfRecording) {

			recordingThread = new WakeUpRecordingThread(recordQueue);
			recordingThread.setListener(recordingListener);
			recordingThread.start();
		}
	}

	/**
	 * 停止语音识别
	 */
	public void stop() {

		LogUtil.d(TAG, "stop");
		// A stop without a running start only re-reports the stop event.
		if (!mStarted) {

			LogUtil.w(TAG, "Recording has already been stopped.");
			// Report a recording stop event
			if (listener != null)
				listener.onWakeUpRecordingStop();
			return;
		}
		mStarted = false;
		// The producer is stopped before the consumer is joined, so the join is not held up by new
		// buffers arriving.
		stopRecording();
		stopRecognition();
	}

	boolean mIsStoped = false;

}
