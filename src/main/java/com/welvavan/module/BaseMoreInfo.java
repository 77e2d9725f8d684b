package com.welvavan.module;

import android.os.Parcel;

/**
 * A paged reply: start is the offset to ask for next, and more is above 0 while more pages
 * follow.
 */
public class BaseMoreInfo extends BaseInfo {
    public int start;
    public int more;

    public BaseMoreInfo() {
    }

    protected BaseMoreInfo(Parcel in) {
        super(in);
        start = in.readInt();
        more = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(start);
        dest.writeInt(more);
    }
}
