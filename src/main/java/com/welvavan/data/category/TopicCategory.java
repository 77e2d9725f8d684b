package com.welvavan.data.category;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A forum board.
 */
public class TopicCategory implements Parcelable {
    public long categoryID;
    public String title;
    /**
     * Kind of board; the forum home lays out types 1, 2 and 3.
     */
    public int type;

    public TopicCategory() {
    }

    /**
     * A board with only an id, as list placeholders use.
     */
    public TopicCategory(long categoryID) {
        this.categoryID = categoryID;
    }

    protected TopicCategory(Parcel in) {
        categoryID = in.readLong();
        title = in.readString();
        type = in.readInt();
    }

    public int getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(categoryID);
        dest.writeString(title);
        dest.writeInt(type);
    }

    public static final Parcelable.Creator<TopicCategory> CREATOR = new Parcelable.Creator<TopicCategory>() {
        @Override
        public TopicCategory createFromParcel(Parcel source) {
            return new TopicCategory(source);
        }

        @Override
        public TopicCategory[] newArray(int size) {
            return new TopicCategory[size];
        }
    };
}
