package com.welvavan.module;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A server reply that can be put into a Parcel. Subclasses write these fields first, through
 * super, and read them back in the same order.
 */
public class BaseInfo extends SimpleBaseInfo implements Parcelable {

    public BaseInfo() {
    }

    protected BaseInfo(Parcel in) {
        status = in.readInt();
        code = in.readInt();
        msg = in.readString();
    }

    /**
     * True for a reply that arrived and reports success.
     */
    public static boolean isDataSucc(BaseInfo info) {
        return info != null && info.isSucc();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(status);
        dest.writeInt(code);
        dest.writeString(msg);
    }
}
