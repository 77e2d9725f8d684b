package com.welvavan.module.picture;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A local picture the user picked: its file, the edited (cropped) copy if any, and its size in
 * pixels once read. Two units are the same picture when their files (or, with no file, their
 * addresses) are the same.
 */
public class PictureUnit implements Parcelable {
    public String localPath;
    public String editedLocalPath;
    /**
     * The picture's address once it is on the server.
     */
    public String url;
    /**
     * The picture's file id on the server, with url.
     */
    public String fid;
    /**
     * For an animated picture, the address and file id of its animation on the server.
     */
    public String gifUrl;
    public String gifFid;
    public int width;
    public int height;

    public PictureUnit() {
    }

    protected PictureUnit(Parcel in) {
        localPath = in.readString();
        editedLocalPath = in.readString();
        url = in.readString();
        fid = in.readString();
        gifUrl = in.readString();
        gifFid = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PictureUnit)) {
            return false;
        }
        PictureUnit other = (PictureUnit) o;
        // Pictures already on the server, with no local file, are told apart by their address.
        if (localPath == null) {
            return other.localPath == null && (url == null ? other.url == null : url.equals(other.url));
        }
        return localPath.equals(other.localPath);
    }

    @Override
    public int hashCode() {
        return localPath == null ? (url == null ? 0 : url.hashCode()) : localPath.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(localPath);
        dest.writeString(editedLocalPath);
        dest.writeString(url);
        dest.writeString(fid);
        dest.writeString(gifUrl);
        dest.writeString(gifFid);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<PictureUnit> CREATOR = new Creator<PictureUnit>() {
        @Override
        public PictureUnit createFromParcel(Parcel source) {
            return new PictureUnit(source);
        }

        @Override
        public PictureUnit[] newArray(int size) {
            return new PictureUnit[size];
        }
    };
}
