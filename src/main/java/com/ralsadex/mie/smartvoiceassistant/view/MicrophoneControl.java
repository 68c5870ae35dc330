/*
 * A compound control inflates mic_control_view and wraps a mic button, a setting image, a ripple
 * background, a center image and a spinning recognition image. The caller moves it between states
 * by calling onAviable, onRender, onProcess or onUnaviable, and each one picks which overlay shows
 * and which animation runs. The setting image slides left by a third of the parent's width to hide
 * and slides back to show. The settingHidden flag filters out repeated requests, and
 * setSettingVisiblity jumps straight to a state without animating.
 */
package com.ralsadex.mie.smartvoiceassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.smartvoiceassistant.R;

public class MicrophoneControl extends FrameLayout {
	public static final String TAG = MicrophoneControl.class.getSimpleName();

	private Button mBtnMic;
	private ImageView mSetting;
	private RippleLayout mImageViewMicRecognizeBg;
	private ImageView centerImage;
	private ImageView mImageViewMicRecognize;
	/**
	 * A full turn every 1000 ms that repeats without end; onProcess starts it on the recognition
	 * image.
	 */
	private RotateAnimation mRotateAnimationMicRecognize;
	private TranslateAnimation mTranslateAnimationDisappear;
	private TranslateAnimation mTranslateAnimationVis;
	/**
	 * True while the setting button is hidden by the slide animation and false once it is slid
	 * back in. setSettingVisiblity sets it as well.
	 */
	private boolean settingHidden = false;

	public MicrophoneControl(Context context) {
		this(context, null);
	}

	public MicrophoneControl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@SuppressWarnings("deprecation")
	public MicrophoneControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		View.inflate(context, R.layout.mic_control_view, this);
		mBtnMic = (Button) findViewById(R.id.btnMic);
		mSetting = (ImageView) findViewById(R.id.setting);
		mImageViewMicRecognizeBg = (RippleLayout) findViewById(R.id.imageViewRecognizeBg);
		centerImage = (ImageView) findViewById(R.id.centerImage);
		mImageViewMicRecognize = (ImageView) findViewById(R.id.imageViewRecognize);
		// Pivots at 0.5 relative to the view itself, so it spins about its own center; the linear
		// interpolator keeps the speed even from one repeat to the next.
		mRotateAnimationMicRecognize = new RotateAnimation(0f, 360f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimationMicRecognize.setDuration(1000);
		mRotateAnimationMicRecognize.setInterpolator(new LinearInterpolator());
		mRotateAnimationMicRecognize.setRepeatCount(Animation.INFINITE);
		initSettingAnimation();
	}

	private void initSettingAnimation() {
		// Moves from x offset 0 to -0.33 of the parent's width with y unchanged; on a 900 px
		// parent that is about 297 px left. It waits 500 ms, then runs for 1000 ms, so it ends 1.5
		// s after the request.
		mTranslateAnimationDisappear = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, -0.33f, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		mTranslateAnimationDisappear.setDuration(1000);
        mTranslateAnimationDisappear.setStartOffset(500);
		// Fill-after holds the view at its shifted place. A view animation does not move the touch
		// area, so the end listener also disables the view and hides it.
		mTranslateAnimationDisappear.setFillAfter(true);
		mTranslateAnimationDisappear.setAnimationListener(new Animation.AnimationListener(){
			 @Override
	            public void onAnimationStart(Animation animation) {
	            }
	            @Override
	            public void onAnimationRepeat(Animation animation) {
	            }
	            @Override
	            public void onAnimationEnd(Animation animation) {
	            	mSetting.setEnabled(false);
                    mSetting.setVisibility(View.INVISIBLE);
	            }
		});
		// The reverse slide, from -0.33 back to 0, with no offset. The view becomes visible at the
		// start so the slide can be seen, but it is enabled only at the end.
		mTranslateAnimationVis = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.33f,
				Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
				Animation.RELATIVE_TO_PARENT, 0);
		mTranslateAnimationVis.setDuration(1000);
		mTranslateAnimationVis.setFillAfter(true);
		mTranslateAnimationVis.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				mSetting.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				mSetting.setEnabled(true);
			}
		});
	}

	/**
	 * Clears the spin and slide on their views and stops the ripple; the three animation fields
	 * are null afterwards.
	 */
	public void onDestroy() {
		mRotateAnimationMicRecognize = null;
		mTranslateAnimationDisappear = null;
		mTranslateAnimationVis = null;
		mImageViewMicRecognize.clearAnimation();
		mSetting.clearAnimation();
		mImageViewMicRecognizeBg.stopRippleAnimation();
	}

	/**
	 * Overrides the View method, so a listener set on this control goes to the mic button instead
	 * of the container.
	 */
	public void setOnClickListener(final View.OnClickListener l) {
		mBtnMic.setOnClickListener(l);
	}
	
	public void setOnClickListenerSetting(final View.OnClickListener l){
		mSetting.setOnClickListener(l);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	/**
	 * Disables the mic and hides both overlays but leaves the mic's visibility as it is, while
	 * onAviable forces it to VISIBLE.
	 */
	public void onUnaviable() {
		mBtnMic.setEnabled(false);
		mImageViewMicRecognizeBg.stopRippleAnimation();
		centerImage.setVisibility(View.GONE);
		mImageViewMicRecognize.setVisibility(View.GONE);
	}
	
	@Override
	public void setEnabled(boolean enable) {
        if(enable){
            mBtnMic.setEnabled(true);
        }else{
            mBtnMic.setEnabled(false);
        }
	}

	/**
	 * Idle state: clearAnimation stops the spin that onProcess started, and the mic is shown and
	 * enabled again.
	 */
	public void onAviable() {
		mBtnMic.setVisibility(View.VISIBLE);
		mImageViewMicRecognizeBg.stopRippleAnimation();
		centerImage.setVisibility(View.GONE);
		mImageViewMicRecognize.setVisibility(View.GONE);
		mImageViewMicRecognize.clearAnimation();
		mBtnMic.setEnabled(true);
	}

	/**
	 * Recognizing state: the ripple stops and the spinner appears and rotates, while the mic's
	 * enabled state is left unchanged.
	 */
	public void onProcess() {
		NLog.e(TAG, "开始识别");
		mImageViewMicRecognizeBg.stopRippleAnimation();
		centerImage.setVisibility(View.GONE);
		mImageViewMicRecognize.setVisibility(View.VISIBLE);
		mImageViewMicRecognize.startAnimation(mRotateAnimationMicRecognize);
	}

	/**
	 * Recording state: shows the ripple and center image and hides the spinner without clearing
	 * its rotation.
	 */
	public void onRender() {
		NLog.e(TAG, "开始录音");
		mBtnMic.setEnabled(true);
		mImageViewMicRecognizeBg.startRippleAnimation();
		centerImage.setVisibility(View.VISIBLE);
		mImageViewMicRecognize.setVisibility(View.GONE);
	}
	
	/**
	 * 界面点击消失或显示播放动画
	 * @param settingVisible
	 */
	public void setSettingVisiblityAnim(boolean settingVisible){
		NLog.e(TAG, "setSettingVisiblityAnim:%s",settingVisible);
		// The flag flips when the request is made, not when the animation ends, so a second
		// identical request does nothing; for example, hide then hide runs only one slide.
		if(settingVisible){
			if(settingHidden){
				settingHidden = false;
				mSetting.startAnimation(mTranslateAnimationVis);
			}
		}else{
			if(!settingHidden){
				settingHidden = true;
				mSetting.startAnimation(mTranslateAnimationDisappear);
			}
		}
	}
	
	/**
	 * 直接设置设置按钮的显示状态（无动画）
	 * @param settingVisible
	 */
	public void setSettingVisiblity(boolean settingVisible){
		NLog.e(TAG, "setSettingVisiblity:%s",settingVisible);
		// Drops a kept slide and keeps the flag in step, so a later animated request still runs.
		mSetting.clearAnimation();
		settingHidden = !settingVisible;
		if(settingVisible){
			mSetting.setEnabled(true);
			mSetting.setVisibility(View.VISIBLE);
		}else{
			mSetting.setEnabled(false);
			mSetting.setVisibility(View.INVISIBLE);
		}
		// Asks for a redraw so the view is drawn at its own position after the held slide offset
		// is cleared.
		invalidate();
	}

}
