/*
 * Parcelable list payload extending BaseMoreInfo that holds one SignInRanking as userDaren plus a
 * list of SignInRanking entries. The base fields go first, then userDaren, then the list, and they
 * are read back in that order.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

import java.util.List;

public class SignInRankingInfo extends BaseMoreInfo {
    public SignInRanking userDaren;
    /**
     * Left null by the no-arg constructor; writeTypedList writes a null list as a marker that
     * createTypedArrayList turns back into null.
     */
    public List<SignInRanking> sign;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(userDaren, flags);
        dest.writeTypedList(sign);
    }

    public SignInRankingInfo() {
    }

    protected SignInRankingInfo(Parcel in) {
        super(in);
        userDaren = in.readParcelable(SignInRanking.class.getClassLoader());
        sign = in.createTypedArrayList(SignInRanking.CREATOR);
    }

    public static final Parcelable.Creator<SignInRankingInfo> CREATOR = new Parcelable.Creator<SignInRankingInfo>() {
        @Override
        public SignInRankingInfo createFromParcel(Parcel source) {
            return new SignInRankingInfo(source);
        }

        @Override
        public SignInRankingInfo[] newArray(int size) {
            return new SignInRankingInfo[size];
        }
    };
}
