package com.welvavan.data.theme;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A theme of the theme centre: its pictures (the first is the cover), its price and its package.
 */
public class ThemeStyle implements Parcelable {
    public int id;
    public String title;
    public ArrayList<String> imgList;
    /**
     * 0 free, otherwise bought with credits (price).
     */
    public int model;
    public int price;
    /**
     * 1 when the user owns the theme, 0 when it still has to be bought.
     */
    public int isuse;
    /**
     * Package size in KB.
     */
    public long size;
    public String downUrl;

    public ThemeStyle() {
    }

    protected ThemeStyle(Parcel in) {
        id = in.readInt();
        title = in.readString();
        imgList = in.createStringArrayList();
        model = in.readInt();
        price = in.readInt();
        isuse = in.readInt();
        size = in.readLong();
        downUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        dest.writeStringList(imgList);
        dest.writeInt(model);
        dest.writeInt(price);
        dest.writeInt(isuse);
        dest.writeLong(size);
        dest.writeString(downUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ThemeStyle> CREATOR = new Creator<ThemeStyle>() {
        @Override
        public ThemeStyle createFromParcel(Parcel in) {
            return new ThemeStyle(in);
        }

        @Override
        public ThemeStyle[] newArray(int size) {
            return new ThemeStyle[size];
        }
    };
}
