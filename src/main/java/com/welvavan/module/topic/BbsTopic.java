package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.category.TopicCategory;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of forum topics. start is the server's opaque cursor for the next page (sent back as
 * is) and more is non-zero while pages remain. A board's first page also carries its pinned and
 * notice topics (weightAndTopPost) and the board itself (category).
 */
public class BbsTopic extends BaseInfo {
    public String start;
    public int more;
    public List<TopicItem> posts = new ArrayList<>();
    public List<TopicItem> weightAndTopPost;
    public TopicCategory category;

    public BbsTopic() {
    }

    protected BbsTopic(Parcel in) {
        super(in);
        start = in.readString();
        more = in.readInt();
        posts = in.createTypedArrayList(TopicItem.CREATOR);
        weightAndTopPost = in.createTypedArrayList(TopicItem.CREATOR);
        category = in.readParcelable(TopicCategory.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(start);
        dest.writeInt(more);
        dest.writeTypedList(posts);
        dest.writeTypedList(weightAndTopPost);
        dest.writeParcelable(category, flags);
    }

    public static final Parcelable.Creator<BbsTopic> CREATOR = new Parcelable.Creator<BbsTopic>() {
        @Override
        public BbsTopic createFromParcel(Parcel source) {
            return new BbsTopic(source);
        }

        @Override
        public BbsTopic[] newArray(int size) {
            return new BbsTopic[size];
        }
    };
}
