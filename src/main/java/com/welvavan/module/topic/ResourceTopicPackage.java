/*
 * Parcelable page of ResourceTopicDetail entries extending BaseMoreInfo; the base fields are
 * parcelled first and the topic list after them, matching the read order in the Parcel
 * constructor.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.module.BaseMoreInfo;

import java.util.ArrayList;
import java.util.List;

public class ResourceTopicPackage extends BaseMoreInfo {
    public List<ResourceTopicDetail> topiclist = new ArrayList<>();

    public ResourceTopicPackage() {
        topiclist = new ArrayList<>();
    }

    public static final Parcelable.Creator<ResourceTopicPackage> CREATOR = new Parcelable.Creator<ResourceTopicPackage>() {
        public ResourceTopicPackage createFromParcel(Parcel source) {
            return new ResourceTopicPackage(source);
        }

        public ResourceTopicPackage[] newArray(int size) {
            return new ResourceTopicPackage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(topiclist);
    }

    public ResourceTopicPackage(Parcel source) {
        super(source);
        // Fills the topiclist instance created by the field initializer, which runs after
        // super(source) returns and before this line, so the list is not null here.
        source.readTypedList(topiclist, ResourceTopicDetail.CREATOR);
    }

}
