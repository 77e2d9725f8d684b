package com.welvavan.module.area.spec;

import android.os.Parcel;

import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a special zone's articles, with the zone's name and description; start is where
 * the next page begins, more > 0 while there is one. It goes into a Parcel as its JSON.
 */
public class SpecialZoneInfoTwo extends BaseInfo {
    public int start;
    public int more;
    public SpecialZoneTopic topic;
    public List<SpecialZoneInfoItemTwo> articlelist = new ArrayList<>();

    /**
     * The special zone itself.
     */
    public static class SpecialZoneTopic {
        public String name;
        public String desc;
    }

    public static class SpecialZoneInfoItemTwo {
        public String title;
        public String logo;
        public String articleUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonParser.toJson(this));
    }

    public static final Creator<SpecialZoneInfoTwo> CREATOR = new Creator<SpecialZoneInfoTwo>() {
        @Override
        public SpecialZoneInfoTwo createFromParcel(Parcel source) {
            return JsonParser.fromJson(source.readString(), SpecialZoneInfoTwo.class);
        }

        @Override
        public SpecialZoneInfoTwo[] newArray(int size) {
            return new SpecialZoneInfoTwo[size];
        }
    };
}
