package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A forum topic (post) as lists show it.
 */
public class TopicItem implements Parcelable {
    public long postID;
    public String title;
    public String detail;
    /**
     * 0 when detail is plain text; otherwise detail is rich markup.
     */
    public int rich;
    /**
     * Video of the topic; empty for a topic without one.
     */
    public String voice;
    public List<String> images;
    public int score;
    public long commentCount;
    /**
     * Milliseconds since the epoch.
     */
    public long createTime;
    /**
     * 1 for a digest topic.
     */
    public int isGood;
    /**
     * 1 for an authenticated topic.
     */
    public int isAuthention;

    public TopicItem() {
    }

    protected TopicItem(Parcel in) {
        postID = in.readLong();
        title = in.readString();
        detail = in.readString();
        rich = in.readInt();
        voice = in.readString();
        images = in.createStringArrayList();
        score = in.readInt();
        commentCount = in.readLong();
        createTime = in.readLong();
        isGood = in.readInt();
        isAuthention = in.readInt();
    }

    public long getPostID() {
        return postID;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public int getRich() {
        return rich;
    }

    public String getVoice() {
        return voice;
    }

    public List<String> getImages() {
        return images;
    }

    public int getScore() {
        return score;
    }

    public long getCommentCount() {
        return commentCount;
    }

    public long getCreateTime() {
        return createTime;
    }

    public boolean isGood() {
        return isGood == 1;
    }

    public boolean isAuthention() {
        return isAuthention == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeLong(postID);
        dest.writeString(title);
        dest.writeString(detail);
        dest.writeInt(rich);
        dest.writeString(voice);
        dest.writeStringList(images);
        dest.writeInt(score);
        dest.writeLong(commentCount);
        dest.writeLong(createTime);
        dest.writeInt(isGood);
        dest.writeInt(isAuthention);
    }

    public static final Parcelable.Creator<TopicItem> CREATOR = new Parcelable.Creator<TopicItem>() {
        @Override
        public TopicItem createFromParcel(Parcel source) {
            return new TopicItem(source);
        }

        @Override
        public TopicItem[] newArray(int size) {
            return new TopicItem[size];
        }
    };
}
