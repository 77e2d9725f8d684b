package com.welvavan.data.category;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.TagInfo;

import java.util.List;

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
    /**
     * 1 while the signed-in user follows the board.
     */
    public int isSubscribe;
    /**
     * TopicListFragment.ESubscribeType ordinal: 0 invalid, 1 always followed, 2 not followed by
     * default, 3 followed by default.
     */
    public int subscribeType;
    /**
     * Account level needed to search the board.
     */
    public int isSearch;
    public String description;
    public String icon;
    /**
     * 1 for a recommended board, marked in board lists.
     */
    public int isGood;
    public List<TagInfo> tags;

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
        isSubscribe = in.readInt();
        subscribeType = in.readInt();
        isSearch = in.readInt();
        description = in.readString();
        icon = in.readString();
        isGood = in.readInt();
        tags = in.createTypedArrayList(TagInfo.CREATOR);
    }

    public int getType() {
        return type;
    }

    public long getCategoryID() {
        return categoryID;
    }

    public String getTitle() {
        return title;
    }

    public int getIsSubscribe() {
        return isSubscribe;
    }

    public int getSubscribeType() {
        return subscribeType;
    }

    public int getIsSearch() {
        return isSearch;
    }

    public List<TagInfo> getTags() {
        return tags;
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
        dest.writeInt(isSubscribe);
        dest.writeInt(subscribeType);
        dest.writeInt(isSearch);
        dest.writeString(description);
        dest.writeString(icon);
        dest.writeInt(isGood);
        dest.writeTypedList(tags);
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
