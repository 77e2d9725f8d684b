package com.welvavan.data.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.category.TopicCategory;

import java.util.ArrayList;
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
    public long tagID;
    /**
     * The linked topics; see getRecommendTopics.
     */
    public List<RecommendTopic> recommendTopicList;
    /**
     * 1 for an app post, whose fields follow: version, size, minimum system, download address,
     * logo, screen orientation of the screenshots (1 landscape), screenshots, introduction and
     * language.
     */
    public int appPost;
    public String appVersion;
    public String appSize;
    public String appSystem;
    public String appUrl;
    public String appLogo;
    public int appOrientation;
    public List<String> screenshots;
    public String appIntroduce;
    public String appLanguage;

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
        tagID = in.readLong();
        int linked = in.readInt();
        recommendTopicList = new ArrayList<>();
        for (int i = 0; i < linked; i++) {
            recommendTopicList.add(new RecommendTopic(in.readLong(), in.readInt(), in.readString()));
        }
        appPost = in.readInt();
        appVersion = in.readString();
        appSize = in.readString();
        appSystem = in.readString();
        appUrl = in.readString();
        appLogo = in.readString();
        appOrientation = in.readInt();
        screenshots = in.createStringArrayList();
        appIntroduce = in.readString();
        appLanguage = in.readString();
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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public long getTagID() {
        return tagID;
    }

    public void setTagID(long tagID) {
        this.tagID = tagID;
    }

    /**
     * The linked topics, an empty list when there are none.
     */
    public List<RecommendTopic> getRecommendTopics() {
        if (recommendTopicList == null) {
            recommendTopicList = new ArrayList<>();
        }
        return recommendTopicList;
    }

    public void setRecommendTopics(List<RecommendTopic> recommendTopics) {
        this.recommendTopicList = recommendTopics;
    }

    public int getAppPost() {
        return appPost;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppSize() {
        return appSize;
    }

    public void setAppSize(String appSize) {
        this.appSize = appSize;
    }

    public String getAppSystem() {
        return appSystem;
    }

    public void setAppSystem(String appSystem) {
        this.appSystem = appSystem;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public int getAppOrientation() {
        return appOrientation;
    }

    public List<String> getScreenshots() {
        return screenshots;
    }

    public void setScreenshots(List<String> screenshots) {
        this.screenshots = screenshots;
    }

    public String getAppIntroduce() {
        return appIntroduce;
    }

    public void setAppIntroduce(String appIntroduce) {
        this.appIntroduce = appIntroduce;
    }

    public String getAppLanguage() {
        return appLanguage;
    }

    public void setAppLanguage(String appLanguage) {
        this.appLanguage = appLanguage;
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
        dest.writeLong(tagID);
        dest.writeInt(getRecommendTopics().size());
        for (RecommendTopic topic : getRecommendTopics()) {
            dest.writeLong(topic.postID);
            dest.writeInt(topic.isVideo);
            dest.writeString(topic.showContent);
        }
        dest.writeInt(appPost);
        dest.writeString(appVersion);
        dest.writeString(appSize);
        dest.writeString(appSystem);
        dest.writeString(appUrl);
        dest.writeString(appLogo);
        dest.writeInt(appOrientation);
        dest.writeStringList(screenshots);
        dest.writeString(appIntroduce);
        dest.writeString(appLanguage);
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
