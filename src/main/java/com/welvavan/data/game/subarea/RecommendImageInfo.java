package com.welvavan.data.game.subarea;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;

import java.util.ArrayList;

/**
 * A page of recommended images (TopicModule.requestRecommendImageList): start is the cursor of
 * the next page, more is 1 while pages follow, total counts all the module's images.
 */
public class RecommendImageInfo extends BaseInfo {

    public ArrayList<RecommendImageItem> images = new ArrayList<RecommendImageItem>();

    public String start;

    public int more;

    public int total;

    /**
     * One image of the list.
     */
    public static class RecommendImageItem implements Parcelable {

        public String url;

        public RecommendImageItem() {
        }

        protected RecommendImageItem(Parcel in) {
            url = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
        }

        public static final Creator<RecommendImageItem> CREATOR = new Creator<RecommendImageItem>() {
            @Override
            public RecommendImageItem createFromParcel(Parcel in) {
                return new RecommendImageItem(in);
            }

            @Override
            public RecommendImageItem[] newArray(int size) {
                return new RecommendImageItem[size];
            }
        };
    }
}
