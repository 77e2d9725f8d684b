/*
 * Holds a special zone's header and its list of sub-topics as the server sends them. The whole
 * object crosses a Parcel as one JSON string, while each sub-topic item is its own Parcelable that
 * writes its id and then its name, so it can also go into a Parcel by itself. topic reuses
 * SpecialZoneInfoTwo's SpecialZoneTopic, so both replies describe the zone in the same way.
 */
package com.welvavan.module.area.spec;

import android.os.Parcel;
import android.os.Parcelable;

import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A special zone with sub-topics: the zone's name and description, and one entry per sub-topic.
 * It goes into a Parcel as its JSON.
 */
public class SpecialZoneInfoOne extends BaseInfo {
    /**
     * Has no default, so it stays null in an info built with the no-arg constructor.
     */
    public SpecialZoneInfoTwo.SpecialZoneTopic topic;
    /**
     * Empty by default, unlike topic.
     */
    public List<SpecialZoneInfoItemOne> topiclist = new ArrayList<>();

    /**
     * A sub-topic: its id and its tab name.
     */
    public static class SpecialZoneInfoItemOne implements Parcelable {
        public int id;
        public String name;

        public SpecialZoneInfoItemOne() {
        }

        /**
         * Reads in the order writeToParcel writes: id, then name.
         */
        protected SpecialZoneInfoItemOne(Parcel in) {
            id = in.readInt();
            name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(id);
            dest.writeString(name);
        }

        public static final Creator<SpecialZoneInfoItemOne> CREATOR = new Creator<SpecialZoneInfoItemOne>() {
            @Override
            public SpecialZoneInfoItemOne createFromParcel(Parcel source) {
                return new SpecialZoneInfoItemOne(source);
            }

            @Override
            public SpecialZoneInfoItemOne[] newArray(int size) {
                return new SpecialZoneInfoItemOne[size];
            }
        };
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list goes inside this JSON string, so the items' own Parcelable code is not used on
        // this path.
        dest.writeString(JsonParser.toJson(this));
    }

    public static final Creator<SpecialZoneInfoOne> CREATOR = new Creator<SpecialZoneInfoOne>() {
        @Override
        public SpecialZoneInfoOne createFromParcel(Parcel source) {
            return JsonParser.fromJson(source.readString(), SpecialZoneInfoOne.class);
        }

        @Override
        public SpecialZoneInfoOne[] newArray(int size) {
            return new SpecialZoneInfoOne[size];
        }
    };
}
