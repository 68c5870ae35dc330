/*
 * Downloads an APK into the file named by URLParams, resuming from currentSize when that file is
 * kept, and publishes every stage as a DownloadEvent through NotificationCenter. download decides
 * whether an earlier file can be reused, rewrites the URL's last segment, and hands the transfer
 * to HttpClient with a ResumableContentHandler. That handler sizes or reopens the file in prepare,
 * writes chunks and reports progress in handle, and closes the file in complete. The params object
 * is shared and its sizes are updated as bytes arrive; the flags mCancelled and mFileError decide
 * which final event download publishes.
 */
package com.ralsadex.base.update.impl;

import com.ralsadex.base.update.DownloadEvent;
import com.ralsadex.base.update.URLDownloader;
import com.ralsadex.base.update.URLParams;
import com.ralsadex.framework.log.NLog;
import com.ralsadex.framework.network.HostNameResolver;
import com.ralsadex.framework.network.http.ContentHandler;
import com.ralsadex.framework.network.http.HttpClient;
import com.ralsadex.framework.notification.NotificationCenter;
import com.ralsadex.framework.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URLEncoder;

public class ApkDownloader implements URLDownloader {

    private static final String TAG = "ApkDownloader";
    
    /**
     * One client is reused for every call; cancel() aborts its current fetch.
     */
    HttpClient mClient = new HttpClient();
    boolean mDownloading;
    /**
     * Set by cancel(), polled before the fetch and after every written chunk, and cleared when
     * download returns.
     */
    boolean mCancelled;
    /**
     * True once a file failure has already published DE_FAIL with ERROR_FILE_IO, so download
     * publishes no second final event.
     */
    boolean mFileError;
    URLParams mParams;
    
    @Override
    public void cancel() {
        mCancelled = true;
        mClient.cancel();
    }

    @Override
    public int download(URLParams params) {
        int err = 0;
        mDownloading = true;
        mFileError = false;
        this.mParams = params;
        File cacheFile = mParams.pathFile;
        // A missing file makes any saved progress meaningless, so the transfer starts again from
        // zero.
        if (!cacheFile.exists()) {
            mParams.currentSize = 0;
            mParams.totalSize = 0;
        }
        // a previously finished download is reused only if the file is intact
        boolean downloaded = false;
        if (mParams.currentSize == mParams.totalSize
                && mParams.totalSize > 0) {
            // Example: totalSize 5,000,000 with a 5,000,000-byte file is reused with no fetch; any
            // other length deletes the file and restarts.
            if (cacheFile.length() == mParams.totalSize) {
                downloaded = true;
            } else {
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
                mParams.currentSize = 0;
                mParams.totalSize = 0;
            }
        }
        if (!downloaded) {
            mClient.setContentHandler(new ResumableContentHandler());
            // The do/while(false) lets each failure break out with its code: -1 for a URL with no
            // '/', -4 for any exception.
            do {
                if (wasCancelled()) {
                    err = HttpClient.ERR_CANCELLED;
                    break;
                }
                try {
                    String url = params.url;
                    int index = url.lastIndexOf("/");
                    if (index == -1) {
                        err = -1;
                        break;
                    }
                    // Only the last path segment is encoded. URLEncoder turns spaces into '+', and
                    // the replaceAll turns every '+' in the URL into '%20', so "my app.apk"
                    // becomes "my%20app.apk".
                    String fileName = url.substring(index + 1);
                    String route = url.substring(0, index + 1);
                    url = route + URLEncoder.encode(fileName, "UTF-8");
                    url = HostNameResolver.resovleURL(url.replaceAll("\\+", "%20"));
                    // The request starts at the saved currentSize, so a kept file continues where
                    // it stopped.
                    err = mClient.fetchInternetResource(url,
                            params.currentSize, -1L);
                } catch (Exception e) {
                    NLog.printStackTrace(e);
                    err = -4;
                }
            } while (false);
        }

        // Cancellation takes priority over any returned code; the cancel event carries
        // ERR_CANCELLED.
        if (wasCancelled()) {
            onDownloadCancel();
        } else if (!mFileError) { // a file error has published its failure already
            onComplete(err);
        }
        // Both flags are reset on every exit, so the next download does not start out cancelled.
        mCancelled = false;
        mDownloading = false;
        return err;
    }

    /**
     * Maps the fetch result to one final event: ERR_CANCELLED becomes the cancel event, 0 becomes
     * DE_COMPLETE, and anything else becomes DE_FAIL with that code.
     */
    private void onComplete(int cause) {
        NLog.v(TAG, "onComplete cause = %d", cause);
        if (cause == HttpClient.ERR_CANCELLED) {
            onDownloadCancel();
        } else if (cause == 0) {
            onDownloadOver();
        } else {
            onDownloadError(cause);
        }
    }

    private boolean wasCancelled() {
        return mCancelled;
    }

    /**
     * The start progress reflects bytes already on disk; for example, 300 KB of 1200 KB gives 25.
     */
    void onDownloadStart() {
        int progress = 0;
        if (mParams.totalSize > 0) {
            progress = (int) ((mParams.currentSize * 100) / mParams.totalSize);
        }
        notifyDownloadEvent(DownloadEvent.DE_START, progress);
    }
    
    void onDownloadCancel() {
        notifyDownloadEvent(DownloadEvent.DE_FAIL, HttpClient.ERR_CANCELLED);
    }
    
    void onDownloadProgress(int progress) {
        notifyDownloadEvent(DownloadEvent.DE_PROGRESS, progress);
    }

    void onDownloadError(int cause) {
        notifyDownloadEvent(DownloadEvent.DE_FAIL, cause);
    }

    /**
     * Records the file failure before publishing it, so download skips its own final event.
     */
    void onDownloadFileError() {
        mFileError = true;
        onDownloadError(DownloadEvent.ERROR_FILE_IO);
    }

    void onDownloadOver() {
        notifyDownloadEvent(DownloadEvent.DE_COMPLETE, 0);
    }

    /**
     * Every event carries the shared params, so listeners read the current sizes from it.
     */
    private void notifyDownloadEvent(int event, int extra) {
        DownloadEvent ev = new DownloadEvent();
        ev.event = event;
        ev.params = mParams;
        ev.extra = extra;
        NotificationCenter.defaultCenter().publish(ev);
    }

    /**
     * ContentHandler that writes the response into the cache file at absolute offsets, which makes
     * resuming possible.
     */
    private class ResumableContentHandler implements ContentHandler {

        File mCacheFile;
        RandomAccessFile mAccessFile;
        long mCurrentLength = 0;
        long mTotalLength = 0;

        @Override
        public boolean prepare(long curpos, long total) {
            NLog.v(TAG, "prepare total = %d, curpos = %d", total, curpos);
            boolean result = false;
            do {
                // A body of 200 KB or less is refused: prepare returns false, mAccessFile stays
                // null, and handle writes nothing.
                if (total <= 200 * 1024) {
                    break;
                }
                String cachePath = mParams.pathFile.getAbsolutePath();
                mCacheFile = new File(cachePath);
                // A missing file is created with FileUtils.createEmptyFile for the total size; a
                // failure there publishes the file error and refuses the body.
                if (!mCacheFile.exists()) {
                    try {
                        FileUtils.createEmptyFile(mCacheFile.getAbsolutePath(),
                                total);
                    } catch (Exception e) {
                        NLog.printStackTrace(e);
                        onDownloadFileError();
                        break;
                    }
                } else if (mCacheFile.length() != total) {
                    mCacheFile.delete();
                    try {
                        FileUtils.createEmptyFile(mCacheFile.getAbsolutePath(),
                                total);
                    } catch (Exception e) {
                        NLog.printStackTrace(e);
                        onDownloadFileError();
                        break;
                    }
                    // the part before curpos is gone with the old file: the next try fetches it whole
                    if (curpos > 0) {
                        break;
                    }
                }
                try {
                    mAccessFile = new RandomAccessFile(mCacheFile, "rw");
                    // Writing starts at curpos, so bytes already stored before that offset are
                    // kept.
                    mAccessFile.seek(curpos);
                } catch (IOException e) {
                    NLog.printStackTrace(e);
                    onDownloadFileError();
                    break;
                }
                mCurrentLength = curpos;
                mTotalLength = total;
                // Sizes go into params before the start event, so listeners and a later resume see
                // them.
                mParams.totalSize = mTotalLength;
                mParams.currentSize = mCurrentLength;
                onDownloadStart();
                result = true;
            } while (false);
            return result;
        }

        @Override
        public boolean handle(byte[] data, int off, int len) {
            // Chunks are silently accepted (true is returned) when prepare refused, because no
            // file is open.
            if (mAccessFile != null && len > 0) {
                try {
                    mAccessFile.write(data, off, len);
                    mCurrentLength += len;
                    mParams.currentSize = mCurrentLength;
                    // mTotalLength is above 200 KB here, so the division is never by zero; for
                    // example, 600,000 of 1,200,000 bytes gives 50.
                    int progress = (int) ((mCurrentLength * 100) / mTotalLength);
                    ApkDownloader.this.onDownloadProgress(progress);
                    // Returning false stops the transfer, so cancellation takes effect after the
                    // chunk just written.
                    if (ApkDownloader.this.wasCancelled()) {
                        return false;
                    }
                } catch (IOException e) {
                    ApkDownloader.this.onDownloadFileError();
                    return false;
                }
            }
            return true;
        }

        @Override
        public void complete(int error, int subcode) {
            NLog.v(TAG, "complete cause = %d, length = %d", error, subcode);
            // Only releases the file; download publishes the final event after the fetch returns.
            if (mAccessFile != null) {
                try {
                    mAccessFile.close();
                } catch (IOException e) {
                    NLog.printStackTrace(e);
                }
                mAccessFile = null;
                NLog.d(TAG, "cache file path: %s ", mCacheFile.getName());
                mCacheFile = null;
            }
        }
    }
}
