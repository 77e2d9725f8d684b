package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.Map;

/**
 * The reply to a posting-permission check, and also the per-user record kept in AppPreferences.
 * From the server: ispower is 1 when posting is allowed, title and message explain a refusal,
 * isvideo, isRich and isApp (1 or 0) say which kinds of topic may be posted, and videosourl and
 * videosomd5 locate the video library. Kept only in the record: commentCats, the boards where
 * commenting was allowed during the hour commentHours, and the last refusal tips for topics and
 * comments.
 */
public class CreatePowerInfo extends BaseInfo {
    public int ispower;
    public String title;
    public String message;
    public int isvideo;
    public int isRich;
    public int isApp;
    public String videosourl;
    public String videosomd5;

    public Map<Long, Integer> commentCats;
    public String commentHours;
    public String topicTipTitle;
    public String topicTipMsg;
    public String commentTipTitle;
    public String commentTipMsg;

    public CreatePowerInfo() {
    }

    /** The publish screen keeps the server's answer across a restart; the record fields stay out. */
    protected CreatePowerInfo(Parcel in) {
        super(in);
        ispower = in.readInt();
        title = in.readString();
        message = in.readString();
        isvideo = in.readInt();
        isRich = in.readInt();
        isApp = in.readInt();
        videosourl = in.readString();
        videosomd5 = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(ispower);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeInt(isvideo);
        dest.writeInt(isRich);
        dest.writeInt(isApp);
        dest.writeString(videosourl);
        dest.writeString(videosomd5);
    }

    public static final Parcelable.Creator<CreatePowerInfo> CREATOR = new Parcelable.Creator<CreatePowerInfo>() {
        @Override
        public CreatePowerInfo createFromParcel(Parcel source) {
            return new CreatePowerInfo(source);
        }

        @Override
        public CreatePowerInfo[] newArray(int size) {
            return new CreatePowerInfo[size];
        }
    };
}
