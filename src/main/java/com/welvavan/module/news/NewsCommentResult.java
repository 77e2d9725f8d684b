package com.welvavan.module.news;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of comments on a news item. start is the offset of the next page and more is non-zero
 * while pages remain.
 */
public class NewsCommentResult extends BaseMoreInfo {
    public List<NewsCommentItem> list = new ArrayList<>();

    public NewsCommentResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(list);
    }

    protected NewsCommentResult(Parcel in) {
        super(in);
        in.readTypedList(list, NewsCommentItem.CREATOR);
    }

    public static final Parcelable.Creator<NewsCommentResult> CREATOR = new Parcelable.Creator<NewsCommentResult>() {
        @Override
        public NewsCommentResult createFromParcel(Parcel source) {
            return new NewsCommentResult(source);
        }

        @Override
        public NewsCommentResult[] newArray(int size) {
            return new NewsCommentResult[size];
        }
    };
}
