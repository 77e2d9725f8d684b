/*
 * Parcelable pairing one ResourceTopicDetail with a list of GameInfo entries, on top of the
 * BaseInfo fields. The parcel carries the base fields, then applist, then topicInfo, and the
 * Parcel constructor reads them back in that same order.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseInfo;
import com.welvavan.module.GameInfo;

import java.util.ArrayList;
import java.util.List;

public class ResourceTopic extends BaseInfo {
    public ResourceTopicDetail topicInfo;
    public List<GameInfo> applist = new ArrayList<>();

    public ResourceTopic() {
        applist = new ArrayList<>();
    }

    public static final Parcelable.Creator<ResourceTopic> CREATOR = new Parcelable.Creator<ResourceTopic>() {
        public ResourceTopic createFromParcel(Parcel source) {
            return new ResourceTopic(source);
        }

        public ResourceTopic[] newArray(int size) {
            return new ResourceTopic[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(applist);
        dest.writeParcelable(topicInfo, 0);
    }

    public ResourceTopic(Parcel source) {
        super(source);
        // readTypedList fills an existing list rather than creating one, so it relies on the field
        // initializer having set applist before this constructor body runs.
        source.readTypedList(applist, GameInfo.CREATOR);
        topicInfo = source.readParcelable(ResourceTopicDetail.class.getClassLoader());
    }
}
