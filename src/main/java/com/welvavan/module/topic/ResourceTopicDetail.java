/*
 * Parcelable holding one topic's id, title, description and logo string, written as a long
 * followed by three strings in the order the private constructor reads them.
 */
package com.welvavan.module.topic;

import android.os.Parcel;
import android.os.Parcelable;

public class ResourceTopicDetail implements Parcelable {
    public long topicid;
    public String topictitle;
    public String topicdesc;
    public String topiclogo;

    /**
     * There is no public constructor; this one is private and reads from a Parcel, so other
     * classes create instances through CREATOR.
     */
    private ResourceTopicDetail(Parcel in) {
        this.topicid = in.readLong();
        this.topictitle = in.readString();
        this.topicdesc = in.readString();
        this.topiclogo = in.readString();
    }

    public static final Parcelable.Creator<ResourceTopicDetail> CREATOR = new Parcelable.Creator<ResourceTopicDetail>() {
        @Override
        public ResourceTopicDetail createFromParcel(Parcel source) {
            return new ResourceTopicDetail(source);
        }

        @Override
        public ResourceTopicDetail[] newArray(int size) {
            return new ResourceTopicDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.topicid);
        dest.writeString(this.topictitle);
        dest.writeString(this.topicdesc);
        dest.writeString(this.topiclogo);
    }
}
