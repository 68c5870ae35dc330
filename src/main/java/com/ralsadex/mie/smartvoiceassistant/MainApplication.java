/*
 * Application object that owns the shared recognizer engine, the text-to-speech player and the
 * player's listener list. The engine is built once with a fixed proxy listener, which forwards
 * every callback to whichever listener setTalkPresentorListener installed last. playTTS checks the
 * enable setting and the lock, then speaks with QUEUE_FLUSH. Every listener notification except
 * onInitFinish is posted to the main looper, so notifications arrive in posting order and never
 * inside the calling method. onCreate must run before any of this, because it builds the handler,
 * the engine and the player.
 */
package com.ralsadex.mie.smartvoiceassistant;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import cn.gardario.common.util.ErrorUtil;
import cn.gardario.tts.offline.basic.TTSPlayerListener;
import cn.gardario.tts.offline.common.USCError;
import cn.gardario.vui.recognizer.IRecognizerTalkListener;

import com.baidu.nplatform.comapi.map.MapGLSurfaceView;
import com.ralsadex.account.AccountApp;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.mie.smartvoiceassistant.session.SessionManager;
import com.ralsadex.mie.smartvoiceassistant.talk.RecognizeEngine;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The application: sets up the update library (AccountApp), the one recognizer engine and the
 * text-to-speech player that every screen shares.
 */
public class MainApplication extends AccountApp {

	private static final String TAG = "MainApplication";

	/** Raised when the contacts change; the contact list is then read again. */
	public static boolean mContactChange = false;

	/**
	 * Created once in onCreate and handed out by getRecognizeEngine. It is null before then.
	 */
	private RecognizeEngine mRecognizeEngine;

	/** Where the engine's callbacks go; swapped by setTalkPresentorListener. */
	private IRecognizerTalkListener mTalkPresentorListener;

	private SessionManager mSessionManager;

	/**
	 * Kept for screens that share the map view. It is null until some screen sets it.
	 */
	private MapGLSurfaceView mMapGLSurfaceView;

	private TextToSpeech mTextToSpeech;

	/** While locked (the microphone is recording) nothing is spoken. */
	private boolean mTTSLocked = false;

	/**
	 * Copy-on-write so listeners may add or remove themselves during a notification loop. Each
	 * loop walks a snapshot.
	 */
	private final List<TTSPlayerListener> mTTSPlayerListeners = new CopyOnWriteArrayList<TTSPlayerListener>();

	/** TTS progress arrives on a binder thread; the listeners touch views, so it is handed over here. */
	private Handler mMainHandler;

	/**
	 * Each speak gets a new id. The progress listener reports only utterances that carry an id, so
	 * without one, onStart and onDone would never fire.
	 */
	private int mUtteranceId = 0;

	/**
	 * The engine takes its listener only when it is built, so it gets this one, which passes every
	 * call on to the current target.
	 */
	private final IRecognizerTalkListener mTalkListenerProxy = new IRecognizerTalkListener() {

		@Override
		public void onVolumeUpdate(int volume) {
			// Each forwarder reads the field once into a local, so a swap to null on another
			// thread between the check and the call cannot throw. With no target set, the callback
			// is dropped.
			IRecognizerTalkListener l = mTalkPresentorListener;
			if (l != null) {
				l.onVolumeUpdate(volume);
			}
		}

		@Override
		public void onTalkStop() {
			IRecognizerTalkListener l = mTalkPresentorListener;
			if (l != null) {
				l.onTalkStop();
			}
		}

		@Override
		public void onTalkStart() {
			IRecognizerTalkListener l = mTalkPresentorListener;
			if (l != null) {
				l.onTalkStart();
			}
		}

		@Override
		public void onTalkResult(String result) {
			IRecognizerTalkListener l = mTalkPresentorListener;
			if (l != null) {
				l.onTalkResult(result);
			}
		}

		@Override
		public void onTalkRecordingStop() {
			IRecognizerTalkListener l = mTalkPresentorListener;
			if (l != null) {
				l.onTalkRecordingStop();
			}
		}

		@Override
		public void onTalkRecordingStart() {
			IRecognizerTalkListener l = mTalkPresentorListener;
			if (l != null) {
				l.onTalkRecordingStart();
			}
		}

		@Override
		public void onTalkProtocal(String protocol) {
			IRecognizerTalkListener l = mTalkPresentorListener;
			if (l != null) {
				l.onTalkProtocal(protocol);
			}
		}

		@Override
		public void onTalkParticalResult(String result) {
			IRecognizerTalkListener l = mTalkPresentorListener;
			if (l != null) {
				l.onTalkParticalResult(result);
			}
		}

		@Override
		public void onTalkError(ErrorUtil error) {
			IRecognizerTalkListener l = mTalkPresentorListener;
			if (l != null) {
				l.onTalkError(error);
			}
		}

		@Override
		public void onTalkCancel() {
			IRecognizerTalkListener l = mTalkPresentorListener;
			if (l != null) {
				l.onTalkCancel();
			}
		}

		@Override
		public void onInitDone() {
			IRecognizerTalkListener l = mTalkPresentorListener;
			if (l != null) {
				l.onInitDone();
			}
		}

		@Override
		public void onDataDone() {
			IRecognizerTalkListener l = mTalkPresentorListener;
			if (l != null) {
				l.onDataDone();
			}
		}

		@Override
		public void onUserDataCompile() {
			IRecognizerTalkListener l = mTalkPresentorListener;
			if (l != null) {
				l.onUserDataCompile();
			}
		}

		@Override
		public void onUserDataCompileDone() {
			IRecognizerTalkListener l = mTalkPresentorListener;
			if (l != null) {
				l.onUserDataCompileDone();
			}
		}

		@Override
		public void onActiveStatusChanged(int status) {
			IRecognizerTalkListener l = mTalkPresentorListener;
			if (l != null) {
				l.onActiveStatusChanged(status);
			}
		}

		@Override
		public void isActive(boolean active) {
			IRecognizerTalkListener l = mTalkPresentorListener;
			if (l != null) {
				l.isActive(active);
			}
		}
	};

	@Override
	public void onCreate() {
		// Runs first so that AccountApp is set up before anything here.
		super.onCreate();
		// Done early so SHContext.getInstance is non-null for everything created afterwards,
		// including the engine.
		SHContext.init(this);
		// Wraps the current default handler, which the crash handler calls after logging so that
		// the normal crash path still ends the process.
		Thread.setDefaultUncaughtExceptionHandler(
				new ACUncaughtExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
		// Must exist before initTTS, because the TTS callbacks post through it.
		mMainHandler = new Handler(Looper.getMainLooper());
		// Built here, on the main thread: the recognizer creates its Handler when it is built.
		mRecognizeEngine = new RecognizeEngine(this, mTalkListenerProxy);
		initTTS();
	}

	private void initTTS() {
		mTextToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				NLog.d(TAG, "tts init status:" + status);
				if (status == TextToSpeech.SUCCESS) {
					// On failure the language is not set, yet listeners are still told
					// initialisation finished. onInitFinish carries no status.
					mTextToSpeech.setLanguage(Locale.CHINA);
				}
				// These listeners are called directly rather than posted, unlike every other
				// notification.
				for (TTSPlayerListener l : mTTSPlayerListeners) {
					l.onInitFinish();
				}
			}
		});
		mTextToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String utteranceId) {
				post(new Runnable() {
					@Override
					public void run() {
						for (TTSPlayerListener l : mTTSPlayerListeners) {
							l.onPlayBegin();
						}
					}
				});
			}

			@Override
			public void onDone(String utteranceId) {
				postPlayEnd();
			}

			@Override
			public void onError(String utteranceId) {
				// The older one-argument callback is mapped to the generic TextToSpeech.ERROR
				// code.
				onError(utteranceId, TextToSpeech.ERROR);
			}

			@Override
			public void onError(String utteranceId, int errorCode) {
				postError(errorCode);
			}
		});
	}

	public RecognizeEngine getRecognizeEngine() {
		return mRecognizeEngine;
	}

	/**
	 * Replaces the target of every engine callback. Passing null makes the proxy drop all of them.
	 */
	public void setTalkPresentorListener(IRecognizerTalkListener listener) {
		mTalkPresentorListener = listener;
	}

	public void setSessionManager(SessionManager sessionManager) {
		mSessionManager = sessionManager;
	}

	public MapGLSurfaceView getMapGLSurfaceView() {
		return mMapGLSurfaceView;
	}

	public void setMapGLSurfaceView(MapGLSurfaceView mapView) {
		mMapGLSurfaceView = mapView;
	}

	public void addTTSPlayerListener(TTSPlayerListener listener) {
		// A listener added twice is kept once, and null is ignored.
		if (listener != null && !mTTSPlayerListeners.contains(listener)) {
			mTTSPlayerListeners.add(listener);
		}
	}

	public void removeTTSPlayerListener(TTSPlayerListener listener) {
		mTTSPlayerListeners.remove(listener);
	}

	/**
	 * Speaks the text, replacing anything still being spoken. With the "Key_Enable_TTS" setting
	 * off nothing is spoken and the listeners are told it ended; while locked nothing is spoken.
	 * Listeners hear of it later on the main thread, never inside this call.
	 */
	public void playTTS(String text) {
		NLog.d(TAG, "playTTS locked:" + mTTSLocked + "; text:" + text);
		// A missing setting counts as enabled. With it off, listeners get only onPlayEnd, as if
		// the text had been spoken.
		if (!PrefsUtils.loadPrefBoolean(this, "Key_Enable_TTS", true)) {
			postPlayEnd();
			return;
		}
		// While locked, the request is reported as cancelled and dropped. It is not queued for
		// after unlock.
		if (mTTSLocked) {
			post(new Runnable() {
				@Override
				public void run() {
					for (TTSPlayerListener l : mTTSPlayerListeners) {
						l.onCancel();
					}
				}
			});
			return;
		}
		// Posted before speak, so on the main looper onBuffer always precedes the onPlayBegin that
		// onStart posts later. A normal call yields onBuffer, onPlayBegin, onPlayEnd. A failed
		// speak yields onBuffer, onError, onPlayEnd.
		post(new Runnable() {
			@Override
			public void run() {
				for (TTSPlayerListener l : mTTSPlayerListeners) {
					l.onBuffer();
				}
			}
		});
		// QUEUE_FLUSH drops whatever is playing or queued. The counter is pre-incremented, so the
		// first utterance id is "1".
		int result = mTextToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, String.valueOf(++mUtteranceId));
		if (result != TextToSpeech.SUCCESS) {
			postError(result);
		}
	}

	public void cancelTTS() {
		NLog.d(TAG, "cancelTTS");
		// Listeners get onCancel whether or not anything was playing.
		mTextToSpeech.stop();
		post(new Runnable() {
			@Override
			public void run() {
				for (TTSPlayerListener l : mTTSPlayerListeners) {
					l.onCancel();
				}
			}
		});
	}

	public void lockTTS() {
		mTTSLocked = true;
	}

	public void unlockTTS() {
		mTTSLocked = false;
	}

	/**
	 * Every notification goes through the main looper, so listeners may touch views and see events
	 * in the order they were posted.
	 */
	private void post(Runnable r) {
		mMainHandler.post(r);
	}

	/**
	 * Used both for normal completion and when speech is disabled, so listeners cannot tell the
	 * two apart.
	 */
	private void postPlayEnd() {
		post(new Runnable() {
			@Override
			public void run() {
				for (TTSPlayerListener l : mTTSPlayerListeners) {
					l.onPlayEnd();
				}
			}
		});
	}

	/** An error ends the utterance: onError, then onPlayEnd. */
	private void postError(final int code) {
		post(new Runnable() {
			@Override
			public void run() {
				for (TTSPlayerListener l : mTTSPlayerListeners) {
					l.onError(new USCError(code, "tts error " + code));
				}
			}
		});
		postPlayEnd();
	}
}
