package com.welvavan.module.home;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.data.topic.TopicItem;
import com.welvavan.module.BaseMoreInfo;
import com.welvavan.module.GameInfo;
import com.welvavan.module.news.News;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the resource home list: games, the posts shown between them and, optionally,
 * recommended news. start is the offset of the next page and more is non-zero while pages remain.
 */
public class ResourceInfo extends BaseMoreInfo {
    public List<GameInfo> gameapps = new ArrayList<>();
    public List<TopicItem> postList = new ArrayList<>();
    /**
     * Absent when the server recommends no news with this page.
     */
    public NewsRecommend newsRecommend;

    public ResourceInfo() {
    }

    /**
     * The recommended news block of a page.
     */
    public static class NewsRecommend implements Parcelable {
        public List<News> list = new ArrayList<>();

        public NewsRecommend() {
        }

        protected NewsRecommend(Parcel in) {
            in.readTypedList(list, News.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(list);
        }

        public static final Parcelable.Creator<NewsRecommend> CREATOR = new Parcelable.Creator<NewsRecommend>() {
            @Override
            public NewsRecommend createFromParcel(Parcel source) {
                return new NewsRecommend(source);
            }

            @Override
            public NewsRecommend[] newArray(int size) {
                return new NewsRecommend[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order: base fields, gameapps, postList, newsRecommend; the Parcel constructor reads the
        // same order.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(gameapps);
        dest.writeTypedList(postList);
        dest.writeParcelable(newsRecommend, flags);
    }

    protected ResourceInfo(Parcel in) {
        super(in);
        in.readTypedList(gameapps, GameInfo.CREATOR);
        in.readTypedList(postList, TopicItem.CREATOR);
        newsRecommend = in.readParcelable(NewsRecommend.class.getClassLoader());
    }

    public static final Parcelable.Creator<ResourceInfo> CREATOR = new Parcelable.Creator<ResourceInfo>() {
        @Override
        public ResourceInfo createFromParcel(Parcel source) {
            return new ResourceInfo(source);
        }

        @Override
        public ResourceInfo[] newArray(int size) {
            return new ResourceInfo[size];
        }
    };
}
