/*
 * Scrolls a vertical LinearLayout that holds the conversation: question and answer texts, help
 * hints and ISessionView panels. Views enter through addSessionView. For an ISessionView, that
 * call first needs a matching hashCode registered with addViewNow. These codes sit in a static
 * list shared by all instances, which the constructor and the removal methods clear. Before each
 * add, children marked isOnly are dropped and the number of WebContentView children is capped.
 * After an add, the next layout pass scrolls to the bottom if that was requested. The TTS methods
 * only record the latest status in mTTSStatus.
 */
package com.ralsadex.mie.smartvoiceassistant.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.model.KnowledgeMode;

import java.util.ArrayList;

public class SessionContainer extends ScrollView {
	public static final String TAG = SessionContainer.class.getSimpleName();
	/**
	 * Possible values of mTTSStatus.
	 */
	public static final int UNKNOWN = 0;
	public static final int PLAYING = 1;
	public static final int BUFFERING = 2;
	public static final int STOPPED = 3;
	public static final int UNENABLED = 4;
	public interface ITTSStatusListener {
		void onStatusChanged(int status, String text);
	}
	
	private LinearLayout mSessionContainer;
	private LayoutInflater mLayoutInflater = null;
	private boolean mRequestFullScroll = true;
	private boolean mScrollable = true;
	private int mTTSStatus = UNKNOWN;
	/**
	 * Static, so every instance shares one list, and constructing any container clears it.
	 */
	private static ArrayList<Integer> mViewShowTimeList = new ArrayList<Integer>();
	public boolean addHelpHintView = false;
	/**
	 * Cap used by webviewNumberCtrl: after an add there are at most this many WebContentView
	 * children, provided there were no more before it.
	 */
	private int webviewNumMax = 8;

	/**
	 * Registers a view's hashCode so that the next addSessionView of that ISessionView goes
	 * through. Each registration allows one add.
	 */
	public static void addViewNow(int hashcode){
		mViewShowTimeList.add(hashcode);
	}
	private Context mContext;
	public SessionContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mLayoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mSessionContainer = new LinearLayout(context);
		mSessionContainer.setOrientation(LinearLayout.VERTICAL);
		mSessionContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(mSessionContainer);
		mContext = context;
		mViewShowTimeList.clear();
	}

	public SessionContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SessionContainer(Context context) {
		this(context, null);
	}

	public void setTTSListener(ITTSStatusListener l) {
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// One-shot: the flag is cleared before scrolling, so later layouts keep the user's
		// position until an add or needFullScrollNextTime sets it again.
		super.onLayout(changed, l, t, r, b);
		if (mRequestFullScroll) {
			mRequestFullScroll = false;
			fullScroll(FOCUS_DOWN);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With scrolling disabled, this view never intercepts touches, so its children receive
		// every gesture.
		if (mScrollable) {
			return super.onInterceptTouchEvent(ev);
		} else {
			return false;
		}
	}

	public void setScrollingEnabled(boolean enabled) {
		mScrollable = enabled;
	}

	public LinearLayout getContentView() {
		return mSessionContainer;
	}

	public void clearTemporaryViews() {
		NLog.d(TAG, "clearTemporaryViews");
		mViewShowTimeList.clear();
		// i-- after a removal rechecks the index that the next child has shifted into.
		for (int i = 0; i < mSessionContainer.getChildCount(); i++) {
			View v = mSessionContainer.getChildAt(i);
			if (v instanceof ISessionView && ((ISessionView) v).isTemporary()) {
				mSessionContainer.removeViewAt(i);
				i--;
			}
		}
	}

	/**
	 * Removes every existing child whose isOnly returns true, whatever view is passed, so an
	 * isOnly view added right after is the only one.
	 */
	public void makeSureOnlyView(View view) {
		for (int i = 0; i < mSessionContainer.getChildCount(); i++) {
			View v = mSessionContainer.getChildAt(i);
			if (v instanceof ISessionView && ((ISessionView) v).isOnly()) {
				mSessionContainer.removeViewAt(i);
				i--;
			}
		}
	}

	/**
	 * Each ISessionView child is released before all children are removed; for a RoutePlanView
	 * this stops its route plan and location updates.
	 */
	public void removeAllSessionViews() {
		mViewShowTimeList.clear();
		for (int i = 0; i < mSessionContainer.getChildCount(); i++) {
			View v = mSessionContainer.getChildAt(i);
			if (v instanceof ISessionView) {
				ISessionView sessionView = (ISessionView) v;
				sessionView.release();
			}
		}
		mSessionContainer.removeAllViews();
	}
	
	/**
	 * Also drops all pending addViewNow registrations. The removed view is not released.
	 */
	public void removeSessionView(View view) {
		mViewShowTimeList.clear();
		mSessionContainer.removeView(view);
	}
	public void addSessionView(View view) {
		addSessionView(view, true);
	}

	public void addSessionView(View view, boolean needScroll) {
		if (null != view) {
			// session views are only added if they were registered via addViewNow
			if(view instanceof ISessionView){
				// The list matches by Integer value, so any view with the same hashCode matches
				// the registration.
				Integer viewhashcode =  new Integer(view.hashCode());
				boolean contain = mViewShowTimeList.contains(viewhashcode);
				if(!contain)
					return;
				// Uses up the registration, so adding the same view again needs a new addViewNow.
				mViewShowTimeList.remove(viewhashcode);
			}
			// Plain views skip the registration check and are always added when non-null.
			mRequestFullScroll = needScroll;
			makeSureOnlyView(view);
			webviewNumberCtrl(view);
			mSessionContainer.addView(view);
		}
	}
	
	/**
	 * Acts only when a WebContentView is being added. It walks from the newest child backwards,
	 * and with 8 WebContentView children present, the 8th one found (the oldest) is removed and
	 * released, so there are 8 after the add. With 7 present, none is removed. At most one is
	 * removed per call.
	 */
	private void webviewNumberCtrl(View view){
		int webviewNum = 0;
		if(view instanceof WebContentView){
			for(int i = mSessionContainer.getChildCount() - 1 ; i >= 0 ; i --){
				View tempview = mSessionContainer.getChildAt(i);
				if(tempview instanceof WebContentView){
					webviewNum ++;
					if(webviewNum >= webviewNumMax){
						mSessionContainer.removeViewAt(i);
						((WebContentView)tempview).release();
						break;
					}
				}
			}
		}
	}

	public void needFullScrollNextTime() {
		mRequestFullScroll = true;
	}

	public void addQustionViewForOther(String text) {
		if (!TextUtils.isEmpty(text)) {
			View v = mLayoutInflater.inflate(R.layout.session_question_view_mutil, mSessionContainer, false);
			TextView tv2 = (TextView) v.findViewById(R.id.question);
			tv2.setText(text);
			addSessionView(v, true);
		}
	}

	public void addQustionView(String text) {
		if (!TextUtils.isEmpty(text)) {
			View v = mLayoutInflater.inflate(R.layout.session_question_view, mSessionContainer, false);
			TextView tv2 = (TextView) v.findViewById(R.id.question);
			tv2.setText(text);
			addSessionView(v, true);
		}
	}
	
	public void addAnswerView(String answer) {
		NLog.d(TAG, "addAnswerView answer=" + answer);
		if (!TextUtils.isEmpty(answer)) {
			View v = mLayoutInflater.inflate(R.layout.session_answer_view, mSessionContainer, false);
			TextView tv1 = (TextView) v.findViewById(R.id.textViewSessionAnswer);
			tv1.setText(answer);
			addSessionView(v);
		}
	}
	
	public void addFunctionHint(String actionType) {
		String[] exampleTextArr = KnowledgeMode.getAllString(mContext, actionType);
		View view = mLayoutInflater.inflate(R.layout.session_help_hint_view, mSessionContainer, false);
		ListView lv = (ListView) view.findViewById(R.id.lv_help_hint);
		TextView help_title = (TextView) view.findViewById(R.id.help_title);
		help_title.setText(KnowledgeMode.getHeadString(mContext, actionType));
		
		// The first string is skipped and entries from index 1 fill the list, so an array of
		// length 3 gives 2 rows. With one entry or none, the list gets no adapter.
		if (exampleTextArr != null && exampleTextArr.length>1) {
			String [] tempArr = new String[exampleTextArr.length-1];
			for(int i =0;i<exampleTextArr.length-1;i++){
				tempArr[i] = exampleTextArr[i+1];
			}
			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(mContext,R.layout.function_help_list_item,tempArr);
			lv.setAdapter(arrayAdapter);
		}
		// Public flag set on every call and never reset in this class.
		addHelpHintView = true;
		Animation animation = AnimationUtils.loadAnimation(mContext,R.anim.fade_in);
		lv.startAnimation(animation);
		
		Animation animationQ = AnimationUtils.loadAnimation(mContext, R.anim.fade_in_q);
		help_title.startAnimation(animationQ);
		addSessionView(view);
	}

	/**
	 * A buffer event is ignored while already playing, so it cannot move PLAYING back to
	 * BUFFERING.
	 */
	public void onTTSBuffer() {
		if (mTTSStatus != BUFFERING && mTTSStatus != PLAYING) {
			NLog.d(TAG, "onTTSBuffer");
			mTTSStatus = BUFFERING;
		}
	}

	public void onTTSPlay() {
		if (mTTSStatus != PLAYING) {
			NLog.d(TAG, "onTTSPlay");
			mTTSStatus = PLAYING;
		}
	}

	public void onTTSStop() {
		if (mTTSStatus != STOPPED) {
			NLog.d(TAG, "onTTSStop :" + Build.VERSION.SDK_INT);
			mTTSStatus = STOPPED;
		}
	}

	public void onTTSUnenabled() {
		NLog.d(TAG, "onTTSUnenabled");
		mTTSStatus = UNENABLED;
	}

	/**
	 * Treats child 0 as the question view. When the container is empty it adds a question view
	 * instead, and empty text adds nothing.
	 */
	public void updateQuestionText(String text)  {
		View v = mSessionContainer.getChildAt(0);
		if (null == v) {
			addQustionView(text);
		}

		if (v instanceof LinearLayout) {
			TextView tv1 = (TextView) v.findViewById(R.id.question);
			if (null != tv1) {
				NLog.e(TAG, text);
				tv1.setText(text);
			}
		}
	}
	
	public void updateAnswerText(String text) {
		// Treats child 1 as the answer view. A child at index 1 without textViewSessionAnswer is
		// left unchanged.
		View v = mSessionContainer.getChildAt(1);
		if (null == v) {
			addAnswerView(text);
		} else {
			TextView tv1 = (TextView) v.findViewById(R.id.textViewSessionAnswer);
			if (null != tv1) {
				tv1.setText(text);
			}
		}
	}
	
	/**
	 * Checks direct children only, so views nested inside a child are not found.
	 */
	public boolean isViewExist(View view){
		boolean isCotain = false;
		for (int i = 0; i < mSessionContainer.getChildCount(); i++) {
			View v = mSessionContainer.getChildAt(i);
			if(v.equals(view)){
				isCotain = true;
				return isCotain;
			}
		}
		return isCotain;
	}
}
