/*
 * A board tag carried between Android components as a Parcelable, written and read as ID then
 * name.
 */
package com.welvavan.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag of a board, by which its topics can be filtered; ID 0 stands for all topics.
 */
public class TagInfo implements Parcelable {
    public long ID;
    public String name;

    public TagInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes; changing one side without the other mixes up
     * the fields.
     */
    protected TagInfo(Parcel in) {
        ID = in.readLong();
        name = in.readString();
    }

    public long getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(ID);
        dest.writeString(name);
    }

    /**
     * Android calls this creator to rebuild a TagInfo from a parcel.
     */
    public static final Parcelable.Creator<TagInfo> CREATOR = new Parcelable.Creator<TagInfo>() {
        @Override
        public TagInfo createFromParcel(Parcel source) {
            return new TagInfo(source);
        }

        @Override
        public TagInfo[] newArray(int size) {
            return new TagInfo[size];
        }
    };
}
