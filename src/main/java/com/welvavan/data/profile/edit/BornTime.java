/*
 * Birthday value passed between screens as a Parcelable, with its three ints private and changed
 * only through the setters. writeToParcel and the Parcel constructor must keep the order year,
 * month, day.
 */
package com.welvavan.data.profile.edit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A birthday as year, month (1-12) and day, as the birthday picker takes and gives it.
 */
public class BornTime implements Parcelable {
    /**
     * The setters store any int as given, so range checks such as month 1 to 12 are up to the
     * caller.
     */
    private int year;
    private int month;
    private int day;

    /**
     * A fresh instance holds 0 in each field until the setters run.
     */
    public BornTime() {
    }

    protected BornTime(Parcel in) {
        year = in.readInt();
        month = in.readInt();
        day = in.readInt();
    }

    public static final Creator<BornTime> CREATOR = new Creator<BornTime>() {
        @Override
        public BornTime createFromParcel(Parcel in) {
            return new BornTime(in);
        }

        @Override
        public BornTime[] newArray(int size) {
            return new BornTime[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(year);
        dest.writeInt(month);
        dest.writeInt(day);
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
