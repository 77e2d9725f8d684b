/*
 * Shop product that can be passed in a Parcel. writeToParcel writes id, name, thumb and credits in
 * that order. The protected constructor, reached through CREATOR, reads them back in the same
 * order.
 */
package com.welvavan.data.profile;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product of the credits shop: its name, picture and price in credits.
 */
public class ProductItmInfo implements Parcelable {
    public long id;
    public String name;
    public String thumb;
    public long credits;

    public ProductItmInfo() {
    }

    /**
     * The order must match writeToParcel: long, string, string, long. A mismatch reads wrong
     * values without raising an error.
     */
    protected ProductItmInfo(Parcel in) {
        id = in.readLong();
        name = in.readString();
        thumb = in.readString();
        credits = in.readLong();
    }

    public static final Creator<ProductItmInfo> CREATOR = new Creator<ProductItmInfo>() {
        @Override
        public ProductItmInfo createFromParcel(Parcel in) {
            return new ProductItmInfo(in);
        }

        @Override
        public ProductItmInfo[] newArray(int size) {
            return new ProductItmInfo[size];
        }
    };

    public String getName() {
        return name;
    }

    public String getThumb() {
        return thumb;
    }

    public long getCredits() {
        return credits;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The id is carried through the Parcel even though no getter exposes it.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(thumb);
        dest.writeLong(credits);
    }
}
