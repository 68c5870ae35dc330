/*
 * Ordered in-memory list of TrackInfo with range-checked access, where a null backing list counts
 * as empty. setAllTracks can swap the backing list and removeAll drops it. The type constants
 * select which list PlayListDataSingleton.getCurrentPlayList returns.
 */
package com.ralsadex.mie.smartvoiceassistant.music.data;

import com.ralsadex.mie.smartvoiceassistant.music.util.TrackInfo;

import java.util.ArrayList;
import java.util.List;

public class PlayList {

    public static final int PLAYLIST_SYSTEM = 0x00;
    public static final int PLAYLIST_HISTORY = 0x01;
    public static final int PLAYLIST_SEARCH = 0x02;

    protected List<TrackInfo> playlist = null;
    public String keyword;
    public String song;

    public PlayList() {
        playlist = new ArrayList<TrackInfo>();
    }

    public void addTrack(TrackInfo track) {
        if (playlist != null) {
            playlist.add(track);
        }
    }

    /**
     * Returns the first track whose title and artist both match exactly, case included, or null.
     */
    public TrackInfo findTrack(String title, String artist) {
        if (playlist == null) {
            return null;
        }
        for (TrackInfo track : playlist) {
            if (track.getTitle().equals(title) && track.getArtist().equals(artist)) {
                return track;
            }
        }
        return null;
    }

    public boolean isEmpty() {
        return playlist == null || playlist.size() == 0;
    }

    public int size() {
        return playlist == null ? 0 : playlist.size();
    }

    /**
     * Null when there is no list or i is at or past the end.
     */
    public TrackInfo getTrack(int i) {
        return ((playlist != null && i < playlist.size()) ? playlist.get(i) : null);
    }

    /**
     * Returns the backing list itself, so a caller's changes show here.
     */
    public List<TrackInfo> getAllTracks() {
        return playlist;
    }

    public void setAllTracks(List<TrackInfo> playlist) {
        this.playlist = playlist;
    }

    public void remove(int pos) {
        if (playlist != null && pos < playlist.size() && pos >= 0) {
            playlist.remove(pos);
        }
    }

    /**
     * The list becomes null afterwards, so addTrack does nothing until setAllTracks supplies a new
     * list.
     */
    public void removeAll() {
        if (playlist != null) {
            playlist.clear();
            playlist = null;
        }
    }
}
