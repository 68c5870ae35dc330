/*
 * Download request plus resume state; currentSize and totalSize change during transfer.
 */
package com.ralsadex.base.update;

import java.io.File;

public class URLParams {
    
    public String url;
    public File pathFile;
    public Object tag;
    public long totalSize;
    public long currentSize;
}
