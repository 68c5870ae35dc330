/*
 * Queries the update server for a newer build of this app and turns the JSON reply into a
 * CheckVersionResult event. getParams gathers device, locale, channel, version and network details
 * for the request, and as a side effect records the installed versionCode. parse checks the reply
 * code and data, builds a NewVersionInfo through parseVersionInfo, and keeps it only if its
 * versionCode is higher than the installed one. onSuccess, onCancel and onError each publish a
 * CheckVersionResult through notifyEvent; only onSuccess carries the kept version.
 */
package com.ralsadex.base.update.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralsadex.base.http.SyncProvider;
import com.ralsadex.base.update.CheckVersionResult;
import com.ralsadex.base.update.NewVersionInfo;
import com.ralsadex.base.update.UpdateError;
import com.ralsadex.base.utils.ContextUtils;
import com.ralsadex.base.utils.UrlConfig;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.util.DeviceManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** 
 * @brief 从UC方案检查新版本 
*/  
public class UCUpdateProvider extends SyncProvider<CheckVersionResult> {
    
    private static final String TAG = "UCUpdateProvider";

    Context mContext;
    String mAccountName;
    /**
     * Installed versionCode, filled by getParams. parse compares against it, so getParams must run
     * first; otherwise it stays 0 and any positive server code counts as newer.
     */
    int mCurrentVersion;
    /**
     * Newer version kept by parse and handed out by onSuccess.
     */
    NewVersionInfo mNewVersionInfo;

    public UCUpdateProvider(Context context, String account) {
        mContext = context;
        mAccountName = account;
    }

    @Override
    public String getURL() {
        return UrlConfig.getUpdateVersionURL();
    }

    @Override
    public boolean supportPost() {
        return false;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<String, String>();
        
        TelephonyManager telephonyManager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        
        params.put("packageName", mContext.getPackageName());
        params.put("imsi", telephonyManager.getSubscriberId());
        params.put("imei", telephonyManager.getDeviceId());
        params.put("model", Build.MODEL);
        
        // language
        String language = mContext.getResources().getConfiguration().locale
                .toString();
        params.put("language", language);
        
        // region
        String region = ContextUtils.getMetaData(mContext, "REGION");
        params.put("region", region);
        
        // 渠道号
        String channelId = ContextUtils.getMetaData(mContext, "CHANNEL");
        // The CHANNEL meta-data value is sent under the key reqFrom.
        params.put("reqFrom", channelId);
        
        // scope
        String scope = ContextUtils.getMetaData(mContext, "SCOPE");
        params.put("scope", scope);

        // version
        PackageManager pm = mContext.getPackageManager();
        // If the package lookup fails, versionName and versionCode are left out and
        // mCurrentVersion keeps its earlier value.
        try {
            PackageInfo packageInfo = pm.getPackageInfo(mContext.getPackageName(), 0);
            params.put("versionName", packageInfo.versionName);
            
            // version code
            this.mCurrentVersion = packageInfo.versionCode;
            params.put("versionCode", String.valueOf(packageInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
        }
        
        // resolution
        final String resolution = String.format("%d#%d", DeviceManager.getDisplayMetricsWith(mContext), 
                DeviceManager.getDisplayMetricsHeight(mContext));
        params.put("screenSize", resolution);
        
        // network
        ConnectivityManager connectManager = (ConnectivityManager) mContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connectManager.getActiveNetworkInfo();
        // Sends the active network's type name, or an empty string when there is no active network
        // or it has no name.
        if (activeInfo != null && !TextUtils.isEmpty(activeInfo.getTypeName())) {
            params.put("network", activeInfo.getTypeName());
        } else {
            params.put("network", "");
        }
        
        
        //os version
        String osVersion = android.os.Build.VERSION.RELEASE;
        params.put("osVersion", osVersion);
        
        // A null or empty account is sent as an empty string, so the key is always present.
        if(!TextUtils.isEmpty(mAccountName)) {
            params.put("userAccount", mAccountName);
        } else {
            params.put("userAccount", "");
        }
        
        return params;
    }

    @Override
    public void onSuccess() {
        CheckVersionResult result = new CheckVersionResult();
        // Status 0 marks success; newVersionInfo is whatever parse last kept, possibly null.
        result.status = 0;
        result.newVersionInfo = mNewVersionInfo;
        this.notifyEvent(result);
    }

    @Override
    public void onCancel() {
        CheckVersionResult result = new CheckVersionResult();
        // Cancellation is reported as status -5, with no version.
        result.status = -5;
        this.notifyEvent(result);
    }

    @Override
    public void onError(int err) {
        CheckVersionResult result = new CheckVersionResult();
        // The error code is passed through unchanged as the status.
        result.status = err;
        this.notifyEvent(result);
    }

    // 解析json，获取错误码和消息主体， 再解析消息主体
    @Override
    public int parse(JSONObject json) {
        // Starts as NO_NEW_VERSION, the answer for a failed reply or one without data.
        int error = UpdateError.NO_NEW_VERSION;
        
        // get code, the value is 0 if successful
        int status = json.optInt("code", -1);
        NLog.i(TAG, "status: %s", status);
        if (status != 0) {
            String msg = json.optString("msg");
            if (!TextUtils.isEmpty(msg)) {
                NLog.w(TAG, "msg: %s", msg);
            }

            return error;
        }

        JSONObject result = json.optJSONObject("data");
        if (result == null) {
            NLog.w(TAG, "data is empty");

            return error;
        }

        NewVersionInfo verion = parseVersionInfo(result);
        // Example: with 12 installed, a server code of 12 gives NO_NEED_UPGRADE, while 13 is kept
        // and NONE is returned. An entry rejected by parseVersionInfo also gives NO_NEED_UPGRADE.
        if (verion == null || verion.versionCode <= mCurrentVersion) {
            error = UpdateError.NO_NEED_UPGRADE;
        } else {
            mNewVersionInfo = verion;
            error = UpdateError.NONE;
        }
        return error;
    }

    /**
     * parse the version info
     */
    NewVersionInfo parseVersionInfo(JSONObject resultData) {
        NewVersionInfo versionInfo = null;
        int newVersion = resultData.optInt("versionCode");
        String url = resultData.optString("downloadUrl");
        int forceUpdate = resultData.optInt("forceUpdate");
        String version = resultData.optString("versionName");
        String apkName = resultData.optString("packageName");
        String sizeInBytes = resultData.optString("sizes");
        String description = resultData.optString("updateDescription");
        
        if (TextUtils.isEmpty(apkName) || newVersion <= 0 || TextUtils.isEmpty(url)) {
            NLog.w(TAG, "apkName or version or url is invalid");

            return versionInfo;
        }

        // Only an entry for this app's own package name is accepted; any other yields null.
        if(!apkName.equals(mContext.getPackageName())) {
            NLog.w(TAG, "apkName(%s) not match the current app", apkName);
            return versionInfo;
        }
        
        versionInfo = new NewVersionInfo();
        versionInfo.packageName = apkName;
        versionInfo.downloadUrl = url;
        versionInfo.versionCode = newVersion;
        versionInfo.sizeInByte = sizeInBytes;
        versionInfo.versionName = version;
        versionInfo.description = description;
        // Only forceUpdate 1 forces the update; any other value, including a missing one, means
        // ASK. UPDATE_MODE_AUTO is never produced here.
        if(forceUpdate == 1) {
            versionInfo.updateMode = NewVersionInfo.UPDATE_MODE_FORCE;
        } else {
            versionInfo.updateMode = NewVersionInfo.UPDATE_MODE_ASK;
        }

        return versionInfo;
    }

}
