package com.welvavan.data.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.UserBaseInfo;

/**
 * An expert user (daren) of a board, as the daren list shows it: the rank, the user and the
 * reward total of the week.
 */
public class Daren implements Parcelable {
    /** The rank, from 1; 0 or below means not ranked. */
    public long seq;
    public long weektotal;
    public UserBaseInfo daren;

    public Daren() {
    }

    protected Daren(Parcel in) {
        seq = in.readLong();
        weektotal = in.readLong();
        daren = in.readParcelable(UserBaseInfo.class.getClassLoader());
    }

    public long getSeq() {
        return seq;
    }

    public long getWeektotal() {
        return weektotal;
    }

    public UserBaseInfo getDaren() {
        return daren;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(seq);
        dest.writeLong(weektotal);
        dest.writeParcelable(daren, flags);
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
