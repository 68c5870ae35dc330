/*
 * Drives a drop-down popup from which the user picks how place search results are sorted: default,
 * by rating, or by distance from near to far. The constructor takes the anchor, an arrow icon, a
 * label and a Handler, and builds the popup at once. showOrCloseMenu then toggles the popup, and
 * it and the dismiss listener keep the isShow flag, the arrow image and the popup's visibility in
 * step. Picking an option updates the label and the option colours and posts the chosen
 * PoiSortType to the handler.
 */
package com.ralsadex.mie.smartvoiceassistant.map.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.search.poi.PoiSortType;
import com.ralsadex.mie.smartvoiceassistant.R;

/**
 * @ClassName: PoiSortTypeMenuView.java
 * @Description: 排序类型view
 */
public class PoiSortTypeMenuView implements View.OnClickListener {
	public static final String TAG = PoiSortTypeMenuView.class.getSimpleName();

	private TextView mTypeTextView;// 排序类型文字
	private ImageView mArrowImageView;// 箭头图标

	private TextView mTypeDefault;
	private TextView mTypeStar;
	private TextView mTypeDistance;

	private Handler mHandler;// 回调handler
	public PopupWindow mPopupMenu;
	public View mAnchorView;
	public Context mContext;
	public boolean isShow;// 是否显示菜单

	/**
	 * The arrow and label views are cast to ImageView and TextView, so they must be of those
	 * types. The popup is built here, so it exists before any other method runs.
	 */
	public PoiSortTypeMenuView(Context context, View anchorView,
			View arrowView, View typeTextView, Handler handler) {
		mContext = context;
		mAnchorView = anchorView;
		mHandler = handler;
		mArrowImageView = (ImageView) arrowView;
		mTypeTextView = (TextView) typeTextView;
		initPopupWindow();
	}

	private void initPopupWindow() {
		mPopupMenu = new PopupWindow(mContext, null, R.style.BgTransparentDialog);
		View menuView = LayoutInflater.from(mContext).inflate(
				R.layout.poi_sort_type_menu, null);
		
		mTypeDefault = (TextView) menuView.findViewById(R.id.sort_type_default);
		mTypeStar = (TextView) menuView.findViewById(R.id.sort_type_star);
		mTypeDistance = (TextView) menuView.findViewById(R.id.sort_type_distance);
		
		mTypeDefault.setOnClickListener(this);
		mTypeStar.setOnClickListener(this);
		mTypeDistance.setOnClickListener(this);
		
		// Width comes from a dimension resource in pixels, while height wraps the three options.
		int mWidth = mContext.getResources().getDimensionPixelOffset(
				R.dimen.sort_type_menu_width);

		mPopupMenu.setWidth(mWidth);
		mPopupMenu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupMenu.setContentView(menuView);
		mPopupMenu.setOutsideTouchable(false);
		mPopupMenu.setFocusable(true);
		mPopupMenu.setBackgroundDrawable(new BitmapDrawable());
		isShow = false;

		// Runs on every dismissal, whether it comes from the toggle, the back key or the
		// framework, so the flag and the down arrow are reset in one place.
		mPopupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				isShow = false;
				mArrowImageView.setImageResource(R.drawable.arrow_down);
			}
		});

		// Returning false leaves the back key event unconsumed, so other handlers still see it
		// after the popup is dismissed; the dismiss listener then clears isShow.
		mAnchorView.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK && null != mPopupMenu
						&& isShow) {
					isShow = true;
					mPopupMenu.dismiss();
				}
				return false;
			}
		});
	}

	public void showOrCloseMenu() {
		if (!isShow) {
			isShow = true;
			mArrowImageView.setImageResource(R.drawable.arrow_up);// 向上箭头
			mPopupMenu.showAsDropDown(mAnchorView);
		} else {
			// dismiss() here also fires the dismiss listener, which repeats the same reset.
			isShow = false;
			mArrowImageView.setImageResource(R.drawable.arrow_down);// 向下的箭头
			mPopupMenu.dismiss();
		}
	}

	public boolean isShow() {
		return isShow;
	}

	/**
	 * Each option sets the label to its own string, gives the chosen option the highlight colour
	 * and the other two the plain colour, then reports its sort type.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sort_type_default:// 默认排序
			mTypeTextView.setText(R.string.poi_view_sort_type_menu_default);
			mTypeDefault.setTextColor(Color.parseColor("#f28e22"));
			mTypeStar.setTextColor(Color.parseColor("#de000000"));
			mTypeDistance.setTextColor(Color.parseColor("#de000000"));
			sendTypeMessage(null);
			break;
		case R.id.sort_type_star:// 评价由高到低
			mTypeTextView.setText(R.string.poi_view_sort_type_menu_star);
			mTypeStar.setTextColor(Color.parseColor("#f28e22"));
			mTypeDefault.setTextColor(Color.parseColor("#de000000"));
			mTypeDistance.setTextColor(Color.parseColor("#de000000"));
			sendTypeMessage(PoiSortType.comprehensive);
			break;
		case R.id.sort_type_distance:// 距离由近及远
			mTypeTextView.setText(R.string.poi_view_sort_type_menu_distance);
			mTypeDistance.setTextColor(Color.parseColor("#f28e22"));
			mTypeStar.setTextColor(Color.parseColor("#de000000"));
			mTypeDefault.setTextColor(Color.parseColor("#de000000"));
			sendTypeMessage(PoiSortType.distance_from_near_to_far);
			break;
		default:
			break;
		}
	}

	/**
	 * @Title: sendTypeMessage
	 * @Description: 返回类型给handler
	 * @param type 排序类型，默认排序为null
	 * @return void
	 */
	public void sendTypeMessage(PoiSortType type) {
		// With no handler the choice only changes the views and nothing is sent. Otherwise
		// receivers must check what == 5001 and read obj, where null stands for the default order.
		if (mHandler != null) {
			Message message = new Message();
			message.what = 5001;
			message.obj = type;
			mHandler.sendMessage(message);
		}
	}

}
