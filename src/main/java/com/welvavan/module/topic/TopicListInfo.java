/*
 * Parcelable page of TopicItem posts extending BaseInfo, with two int fields, more and start. The
 * parcel layout is the base fields, more, start, then posts, and the Parcel constructor reads in
 * that order, so the two sides must change together.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.topic.TopicItem;
import com.welvavan.module.BaseInfo;

import java.util.List;

public class TopicListInfo extends BaseInfo {
    public int more;
    public int start;
    public List<TopicItem> posts;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.more);
        dest.writeInt(this.start);
        dest.writeTypedList(posts);
    }

    public TopicListInfo() {
    }

    protected TopicListInfo(Parcel in) {
        super(in);
        this.more = in.readInt();
        this.start = in.readInt();
        // createTypedArrayList builds a new list through TopicItem.CREATOR, so posts needs no
        // initializer, and a null list written by writeToParcel reads back as null.
        this.posts = in.createTypedArrayList(TopicItem.CREATOR);
    }

    public static final Parcelable.Creator<TopicListInfo> CREATOR = new Parcelable.Creator<TopicListInfo>() {
        @Override
        public TopicListInfo createFromParcel(Parcel source) {
            return new TopicListInfo(source);
        }

        @Override
        public TopicListInfo[] newArray(int size) {
            return new TopicListInfo[size];
        }
    };
}
