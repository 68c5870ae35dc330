/*
 * Callback contract for playback events: a new track starting, progress ticks, pause, play, stop
 * and play-mode changes.
 */
package com.ralsadex.mie.smartvoiceassistant.music;

import com.ralsadex.mie.smartvoiceassistant.music.util.TrackInfo;

public interface OnPlaybackStateChangeListener {

    public void onPlayNewSong(TrackInfo trackInfo);

    public void onPlayProgressUpdate(int progress, int length);

    public void onMusicPaused();

    public void onMusicPlayed();

    public void onMusicStopped();

    public void onPlayModeChanged(int mode);
}
