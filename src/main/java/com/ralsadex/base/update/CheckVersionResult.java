/*
 * Outcome of a version check: the inherited status plus any newer version found.
 */
package com.ralsadex.base.update;

import com.ralsadex.base.http.AsyncDataEvent;

public class CheckVersionResult extends AsyncDataEvent{

    public NewVersionInfo newVersionInfo;       // 检查出的最新版本
 
}
