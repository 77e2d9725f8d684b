/*
 * Parcelable value holding an integer ID and a name, identified by ID alone: equality and hashing
 * ignore the name, and the parcel carries ID then name in the same order the Parcel constructor
 * reads them back.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

public class BbsZoneSubTags implements Parcelable {
    public int ID;
    public String name;

    /**
     * Two tags with ID 5 but different names compare equal, so a HashSet keeps only one of them;
     * the getClass() check keeps instances of different subclasses unequal even with the same ID.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        BbsZoneSubTags that = (BbsZoneSubTags) o;

        return ID == that.ID;

    }

    @Override
    public int hashCode() {
        return ID;
    }

    public static final Parcelable.Creator<BbsZoneSubTags> CREATOR = new Parcelable.Creator<BbsZoneSubTags>() {
        public BbsZoneSubTags createFromParcel(Parcel source) {
            return new BbsZoneSubTags(source);
        }

        public BbsZoneSubTags[] newArray(int size) {
            return new BbsZoneSubTags[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ID);
        dest.writeString(this.name);
    }

    public BbsZoneSubTags() {
    }

    protected BbsZoneSubTags(Parcel in) {
        this.ID = in.readInt();
        this.name = in.readString();
    }
}
