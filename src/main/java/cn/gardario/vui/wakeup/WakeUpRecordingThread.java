/*
 * Captures 16 kHz mono 16-bit PCM from the default audio source on its own thread and puts each
 * chunk read, as a separate byte array, on the BlockingQueue given at construction for a consumer
 * to recognize. The read loop runs only while a listener is set, so setListener must come before
 * start. stopRecording sets a volatile flag that the loop checks between reads. The AudioRecord is
 * released when run ends, so one instance records only once.
 */
package cn.gardario.vui.wakeup;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import cn.gardario.common.util.LogUtil;
import cn.gardario.preference.WakeUpConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;

public class WakeUpRecordingThread extends Thread {
	/** Debug tag */
	private static final String TAG = "WakeUpRecordingThread";
	private static int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
	private static int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
	private byte[] buffer = new byte[1200];
	/**
	 * 19200 bytes is 0.6 s at 16000 samples per second and 2 bytes each; it is raised to the
	 * platform minimum when that is larger.
	 */
	private static int bufferSize = 19200;
	private volatile boolean stopRequested = false;
	private RecordingListener listener = null;
	private AudioRecord audioRecord = null;
	private BlockingQueue queue = null;

	static {
		// bufferSize is static, so this minimum and the one in the constructor apply to every
		// instance.
		int minBufferSize = AudioRecord.getMinBufferSize(
				16000, CHANNEL_CONFIG, AUDIO_FORMAT);
		if (bufferSize < minBufferSize) {
			bufferSize = minBufferSize;
		}
	}

	public WakeUpRecordingThread(BlockingQueue queue) {
		this.queue = queue;
		int minBufferSize = AudioRecord.getMinBufferSize(
				16000, CHANNEL_CONFIG, AUDIO_FORMAT);
		if (bufferSize < minBufferSize) {
			bufferSize = minBufferSize;
		}
		// A failed construction shows up only as the state checked at the start of run.
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.DEFAULT,
				16000, CHANNEL_CONFIG, AUDIO_FORMAT,
				bufferSize);
	}

	/**
	 * Stop recording immediately.
	 */
	public void stopRecording() {
		LogUtil.d(TAG, "recording is asked to stop");
		stopRequested = true;
	}

	public void setListener(RecordingListener listener) {
		this.listener = listener;
	}

	/**
	 * Stop recording and release listener.
	 */
	public void stopAndUnbind() {
		stopRecording();
		listener = null;
	}

	@Override
	public void run() {
		LogUtil.d(TAG, "RecordingThread -> run");
		ByteArrayOutputStream recordedData = null;
		// When not initialized, the listener gets only onRecordingError and onRecordingEnd.
		boolean initialized = audioRecord.getState() == AudioRecord.STATE_INITIALIZED;
		if (initialized) {
			audioRecord.startRecording();

			if (listener != null) {
				listener.onRecordingStart();
			}
			recordedData = new ByteArrayOutputStream();
			try {
				// Clearing the listener through stopAndUnbind also ends the loop.
				while (!stopRequested && listener != null) {
					int len = audioRecord.read(buffer, 0, buffer.length);
					if(WakeUpConfig.debug){
						LogUtil.d(TAG, "AudioReocord read:bufferSize="+buffer.length+",len="+len);
					}
					if (len > 0) {
						// Resetting before each write makes toByteArray return just this chunk;
						// for example 1200 bytes is 600 samples, 37.5 ms of audio.
						recordedData.reset();
						recordedData.write(buffer, 0, len);
						// Submit data to recognize queue
						queue.put(recordedData.toByteArray());
					}
				}
			} catch (InterruptedException e) {
				// Reached when the thread is interrupted while put waits for room in the queue.
				LogUtil.e(TAG, e.getMessage());
				if (listener != null) {
					listener.onRecordingError();
				}
			} finally {
				try {
					recordedData.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				buffer = null;
				audioRecord.stop();
			}
		} else {
			if (listener != null) {
				LogUtil.w(TAG, "AudioRecord not be STATE_INITIALIZED.");
				listener.onRecordingError();
			}
		}
		LogUtil.d(TAG, "Break out of recording loop.");
		audioRecord.release();
		audioRecord = null;
		// The listener is read once into a local, so a concurrent stopAndUnbind cannot null it
		// between the check and the call.
		RecordingListener endListener = listener;
		if (endListener != null) {
			endListener.onRecordingEnd();
		}
	}
}
