/*
 * Shows a confirm/cancel pair for a call and passes each tap to the onOk or onCancel callback of
 * the listener set through setListener. The layout is inflated and its two rows are wired once, at
 * construction. As an ISessionView it reports itself as both temporary and single-instance. Its
 * add and release methods do nothing.
 */
package com.ralsadex.mie.smartvoiceassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralsadex.mie.smartvoiceassistant.R;

public class CallView extends FrameLayout implements ISessionView {

	public static final String TAG = CallView.class.getSimpleName();
	
	ICallContentViewListener mCallListener;
	
	public interface ICallContentViewListener {
		public void onOk();
		
		public void onCancel();
	}
	
	public CallView(Context context) {
		this(context, null);
	}
	
	public CallView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	/**
	 * Both shorter constructors end here. findViews can only find the two rows after call_view has
	 * been inflated into this frame.
	 */
	public CallView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.call_view, this, true);
		findViews();
	}

	private void findViews() {
		LinearLayout ll_ok = (LinearLayout) findViewById(R.id.call_ok);
		LinearLayout ll_cancel = (LinearLayout) findViewById(R.id.call_cancel);
		ll_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps are dropped while no listener is set. Each row calls only its own callback.
				if (mCallListener != null) {
					mCallListener.onOk();
				}
			}
		});
		ll_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCallListener != null) {
					mCallListener.onCancel();
				}
			}
		});
	}

	/**
	 * Unlike ButtonView, this view reports itself as temporary.
	 */
	@Override
	public boolean isTemporary() {
		return true;
	}

	@Override
	public void release() {
	}

	@Override
	public boolean isOnly() {
		return true;
	}

	@Override
	public void add() {
	}
	
	public void setListener(ICallContentViewListener listener) {
		mCallListener = listener;
	}

}
