package com.welvavan.module.area.spec;

import android.os.Parcel;

import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a sub-topic's articles; start is where the next page begins, more > 0 while there
 * is one. It goes into a Parcel as its JSON.
 */
public class SpecialZoneInfoThreeItemInfo extends BaseInfo {
    public int start;
    public int more;
    public List<SpecialZoneInfoItemThree> articlelist = new ArrayList<>();

    public static class SpecialZoneInfoItemThree {
        public String title;
        public String logo;
        public String articleUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonParser.toJson(this));
    }

    public static final Creator<SpecialZoneInfoThreeItemInfo> CREATOR = new Creator<SpecialZoneInfoThreeItemInfo>() {
        @Override
        public SpecialZoneInfoThreeItemInfo createFromParcel(Parcel source) {
            return JsonParser.fromJson(source.readString(), SpecialZoneInfoThreeItemInfo.class);
        }

        @Override
        public SpecialZoneInfoThreeItemInfo[] newArray(int size) {
            return new SpecialZoneInfoThreeItemInfo[size];
        }
    };
}
