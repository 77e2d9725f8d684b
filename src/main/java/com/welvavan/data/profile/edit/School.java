/*
 * School record that travels as a Parcelable. writeToParcel writes the name and then the entry
 * year, and the Parcel constructor reads them back in that order.
 */
package com.welvavan.data.profile.edit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's school: its name and the year the user entered it.
 */
public class School implements Parcelable {
    public String name;
    /**
     * Stays 0 when never filled, since the default constructor leaves it unset.
     */
    public int time;

    public School() {
    }

    /**
     * A string is read, then an int; the order must match writeToParcel.
     */
    protected School(Parcel in) {
        name = in.readString();
        time = in.readInt();
    }

    public static final Creator<School> CREATOR = new Creator<School>() {
        @Override
        public School createFromParcel(Parcel in) {
            return new School(in);
        }

        @Override
        public School[] newArray(int size) {
            return new School[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeInt(time);
    }

    public String getName() {
        return name;
    }

    public int getTime() {
        return time;
    }
}
