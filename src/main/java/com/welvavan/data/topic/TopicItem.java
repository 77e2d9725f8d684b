package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.category.TopicCategory;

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
    /**
     * 1 for a board notice, shown above the topics.
     */
    public int notice;
    /**
     * Above 0 for a pinned (weighted) topic.
     */
    public int weight;
    /**
     * Time of the last comment, or of creation without comments; the active sort orders by it.
     */
    public long activeTime;
    /**
     * The board the topic belongs to.
     */
    public TopicCategory category;
    /**
     * 1 draws a divider line above the row; lists set it on the first ordinary topic under the
     * pinned ones.
     */
    public int line;
    /**
     * Name of the board the list showing the topic belongs to.
     */
    public String categoryName;
    /**
     * Review state of one of the user's own topics under review.
     */
    public int status;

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
        notice = in.readInt();
        weight = in.readInt();
        activeTime = in.readLong();
        category = in.readParcelable(TopicCategory.class.getClassLoader());
        line = in.readInt();
        categoryName = in.readString();
        status = in.readInt();
    }

    public int getStatus() {
        return status;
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

    public boolean isNotice() {
        return notice == 1;
    }

    public boolean isWeight() {
        return weight > 0;
    }

    public void setLine(int line) {
        this.line = line;
    }

    public TopicCategory getCategory() {
        return category;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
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
        dest.writeInt(notice);
        dest.writeInt(weight);
        dest.writeLong(activeTime);
        dest.writeParcelable(category, flags);
        dest.writeInt(line);
        dest.writeString(categoryName);
        dest.writeInt(status);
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
