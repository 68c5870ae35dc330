/*
 * Callbacks that show download progress, completion or an error code for one version.
 */
package com.ralsadex.base.update;

public interface IUpdateNotify {

    void showProgressNotification(NewVersionInfo versionInfo, int progress);
    
    void showFinishNotification(NewVersionInfo versionInfo);
    
    void showErrorNotification(NewVersionInfo versionInfo, int error);
    
}
