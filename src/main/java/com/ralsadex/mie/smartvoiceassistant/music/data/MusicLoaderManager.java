package com.ralsadex.mie.smartvoiceassistant.music.data;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.smartvoiceassistant.music.util.TrackInfo;

import java.util.List;

/**
 * Base callbacks that create the music loader. onLoadFinished only logs, and subclasses handle the
 * result.
 */
public class MusicLoaderManager implements LoaderManager.LoaderCallbacks<List<TrackInfo>> {
    private final static String TAG = MusicLoaderManager.class.getSimpleName();
    /**
     * Loader id 0 is used by both load() and destroyLoader().
     */
    public static final int MUSIC_RETRIEVE_LOADER = 0;

    private Context mContext;
    // Default sort order of music.
    private String mSortOrder = "title_key";

    public MusicLoaderManager(Context context) {
        super();
        mContext = context;
    }

    // Called when a new Loader needs to be created
    @Override
    public Loader<List<TrackInfo>> onCreateLoader(int id, Bundle args) {
        NLog.i(TAG, "onCreateLoader");
        return createMusicLoader();
    }

    /**
     * Create an AsyncTaskLoader to load music data in the background.
     * 
     * @return An AsyncTaskLoader.
     */
    public MusicAsyncTaskLoader createMusicLoader() {
        // Construct selection cause for querying data from media db.
        StringBuffer sb = new StringBuffer(
                "(_data like'%.mp3' or _data like'%.wma') and duration > 60000 and _size > 1024");

        // Create a Loader to get music data in the background
        MusicAsyncTaskLoader loader = new MusicAsyncTaskLoader(mContext, sb.toString(), null,
                mSortOrder, null);

        // The selection keeps .mp3 or .wma rows longer than 60000 ms (one minute) and larger than
        // 1024 bytes. SQLite LIKE ignores ASCII case, so ".MP3" also matches.
        return loader;
    }

    // Called when a previously created Loader has finished its load.
    @Override
    public void onLoadFinished(Loader<List<TrackInfo>> loader, List<TrackInfo> list) {
        NLog.i(TAG, "onLoadFinished");
    }

    @Override
    public void onLoaderReset(Loader<List<TrackInfo>> loader) {
    }
}
