/*
 * Carries five strings describing where a download started, so they can be passed between Android
 * components as a Parcelable. writeToParcel writes the fields in a fixed order. The Parcel
 * constructor reads them back in that same order, and CREATOR is what Android calls to rebuild an
 * instance from a Parcel.
 */
package com.welvavan.data.game;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where a download was started from (page, board, tag, order, topic), reported with the
 * download.
 */
public class DownloadOriginStatistics implements Parcelable {
    public String from;
    public String catename;
    public String tagname;
    public String ordername;
    public String topicname;

    public DownloadOriginStatistics() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. All five fields are strings, so swapping
     * two lines would not fail; it would quietly put one name into another's field.
     */
    protected DownloadOriginStatistics(Parcel in) {
        from = in.readString();
        catename = in.readString();
        tagname = in.readString();
        ordername = in.readString();
        topicname = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(from);
        dest.writeString(catename);
        dest.writeString(tagname);
        dest.writeString(ordername);
        dest.writeString(topicname);
    }

    public static final Parcelable.Creator<DownloadOriginStatistics> CREATOR = new Parcelable.Creator<DownloadOriginStatistics>() {
        @Override
        public DownloadOriginStatistics createFromParcel(Parcel source) {
            return new DownloadOriginStatistics(source);
        }

        @Override
        public DownloadOriginStatistics[] newArray(int size) {
            return new DownloadOriginStatistics[size];
        }
    };
}
