// Stand-in for the engine's recorder (not available here): it records 16 kHz mono PCM from the
// microphone with AudioRecord into its voice queue, one byte[] per read.
package cn.gardario.proguard;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RecordManager {

	private static final int SAMPLE_RATE = 16000;
	private static final int READ_SIZE = 1280;

	private static RecordManager sInstance;

	private final BlockingQueue<byte[]> mVoiceQueue = new LinkedBlockingQueue<byte[]>();
	private RecordingListener mListener;
	private volatile Thread mThread;

	public static synchronized RecordManager getInstance() {
		if (sInstance == null) {
			sInstance = new RecordManager();
		}
		return sInstance;
	}

	public BlockingQueue getVoiceQueue() {
		return mVoiceQueue;
	}

	public void setListener(RecordingListener listener) {
		mListener = listener;
	}

	public synchronized void startRecording(final int audioSource) {
		if (mThread != null) {
			return;
		}
		mVoiceQueue.clear();
		mThread = new Thread("RecordManager") {
			@Override
			public void run() {
				record(audioSource, this);
			}
		};
		mThread.start();
	}

	public synchronized void stopRecording() {
		mThread = null;
	}

	public void release() {
		stopRecording();
		mVoiceQueue.clear();
	}

	private void record(int audioSource, Thread self) {
		int size = Math.max(READ_SIZE * 4, AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
		AudioRecord record = new AudioRecord(audioSource, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		try {
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				return;
			}
			record.startRecording();
			RecordingListener listener = mListener;
			if (listener != null) {
				listener.onRecordingStart();
			}
			byte[] buffer = new byte[READ_SIZE];
			while (mThread == self) {
				int len = record.read(buffer, 0, buffer.length);
				if (len < 0) {
					break;
				}
				if (len > 0) {
					byte[] data = new byte[len];
					System.arraycopy(buffer, 0, data, 0, len);
					mVoiceQueue.offer(data);
				}
			}
			record.stop();
		} finally {
			record.release();
			synchronized (this) {
				if (mThread == self) {
					mThread = null;
				}
			}
			RecordingListener listener = mListener;
			if (listener != null) {
				listener.onRecordingStop();
			}
		}
	}
}
