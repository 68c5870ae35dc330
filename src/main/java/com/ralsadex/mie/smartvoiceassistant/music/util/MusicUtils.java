/*
 * Holds static helpers whose only state is the app's current track, which MusicService sets
 * whenever it starts a song and reads to resume or to judge a play request stale. Key matching and
 * album-art decoding work only on the data passed in and return null instead of throwing.
 */
package com.ralsadex.mie.smartvoiceassistant.music.util;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ralsadex.framework.log.NLog;

import java.io.InputStream;
import java.util.List;

/**
 * Song lookup, the app's current track and album art.
 */
public class MusicUtils {

	private static final String TAG = MusicUtils.class.getSimpleName();

	private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");

	/**
	 * The track the app plays or last asked the service to play.
	 */
	private static TrackInfo sAppTrack = null;

	public static void setAppTrack(TrackInfo track) {
		sAppTrack = track;
	}

	public static TrackInfo getAppTrack() {
		return sAppTrack;
	}

	/**
	 * Finds a track for a spoken key: first a title, artist or file name (without extension) equal
	 * to it, ignoring case, then one that contains it. Returns null for an empty key or no match.
	 */
	public static TrackInfo findMusicByKey(String key, List<TrackInfo> list) {
		if (TextUtils.isEmpty(key) || list == null) {
			return null;
		}
		String k = key.trim().toLowerCase();
		if (k.length() == 0) {
			return null;
		}
		// Pass 0 asks for equality and pass 1 for containment, so an exact match anywhere beats a
		// partial one. For example, key "love" picks a song titled "Love" over an earlier
		// "Lovely".
		for (int pass = 0; pass < 2; pass++) {
			for (TrackInfo track : list) {
				if (matches(track.getTitle(), k, pass) || matches(track.getArtist(), k, pass)
						|| matches(stripExtension(track.getDisplayName()), k, pass)) {
					return track;
				}
			}
		}
		return null;
	}

	private static boolean matches(String value, String key, int pass) {
		if (value == null) {
			return false;
		}
		String v = value.trim().toLowerCase();
		return pass == 0 ? v.equals(key) : v.contains(key);
	}

	private static String stripExtension(String name) {
		if (name == null) {
			return null;
		}
		int dot = name.lastIndexOf('.');
		// Requiring dot > 0 keeps a name like ".hidden" whole; "song.mp3" becomes "song".
		return dot > 0 ? name.substring(0, dot) : name;
	}

	/**
	 * Reads the MediaStore album art of albumId, scaled down towards the view's size. Returns null
	 * when there is none.
	 */
	public static Bitmap getAlbumBitmap(Context context, ImageView view, long albumId) {
		if (context == null || albumId < 0) {
			return null;
		}
		Uri uri = ContentUris.withAppendedId(ALBUM_ART_URI, albumId);
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the image size; the stream is opened again because that
			// pass has used it up.
			opts.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			int target = view == null ? 0 : Math.max(view.getWidth(), view.getHeight());
			opts.inSampleSize = 1;
			// Doubles the sample size while both halved sides still reach the target. A 1000x800
			// image with target 200 stops at 4 (250x200). A target of 0 (no view, or one not laid
			// out yet) keeps full size.
			while (target > 0 && opts.outWidth / (opts.inSampleSize * 2) >= target
					&& opts.outHeight / (opts.inSampleSize * 2) >= target) {
				opts.inSampleSize *= 2;
			}
			opts.inJustDecodeBounds = false;
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			Bitmap bm = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bm;
		} catch (Exception e) {
			NLog.d(TAG, "no album art for %d", albumId);
			return null;
		}
	}
}
