package com.welvavan.module.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.UserBaseInfo;

/**
 * One comment on a news item. seq is its floor number, state 2 means the author deleted it, and
 * refComment is the comment it replies to, if any. nick is the author's nick, and news the news
 * item where lists of a user's comments show it. createTime is in milliseconds.
 */
public class NewsCommentItem implements Parcelable {
    public long commentID;
    public UserBaseInfo user;
    public String text;
    public long createTime;
    public long seq;
    public int state;
    public NewsCommentItem refComment;
    public String nick;
    public News news;

    public NewsCommentItem() {
    }

    protected NewsCommentItem(Parcel in) {
        commentID = in.readLong();
        user = in.readParcelable(UserBaseInfo.class.getClassLoader());
        text = in.readString();
        createTime = in.readLong();
        seq = in.readLong();
        state = in.readInt();
        refComment = in.readParcelable(NewsCommentItem.class.getClassLoader());
        nick = in.readString();
        news = in.readParcelable(News.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeLong(commentID);
        dest.writeParcelable(user, flags);
        dest.writeString(text);
        dest.writeLong(createTime);
        dest.writeLong(seq);
        dest.writeInt(state);
        dest.writeParcelable(refComment, flags);
        dest.writeString(nick);
        dest.writeParcelable(news, flags);
    }

    public static final Parcelable.Creator<NewsCommentItem> CREATOR = new Parcelable.Creator<NewsCommentItem>() {
        @Override
        public NewsCommentItem createFromParcel(Parcel source) {
            return new NewsCommentItem(source);
        }

        @Override
        public NewsCommentItem[] newArray(int size) {
            return new NewsCommentItem[size];
        }
    };
}
