/*
 * Parcelable holder of the game menu banner list, which is written after the fields of BaseInfo
 * and read back in the same order.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The game menu of the resource home, shown as a banner.
 */
public class GameMenuInfo extends BaseInfo {
    /**
     * Starts as an empty list so the Parcel constructor can fill it with readTypedList, which
     * needs an existing list.
     */
    public List<GameMenuItem> bannerlist = new ArrayList<>();

    public GameMenuInfo() {
    }

    public List<GameMenuItem> getBannerList() {
        return bannerlist;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(bannerlist);
    }

    protected GameMenuInfo(Parcel in) {
        // super(in) must come first because writeToParcel writes the base fields before the list.
        super(in);
        in.readTypedList(bannerlist, GameMenuItem.CREATOR);
    }

    public static final Parcelable.Creator<GameMenuInfo> CREATOR = new Parcelable.Creator<GameMenuInfo>() {
        @Override
        public GameMenuInfo createFromParcel(Parcel source) {
            return new GameMenuInfo(source);
        }

        @Override
        public GameMenuInfo[] newArray(int size) {
            return new GameMenuInfo[size];
        }
    };
}
