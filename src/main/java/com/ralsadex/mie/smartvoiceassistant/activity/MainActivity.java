/*
 * Hosts the main voice screen. onCreate builds a SessionManager over the session container and
 * microphone control and stores it in the application. It also installs the update dialogs before
 * starting an automatic upgrade check, initializes navigation, watches contacts, and warns after a
 * delay if there is no network. Each resume reloads music and, on a background thread, gives the
 * recognizer a vocabulary of contact names, control phrases and song names. Swipes toggle the
 * settings panel, volume keys step the music stream, and the background becomes a blurred
 * wallpaper.
 */
package com.ralsadex.mie.smartvoiceassistant.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.baidu.mapapi.SDKInitializer;
import com.ralsadex.base.CustomDialog;
import com.ralsadex.base.DialogUpdateConfirmer;
import com.ralsadex.base.update.NewVersionInfo;
import com.ralsadex.base.update.UpdateManager;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.http.Network;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.mie.smartvoiceassistant.MainApplication;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.SHContext;
import com.ralsadex.mie.smartvoiceassistant.map.util.InitNaviEnine;
import com.ralsadex.mie.smartvoiceassistant.music.MusicService;
import com.ralsadex.mie.smartvoiceassistant.music.data.ILoadListFinish;
import com.ralsadex.mie.smartvoiceassistant.music.data.MusicDataLoader;
import com.ralsadex.mie.smartvoiceassistant.music.util.TrackInfo;
import com.ralsadex.mie.smartvoiceassistant.session.SessionManager;
import com.ralsadex.mie.smartvoiceassistant.talk.RecognizeEngine;
import com.ralsadex.mie.smartvoiceassistant.update.NetDialog;
import com.ralsadex.mie.smartvoiceassistant.update.UpdateLoadingDialog;
import com.ralsadex.mie.smartvoiceassistant.update.UpdateVersionDialog;
import com.ralsadex.mie.smartvoiceassistant.util.Contact;
import com.ralsadex.mie.smartvoiceassistant.util.ContactEx;
import com.ralsadex.mie.smartvoiceassistant.util.Util;
import com.ralsadex.mie.smartvoiceassistant.view.MicrophoneControl;
import com.ralsadex.mie.smartvoiceassistant.view.SessionContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends TBaseActivity {
	private static final String TAG = MainActivity.class.getSimpleName();

	private SessionContainer mSessionContainer;
	private MicrophoneControl mMicrophoneControl;
	private MusicDataLoader musicDataLoader;
	private SessionManager mSessionManager = null;
	private Thread initPhone;
	private int maxVolum;
	private AudioManager audioManager;
	
	public static final int REQUEST_NAVI_ACT = 1;
	public static final int REQUEST_CALL_ACT = 2;
	
	
	/**
	 * Set on ACTION_DOWN and ACTION_UP and compared in onTouchEvent to detect a horizontal swipe;
	 * mDownY is only used in the zero check.
	 */
	private float mDownX;
	private float mUpX;
	private float mDownY;

	/**
	 * Only raises MainApplication.mContactChange; the resume thread clears it again after it
	 * rereads the contact list.
	 */
	public ContentObserver mObserver = new ContentObserver(new Handler()) {
		public void onChange(boolean selfChange) {
			NLog.e(TAG, "Catact");
			MainApplication.mContactChange = true;
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKInitializer.initialize(getApplicationContext());
		audioManager =  (AudioManager) getSystemService(AUDIO_SERVICE);
		// Volume keys here change the music stream; the maximum is cached so onKeyDown can clamp
		// to it.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		maxVolum = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.activity_main);

		mSessionContainer = (SessionContainer) findViewById(R.id.sessionContainer);
		mMicrophoneControl = (MicrophoneControl) findViewById(R.id.microphoneControl);
		// Created before setSessionManager, onResume and the key handlers, which all use it
		// without a null check.
		mSessionManager = new SessionManager(MainActivity.this,
				mSessionContainer, mMicrophoneControl, null);
		mSessionManager.initView();
		
		// The settings panel starts hidden; a right swipe shows it.
		mMicrophoneControl.setSettingVisiblityAnim(false);
		applyBlur(findViewById(R.id.main));
		/*检查升级*/
		initUpdateDlg();
		// initUpdateDlg must register the confirmer before this call so any dialogs come from its
		// overrides.
		UpdateManager.getInstance().startUpgrade(UpdateManager.ACTION_AUTO);

		//初始化导航
		InitNaviEnine initNaviEnine = new InitNaviEnine();
		initNaviEnine.initNavi(this);
		
		/*将SessionManager设置到Application中去*/
		setSessionManager();
		
		// Passing true also reports changes to descendant URIs of the contacts table.
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI,
				true, mObserver);
		// The list callback does nothing; the loader is loaded on every resume.
		musicDataLoader = new MusicDataLoader(this, new ILoadListFinish() {
			@Override
			public void getList(List<TrackInfo> infos) {

			}
		});
		
		//检查网络
		if(!Network.getInstance().hasAvailableNetwork()){
			// Waits 1000 ms so the dialog appears after the screen is up.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					NetDialog dlg = new NetDialog(MainActivity.this, R.style.CustomProgressDialog);
					dlg.show();
				}
			},1000);
		}
	}

	private void setSessionManager(){
		// Assumes the application context is a MainApplication; the cast fails otherwise.
		MainApplication app = (MainApplication) SHContext.getInstance().getApplicationContext();
		app.setSessionManager(mSessionManager);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (musicDataLoader != null) {
			musicDataLoader.load();
		}
		mSessionManager.onResume();
		// A new thread starts on every resume so the contact query stays off the UI thread; its
		// result replaces the recognizer's user data under three keys.
		initPhone = new Thread(new Runnable() {
			@Override
			public void run() {
				List<Contact> nameList = ContactEx.getInstance().getContactList(
						getApplicationContext());
				// Cleared right after the read, so a later change sets it again and marks the list
				// stale.
				MainApplication.mContactChange = false;
				
				List<String> names = new ArrayList<String>();
				for (Contact contact : nameList) {
					// TextUtils.isEmpty drops both null and empty names.
					if (!TextUtils.isEmpty(contact.getContactName()))
						names.add(contact.getContactName());
				}
				Map<String, List<String>> data = new HashMap<String, List<String>>();
				data.put("Contact", names);
				data.put("Setting", RecognizeEngine.mControlList);
				data.put("Song", RecognizeEngine.mMusicList);
				MainApplication app = ((MainApplication) getApplication());
				app.getRecognizeEngine().setUserData(data);
			}
		},"thread_initphone");
		initPhone.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSessionManager.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mSessionManager.onDestroy();
		getContentResolver().unregisterContentObserver(mObserver);
		
		NLog.d(TAG, "onDestroy");
		// Ends the whole process unless music is playing, so playback can outlive the screen.
		if (!MusicService.isPlaying()) {
			System.exit(0);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consumed when the session manager handles back; otherwise the default handling runs.
			if (mSessionManager.onBackPressed()) {
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = x;
				mDownY = y;
				break;
			case MotionEvent.ACTION_UP:
				mUpX = x;
				NLog.e(TAG, "滑动参数 x1=" + mDownX + "; x2=" + mUpX);
				// A down at exactly 0 on either axis counts as no down and is ignored. Example:
				// down x=100 and up x=50 give 50 > 8, a left swipe that hides settings; moves of 8
				// px or less do nothing.
				if (mDownX != 0 && mDownY != 0) {
					if (mDownX - mUpX > 8) {
						NLog.e(TAG, "向左滑动");
						mMicrophoneControl.setSettingVisiblityAnim(false);
					}
					if (mUpX - mDownX > 8) {
						NLog.e(TAG, "向右滑动");
						mMicrophoneControl.setSettingVisiblityAnim(true);
					}
				}
				break;

			default:
				break;
		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		int currVolum;
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			currVolum = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Example with max 15: volume 15 becomes 16 and is clamped back to 15. Reaching
			// exactly 1, which means coming up from 0, publishes "vol" true.
			++currVolum;
			if (currVolum >= maxVolum) {
				currVolum = maxVolum;
			}
			if(currVolum == 1){
				NotificationCenter.defaultCenter().publish("vol", true);
			}
			// Flag 0 shows no system volume UI; the key is reported handled because ret stays
			// true.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolum,
					0);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			currVolum = audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC);
			--currVolum;
			// Every press at the bottom publishes "vol" false, even when the volume is already 0.
			if (currVolum <= 0) {
				currVolum = 0;
				NotificationCenter.defaultCenter().publish("vol", false);
			}
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currVolum,
					0);
			break;
			
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

	private void applyBlur(final View view) {
		view.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Runs once, after measurement. See blur for the 1/20 scale and gray
						// darkening.
						view.getViewTreeObserver().removeOnPreDrawListener(this);
						WallpaperManager wallpaperManager = WallpaperManager
								.getInstance(MainActivity.this);
						Drawable wallpaperDrawable = wallpaperManager.getDrawable();
						// No wallpaper, or a live one: the view keeps its own background.
						if (wallpaperDrawable instanceof BitmapDrawable) {
							Bitmap bm = ((BitmapDrawable) wallpaperDrawable).getBitmap();
							blur(bm, view);
						}
						return true;
					}
				});

	}

	@SuppressLint("NewApi")
	private void blur(Bitmap bkg, View view) {
		float radius = 2;
		float scaleFactor = 20;

		// Same downscale as GuideActivity: a 720x1280 view gives a 36x64 overlay, blurred with
		// radius 2 and darkened by gray.
		if (view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0) {
			Bitmap overlay = Bitmap.createBitmap(
					(int) (view.getMeasuredWidth() / scaleFactor),
					(int) (view.getMeasuredHeight() / scaleFactor),
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(overlay);
			canvas.translate(-view.getLeft() / scaleFactor, -view.getTop()
					/ scaleFactor);
			canvas.scale(1 / scaleFactor, 1 / scaleFactor);
			Paint paint = new Paint();
			paint.setFlags(Paint.FILTER_BITMAP_FLAG);
			canvas.drawBitmap(bkg, 0, 0, paint);
			overlay = Util.fastblur(this, overlay, (int) radius);
			Drawable bg = new BitmapDrawable(getResources(), overlay);
			bg.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
			view.setBackground(bg);
		}
	}

	/**
	 * 初始化升级提示
	 */
	private void initUpdateDlg(){
		// Supplies the upgrade UI: the version dialog is shown as soon as it is built, and the
		// loading, tip and latest dialogs reuse UpdateLoadingDialog with different messages.
		final DialogUpdateConfirmer updateConfirmer = new DialogUpdateConfirmer(getApplicationContext()){
			@Override
			public CustomDialog getCustomDialog(NewVersionInfo info, Context context, DialogInterface.OnClickListener ignoreListener) {
				CustomDialog updateDlg = new UpdateVersionDialog(context, ignoreListener,info);
				updateDlg.show();
				return updateDlg;
			}

			@Override
			protected Dialog getCustomLoadingDialog(Context context) {
				UpdateLoadingDialog dlg = UpdateLoadingDialog.createDialog(context);
				dlg.setMessage(R.string.update_dlg_loading);
				return dlg;
			}

			@Override
			protected Dialog getCustomTipDialog(Context context, String tip) {
				UpdateLoadingDialog dlg = UpdateLoadingDialog.createDialog(context);
				dlg.setMessage(R.string.update_dlg_net_error);
				// The tip and latest dialogs call setProgressDisappear and are cancelable, unlike
				// the loading dialog.
				dlg.setProgressDisappear();
				dlg.setCancelable(true);
				return dlg;
			}

			@Override
			protected Dialog getCustomLatestDialog(Context context) {
				UpdateLoadingDialog dlg = UpdateLoadingDialog.createDialog(context);
				dlg.setMessage(R.string.update_dlg_new_version);
				dlg.setProgressDisappear();
				dlg.setCancelable(true);
				return dlg;
			}
		};
		UpdateManager.getInstance().setUpdateConfirmer(updateConfirmer);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// Falls through, so returning from navigation or from a call both send a back press to
			// the session manager, whatever the result code.
			case REQUEST_NAVI_ACT:
				
			case REQUEST_CALL_ACT:
				if(mSessionManager!=null)
					this.mSessionManager.onBackPressed();
				break;

			default:
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
