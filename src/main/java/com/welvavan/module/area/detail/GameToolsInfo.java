/*
 * Holds the tools list that AreaDetailManager.loadTools parses and sends with event 517. Across a
 * Parcel it travels as one JSON string, written by writeToParcel and read back by CREATOR.
 */
package com.welvavan.module.area.detail;

import android.os.Parcel;

import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The tools of the zones; code 0 means success. It goes into a Parcel as its JSON.
 */
public class GameToolsInfo extends BaseInfo {
    /**
     * Empty by default, so the empty info sent when the request fails still has a list rather than
     * null.
     */
    public List<GameToolsItemInfo> data = new ArrayList<>();

    public static class GameToolsItemInfo {
        public String title;
        public String desc;
        public String iconUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonParser.toJson(this));
    }

    public static final Creator<GameToolsInfo> CREATOR = new Creator<GameToolsInfo>() {
        @Override
        public GameToolsInfo createFromParcel(Parcel source) {
            return JsonParser.fromJson(source.readString(), GameToolsInfo.class);
        }

        @Override
        public GameToolsInfo[] newArray(int size) {
            return new GameToolsInfo[size];
        }
    };
}
