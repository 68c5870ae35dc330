/*
 * Fetches a URL into a file, returning 0 or an error code; cancellable.
 */
package com.ralsadex.base.update;

public interface URLDownloader {
    
    int download(URLParams data);
    
    void cancel();
}
