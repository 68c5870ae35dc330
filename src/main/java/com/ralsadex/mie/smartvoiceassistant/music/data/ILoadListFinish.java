/*
 * Single callback through which MusicDataLoader hands over the finished track list, which may be
 * null.
 */
package com.ralsadex.mie.smartvoiceassistant.music.data;

import com.ralsadex.mie.smartvoiceassistant.music.util.TrackInfo;

import java.util.List;

public interface ILoadListFinish {

    void getList(List<TrackInfo> list);
}
