/*
 * UI hooks for checking and confirming an update: tips during and after a check, an error tip, a
 * confirmation prompt, and UC_ERROR_* result codes.
 */
package com.ralsadex.base.update;

public interface UpdateConfirmer {

    public final static int UC_ERROR_NONE = 0;
    public final static int UC_ERROR_DISAGREE = 1;
    public final static int UC_ERROR_CANCEL = 2;
    public final static int UC_ERROR_AGREE = 3;
	
    void tipCheckingUpdate();
    
    void cancelLoadingTip();
    
    void tipLatest();
    
    void tipErrorMessage(String errorMsg);
    
    int confirmUpdate(NewVersionInfo version);
    
    void cancel();
}
