/*
 * Connects an Activity's LoaderManager to a MusicAsyncTaskLoader and passes finished results to an
 * ILoadListFinish and to PlayListDataSingleton. load starts loader id MUSIC_RETRIEVE_LOADER, or
 * reuses it if it exists, with MusicListLoader as callbacks. That loader comes from
 * MusicLoaderManager and selects mp3 and wma rows longer than 60000 ms and larger than 1024 bytes,
 * sorted by title_key. On finish, tracks whose file is gone are dropped before the list is passed
 * on; destroyLoader tears down the same id.
 */
package com.ralsadex.mie.smartvoiceassistant.music.data;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.smartvoiceassistant.music.util.TrackInfo;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class MusicDataLoader {

    private static final String TAG = MusicDataLoader.class.getSimpleName();
    ILoadListFinish mResult;
    private Activity mActivity;

    private LoaderManager.LoaderCallbacks<List<TrackInfo>> loader;

    public MusicDataLoader(Activity act, ILoadListFinish result) {
        super();
        mActivity = act;
        mResult = result;
        loader = new MusicListLoader(act);
    }

    public void load() {
        // If a loader with this id already exists, initLoader reuses it and redelivers its last
        // data instead of querying again.
        mActivity.getLoaderManager().initLoader(MusicLoaderManager.MUSIC_RETRIEVE_LOADER, null,
                loader);
    }

    public void destroyLoader() {
        mActivity.getLoaderManager().destroyLoader(MusicLoaderManager.MUSIC_RETRIEVE_LOADER);
    }

    private class MusicListLoader extends MusicLoaderManager {

        public MusicListLoader(Context context) {
            super(context);
        }

        @Override
        public void onLoadFinished(Loader<List<TrackInfo>> loader, List<TrackInfo> list) {
                super.onLoadFinished(loader, list);
                long start = System.currentTimeMillis();
                if(list!=null){
                    // Removal edits the list in place, and that list is the object the loader
                    // caches, so a later redelivery gives back the already filtered list.
                    for(Iterator<TrackInfo> iter = list.iterator();iter.hasNext();){
                        TrackInfo value = iter.next();
                        if(!fileIsExists(value.getData())){
                            iter.remove();
                            continue;
                        }
                    }
                    long end = System.currentTimeMillis();
                    NLog.e(TAG,"time:"+(end-start));
                }
                // The same list object, or null, goes both to the callback and to the local
                // playlist.
                mResult.getList(list);
                PlayListDataSingleton.getInstance().setPlayListLocal(list);
        }

        @Override
        public void onLoaderReset(Loader<List<TrackInfo>> loader) {
            super.onLoaderReset(loader);
        }

        @Override
        public Loader<List<TrackInfo>> onCreateLoader(int id, Bundle args) {
            return super.onCreateLoader(id, args);
        }
    }

    /**
     * True only when a file exists at the path; a null path makes the File constructor throw
     * NullPointerException, which is caught and returns false.
     */
    private boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
