/*
 * Message published by ApkDownloader at each download stage; extra holds percent progress, or an
 * error code with DE_FAIL.
 */
package com.ralsadex.base.update;

public class DownloadEvent {
    public static final int DE_START = 0;
    public static final int DE_PROGRESS = 1;
    public static final int DE_FAIL = 2;
    public static final int DE_COMPLETE = 3;
    
    public int event;
    public int extra;           // progress or error
    public URLParams params;
    
    public static final int ERROR_FILE_IO = 100001;
}
