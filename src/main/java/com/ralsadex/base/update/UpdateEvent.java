/*
 * Update-progress message: event holds one of the UE_* constants, plus a status code and the
 * version concerned.
 */
package com.ralsadex.base.update;

public class UpdateEvent {
    public final static int UE_COMPLETE = 1;        // 升级完成
    public final static int UE_NEW_VERSION = 2;     // 有新版本
    public final static int UE_DOWNLOADING = 3;     // 正在下载新版本
    public final static int UE_FAIL = 4;            // 失败
    
    public int event;
    public int status;
    public NewVersionInfo versionInfo;
}
