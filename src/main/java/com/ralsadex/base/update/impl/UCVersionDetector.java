/*
 * Checks the update server by loading UCUpdateProvider through a JsonLoader and returning the
 * provider's result; cancel stops the loader.
 */
package com.ralsadex.base.update.impl;

import android.content.Context;

import com.ralsadex.base.http.JsonLoader;
import com.ralsadex.base.update.CheckVersionResult;
import com.ralsadex.base.update.IVersionDetector;
import com.ralsadex.framework.log.NLog;

public class UCVersionDetector implements IVersionDetector {
    
    private static final String TAG = "UCVersionDetector";
    
    UCUpdateProvider mProvider;
    JsonLoader mJsonLoader;
    
    public UCVersionDetector(Context context) {
        // The account name is the literal "account", so that string is always sent as userAccount.
        mProvider = new UCUpdateProvider(context, "account");
        mJsonLoader = new JsonLoader(mProvider);
    }
    
    @Override
    public CheckVersionResult checkNew() {
        CheckVersionResult result = null;
        do {
            // When load() returns false there is no request to wait on, so a result with status -6
            // is returned at once.
            if (!mJsonLoader.load()) {
                NLog.w(TAG, "no available network");
                result = new CheckVersionResult();
                result.status = -6;
                break;
            }
            result = mProvider.waitForResult();
        } while (false);
        return result;
    }

    @Override
    public void cancel() {
        mJsonLoader.cancel();
    }

}
