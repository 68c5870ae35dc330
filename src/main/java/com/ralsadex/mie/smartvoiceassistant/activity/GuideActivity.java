/*
 * Walks the user through a three-overlay guide before the main screen. Each finger lift advances
 * mStep: the settings overlay shows first, then the microphone overlay, then the icon overlay, and
 * the next lift opens MainActivity and finishes this activity. Once the root view is measured, its
 * background becomes a shrunken, blurred, darkened copy of the bitmap wallpaper.
 */
package com.ralsadex.mie.smartvoiceassistant.activity;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.util.Util;

public class GuideActivity extends TBaseActivity {
	RelativeLayout mGuideMic;
	RelativeLayout mGuideSettings;
	RelativeLayout mGuideIcon;
	
	/**
	 * Number of steps already taken: 0 and 1 pick the next overlay, and 2 or more leaves the
	 * guide.
	 */
	private int mStep = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		mStep = 0;
		mGuideMic = (RelativeLayout) findViewById(R.id.guide_mic);
		mGuideSettings = (RelativeLayout) findViewById(R.id.guide_settings);
		mGuideIcon = (RelativeLayout) findViewById(R.id.guide_icon);
		
		mGuideSettings.setVisibility(View.VISIBLE);
		mGuideMic.setVisibility(View.INVISIBLE);
		mGuideIcon.setVisibility(View.INVISIBLE);
		applyBlur(findViewById(R.id.main));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP advances, so one tap moves exactly one step.
		if(event.getAction() == MotionEvent.ACTION_UP){
			showNextStep();
		}
		return super.onTouchEvent(event);
	}

	private void showNextStep() {
		switch(mStep){
		case 0:
			mGuideMic.setVisibility(View.VISIBLE);
			mGuideSettings.setVisibility(View.INVISIBLE);
			mGuideIcon.setVisibility(View.INVISIBLE);
			break;
		case 1:
			mGuideIcon.setVisibility(View.VISIBLE);
			mGuideMic.setVisibility(View.INVISIBLE);
			mGuideSettings.setVisibility(View.INVISIBLE);
			break;
		// Reached on the third lift, when mStep is 2.
		default:
			startActivity(new Intent(GuideActivity.this,MainActivity.class));
			finish();
			break;
		}
		// Incremented after the switch, so each case sees the value from before this tap.
		mStep ++;
	}
	
	private void applyBlur(final View view) {
		view.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Removed first so the blur runs only once; returning true lets this frame
						// draw.
						view.getViewTreeObserver().removeOnPreDrawListener(this);
						WallpaperManager wallpaperManager = WallpaperManager
								.getInstance(GuideActivity.this);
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

        // Skipped until the view has a size. A 1080x1920 view gives a 54x96 overlay, one twentieth
        // on each axis.
        if (view.getMeasuredWidth() > 0 && view.getMeasuredHeight() > 0){
	        Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor),
	                    (int) (view.getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
	        Canvas canvas = new Canvas(overlay);
	        // Shifts by the view's position and scales by 1/20, so the wallpaper lines up with
	        // where the view sits and is drawn at the small size.
	        canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
	        canvas.scale(1 / scaleFactor, 1 / scaleFactor);
	        Paint paint = new Paint();
	        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
	        canvas.drawBitmap(bkg, 0, 0, paint);
	        // Blurring the small bitmap with radius 2 and then stretching it to the view size
	        // widens the blur about twentyfold at low cost.
	        overlay = Util.fastblur(this, overlay, (int)radius);
	        Drawable bg = new BitmapDrawable(getResources(), overlay);
	        // MULTIPLY by Color.GRAY (0x88 per channel) scales each color to about 53 percent,
	        // which darkens the background.
	        bg.setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
	        view.setBackground(bg);
        }
	}
	
}
