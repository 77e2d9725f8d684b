package com.welvavan.module.news;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One news item. coverType picks the list layout ("pic-1", "pic-2", "pic-3", "video-1",
 * "video-2", anything else is text only), covers holds the cover image urls and imgCount the
 * number of pictures in the article, detail the article's body as HTML. publishTime is in
 * milliseconds.
 */
public class News implements Parcelable {
    public long infoId;
    public String title;
    public long publishTime;
    public int cmtCount;
    public String coverType;
    public List<String> covers = new ArrayList<>();
    public int imgCount;
    public String detail;

    public News() {
    }

    protected News(Parcel in) {
        infoId = in.readLong();
        title = in.readString();
        publishTime = in.readLong();
        cmtCount = in.readInt();
        coverType = in.readString();
        in.readStringList(covers);
        imgCount = in.readInt();
        detail = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor.
        dest.writeLong(infoId);
        dest.writeString(title);
        dest.writeLong(publishTime);
        dest.writeInt(cmtCount);
        dest.writeString(coverType);
        dest.writeStringList(covers);
        dest.writeInt(imgCount);
        dest.writeString(detail);
    }

    public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
        @Override
        public News createFromParcel(Parcel source) {
            return new News(source);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
}
