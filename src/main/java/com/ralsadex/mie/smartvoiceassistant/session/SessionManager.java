/*
 * Coordinates a voice-assistant screen: it moves the microphone control between idle, listening
 * and waiting states, turns recognizer and text-to-speech callbacks into UI updates, and routes
 * each recognized protocol JSON to a session object chosen by its "service" field. Sessions and
 * other callers post Messages to one shared Handler, whose what codes select UI or talk actions
 * that then run on that handler's thread. The methods share the current session, the talk and TTS
 * status ints, and the sessionDone flag, which separates the function-help screen from an active
 * conversation. The hosting screen builds the manager, then calls onResume, onPause, onBackPressed
 * and onDestroy.
 */
package com.ralsadex.mie.smartvoiceassistant.session;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import cn.gardario.common.JsonTool;
import cn.gardario.common.util.ErrorUtil;
import cn.gardario.tts.offline.basic.TTSPlayerListener;
import cn.gardario.tts.offline.common.USCError;
import cn.gardario.vui.recognizer.IRecognizerTalkListener;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.notification.TopicSubscriber;
import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.mie.smartvoiceassistant.MainApplication;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.SHContext;
import com.ralsadex.mie.smartvoiceassistant.activity.MainActivity;
import com.ralsadex.mie.smartvoiceassistant.activity.SettingsActivity;
import com.ralsadex.mie.smartvoiceassistant.music.MusicService;
import com.ralsadex.mie.smartvoiceassistant.music.util.MusicUtils;
import com.ralsadex.mie.smartvoiceassistant.talk.RecognizeEngine;
import com.ralsadex.mie.smartvoiceassistant.util.BeepPlayer;
import com.ralsadex.mie.smartvoiceassistant.util.UmengHelper;
import com.ralsadex.mie.smartvoiceassistant.view.FunctionContainer;
import com.ralsadex.mie.smartvoiceassistant.view.MicrophoneControl;
import com.ralsadex.mie.smartvoiceassistant.view.MusicPlayerView;
import com.ralsadex.mie.smartvoiceassistant.view.SessionContainer;

import org.json.JSONObject;

public class SessionManager {

	private static final String TAG = "SessionManager";

	//talk status.
	private static final int TALK_STATUS_IDLE = 1; // idle or recog finished. can talk
	private static final int TALK_STATUS_LISTENING = 2; // listening. can talk and can cancel
	private static final int TALK_STATUS_WAITING = 3; // waiting for result. can cancel
	
	//tts status
	public static final int TTS_STATUS_IDLE = 1; // idle
	public static final int TTS_STATUS_BUFFER = 2; // buffering. cancel
	public static final int TTS_STATUS_PLAYING = 3; // playing. cancel
	
	
	protected Context mContext = null;
	
	//function view
	private FunctionContainer mFunctionContainer = null;
	//session view
	protected SessionContainer mSessionViewContainer = null;
	//microphone view
	private MicrophoneControl mMicrophoneControl = null;
	
	/**
	 * Written only by startTalk, waitForRecognitionResult and resetTalk; micOnClick reads it to
	 * choose whether a tap starts, stops or cancels recognition.
	 */
	private int mCurrentTalkStatus = TALK_STATUS_IDLE;
	/**
	 * Set by the TTS listener callbacks and by playTTS; cancelTTS skips the engine call while this
	 * is IDLE.
	 */
	private int mCurrentTTSStatus = TTS_STATUS_IDLE;
	
	/**
	 * Fetched lazily from the application by initTalkServicePresentor and kept after the first
	 * non-null result.
	 */
	private RecognizeEngine mTalkServicePresentor = null;
	
	/**
	 * While non-null, createSession hands every new protocol to this same session whatever its
	 * service; handler codes 1004, 1005 and 1011, onBackPressed and onDestroy release it and set
	 * it to null.
	 */
	protected BaseSession mCurrentSession = null;
	
	private BeepPlayer mBeepPlayer = null;
	
	private MainApplication mApplication;
	
	/**
	 * False while the function-help screen is shown; createSession sets it on the first session
	 * and onBackPressed clears it when returning to help.
	 */
	private boolean sessionDone = false;
	private MusicPlayerView mMusicPlayerView;
	/**
	 * One animation instance is shared by onFunctionItemClick and createSession, and each use
	 * replaces its listener, so only the latest end action runs.
	 */
	private TranslateAnimation mTranslateAnimationDisappear;
	
	@SuppressLint("HandlerLeak")
	private Handler mSessionManagerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			NLog.d(TAG, "handleMessage:" + msg);
			switch (msg.what) {
			case 1001:
				startTalk();
				break;
				
			case 1002:
				stopTalk();
				break;
				
			case 1003:
				cancelTalk();
				break;
				
			// Clears temporary views and drops the session, so the next protocol builds a fresh
			// one through getSession.
			case 1004:
				if (mSessionViewContainer != null) {
					mSessionViewContainer.clearTemporaryViews();
				}
				if (mCurrentSession != null) {
					mCurrentSession.release();
					mCurrentSession = null;
				}
				break;
				
			// Drops the session but leaves the views on screen, unlike 1004.
			case 1005:
				if (mCurrentSession != null) {
					mCurrentSession.release();
					mCurrentSession = null;
				}
				break;
				
			case 1006:
				if (mMicrophoneControl != null) {
					mMicrophoneControl.setEnabled(false);
				}
				break;
				
			case 1007:
				if (mMicrophoneControl != null) {
					mMicrophoneControl.setEnabled(true);
				}
				break;
				
			case 1008:
				MusicSessionDeal(msg);
				break;
				
			case 1009:
				playTTS((String)msg.obj);
				break;
				
			case 1010:
				cancelTTS();
				break;
				
			// Posted by onTalkServiceStop with a 1000 ms delay, re-enabling the microphone it
			// disabled.
			case 1012:
				if (mMicrophoneControl != null) {
					mMicrophoneControl.setEnabled(true);
				}
				break;
				
			// The old session is released first so createSession cannot reuse it and picks a new
			// session from this protocol's service.
			case 1011:{
				if (mCurrentSession != null) {
					mCurrentSession.release();
					mCurrentSession = null;
				}
				cancelTTS();
				String strProtocolString = (String) msg.obj;
				createSession(strProtocolString);
				break;
			}
				
			case 2002:{
				String text = (String)msg.obj;
				if (mSessionViewContainer != null) {
					mSessionViewContainer.updateAnswerText(text);
				}
				break;
			}
				
			case 2003:
				if (mSessionViewContainer != null) {
					mSessionViewContainer.updateQuestionText((String) msg.obj);
				}
				break;
				
			case 1015:
				addQuestionText(msg);
				break;
			
			case 1016:
				addQuestionTextForOther(msg);
				break;
				
			case 1014:
				addAnswerText(msg);
				break;
				
			case 1013:
				addAnswerView(msg);
				break;
				
			// The view is added only while a BDPoiSession is current, so a late message that
			// arrives after the session has changed is dropped; 1026 and 1027 follow the same
			// rule.
			case 1022:
				NLog.e(TAG, "add search poi view");
				if (mCurrentSession instanceof BDPoiSession) {
					View view = (View)msg.obj;
					if (mSessionViewContainer != null) {
						mSessionViewContainer.addSessionView(view);
					}
				}
				
				break;
				
			case 1026:
				NLog.e(TAG, "add search place view");
				if (mCurrentSession instanceof BDPoiSession) {
					View view = (View)msg.obj;
					if (mSessionViewContainer != null) {
						mSessionViewContainer.addSessionView(view);
					}
				}

				break;
				
			case 1027:
				NLog.e(TAG, "add go home company view");
				if (mCurrentSession instanceof BDPoiSession) {
					View view = (View)msg.obj;
					if (mSessionViewContainer != null) {
						mSessionViewContainer.addSessionView(view);
					}
				}
				break;
				
			case 1028:
				NLog.e(TAG, "add weather view");
				// Weather views are accepted only from a WeatherSession for the same reason.
				if (mCurrentSession instanceof WeatherSession) {
					View weatherView = (View)msg.obj;
					if (mSessionViewContainer != null) {
						mSessionViewContainer.addSessionView(weatherView);
					}
				}
				

				break;
				
			// Shows the hint text, then starts listening at once; neither happens without a
			// session container.
			case 2004:
				String itemText = (String) msg.obj;
				if (mSessionViewContainer != null) {
					mSessionViewContainer.addFunctionHint(itemText);
					startTalk();
				}
				break;

			case 2005:
				if (mSessionViewContainer != null) {
					mSessionViewContainer.clearTemporaryViews();
				}
				break;
			case 2006:
				 // The obj must be a Boolean; it is unboxed here.
				 boolean titleGone = (Boolean) msg.obj;
				 setMainTitleGone(titleGone);
				break;

			default:
				break;
				
			}
		}	
	};
	
	
	/**
	 * Handles taps on the function-help items; the action string is a protocol JSON that
	 * createSession later parses.
	 */
	private FunctionContainer.IFunctionListener mFunctionListener = new FunctionContainer.IFunctionListener() {

		@Override
		public void onFunctionItemClick(String action) {
			NLog.d(TAG, "action: " + action);
			final String protocol;
			UmengHelper.FunctionUIAnalytics(action);
			// While music is playing or has lost focus, the plain music action is rewritten into
			// the form that carries a text and an empty intent, and that form goes straight to
			// createSession with no slide-out.
			if (MusicService.isPlaying() || MusicService.isLostFocus()) {
				if (action.equals("{\"text\":\"cn.gardario.music\",\"service\":\"cn.gardario.music\"}")) {
					action = "{\"text\":\"\u97f3\u4e50\",\"service\":\"cn.gardario.music\",\"semantic\":{\"intent\":{}}}";
				} else if (action.equals("{\"text\":\"\u97f3\u4e50\",\"service\":\"cn.gardario.music\",\"semantic\":{\"intent\":{}}}")) {
					createSession(action);
					return;
				}
			}
			protocol = action;
			
			// Slides the container away and stops speech and listening; the session is created
			// only when the animation ends.
			mSessionViewContainer.startAnimation(mTranslateAnimationDisappear);
			cancelTTS();
			cancelTalk();

			mTranslateAnimationDisappear.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					NLog.e(TAG, "onAnimationEnd222");
					mSessionViewContainer.clearAnimation();
					createSession(protocol);
					NLog.e(TAG, "onAnimationEnd222end");
				}
			});
		}
	};
	
	/**
	 * Registered with the application in init and removed in onDestroy; these callbacks keep
	 * mCurrentTTSStatus in step with the engine.
	 */
	private TTSPlayerListener mTTSListener = new TTSPlayerListener() {
		
		@Override
		public void onPlayEnd() {
			mCurrentTTSStatus = TTS_STATUS_IDLE;
			if (mSessionViewContainer != null) {
				// The preference defaults to true when it was never stored, so the normal stop
				// display is shown.
				if (PrefsUtils.loadPrefBoolean(SHContext.getInstance().getApplicationContext(), "Key_Enable_TTS",true)) {
					mSessionViewContainer.onTTSStop();
				} else {
					mSessionViewContainer.onTTSUnenabled();
				}
			}
			if (mCurrentSession != null) {
				// Only a finished playback tells the session; onCancel resets the UI without
				// calling onTTSEnd.
				mCurrentSession.onTTSEnd();
			}
		}
		
		@Override
		public void onPlayBegin() {
			mCurrentTTSStatus = TTS_STATUS_PLAYING;
			if (mSessionViewContainer != null) {
				mSessionViewContainer.onTTSPlay();
			}
		}
		
		@Override
		public void onInitFinish() {
			
		}
		
		@Override
		public void onError(USCError error) {
			
		}
		
		@Override
		public void onCancel() {
			mCurrentTTSStatus = TTS_STATUS_IDLE;
			if (mSessionViewContainer != null) {
				if (PrefsUtils.loadPrefBoolean(SHContext.getInstance().getApplicationContext(), "Key_Enable_TTS",true)) {
					mSessionViewContainer.onTTSStop();
				} else {
					mSessionViewContainer.onTTSUnenabled();
				}
			}
		}

		@Override
		public void onBuffer() {
			mCurrentTTSStatus = TTS_STATUS_BUFFER;
			if (mSessionViewContainer != null) {
				mSessionViewContainer.onTTSBuffer();
			}
		}

		@Override
		public void onTtsData(byte[] data) {
			
		}
	};
	
	private IRecognizerTalkListener mTalkServicePresentorListener = new IRecognizerTalkListener() {
		
		@Override
		public void onVolumeUpdate(int volume) {
		}
		
		@Override
		public void onTalkStop() {
			
		}
		
		@Override
		public void onTalkStart() {
			// Sends a PAUSE intent to the music service so music does not play over recording.
			if (MusicService.isPlaying()) {
				mContext.startService(MusicService.getServiceIntent("com.ralsadex.mie.smartvoiceassistant.music.action.PAUSE"));
			}
		}
		
		@Override
		public void onTalkResult(String result) {
			
		}
		
		@Override
		public void onTalkRecordingStop() {
			onTalkServiceStop();
		}
		
		@Override
		public void onTalkRecordingStart() {
			
		}
		
		@Override
		public void onTalkProtocal(String protocol) {
			onTalkServiceProtocal(protocol);
		}
		
		@Override
		public void onTalkParticalResult(String result) {
			
		}
		
		@Override
		public void onTalkError(ErrorUtil error) {
			// Both messages run in order on the handler: stopTalk moves to waiting and plays the
			// wait tone, then cancelTalk stops the beep and returns to idle.
			mSessionManagerHandler.sendEmptyMessage(1002);
			mSessionManagerHandler.sendEmptyMessage(1003);
		}
		
		@Override
		public void onTalkCancel() {
			onTalkServiceCancel();			
		}
		
		@Override
		public void onInitDone() {
			
		}

		@Override
		public void onDataDone() {
		}

		@Override
		public void onUserDataCompile() {
		}

		@Override
		public void onUserDataCompileDone() {
		}
		
		@Override
		public void onActiveStatusChanged(int status) {
			
		}
		
		@Override
		public void isActive(boolean active) {
			
		}
	};
	/**
	 * A "key_play" event acts like a tap on the microphone; it is unsubscribed in onDestroy.
	 */
	private TopicSubscriber<Void> playKeysubscriber = new TopicSubscriber<Void>() {
		
		@Override
		public void onEvent(String topic, Void data) {
			
			micOnClick();
		}
	};
	
	/**
	 * The order matters: init needs mContext and the microphone control, setListener attaches
	 * click handlers to that control, and initSettingAnimation must run before any createSession
	 * or item tap uses the shared animation.
	 */
	public SessionManager(Context context, SessionContainer sessionViewContainer, MicrophoneControl microphoneControl , String filter) {
		
		mContext = context;
		mSessionViewContainer = sessionViewContainer;
		
		mMicrophoneControl = microphoneControl;
		
		init();
		setListener();
		initSettingAnimation();
		NotificationCenter.defaultCenter().subscriber("key_play",
				playKeysubscriber);
	}
	
	/**
	 * Does nothing unless the context is a MainActivity.
	 */
	private void setMainTitleGone(boolean gone) {
		if (mContext instanceof MainActivity) {
			MainActivity act = (MainActivity) mContext;
			if (gone) {
				act.findViewById(R.id.main_title).setVisibility(View.GONE);
			} else {
				act.findViewById(R.id.main_title).setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * Acts only for a MusicSession; the player view is added and musicView.add() called just once,
	 * when the container does not hold it yet.
	 */
	protected void MusicSessionDeal(Message msg) {
		NLog.e(TAG, "MusicSessionDeal");
		if (mCurrentSession instanceof MusicSession) {
			MusicPlayerView musicView = ((MusicSession)mCurrentSession).getPlayerView();
			View view = (View)msg.obj;
			if (mSessionViewContainer != null) {
				if (mSessionViewContainer.isViewExist(view)) {
					NLog.d(TAG, "music view exist");
				} else {
					mSessionViewContainer.addSessionView(view);
					musicView.add();
				}
			}
				
			Intent intent;
			// arg1 equal to 1 sends PLAY; 0 or any other value sends PAUSE, and both intents carry
			// the current app track id.
			if(msg.arg1 == 1){
				intent = MusicService.getServiceIntent("com.ralsadex.mie.smartvoiceassistant.music.action.PLAY");
			}else {
				intent = MusicService.getServiceIntent("com.ralsadex.mie.smartvoiceassistant.music.action.PAUSE");
			}
			NLog.e(TAG, "MusicSessionDeal" + MusicUtils.getAppTrack().toString());
			intent.putExtra("request_play_id", MusicUtils.getAppTrack().getId());
			intent.putExtra("click_item_in_list", true);
			intent.putExtra("play_by_keyword", true);
			mContext.startService(intent);
		}
	}

	protected void addAnswerView(Message msg) {
		View answerView = (View)msg.obj;
		if (mSessionViewContainer != null) {
			mSessionViewContainer.addSessionView(answerView);
		}
	}
	
	protected void addQuestionText(Message msg) {
		if (mSessionViewContainer != null) {
			mSessionViewContainer.addQustionView((String)msg.obj);
		}
	}
	
	protected void addQuestionTextForOther(Message msg) {
		if (mSessionViewContainer != null) {
			mSessionViewContainer.addQustionViewForOther((String)msg.obj);
		}
	}
	
	protected void addAnswerText(Message msg) {
		String text = (String)msg.obj;
		if (mSessionViewContainer != null) {
			mSessionViewContainer.addAnswerView(text);
		}
	}
	
	/**
	 * The microphone starts with the unavailable look but stays enabled, so it can be tapped at
	 * once.
	 */
	private void init() {
		mApplication = (MainApplication)mContext.getApplicationContext();
		mApplication.addTTSPlayerListener(mTTSListener);
		
		mBeepPlayer = new BeepPlayer(mContext);
		
		//microphone view
		mMicrophoneControl.onUnaviable();
		mMicrophoneControl.setEnabled(true);
	}
	
	public void initView() {
		if (MusicService.isPlaying() || MusicService.isLostFocus()) {
			mFunctionListener.onFunctionItemClick("{\"text\":\"\u97f3\u4e50\",\"service\":\"cn.gardario.music\",\"semantic\":{\"intent\":{}}}");
		} else if (mSessionViewContainer != null) {
			
			addFunctionHelp();
		}
	}
	
	/**
	 * Only the first call that finds no engine fetches one and registers the recognizer listener;
	 * if the application returns null, later calls try again.
	 */
	private void initTalkServicePresentor() {
		if (mTalkServicePresentor == null) {
			mTalkServicePresentor = mApplication.getRecognizeEngine();
			mApplication.setTalkPresentorListener(mTalkServicePresentorListener);
		}
	}
	
	/**
	 * Registers the listener again even when the engine is already held, unlike
	 * initTalkServicePresentor.
	 */
	public void registerTalkPresentorListener() {
		mApplication.setTalkPresentorListener(mTalkServicePresentorListener);
	}
	
	/**
	 * IDLE starts listening; LISTENING stops recording and waits for the result; WAITING cancels
	 * and shows a toast.
	 */
	private void micOnClick() {
		switch (mCurrentTalkStatus) {
		case TALK_STATUS_IDLE:
			startTalk();
			break;
			
		case TALK_STATUS_LISTENING:
			stopTalk();
			break;
			
		case TALK_STATUS_WAITING:
			cancelTalk();
			Toast.makeText(mContext, R.string.mic_cancel, Toast.LENGTH_SHORT).show();
			break;
			
		default:
			break;
			
		}
	}
	private void setListener() {
		mMicrophoneControl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				micOnClick();
			}
		});
		
		if (mSessionViewContainer != null) {
			mMicrophoneControl.setOnClickListenerSetting(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(mContext.getApplicationContext(), SettingsActivity.class));	
					
				}
			});
		}
	}
	
	/**
	 * The view's hash code is registered through the static addViewNow before the container keeps
	 * it as the only view and adds it with the true flag.
	 */
	private void addFunctionHelp() {
		View functionView = getFunctionView();
		SessionContainer.addViewNow(functionView.hashCode());
		mSessionViewContainer.makeSureOnlyView(functionView);
		mSessionViewContainer.addSessionView(functionView, true);
	}
	
	
	/**
	 * Speech is cancelled and locked before recording so it does not overlap the user, and the
	 * status becomes LISTENING before the engine starts.
	 */
	private void startTalk() {
		NLog.d(TAG, "startTalk");
		cancelTTS();
		lockTTS();
		mCurrentTalkStatus = TALK_STATUS_LISTENING;
		mMicrophoneControl.onRender();
		mMicrophoneControl.setEnabled(true);
		mBeepPlayer.playBeepSound(R.raw.start_tone, false, null);
		
		initTalkServicePresentor();
		if (mTalkServicePresentor != null) {
			mTalkServicePresentor.start();
		}
	}

	/**
	 * After stopping the engine the status moves to WAITING through waitForRecognitionResult.
	 */
	private void stopTalk() {
		NLog.d(TAG, "stopTalk");
		mBeepPlayer.stop();
		initTalkServicePresentor();
		if (mTalkServicePresentor != null) {
			mTalkServicePresentor.stop();
		}
		waitForRecognitionResult();
	}

	private void cancelTalk() {
		NLog.d(TAG, "cancelTalk");
		mBeepPlayer.stop();
		initTalkServicePresentor();
		if (mTalkServicePresentor != null) {
			mTalkServicePresentor.cancel();
		}
		resetTalk();
	}
	
	private void waitForRecognitionResult() {
		NLog.d(TAG, "waitForRecognitionResult");
		// The guard plays the wait tone only once, since onTalkServiceStop also calls this after
		// stopTalk has already moved to WAITING.
		if (TALK_STATUS_WAITING != mCurrentTalkStatus) {
			mCurrentTalkStatus = TALK_STATUS_WAITING;
			mBeepPlayer.playBeepSound(R.raw.wait_tone, true, null);
			mMicrophoneControl.onProcess();
			mMicrophoneControl.setEnabled(true);
		}
	}
	
	public void resetTalk() {
		NLog.d(TAG, "resetTalk");
		// Does nothing when already idle, so repeated cancels do not reset the microphone again.
		if (mCurrentTalkStatus != TALK_STATUS_IDLE) {
			mCurrentTalkStatus = TALK_STATUS_IDLE;
			mMicrophoneControl.onAviable();
			mMicrophoneControl.setEnabled(true);
		}
	}
	
	/**
	 * Starts the engine directly, without changing the talk status, microphone look or beeps as
	 * startTalk does.
	 */
	public void onStart() {
		NLog.d(TAG, "onStart");
		initTalkServicePresentor();
		if (mTalkServicePresentor != null) {
			mTalkServicePresentor.start();
		}
		
	}
	
	public void onStop() {
		NLog.d(TAG, "onStop");
		initTalkServicePresentor();
		if (mTalkServicePresentor != null) {
			mTalkServicePresentor.stop();
		}
		
	}

	/**
	 * Speech, beeps and listening are stopped before the session pauses, and then the engine
	 * itself is stopped.
	 */
	public void onPause() {
		NLog.d(TAG, "onPause");
		cancelTTS();
		mBeepPlayer.stop();
		cancelTalk();
		if (mCurrentSession != null) {
			mCurrentSession.pause();
		}
		
		initTalkServicePresentor();
		if (mTalkServicePresentor != null) {
			mTalkServicePresentor.stop();
		}
	}
	
	public void onResume() {
		NLog.d(TAG, "onResume");
		initTalkServicePresentor();
		if (mCurrentSession != null) {
			mCurrentSession.resume();
		}
		
		// Plays the mute tone on each resume.
		mBeepPlayer.playBeepSound(R.raw.mute_tone, false, null);
		
	}
	
	/**
	 * Listeners are detached first so no engine callback reaches the views being torn down; the
	 * microphone control and function container are then released and set to null.
	 */
	public void onDestroy() {
		NLog.d(TAG, "onDestroy");
		mApplication.removeTTSPlayerListener(mTTSListener);
		mTTSListener = null;
		mApplication.setTalkPresentorListener(null);
		resetTalk();
		if (mCurrentSession != null) {
			mCurrentSession.release();
			mCurrentSession = null;
		}
		
		if (mSessionViewContainer != null) {
			mSessionViewContainer.clearAnimation();
			mSessionViewContainer.removeAllSessionViews();
		}
		mBeepPlayer.release();
		NotificationCenter.defaultCenter().unsubscribe("key_play", playKeysubscriber);
		mMicrophoneControl.onDestroy();
		mMicrophoneControl = null;
		if (mFunctionContainer != null) {
			mFunctionContainer.release();
			mFunctionContainer = null;
		}
	}
	
	/**
	 * Unlocks TTS locked in startTalk, plays the stop tone, moves to WAITING and disables the
	 * microphone, which message 1012 re-enables 1000 ms later.
	 */
	private void onTalkServiceStop() {
		NLog.d(TAG, "onTalkServiceStop");
		unlockTTS();
		mBeepPlayer.playBeepSound(R.raw.stop_tone, false, null);
		waitForRecognitionResult();
		Message msg = mSessionManagerHandler.obtainMessage(1012);
		mSessionManagerHandler.sendMessageDelayed(msg, 1000);
		mMicrophoneControl.setEnabled(false);
	}
	
	private void onTalkServiceCancel() {
		NLog.d(TAG, "onTalkServiceCancel");
		unlockTTS();
	}
	
	public void onTalkServiceProtocal(String protocal) {	
		NLog.e(TAG, "onTalkProtocal protocal11=" + protocal);
		resetTalk();
		// A protocol containing "type":"WAITING", or a null one, gets no result tone but is still
		// passed to createSession.
		if (protocal == null || protocal.indexOf("\"type\":\"WAITING\"") >= 0) {
		} else {
			mBeepPlayer.playBeepSound(R.raw.result_tone, false, null);
		}
		
		createSession(protocal);
	}
	
	/**
	 * Example: on the help screen with no session, getSession builds one, sessionDone flips to
	 * true, the views are cleared and the protocol is handed over. A later protocol goes to the
	 * same session; if the help hint is up it slides away first and the protocol is handed over
	 * when the animation ends.
	 */
	public void createSession(String protocal) {
		BaseSession session = null;
		final JSONObject obj = JsonTool.parseToJSONObject(protocal);
		
		if (null != obj) {
			String serviceName = JsonTool.getJsonValue(obj, "service", "");
			
			// For these five services the container is cleared before a new session is made; other
			// services keep the existing views.
			if ("cn.gardario.music".equals(serviceName)
				|| "cn.gardario.call".equals(serviceName)
				|| "cn.gardario.map".equals(serviceName)
				|| "cn.gardario.localsearch".equals(serviceName)
				|| "cn.gardario.weather".equals(serviceName)) {
				if (null == mCurrentSession) {
					mSessionViewContainer.removeAllSessionViews();
				}
			}
			
			if (null != mCurrentSession) {
				session = mCurrentSession;
			}
			
			// A new session is built only when none is held; otherwise the current one receives
			// the protocol even if the service differs.
			if (null == mCurrentSession) { // session is null or clean.
				session = getSession(serviceName);
			}
		}
		
		if (null != session) {
			mCurrentSession = session;
			if (!sessionDone) {
				sessionDone = true;
				mSessionViewContainer.removeAllSessionViews();
			} else if (mSessionViewContainer.addHelpHintView) {
				// slide the help hint away before handing the protocol to the session
				mSessionViewContainer.addHelpHintView = false;
				// The early return below means putProtocol runs only in the animation end
				// callback, not twice.
				mSessionViewContainer.startAnimation(mTranslateAnimationDisappear);
				cancelTTS();
				cancelTalk();

				mTranslateAnimationDisappear.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {

						mSessionViewContainer.clearAnimation();
						mSessionViewContainer.removeAllSessionViews();
						// obj is final so this callback can reach the parsed protocol after
						// createSession has returned.
						mCurrentSession.putProtocol(obj);
					}
				});
				return;
			}
			mCurrentSession.putProtocol(obj);
		}
	}

	/**
	 * Any service name not matched here, including an empty one, gets an OtherSession; the map and
	 * local-search names share BDPoiSession, and weather clears the container before its session
	 * is built.
	 */
	private BaseSession getSession(String serviceName) {
		NLog.e(TAG, "getsession");
		BaseSession session;
		
		if ("cn.gardario.chat".equals(serviceName)) {
			session = new ChatSession(mContext, mSessionManagerHandler);
			
		} else if ("cn.gardario.music".equals(serviceName)) {
			session = new MusicSession(mContext, mSessionManagerHandler, getMusicView());
			
		} else  if ("cn.gardario.websearch".equals(serviceName)) {
			session = new WebShowSession(mContext, mSessionManagerHandler);
			
		} else if ("cn.gardario.call".equals(serviceName)) {
			session = new CallSession(mContext, mSessionManagerHandler);
			
		} else if ("cn.gardario.map".equals(serviceName)
				|| "cn.gardario.localsearch".equals(serviceName)) {
			session = new BDPoiSession(mContext, mSessionManagerHandler, mSessionViewContainer);
			
		} else if ("cn.gardario.weather".equals(serviceName)) {
			mSessionViewContainer.removeAllSessionViews();
			session = new WeatherSession(mContext, mSessionManagerHandler, mSessionViewContainer);
			
		}else {
			session = new OtherSession(mContext, mSessionManagerHandler);
		}
		
		return session;
	}
	
	/**
	 * Created once and reused; onBackPressed drops the reference so the next music session gets a
	 * new view.
	 */
	public MusicPlayerView getMusicView() {
		if (mMusicPlayerView == null) {
			mMusicPlayerView = new MusicPlayerView(mContext);
		}
		return mMusicPlayerView;
	}
	
	/**
	 * The listener is attached only when the container is first built, but initFunctionViews runs
	 * on every call.
	 */
	public FunctionContainer getFunctionView() {
		if (mFunctionContainer == null) {
			mFunctionContainer = new FunctionContainer(mContext);
			mFunctionContainer.setFunctionListener(mFunctionListener);
		}
		mFunctionContainer.initFunctionViews();
		return mFunctionContainer;
	}
	
	/**
	 * Speech already buffering or playing is cancelled first; the status becomes BUFFER at once
	 * and the listener callbacks later move it to PLAYING or IDLE.
	 */
	private void playTTS(String tts) {
		NLog.d(TAG, "playTTS STATUS:" + mCurrentTTSStatus + "; tts:" + tts);
		if (mApplication != null) {
			if (mCurrentTTSStatus != TTS_STATUS_IDLE) {
				mApplication.cancelTTS();
			}

			mApplication.playTTS(tts);
			mCurrentTTSStatus = TTS_STATUS_BUFFER;
		}
	}
	
	private void cancelTTS() {
		NLog.d(TAG, "stopTTS STATUS:" + mCurrentTTSStatus);
		// Skipped while IDLE, so calling it with no speech running does nothing.
		if (mApplication != null && mCurrentTTSStatus != TTS_STATUS_IDLE) {
			mApplication.cancelTTS();
		}
	}
	
	/**
	 * startTalk locks the engine and onTalkServiceStop or onTalkServiceCancel unlocks it.
	 */
	private void lockTTS() {
		NLog.d(TAG, "lockTTS STATUS:" + mCurrentTTSStatus);
		if (mApplication != null) {
			mApplication.lockTTS();
		}
	}
	
	private void unlockTTS() {
		NLog.d(TAG, "unlockTTS STATUS:" + mCurrentTTSStatus);
		if (mApplication != null) {
			mApplication.unlockTTS();
		}
	}
	
	/**
	 * Returns true only when a session was showing, after returning to the help screen; on the
	 * help screen it returns false so the host handles back itself.
	 */
	public boolean onBackPressed() {
		NLog.d(TAG, "onBackPressed");
		boolean handled = false;
		cancelTTS();
		if (sessionDone) {
			

			sessionDone = false;
			mSessionViewContainer.clearAnimation();
			// Removing the listener keeps a pending slide-out from creating a session or passing a
			// protocol after the return to help.
			mTranslateAnimationDisappear.setAnimationListener(null);
			if (mTalkServicePresentor == null){
				initTalkServicePresentor();
			}
			mSessionViewContainer.removeAllSessionViews();
			setMainTitleGone(true);
			addFunctionHelp();
			cancelTalk();
			handled = true;
			if (mCurrentSession != null) {
				mCurrentSession.release();
				mCurrentSession = null;
			}
			if (mMusicPlayerView != null) {
				mMusicPlayerView = null;
			}
		}
		return handled;
	}
	/**
	 * Moves the view up by its own height, from 0 to -1.0 of itself on the y axis, over 500 ms;
	 * fillAfter keeps it there until clearAnimation is called.
	 */
	private void initSettingAnimation() {

		mTranslateAnimationDisappear = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);
		mTranslateAnimationDisappear.setDuration(500);

		mTranslateAnimationDisappear.setFillAfter(true);
	}
	
	
}
