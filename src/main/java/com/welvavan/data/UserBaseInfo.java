package com.welvavan.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user as lists and mentions show it.
 */
public class UserBaseInfo implements Parcelable {
    public long userID;
    public String nick;

    public UserBaseInfo() {
    }

    protected UserBaseInfo(Parcel in) {
        userID = in.readLong();
        nick = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userID);
        dest.writeString(nick);
    }

    public static final Parcelable.Creator<UserBaseInfo> CREATOR = new Parcelable.Creator<UserBaseInfo>() {
        @Override
        public UserBaseInfo createFromParcel(Parcel source) {
            return new UserBaseInfo(source);
        }

        @Override
        public UserBaseInfo[] newArray(int size) {
            return new UserBaseInfo[size];
        }
    };
}
