/*
 * Shows a new-version prompt built from a NewVersionInfo. The description becomes list rows, the
 * version name and size fill formatted strings, and the list height is capped to three rows.
 * Button clicks are passed to cancelUpdateEvent or excuteUpdateEvent, which are inherited from
 * CustomDialog.
 */
package com.ralsadex.mie.smartvoiceassistant.update;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.base.CustomDialog;
import com.ralsadex.base.update.NewVersionInfo;
import com.ralsadex.mie.smartvoiceassistant.R;
import com.ralsadex.mie.smartvoiceassistant.SHContext;

import java.util.ArrayList;
import java.util.List;

public class UpdateVersionDialog extends CustomDialog {
	
	private static final String TAG = UpdateVersionDialog.class.getSimpleName();
	private Context mContext;
	private NewVersionInfo mInfo;
	
	public UpdateVersionDialog(Context context,
			DialogInterface.OnClickListener clickListener, NewVersionInfo info) {
		super(context, clickListener);
		this.mInfo = info;
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.update_dlg);
		
		TextView tv_version = (TextView) this.findViewById(R.id.update_version);
		TextView tv_size = (TextView) this.findViewById(R.id.update_size);
		ListView lv = (ListView) this.findViewById(R.id.update_content);
		
		List<String> data = new ArrayList<String>();
		// When info is null no adapter is set, so the height helper below finds no adapter and
		// leaves the list's layout height unchanged.
		if(mInfo != null){
			if(!TextUtils.isEmpty(mInfo.description)){
				// Each part separated by a semicolon becomes one row, so "Fix crash;Faster start"
				// gives two rows. An empty or null description gives an empty list.
				String[] arr = mInfo.description.split(";");
				for(int i=0; i<arr.length; i++){
					data.add(arr[i]);
				}
			}
			lv.setAdapter(new ArrayAdapter<String>(mContext, R.layout.update_content_list_item, data));
			String sVersionFormat = SHContext.getInstance().getApplicationContext().getResources()
					.getString(R.string.update_new_version);
			tv_version.setText(String.format(sVersionFormat, mInfo.versionName));
			
			String sSizeFormat = SHContext.getInstance().getApplicationContext().getResources()
					.getString(R.string.update_size);
			tv_size.setText(String.format(sSizeFormat, mInfo.sizeInByte));
		}
		this.setListViewHeightBasedOnChildren(lv, 3);

		this.findViewById(R.id.update_cancel).setOnClickListener(this);
		this.findViewById(R.id.update_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.update_cancel) {
			cancelUpdateEvent();
		} else if (v.getId() == R.id.update_ok) {
			excuteUpdateEvent();
		}
	}
	
	/**
	* 获取ListView的最大显示行数的高度
	*/ 
	public void setListViewHeightBasedOnChildren(ListView listView, int count) { 
		// 获取ListView对应的Adapter 
		ListAdapter listAdapter = listView.getAdapter(); 
		// The height is the sum of the measured heights of at most count items, plus the dividers
		// between the visible ones.
		if (listAdapter != null) {
			int totalHeight = 0;
			// listAdapter.getCount()返回数据项的数目 
			for (int i = 0; i < listAdapter.getCount() && i < count; i++) {
				// 计算子项View 的宽高 
				View listItem = listAdapter.getView(i, null, listView); 
				// measure(0, 0) passes unspecified specs, so each row reports its natural size
				// rather than a size limited by the list.
				listItem.measure(0, 0);
				// 统计所有子项的总高度 
				totalHeight += listItem.getMeasuredHeight();
			}
			
			int visItemNum = (count > 0 && count <= listAdapter.getCount() ? count : listAdapter.getCount());
			ViewGroup.LayoutParams params = listView.getLayoutParams();
			// listView.getDividerHeight()获取子项间分隔符占用的高度 
			// params.height最后得到整个ListView完整显示需要的高度 
			params.height = totalHeight + listView.getDividerHeight() * (visItemNum > 0 ? visItemNum - 1 : 0);
			listView.setLayoutParams(params); 
		}
    }
}
