/*
 * Describes an available update and its local download state, and serialises it two ways: a stream
 * record through IOUtils and an Android Parcel. UCUpdateProvider fills the server fields (package,
 * version, URL, size text, description, update mode). apkPath, the sizes, progress and the confirm
 * fields describe local progress. equals and hashCode use only the identity fields, so two records
 * of the same release compare equal whatever their progress, and copy moves the local state
 * between such records.
 */
package com.ralsadex.base.update;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralsadex.framework.util.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NewVersionInfo implements Parcelable {

    public final static int UPDATE_MODE_ASK = 0;    // 询问升级模式
    public final static int UPDATE_MODE_FORCE = 1;  // 强制升级模式
    public final static int UPDATE_MODE_AUTO = 2;   // 悄悄升级模式
    // member
    public int versionCode; // the latest version to check
    public String versionName;      // the string format of the latest version
    public String description;      // the update description
    public String packageName;      // the apk package name
    public String downloadUrl;      // the download URL of apk file
    public String sizeInByte;       // expected size of the apk file
    public String apkPath;          // a local path for the downloaded apk
    public long totalSize;          // total size to download
    public long currentSize;        // downloaded size
    public int progress;            // download progress, 0 - 100
    /**
     * One of the UPDATE_MODE_* values; UCUpdateProvider sets only FORCE or ASK, and the default 0
     * means ASK.
     */
    public int updateMode;          // update mode
    public int lastConfirmStatus;           // confirm result before, NOTE: this fileld is NOT send from server
	public long lastConfirmTimestamp;		// confirm time before, NOTE: this fileld is NOT send from server

    /**
     * Copies only local download and confirm state; the target keeps its own package, version,
     * URL, description, size text and updateMode. A null argument leaves this object unchanged.
     */
    public void copy(NewVersionInfo versionInfo) {
        if (versionInfo != null) {
            this.apkPath = versionInfo.apkPath;
            this.totalSize = versionInfo.totalSize;
            this.currentSize = versionInfo.currentSize;
            this.progress = versionInfo.progress;
            this.lastConfirmStatus = versionInfo.lastConfirmStatus;
			this.lastConfirmTimestamp = versionInfo.lastConfirmTimestamp;
        }
    }

    /**
     * Combines the same four fields that equals compares, using the usual 31 multiplier, so equal
     * records hash alike; paths, sizes, progress and updateMode have no effect.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((downloadUrl == null) ? 0 : downloadUrl.hashCode());
        result = prime * result
                + ((packageName == null) ? 0 : packageName.hashCode());
        result = prime * result + versionCode;
        result = prime * result
                + ((versionName == null) ? 0 : versionName.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        NewVersionInfo other = (NewVersionInfo) obj;
        if (packageName == null) {
            if (other.packageName != null)
                return false;
        } else if (!packageName.equals(other.packageName))
            return false;
        if (versionCode != other.versionCode)
            return false;
        if (versionName == null) {
            if (other.versionName != null)
                return false;
        } else if (!versionName.equals(other.versionName))
            return false;
        if (downloadUrl == null) {
            if (other.downloadUrl != null)
                return false;
        } else if (!downloadUrl.equals(other.downloadUrl))
            return false;
        return true;
    }

    /**
     * Reads fields in exactly the order and widths writeTo uses; any change to one must be made to
     * both, or stored records stop parsing. updateMode is not part of this record, so it stays at
     * 0 (ASK) after reading.
     */
    void readFrom(InputStream is) throws IOException {
        packageName = IOUtils.readCString(is, "utf-8");
        sizeInByte = IOUtils.readCString(is, "utf-8");
        downloadUrl = IOUtils.readCString(is, "utf-8");
        description = IOUtils.readCString(is, "utf-8");
        versionName = IOUtils.readCString(is, "utf-8");
        // versionCode, totalSize and currentSize are read with readInt and lastConfirmTimestamp as
        // an 8-byte number, mirroring the calls in writeTo.
        versionCode = (int) IOUtils.readInt(is, true);
        apkPath = IOUtils.readCString(is, "utf-8");
        totalSize = IOUtils.readInt(is, true);
        currentSize = IOUtils.readInt(is, true);
        progress = IOUtils.readShort(is, true);
        lastConfirmStatus = IOUtils.readShort(is, true);
		lastConfirmTimestamp = IOUtils.readNumber(is, 8, true);
    }

    /**
     * Field order and widths must stay in step with readFrom.
     */
    void writeTo(OutputStream os) throws IOException {
        IOUtils.writeCString(os, packageName, "utf-8");
        IOUtils.writeCString(os, sizeInByte, "utf-8");
        IOUtils.writeCString(os, downloadUrl, "utf-8");
        IOUtils.writeCString(os, description, "utf-8");
        IOUtils.writeCString(os, versionName, "utf-8");
        IOUtils.writeInt(os, versionCode, true);
        IOUtils.writeCString(os, apkPath, "utf-8");
        IOUtils.writeInt(os, totalSize, true);
        IOUtils.writeInt(os, currentSize, true);
        IOUtils.writeShort(os, progress, true);
        IOUtils.writeShort(os, lastConfirmStatus, true);
		IOUtils.writeNumber(os, lastConfirmTimestamp, 8, true);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(packageName);
        dest.writeString(sizeInByte);
        dest.writeString(downloadUrl);
        dest.writeString(description);
        dest.writeString(versionName);
        dest.writeInt(versionCode);
        dest.writeString(apkPath);
        dest.writeLong(totalSize);
        dest.writeLong(currentSize);
        dest.writeInt(progress);
        dest.writeInt(lastConfirmStatus);
		dest.writeLong(lastConfirmTimestamp);
        dest.writeInt(updateMode);
    }

    /**
     * Reads the parcel in writeToParcel's order; CREATOR delegates here.
     */
    public static NewVersionInfo readFromParcel(Parcel parcel) {
        NewVersionInfo versionInfo = new NewVersionInfo();
        versionInfo.packageName = parcel.readString();
        versionInfo.sizeInByte = parcel.readString();
        versionInfo.downloadUrl = parcel.readString();
        versionInfo.description = parcel.readString();
        versionInfo.versionName = parcel.readString();
        versionInfo.versionCode = parcel.readInt();
        versionInfo.apkPath = parcel.readString();
        versionInfo.totalSize = parcel.readLong();
        versionInfo.currentSize = parcel.readLong();
        versionInfo.progress = parcel.readInt();
        versionInfo.lastConfirmStatus = parcel.readInt();
        versionInfo.lastConfirmTimestamp = parcel.readLong();
        versionInfo.updateMode = parcel.readInt();
        return versionInfo;
    }

    public static final Parcelable.Creator<NewVersionInfo> CREATOR = new Parcelable.Creator<NewVersionInfo>() {

        @Override
        public NewVersionInfo createFromParcel(Parcel parcel) {
            return NewVersionInfo.readFromParcel(parcel);
        }

        @Override
        public NewVersionInfo[] newArray(int size) {
            return new NewVersionInfo[size];
        }
    };
}
