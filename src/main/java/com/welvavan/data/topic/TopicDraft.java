/*
 * Holds a topic in progress as plain fields with getters and setters and no logic of its own:
 * nothing is checked, converted or copied on the way in or out. Fields that are never set keep
 * Java defaults, so strings, units and lists read back as null and the ids and modes as 0. Callers
 * must tell an unset value from a zero themselves.
 */
package com.welvavan.data.topic;

import com.welvavan.data.UserBaseInfo;
import com.welvavan.module.picture.PictureUnit;
import com.welvavan.module.picture.VideoUnit;
import com.welvavan.widget.richtext.RichTextEditor;
import com.welvavan.widget.textview.spannable.SpEditText;

import java.util.List;

/**
 * A topic being written: what the publish screen keeps as the user's draft (as JSON) and what it
 * hands to TopicPublisher. Normal, hybrid (richInfos) and app posts use their own fields.
 */
public class TopicDraft {
    private String title;
    private String detail;
    private String appName;
    private String appVersion;
    private String appSize;
    private String appSystem;
    private String appLink;
    /**
     * The app logo is a PictureUnit here, while TopicItem keeps its appLogo as a String, so moving
     * a value between the two needs a conversion outside this class.
     */
    private PictureUnit appLogo;
    private String appIntroduce;
    private String appLanguage;
    /**
     * Stored as given with no range check; it reads 0 when never set.
     */
    private int appOrientation;
    /**
     * Each list field holds the caller's list object itself, not a copy. Later changes the caller
     * makes to that list show up in the draft and in what the getters return.
     */
    private List<PictureUnit> photos;
    private VideoUnit videoUnit;
    private PictureUnit videoCover;
    private List<SpEditText.SpanData> spDataList;
    private List<RichTextEditor.RichInfo> richInfos;
    private List<UserBaseInfo> remindUsers;
    private List<RecommendTopic> recommendTopics;
    /**
     * The three ids default to 0 when no value was set.
     */
    private long tagId;
    private long catId;
    private long userId;
    private int editMode;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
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

    public String getAppLink() {
        return appLink;
    }

    public void setAppLink(String appLink) {
        this.appLink = appLink;
    }

    public PictureUnit getAppLogo() {
        return appLogo;
    }

    public void setAppLogo(PictureUnit appLogo) {
        this.appLogo = appLogo;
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

    public int getAppOrientation() {
        return appOrientation;
    }

    public void setAppOrientation(int appOrientation) {
        this.appOrientation = appOrientation;
    }

    /**
     * Returns the stored list, or null when setPhotos was never called, so callers that iterate
     * over it must check for null.
     */
    public List<PictureUnit> getPhotos() {
        return photos;
    }

    public void setPhotos(List<PictureUnit> photos) {
        this.photos = photos;
    }

    public VideoUnit getVideoUnit() {
        return videoUnit;
    }

    public void setVideoUnit(VideoUnit videoUnit) {
        this.videoUnit = videoUnit;
    }

    public PictureUnit getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(PictureUnit videoCover) {
        this.videoCover = videoCover;
    }

    public List<SpEditText.SpanData> getSpDataList() {
        return spDataList;
    }

    public void setSpDataList(List<SpEditText.SpanData> spDataList) {
        this.spDataList = spDataList;
    }

    /**
     * The draft keeps no link between this list and detail or photos; keeping them consistent is
     * left to the code that fills it.
     */
    public List<RichTextEditor.RichInfo> getRichInfos() {
        return richInfos;
    }

    public void setRichInfos(List<RichTextEditor.RichInfo> richInfos) {
        this.richInfos = richInfos;
    }

    public List<UserBaseInfo> getRemindUsers() {
        return remindUsers;
    }

    public void setRemindUsers(List<UserBaseInfo> remindUsers) {
        this.remindUsers = remindUsers;
    }

    /**
     * Unlike TopicItem.getRecommendTopics, this returns null rather than an empty list when
     * nothing was set.
     */
    public List<RecommendTopic> getRecommendTopics() {
        return recommendTopics;
    }

    public void setRecommendTopics(List<RecommendTopic> recommendTopics) {
        this.recommendTopics = recommendTopics;
    }

    public long getTagId() {
        return tagId;
    }

    public void setTagId(long tagId) {
        this.tagId = tagId;
    }

    public long getCatId() {
        return catId;
    }

    public void setCatId(long catId) {
        this.catId = catId;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    /**
     * No values are defined for the mode here; whatever setEditMode last stored comes back
     * unchanged, and 0 by default.
     */
    public int getEditMode() {
        return editMode;
    }

    public void setEditMode(int editMode) {
        this.editMode = editMode;
    }
}
