/*
 * Holds the process-wide playlists: the local library list fed by MusicDataLoader and a search
 * list. A type value selects which one getCurrentPlayList returns. The single instance is created
 * by the holder's class initialization the first time getInstance runs.
 */
package com.ralsadex.mie.smartvoiceassistant.music.data;

import com.ralsadex.framework.log.NLog;
import com.ralsadex.mie.smartvoiceassistant.music.util.TrackInfo;

import java.util.List;

public class PlayListDataSingleton {
    private static final String TAG = PlayListDataSingleton.class.getSimpleName();

    PlayList mPlayListLocal;
    PlayList mPlayListSearch;
    /**
     * Starts at the system list, so getCurrentPlayList returns the local list until
     * setMusicListType changes this.
     */
    private int mListType = PlayList.PLAYLIST_SYSTEM;

    private PlayListDataSingleton() {}

    private static class SingletonHolder {
        private static final PlayListDataSingleton instance = new PlayListDataSingleton();
    }

    public static final PlayListDataSingleton getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Keeps the same PlayList object and swaps only its tracks, so a PlayList fetched earlier
     * through getPlayListLocal sees the new list. The PlayList overload below replaces the object
     * instead.
     */
    public void setPlayListLocal(List<TrackInfo> data) {
        if (mPlayListLocal == null) {
            mPlayListLocal = new PlayList();
        }
        mPlayListLocal.setAllTracks(data);
    }

    public void setPlayListLocal(PlayList list) {
        mPlayListLocal = list;
    }

    public PlayList getPlayListLocal() {
        return mPlayListLocal;
    }

    public void setPlayListSearch(PlayList list) {
        mPlayListSearch = list;
    }

    public PlayList getPlayListSearch() {
        return mPlayListSearch;
    }

    /**
     * The value is not checked; one outside the three constants makes getCurrentPlayList log an
     * error and return null.
     */
    public void setMusicListType(int type) {
        mListType = type;
    }

    /**
     * Can return null when the chosen list has not been set yet.
     */
    public PlayList getCurrentPlayList() {
        PlayList playlist;
        switch (mListType) {
            case PlayList.PLAYLIST_SYSTEM:
                playlist = mPlayListLocal;
                break;
            case PlayList.PLAYLIST_HISTORY:
                playlist = getRecentPlayList();
                break;
            case PlayList.PLAYLIST_SEARCH:
                playlist = mPlayListSearch;
                break;
            default:
                playlist = null;
                NLog.e(TAG, "current play list is error:%d", mListType);
                break;
        }

        return playlist;
    }

    public PlayList getRecentPlayList() {
        // TODO::implement getRecentPlayList
        return null;
    }
}
