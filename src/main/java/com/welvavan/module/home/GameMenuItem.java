package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.widget.banner.BannerItem;

/**
 * One entry of the game menu banner. menulogo is the picture; opentype says what a tap opens
 * (2 game, 3 topic, 4 resource) and openid is the id of that target.
 */
public class GameMenuItem extends BannerItem implements Parcelable {
    public String menulogo;
    public int opentype;
    public long openid;

    public GameMenuItem() {
    }

    protected GameMenuItem(Parcel in) {
        url = in.readString();
        menulogo = in.readString();
        opentype = in.readInt();
        openid = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(menulogo);
        dest.writeInt(opentype);
        dest.writeLong(openid);
    }

    public static final Parcelable.Creator<GameMenuItem> CREATOR = new Parcelable.Creator<GameMenuItem>() {
        @Override
        public GameMenuItem createFromParcel(Parcel source) {
            return new GameMenuItem(source);
        }

        @Override
        public GameMenuItem[] newArray(int size) {
            return new GameMenuItem[size];
        }
    };
}
