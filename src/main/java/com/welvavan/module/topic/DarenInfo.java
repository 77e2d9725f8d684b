/*
 * Parcelable list payload extending BaseMoreInfo, holding a list of Daren entries, a single
 * userDaren entry and a rank. writeToParcel writes the base fields first, then rank, userDaren and
 * the list, and the Parcel constructor must read them in that same order, since Parcel fields are
 * positional.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.category.Daren;
import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;
import java.util.List;

public class DarenInfo extends BaseMoreInfo implements Parcelable {
    public List<Daren> daren;
    public Daren userDaren;
    /**
     * Starts at -1 for objects built with the no-arg constructor; the Parcel constructor
     * overwrites it with the parcelled value.
     */
    public long rank = -1;

    public DarenInfo() {
        daren = new ArrayList<>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(rank);
        dest.writeParcelable(userDaren, flags);
        dest.writeTypedList(daren);
    }

    protected DarenInfo(Parcel in) {
        super(in);
        rank = in.readLong();
        userDaren = in.readParcelable(Daren.class.getClassLoader());
        daren = in.createTypedArrayList(Daren.CREATOR);
    }

    public static final Parcelable.Creator<DarenInfo> CREATOR = new Creator<DarenInfo>() {
        @Override
        public DarenInfo createFromParcel(Parcel source) {
            return new DarenInfo(source);
        }

        @Override
        public DarenInfo[] newArray(int size) {
            return new DarenInfo[size];
        }
    };
}
