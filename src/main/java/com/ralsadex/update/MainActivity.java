/*
 * Starts an automatic update check when the activity is created and a manual one on click, and
 * stops the update process in onStop. Before the manual check, onClick installs a
 * DialogUpdateConfirmer on the UpdateManager singleton that supplies a MyDialog as its prompt,
 * setting the confirmer first and then starting the check.
 */
package com.ralsadex.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.ralsadex.base.BaseActivity;
import com.ralsadex.base.CustomDialog;
import com.ralsadex.base.DialogUpdateConfirmer;
import com.ralsadex.base.update.NewVersionInfo;
import com.ralsadex.base.update.UpdateManager;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		UpdateManager.getInstance().startUpgrade(UpdateManager.ACTION_AUTO);
	}

	@Override
	public void onClick(View v) {
		//如果要使用集团UI统一替换默认的对话框，可用以下方式
		DialogUpdateConfirmer confirmer = new DialogUpdateConfirmer(this) {
			@Override
			public CustomDialog getCustomDialog(final NewVersionInfo info, final Context context,final DialogInterface.OnClickListener listener){
				// Shows the dialog before returning it, wired to the caller's listener; the info
				// argument is not used.
				MyDialog custom_dialog = new MyDialog(context, listener);
				custom_dialog.show();
				return custom_dialog;
			}
			
			// These three overrides only delegate to the base class, so the loading, tip and
			// latest-version dialogs keep their default behaviour.
			@Override
			protected Dialog getCustomLoadingDialog(Context context) {
				return super.getCustomLoadingDialog(context);
			}

			@Override
			protected Dialog getCustomTipDialog(Context context, String msg) {
				return super.getCustomTipDialog(context, msg);
			}

			@Override
			protected Dialog getCustomLatestDialog(Context context) {
				return super.getCustomLatestDialog(context);
			}
		};
		UpdateManager.getInstance().setUpdateConfirmer(confirmer);
		UpdateManager.getInstance().startUpgrade(UpdateManager.ACTION_MANUAL);
	}

    @Override
    protected void onStop() {
        // Stops the update process each time the activity leaves the screen, before the base
        // onStop runs.
        UpdateManager.getInstance().stopUpgrade();
    	super.onStop();
    }
}
