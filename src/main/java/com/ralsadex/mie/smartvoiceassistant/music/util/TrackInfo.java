/*
 * Carries one song's fields (id, title, artist, display name, album, album id, duration, size and
 * data string) and can cross process or component boundaries as a Parcel. writeToParcel writes the
 * fields in a fixed order, the Parcel constructor reads them back in that same order, and CREATOR
 * is the entry point Android uses to rebuild a TrackInfo from a Parcel. The setters fill an empty
 * instance field by field.
 */
package com.ralsadex.mie.smartvoiceassistant.music.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One local song as read from the MediaStore audio table.
 */
public class TrackInfo implements Parcelable {

	private long id;
	private String title;
	private String artist;
	private String displayName;
	private String album;
	private long albumID;
	private long duration;
	private long size;
	private String data;

	public TrackInfo() {
	}

	/**
	 * The read order must match writeToParcel field for field and type for type; one reordered or
	 * missing line shifts every value after it. Strings written as null come back as null.
	 */
	protected TrackInfo(Parcel in) {
		id = in.readLong();
		title = in.readString();
		artist = in.readString();
		displayName = in.readString();
		album = in.readString();
		albumID = in.readLong();
		duration = in.readLong();
		size = in.readLong();
		data = in.readString();
	}

	/**
	 * Parcelable requires this static CREATOR: createFromParcel delegates to the Parcel
	 * constructor, and newArray gives a typed array for lists and arrays of tracks.
	 */
	public static final Creator<TrackInfo> CREATOR = new Creator<TrackInfo>() {
		@Override
		public TrackInfo createFromParcel(Parcel in) {
			return new TrackInfo(in);
		}

		@Override
		public TrackInfo[] newArray(int size) {
			return new TrackInfo[size];
		}
	};

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * flags is ignored, and the same nine values are written in every case.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeString(title);
		dest.writeString(artist);
		dest.writeString(displayName);
		dest.writeString(album);
		dest.writeLong(albumID);
		dest.writeLong(duration);
		dest.writeLong(size);
		dest.writeString(data);
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setAlbum(String album) {
		this.album = album;
	}

	public long getAlbumID() {
		return albumID;
	}

	public void setAlbumID(long albumID) {
		this.albumID = albumID;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	/**
	 * Only id, title, artist and data appear here; the other fields are left out of the text.
	 */
	@Override
	public String toString() {
		return "TrackInfo[id=" + id + ", title=" + title + ", artist=" + artist + ", data=" + data + "]";
	}
}
