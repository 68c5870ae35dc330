/*
 * Loads audio tracks from the external MediaStore on a background thread and caches the result for
 * the Loader framework. loadInBackground runs loadTrackInfo, which queries with the constructor's
 * selection, arguments and sort order. It stores the column indexes in fields and turns each row
 * into a TrackInfo through createNewItem, optionally keeping only files directly inside one
 * folder. deliverResult keeps the newest list in mMusicItemList, so onStartLoading can hand it
 * back at once before querying again; onReset clears it.
 */
package com.ralsadex.mie.smartvoiceassistant.music.data;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.smartvoiceassistant.music.util.TrackInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MusicAsyncTaskLoader extends AsyncTaskLoader<List<TrackInfo>> {
    private final String TAG = MusicAsyncTaskLoader.class.getSimpleName();

    /**
     * Every column createNewItem reads must be listed here, or its index lookup has no column to
     * find.
     */
    private final String[] mProjection = {
            Media._ID,
            Media.TITLE,
            Media.ALBUM,
            Media.ALBUM_ID,
            Media.ARTIST,
            Media.DATA,
            Media.SIZE,
            Media.DURATION,
            Media.DISPLAY_NAME
    };
    private String mSelection = null;
    private String[] mSelectionArgs = null;
    private String mSortOrder = null;

    /**
     * Column positions filled per query by loadTrackInfo and read by createNewItem, so
     * createNewItem must run only after that lookup on the same cursor.
     */
    int index_id;
    int index_title;
    int index_album;
    int index_album_id;
    int index_artist;
    int index_data;
    int index_size;
    int index_duration;
    int index_displayname;

    private ContentResolver mContentResolver = null;
    /**
     * Last list passed to deliverResult; onStartLoading redelivers it.
     */
    private List<TrackInfo> mMusicItemList = null;
    /**
     * Null means no folder filter; set by setFolderFilterPattern before a load.
     */
    private Pattern mFolderPattern = null;

    /**
     * Selection, arguments and order go straight to the query; a null selection returns all rows
     * and a null order uses the provider's default.
     */
    public MusicAsyncTaskLoader(Context context, String sel, String[] args, String order,
                                String key) {
        super(context);
        mSelection = sel;
        mSelectionArgs = args;
        mSortOrder = order;
        mContentResolver = context.getContentResolver();
    }

    @Override
    public List<TrackInfo> loadInBackground() {
        NLog.i(TAG, "loadInBackground");
        return loadTrackInfo();
    }

    public List<TrackInfo> loadTrackInfo() {
        List<TrackInfo> itemsList = new ArrayList<>();
        // A null cursor yields an empty list, never null.
        Cursor cursor = mContentResolver.query(Media.EXTERNAL_CONTENT_URI, mProjection, mSelection,
                mSelectionArgs, mSortOrder);
        if (cursor == null) {
            return itemsList;
        }

        index_id = cursor.getColumnIndex(Media._ID);
        index_title = cursor.getColumnIndex(Media.TITLE);
        index_data = cursor.getColumnIndex(Media.DATA);
        index_artist = cursor.getColumnIndex(Media.ARTIST);
        index_album = cursor.getColumnIndex(Media.ALBUM);
        index_album_id = cursor.getColumnIndex(Media.ALBUM_ID);
        index_duration = cursor.getColumnIndex(Media.DURATION);
        index_size = cursor.getColumnIndex(Media.SIZE);
        index_displayname = cursor.getColumnIndex(Media.DISPLAY_NAME);
        while (cursor.moveToNext()) {
            TrackInfo item;
            //process case for filter directory condition.
            if (mFolderPattern != null) {
                // find searches the whole path. With folder /sdcard/Music, "/sdcard/Music/a.mp3"
                // matches all of itself and has a dot, so it is kept. "/sdcard/Music/sub/b.mp3"
                // matches only "/sdcard/Music/sub", which has no dot, so it is skipped.
                Matcher m = mFolderPattern.matcher(cursor.getString(index_data));
                if (m.find()) {
                    final String path = m.group();
                    if (path.matches(".*\\..*")) {
                        item = createNewItem(cursor);
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }

            } else {
                item = createNewItem(cursor);
            }
            itemsList.add(item);

        }
        cursor.close();
        return itemsList;
    }

    @Override
    public void deliverResult(List<TrackInfo> listData) {
        NLog.i(TAG, "deliverResult");
        if (isReset()) {
            if (listData != null) {
                onReleaseResources(listData);
            }
        }
        List<TrackInfo> oldData = mMusicItemList;
        mMusicItemList = listData;

        if (isStarted()) {
            super.deliverResult(listData);
        }
        if (oldData != null && oldData != listData) {
            onReleaseResources(oldData);
        }
    }

    /**
     * Hook for freeing whatever a delivered list holds; here it only logs.
     */
    protected void onReleaseResources(List<TrackInfo> prevData) {
        NLog.i(TAG, "onReleaseResources");
    }

    @Override
    protected void onStartLoading() {
        NLog.i(TAG, "onStartLoading");
        // The cached list is shown at once, and forceLoad still queries again so media store
        // changes appear, giving callers two deliveries.
        if (mMusicItemList != null) {
            NLog.i(TAG, "mMusicItemList is not null");
            deliverResult(mMusicItemList);
        }
        forceLoad();
    }

    @Override
    protected void onStopLoading() {
        NLog.i(TAG, "onStopLoading");
        super.onStopLoading();
        // Cancelling after stopping keeps a running query from delivering while stopped.
        cancelLoad();
    }

    @Override
    public void onCanceled(List<TrackInfo> data) {
        super.onCanceled(data);
        NLog.i(TAG, "onCanceled");
        onReleaseResources(data);
    }

    @Override
    protected void onReset() {
        super.onReset();
        NLog.i(TAG, "onReset");
        // Stopping comes first, then the cache is dropped, so the next start has nothing to show
        // before its fresh query finishes.
        onStopLoading();
        if (mMusicItemList != null) {
            onReleaseResources(mMusicItemList);
            mMusicItemList = null;
        }
    }

    @Override
    protected void onForceLoad() {
        super.onForceLoad();
    }

    private TrackInfo createNewItem(Cursor cursor) {
        TrackInfo item = new TrackInfo();
        item.setTitle(cursor.getString(index_title));
        item.setArtist(cursor.getString(index_artist));
        item.setDisplayName(cursor.getString(index_displayname));
        item.setId(cursor.getLong(index_id));
        item.setAlbum(cursor.getString(index_album));
        item.setAlbumID(cursor.getLong(index_album_id));
        item.setDuration(cursor.getLong(index_duration));
        item.setSize(cursor.getLong(index_size));
        item.setData(cursor.getString(index_data));
        return item;
    }

    /**
     * Builds folder + separator + one or more non-separator characters, which matches only a
     * direct child of the folder.
     */
    public void setFolderFilterPattern(String folderpath) {
        mFolderPattern = Pattern.compile(folderpath + File.separator + "[^" + File.separator + "]+");
    }
}
