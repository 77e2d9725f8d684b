/*
 * Holds one download link and the name it is shown under, and lets Android carry it in a Parcel,
 * as GameInfo does for its localurl and its clouddownlist list through CREATOR.
 */
package com.welvavan.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One download link of a game, with the name the link is shown under.
 */
public class GameDownloadUrl implements Parcelable {
    public String url;
    public String name;

    public GameDownloadUrl() {
    }

    protected GameDownloadUrl(Parcel in) {
        url = in.readString();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads url and then name, so this write order must stay matched
        // with it; a new field has to go at the same place in both.
        dest.writeString(url);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<GameDownloadUrl> CREATOR = new Parcelable.Creator<GameDownloadUrl>() {
        @Override
        public GameDownloadUrl createFromParcel(Parcel source) {
            return new GameDownloadUrl(source);
        }

        @Override
        public GameDownloadUrl[] newArray(int size) {
            return new GameDownloadUrl[size];
        }
    };
}
