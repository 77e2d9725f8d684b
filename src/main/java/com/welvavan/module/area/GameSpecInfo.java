/*
 * Carries a zone's id and name between Android components as a Parcelable. writeToParcel writes
 * the id and then the name, and the Parcel constructor reads them back in that same order. CREATOR
 * is what Android calls to rebuild one item or an array of them.
 */
package com.welvavan.module.area;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The game zones (strategy areas).
 */
public class GameSpecInfo {

    /**
     * One zone: its id and its name, which the zone screen shows as its title.
     */
    public static class GameSpecItemInfo implements Parcelable {
        public long id;
        public String areaName;

        public GameSpecItemInfo() {
        }

        /**
         * Reads in exactly the order writeToParcel writes; changing one side without the other
         * mixes up both fields.
         */
        protected GameSpecItemInfo(Parcel in) {
            id = in.readLong();
            areaName = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(id);
            dest.writeString(areaName);
        }

        public static final Creator<GameSpecItemInfo> CREATOR = new Creator<GameSpecItemInfo>() {
            @Override
            public GameSpecItemInfo createFromParcel(Parcel source) {
                return new GameSpecItemInfo(source);
            }

            @Override
            public GameSpecItemInfo[] newArray(int size) {
                return new GameSpecItemInfo[size];
            }
        };
    }
}
