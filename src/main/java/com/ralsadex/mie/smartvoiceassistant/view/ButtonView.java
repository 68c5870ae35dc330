/*
 * Shows a single tappable button row with an icon and a label, and passes each tap on the row to
 * the listener set through setListener. The layout is inflated once, when the view is built, and
 * its child views are kept in fields. The label and icon can then be set at any time through
 * setButtonContent. As an ISessionView it is single-instance and not temporary.
 */
package com.ralsadex.mie.smartvoiceassistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralsadex.mie.smartvoiceassistant.R;

public class ButtonView extends FrameLayout implements ISessionView {
	public static final String TAG = ButtonView.class.getSimpleName();

	IButtonContentViewListener mButtonListener;
	ImageView imageView;
	TextView tView;

	public ButtonView(Context context) {
		this(context, null);
	}

	public ButtonView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both shorter constructors end here. The layout is inflated straight into this frame, so
	 * findViews can find its children on this view.
	 */
	public ButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.button_view, this, true);
		findViews();
	}

	private void findViews() {
		LinearLayout ll_ok = (LinearLayout) findViewById(R.id.button_goto);
		ll_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap made before setListener is called, or after it is passed null, does
				// nothing.
				if (mButtonListener != null) {
					mButtonListener.onClick();
				}
			}
		});
		imageView = (ImageView) findViewById(R.id.button_icon);
		tView = (TextView) findViewById(R.id.button_text);
	}

	public interface IButtonContentViewListener {
		public void onClick();
	}

	@Override
	public boolean isTemporary() {
		return false;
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

	public void setListener(IButtonContentViewListener listener) {
		mButtonListener = listener;
	}

	/**
	 * Both arguments are resource ids: icon is a drawable id and text is a string id. They are not
	 * literal values.
	 */
	public void setButtonContent(int icon, int text) {
		imageView.setImageResource(icon);
		tView.setText(text);
	}
}
