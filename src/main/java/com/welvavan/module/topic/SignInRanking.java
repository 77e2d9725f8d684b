/*
 * Parcelable entry pairing a UserBaseInfo with two long counters, weektotal and seq. writeToParcel
 * emits weektotal, seq, then user, and the Parcel constructor reads the same sequence, so adding a
 * field means changing both in step.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.UserBaseInfo;

public class SignInRanking implements Parcelable {
    public long weektotal;
    public long seq;
    public UserBaseInfo user;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(weektotal);
        dest.writeLong(seq);
        dest.writeParcelable(user, flags);
    }

    public SignInRanking() {
    }

    protected SignInRanking(Parcel in) {
        weektotal = in.readLong();
        seq = in.readLong();
        // The UserBaseInfo class loader is passed so readParcelable can find that class's CREATOR;
        // a null user written by writeToParcel comes back as null.
        user = in.readParcelable(UserBaseInfo.class.getClassLoader());
    }

    public static final Parcelable.Creator<SignInRanking> CREATOR = new Parcelable.Creator<SignInRanking>() {
        @Override
        public SignInRanking createFromParcel(Parcel source) {
            return new SignInRanking(source);
        }

        @Override
        public SignInRanking[] newArray(int size) {
            return new SignInRanking[size];
        }
    };
}
