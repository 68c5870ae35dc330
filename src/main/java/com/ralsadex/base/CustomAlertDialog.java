/*
 * Builds a themed alert dialog with an optional title and icon, a scrolling message, an optional
 * custom view and up to two text buttons. The static showDialog helpers fill an AlertParams, which
 * only stores values until the dialog's onCreate calls installContent. That step inflates the
 * layout, binds the views and applies the stored values; after it, the setters also update the
 * live views. Button clicks become Messages for a ButtonHandler, which calls the caller's listener
 * and then dismisses the dialog, in that order, on the handler's thread.
 */
package com.ralsadex.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralsadex.update.R;

import java.lang.ref.WeakReference;

public class CustomAlertDialog extends Dialog {

	AlertParams mAlertParams;
	Window mWindow;

	public CustomAlertDialog(Context context) {
		super(context, R.style.AlertDialogTheme);
		// getWindow is already valid after the super constructor, so AlertParams can keep the
		// window before any content is set.
		mWindow = getWindow();
		mAlertParams = new AlertParams(getContext(), this, mWindow);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content is installed here, at first show, because installContent requests a window
		// feature, which Android only allows before content is set; settings made before show are
		// applied at this point.
		mAlertParams.installContent();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The message scroll view gets the first chance to consume key events; only keys it leaves
		// unused reach the default dialog handling.
		if (mAlertParams.onKeyDown(keyCode, event))
			return true;

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (mAlertParams.onKeyUp(keyCode, event))
			return true;

		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Resolves resource ids to text and delegates to the CharSequence overload. An id of 0 or
	 * below gives null, which leaves that part out. Example: titleId 0 and negativeTextId 0 with a
	 * positive id above 0 give a dialog with no title bar and one centered positive button.
	 */
	public static Dialog showDialog(Context context, int titleId, int resIconId,
			CharSequence message, int positiveTextId, int negativeTextId,
			OnClickListener listener) {
		CharSequence title = null, positive = null, negative = null;
		if (titleId > 0) {
			title = context.getText(titleId);
		}
		if (positiveTextId > 0) {
			positive = context.getText(positiveTextId);
		}
		if (negativeTextId > 0) {
			negative = context.getText(negativeTextId);
		}
		return showDialog(context, title, resIconId, message, positive, negative, listener);
	}
	
	/**
	 * Creates, fills and shows the dialog in one call; show triggers onCreate, so every setting is
	 * stored before the views are built. A button with null or empty text is never added. The same
	 * listener serves both buttons, told apart by the which argument.
	 */
	public static Dialog showDialog(Context context, CharSequence title, int resIconId,
			CharSequence message, CharSequence positiveText, CharSequence negativeText,
			OnClickListener listener) {
		CustomAlertDialog dialog = new CustomAlertDialog(context);
		dialog.mAlertParams.setTitle(title);
		dialog.mAlertParams.setIcon(resIconId);
		dialog.mAlertParams.setMessage(message);
		if (!TextUtils.isEmpty(positiveText)) {
			dialog.mAlertParams.setButton(DialogInterface.BUTTON_POSITIVE, positiveText,
					listener, null);
		}
		if (!TextUtils.isEmpty(negativeText)) {
			dialog.mAlertParams.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText,
					listener, null);
		}
		dialog.show();
		return dialog;
	}

	/**
	 * Depth-first search: checks the view itself, then its children from last to first, and
	 * returns true at the first view that reports it is a text editor; a view that is not a
	 * ViewGroup ends its branch.
	 */
	static boolean canTextInput(View v) {
		if (v.onCheckIsTextEditor()) {
			return true;
		}

		if (!(v instanceof ViewGroup)) {
			return false;
		}

		ViewGroup vg = (ViewGroup) v;
		int i = vg.getChildCount();
		while (i > 0) {
			i--;
			v = vg.getChildAt(i);
			if (canTextInput(v)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Holds the dialog's settings, binds them to the inflated layout and listens for clicks on
	 * both buttons. View fields stay null until installContent has run, and the setters check for
	 * that.
	 */
	static class AlertParams implements View.OnClickListener {
		/**
		 * 0 means no resource icon; a value above 0 wins over mIcon when the title is built.
		 */
		public int mIconId = 0;
		public Drawable mIcon;
		public View mCustomTitleView;
		public CharSequence mTitle;
		public CharSequence mMessage;
		public CharSequence mPositiveButtonText;
		public DialogInterface.OnClickListener mOnClickListener;
		public CharSequence mNegativeButtonText;

		public View mView;

		public int mViewSpacingLeft;
		public int mViewSpacingTop;
		public int mViewSpacingRight;
		public int mViewSpacingBottom;
		public boolean mViewSpacingSpecified = false;

		public CharSequence[] mItems;
		public ListAdapter mAdapter;
		public DialogInterface.OnCancelListener mOnCancelListener;
		public DialogInterface.OnKeyListener mOnKeyListener;
		View mGapView;
		ImageView mIconView;
		TextView mMessageView;
		ScrollView mScrollView;
		TextView mButtonPositive;
		/**
		 * Template messages built by setButton; each click sends a copy, so they can be reused.
		 */
		Message mButtonPositiveMessage;
		TextView mButtonNegative;
		Message mButtonNegativeMessage;

		public ListView mListView;
		public boolean mCancelable;
		Context mContext;
		TextView mTitleView;
		Window mWindow;
		DialogInterface mDialogInterface;
		Handler mHandler;

		public AlertParams(Context context, DialogInterface dialogInterface,
				Window window) {
			mContext = context;
			mDialogInterface = dialogInterface;
			// A Handler built this way binds to the constructing thread's Looper, so button
			// callbacks and dismissal run on that thread.
			mHandler = new ButtonHandler(dialogInterface);
			mWindow = window;
		}

		/**
		 * Set the title.
		 */
		public void setTitle(CharSequence title) {
			mTitle = title;
			// Before installContent, or when no text title was built, mTitleView is null and the
			// title is only stored.
			if (null != mTitleView) {
				mTitleView.setText(title);
			}
		}

		/**
		 * Set the title display to a custom View.
		 */
		public void setCustomTitle(View customTitleView) {
			mCustomTitleView = customTitleView;
		}

		/**
		 * Set the message to display.
		 */
		public void setMessage(CharSequence message) {
			mMessage = message;
			if (null != mMessageView) {
				mMessageView.setText(message);
			}
		}

		/**
		 * Set a custom view to be the contents of the Dialog.
		 * 
		 * @param view
		 *            The view to use as the contents of the Dialog.
		 */
		public void setView(View view) {
			mView = view;
			// Clears the flag so padding from an earlier setView call with spacing is not applied.
			mViewSpacingSpecified = false;
		}

		/**
		 * Set a custom view to be the contents of the Dialog, specifying the
		 * spacing to appear around that view.
		 * 
		 * @param view
		 *            The view to use as the contents of the Dialog.
		 * @param viewSpacingLeft
		 *            Spacing between the left edge of the view and the dialog
		 *            frame
		 * @param viewSpacingTop
		 *            Spacing between the top edge of the view and the dialog
		 *            frame
		 * @param viewSpacingRight
		 *            Spacing between the right edge of the view and the dialog
		 *            frame
		 * @param viewSpacingBottom
		 *            Spacing between the bottom edge of the view and the dialog
		 *            frame
		 */
		public void setView(View view, int viewSpacingLeft, int viewSpacingTop,
				int viewSpacingRight, int viewSpacingBottom) {
			mView = view;
			mViewSpacingSpecified = true;
			mViewSpacingLeft = viewSpacingLeft;
			mViewSpacingTop = viewSpacingTop;
			mViewSpacingRight = viewSpacingRight;
			mViewSpacingBottom = viewSpacingBottom;
		}

		/**
		 * Set the resource id of the Drawable to be used in the title. <br />
		 * Takes precedence over {@link #setIcon(Drawable)}.
		 */
		public void setIcon(int resId) {
			mIconId = resId;
			// mIconView is only bound when setupTitles builds a text title, so otherwise the id is
			// just stored; once bound, an id above 0 shows icon and gap and 0 or below hides both.
			if (null != mIconView) {
				if (resId > 0) {
					mIconView.setImageResource(mIconId);
					mIconView.setVisibility(View.VISIBLE);
					mGapView.setVisibility(View.VISIBLE);
				} else if (resId <= 0) {
					mIconView.setVisibility(View.GONE);
					mGapView.setVisibility(View.GONE);
				}
			}
		}

		/**
		 * Set the Drawable to be used in the title.
		 */
		public void setIcon(Drawable icon) {
			mIcon = icon;
			// A null drawable leaves the views as they are rather than hiding them.
			if (null != mIconView && mIcon != null) {
				mIconView.setImageDrawable(icon);
				mIconView.setVisibility(View.VISIBLE);
				mGapView.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Returns the bound TextView, which is null before installContent; any other button
		 * constant gives null.
		 */
		public TextView getButton(int whichButton) {
			switch (whichButton) {
			case DialogInterface.BUTTON_POSITIVE:
				return mButtonPositive;
				
			case DialogInterface.BUTTON_NEGATIVE:
				return mButtonNegative;

			default:
				return null;
			}
		}

		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (null != mScrollView && mScrollView.executeKeyEvent(event)) {
				return true;
			}
			return false;
		}

		public boolean onKeyUp(int keyCode, KeyEvent event) {
			if (null != mScrollView && mScrollView.executeKeyEvent(event)) {
				return true;
			}
			return false;
		}

		public void installContent() {
			mWindow.requestFeature(Window.FEATURE_NO_TITLE);
			// With no custom view, or one holding no text editor, FLAG_ALT_FOCUSABLE_IM is set so
			// the window is not treated as a target for the soft keyboard.
			if (null == mView || !canTextInput(mView)) {
				mWindow.setFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			}
			// Must follow requestFeature, since requesting a window feature after the content is
			// set throws.
			mWindow.setContentView(R.layout.dialog_alert_custom);

			setupViews();
		}

		private View findViewById(int id) {
			return mWindow.findViewById(id);
		}

		private void setupViews() {
			LinearLayout bottomPanel = (LinearLayout) findViewById(R.id.dialog_bottom_panel);
			setupContent(bottomPanel);
			// Content, buttons and title are set up in this order; only the button and title
			// results are used below.
			boolean hasButtons = setupButtons();
			LinearLayout topPanel = (LinearLayout) findViewById(R.id.dialog_top_panel);
			boolean hasTitle = setupTitles(topPanel);

			View buttonPanel = findViewById(R.id.dialog_button_panel);
			if (!hasButtons) {
				// With neither button text set, the whole button row is hidden.
				buttonPanel.setVisibility(View.GONE);
			}

			FrameLayout customPanel = (FrameLayout) mWindow
					.findViewById(R.id.dialog_custom_content);
			if (null != mView) {
				customPanel.setVisibility(View.VISIBLE);
				// The custom view fills the panel, and any spacing from setView becomes the
				// panel's padding.
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
				customPanel.addView(mView, params);
				if (mViewSpacingSpecified) {
					customPanel.setPadding(mViewSpacingLeft, mViewSpacingTop,
							mViewSpacingRight, mViewSpacingBottom);
				}
				// When a list view is present the custom panel's weight is set to 0; the cast
				// requires the panel's layout params to be LinearLayout.LayoutParams.
				if (null != mListView) {
					((LinearLayout.LayoutParams) customPanel.getLayoutParams()).weight = 0;
				}
			} else {
				customPanel.setVisibility(View.GONE);
			}

			if (hasTitle) {
				if (null == mMessage && null == mView) {

				}
			}

		}

		private void setupContent(LinearLayout contentPanel) {
			ScrollView scrollView = (ScrollView) findViewById(R.id.dialog_content_scroll_view);
			// The scroll view is kept in mScrollView even if the message is removed below, so key
			// events are still passed to it.
			scrollView.setFocusable(false);
			mScrollView = scrollView;
			TextView messageView = (TextView) mWindow
					.findViewById(R.id.dialog_content_message);
			if (null != messageView) {
				mMessageView = messageView;
				if (null != mMessage) {
					messageView.setText(mMessage);
				} else {
					messageView.setVisibility(View.GONE);
					// With no message, the text view is removed and the scroll view hidden,
					// leaving only the title, custom view and buttons.
					scrollView.removeView(messageView);
					scrollView.setVisibility(View.GONE);
				}
			}
		}

		public void setButton(int whichButton, CharSequence text,
				OnClickListener listener, Message msg) {

			// A caller-supplied Message wins. Otherwise the listener is wrapped in a Message whose
			// what is the button constant and whose obj is the listener, which ButtonHandler
			// unpacks on click. With neither, a click only dismisses.
			if (msg == null && listener != null) {
				msg = mHandler.obtainMessage(whichButton, listener);
			}

			switch (whichButton) {

			case DialogInterface.BUTTON_POSITIVE:
				mPositiveButtonText = text;
				mButtonPositiveMessage = msg;
				break;

			case DialogInterface.BUTTON_NEGATIVE:
				mNegativeButtonText = text;
				mButtonNegativeMessage = msg;
				break;

			default:
				// Only the positive and negative buttons are supported; BUTTON_NEUTRAL or any
				// other value throws.
				throw new IllegalArgumentException("Button does not exist");
			}
		}

		private boolean setupButtons() {
			// Bit flags record which buttons have text: 1 for positive, 2 for negative.
			int BIT_BUTTON_POSITIVE = 1;
			int BIT_BUTTON_NEGATIVE = 2;
			int whichButtons = 0;
			// dialog_button1 holds the negative button and dialog_button2 the positive one.
			mButtonNegative = (TextView) mWindow
					.findViewById(R.id.dialog_button1);
			mButtonNegative.setOnClickListener(this);
			if (TextUtils.isEmpty(mNegativeButtonText)) {
				mButtonNegative.setVisibility(View.GONE);
			} else {
				mButtonNegative.setText(mNegativeButtonText.toString());
				mButtonNegative.setVisibility(View.VISIBLE);
				whichButtons = whichButtons | BIT_BUTTON_NEGATIVE;
			}

			mButtonPositive = (TextView) mWindow
					.findViewById(R.id.dialog_button2);
			mButtonPositive.setOnClickListener(this);
			if (TextUtils.isEmpty(mPositiveButtonText)) {
				mButtonPositive.setVisibility(View.GONE);
			} else {
				mButtonPositive.setText(mPositiveButtonText.toString());
				mButtonPositive.setVisibility(View.VISIBLE);
				whichButtons = whichButtons | BIT_BUTTON_POSITIVE;
			}

			/*
			 * If we only have 1 button it is centered on the layout and
			 * fills its width.
			 */
			if (whichButtons == BIT_BUTTON_POSITIVE) {
				// Text only for the positive button gives whichButtons 1, so it alone is centered
				// and focused.
				centerButton(mButtonPositive);
				mButtonPositive.requestFocus();
			} else if (whichButtons == BIT_BUTTON_NEGATIVE) {
				centerButton(mButtonNegative);
				mButtonNegative.requestFocus();
			} else if (whichButtons == (BIT_BUTTON_POSITIVE | BIT_BUTTON_NEGATIVE)) {
				// Both texts set gives 1 | 2 = 3: the two buttons keep their layout weights and
				// the positive one takes focus.
				mButtonPositive.requestFocus();
			}

			// False when neither text is set, which makes setupViews hide the button panel.
			return whichButtons != 0;
		}

		private void centerButton(TextView button) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button
					.getLayoutParams();
			params.gravity = Gravity.CENTER;
			// Weight 0 with MATCH_PARENT width makes the lone button span the whole row instead of
			// sharing it by weight.
			params.weight = 0.0f;
			params.width = LinearLayout.LayoutParams.MATCH_PARENT;
			button.setLayoutParams(params);
		}

		private boolean setupTitles(LinearLayout topPanel) {
			boolean hasTitle = true;
			// A custom title replaces the standard one. It is inserted first in the top panel, the
			// template is hidden and hasTitle stays true. The icon, gap and title text views are
			// never bound, so later setTitle and setIcon calls only store values.
			if (null != mCustomTitleView) {
				// Add the custom title view directly to the topPanel layout
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);

				topPanel.addView(mCustomTitleView, 0, lp);

				// Hide the title template
				View titleTemplate = mWindow
						.findViewById(R.id.dialog_title_template);
				titleTemplate.setVisibility(View.GONE);

			} else {
				// A null or empty title hides the whole top panel, even if an icon was set.
				final boolean hasTextTitle = !TextUtils.isEmpty(mTitle);

				final ImageView iconView = (ImageView) mWindow
						.findViewById(R.id.dialog_title_icon);
				final View gapView = findViewById(R.id.dialog_title_gap);
				mIconView = iconView;
				mGapView = gapView;

				if (hasTextTitle) {
					/* Display the title if a title is supplied, else hide it */
					mTitleView = (TextView) mWindow
							.findViewById(R.id.dialog_title_text);
					mTitleView.setText(mTitle);

					// Icon choice: a resource id above 0 first, then the drawable; with neither
					// and an id of 0, both icon and gap are hidden.
					if (mIconId > 0) {
						iconView.setImageResource(mIconId);
						gapView.setVisibility(View.VISIBLE);
					} else if (null != mIcon) {
						iconView.setImageDrawable(mIcon);
						gapView.setVisibility(View.VISIBLE);
					} else if (mIconId == 0) {
						gapView.setVisibility(View.GONE);
						iconView.setVisibility(View.GONE);
					}
				} else {
					// Hide the title template
					View titleTemplate = mWindow
							.findViewById(R.id.dialog_title_template);
					titleTemplate.setVisibility(View.GONE);
					iconView.setVisibility(View.GONE);
					topPanel.setVisibility(View.GONE);
					hasTitle = false;
				}
			}

			return hasTitle;
		}

		@Override
		public void onClick(View v) {
			Message m = null;
			if (v == mButtonPositive && mButtonPositiveMessage != null) {
				// Message.obtain copies the stored template, so the button can be clicked again;
				// the copy goes to the template's target, mHandler.
				m = Message.obtain(mButtonPositiveMessage);
			} else if (v == mButtonNegative && mButtonNegativeMessage != null) {
				m = Message.obtain(mButtonNegativeMessage);
			}
			if (null != m) {
				m.sendToTarget();
			}

			// Post a message so we dismiss after the above handlers are executed
			mHandler.obtainMessage(ButtonHandler.MSG_DISMISS_DIALOG,
					mDialogInterface).sendToTarget();
		}

	}

	/**
	 * Runs button callbacks and dismissal on its Looper's thread. It holds the dialog weakly, so a
	 * pending message does not keep a discarded dialog alive; in that case the listener receives
	 * null as the dialog.
	 */
	private static final class ButtonHandler extends Handler {
		// Button clicks have Message.what as the BUTTON{1,2,3} constant
		private static final int MSG_DISMISS_DIALOG = 1;

		private WeakReference<DialogInterface> mDialog;

		public ButtonHandler(DialogInterface dialog) {
			mDialog = new WeakReference<DialogInterface>(dialog);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case DialogInterface.BUTTON_POSITIVE:
			case DialogInterface.BUTTON_NEGATIVE:
			case DialogInterface.BUTTON_NEUTRAL:
				// obj is the listener packed by setButton. Android's button constants are
				// negative, so they never clash with MSG_DISMISS_DIALOG (1).
				if (null != msg.obj) {
					((DialogInterface.OnClickListener) msg.obj).onClick(
							mDialog.get(), msg.what);
				}
				break;

			case MSG_DISMISS_DIALOG:
				((DialogInterface) msg.obj).dismiss();
			}
		}
	}

}
