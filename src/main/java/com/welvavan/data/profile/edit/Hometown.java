/*
 * Hometown record that travels between screens as a Parcelable. writeToParcel writes province,
 * city and cityId, and the Parcel constructor reads them in that same order.
 */
package com.welvavan.data.profile.edit;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's hometown: province and city, and the city's id.
 */
public class Hometown implements Parcelable {
    public String province;
    public String city;
    public int cityId;

    /**
     * The fields stay null, and cityId stays 0, until they are set.
     */
    public Hometown() {
    }

    /**
     * Two strings are read, then an int. Swapping the first two reads would exchange province and
     * city without any error, since both are strings.
     */
    protected Hometown(Parcel in) {
        province = in.readString();
        city = in.readString();
        cityId = in.readInt();
    }

    public static final Creator<Hometown> CREATOR = new Creator<Hometown>() {
        @Override
        public Hometown createFromParcel(Parcel in) {
            return new Hometown(in);
        }

        @Override
        public Hometown[] newArray(int size) {
            return new Hometown[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(province);
        dest.writeString(city);
        dest.writeInt(cityId);
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public int getCityId() {
        return cityId;
    }
}
