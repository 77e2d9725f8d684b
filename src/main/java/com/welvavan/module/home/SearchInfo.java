/*
 * Carries a search page through an Android Parcel. BaseMoreInfo writes its paging fields first,
 * then the two game lists follow, and the Parcel constructor reads them back in that same order.
 */
package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;
import com.welvavan.module.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a resource search: the games found and, when none is, the games recommended
 * instead.
 */
public class SearchInfo extends BaseMoreInfo {
    public List<GameInfo> gameapps = new ArrayList<>();
    public List<GameInfo> recommends = new ArrayList<>();

    public SearchInfo() {
    }

    protected SearchInfo(Parcel in) {
        // super(in) must come first because the base fields were written first; reading the lists
        // before it would misalign every later value.
        super(in);
        in.readTypedList(gameapps, GameInfo.CREATOR);
        in.readTypedList(recommends, GameInfo.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(gameapps);
        dest.writeTypedList(recommends);
    }

    public static final Parcelable.Creator<SearchInfo> CREATOR = new Parcelable.Creator<SearchInfo>() {
        @Override
        public SearchInfo createFromParcel(Parcel source) {
            return new SearchInfo(source);
        }

        @Override
        public SearchInfo[] newArray(int size) {
            return new SearchInfo[size];
        }
    };
}
