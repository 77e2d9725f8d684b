package com.welvavan.data.category;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An expert user (daren) of a board, as the daren list shows it.
 */
public class Daren implements Parcelable {

    public Daren() {
    }

    protected Daren(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<Daren> CREATOR = new Parcelable.Creator<Daren>() {
        @Override
        public Daren createFromParcel(Parcel source) {
            return new Daren(source);
        }

        @Override
        public Daren[] newArray(int size) {
            return new Daren[size];
        }
    };
}
