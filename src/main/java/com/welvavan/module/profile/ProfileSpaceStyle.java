package com.welvavan.module.profile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A space background style. model says how it is had: 0 free, 1 bought with the points named
 * integralNick at price, 2 by a redeem code (desc tells how). isuse is 1 once the user owns it.
 */
public class ProfileSpaceStyle implements Parcelable {
    public int id;
    public String title;
    public String imgurl;
    /** The picture's size in KB. */
    public long size;
    public int model;
    public int isuse;
    public long price;
    public String integralNick;
    public String desc;

    public ProfileSpaceStyle() {
    }

    protected ProfileSpaceStyle(Parcel in) {
        id = in.readInt();
        title = in.readString();
        imgurl = in.readString();
        size = in.readLong();
        model = in.readInt();
        isuse = in.readInt();
        price = in.readLong();
        integralNick = in.readString();
        desc = in.readString();
    }

    public static final Creator<ProfileSpaceStyle> CREATOR = new Creator<ProfileSpaceStyle>() {
        @Override
        public ProfileSpaceStyle createFromParcel(Parcel in) {
            return new ProfileSpaceStyle(in);
        }

        @Override
        public ProfileSpaceStyle[] newArray(int size) {
            return new ProfileSpaceStyle[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeString(imgurl);
        dest.writeLong(size);
        dest.writeInt(model);
        dest.writeInt(isuse);
        dest.writeLong(price);
        dest.writeString(integralNick);
        dest.writeString(desc);
    }
}
