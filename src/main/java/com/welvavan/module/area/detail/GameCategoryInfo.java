/*
 * Holds a zone's category list as the server sends it. Across a Parcel the whole object travels as
 * one JSON string, written by writeToParcel and parsed back by CREATOR, so writing and reading
 * must both use JsonParser.
 */
package com.welvavan.module.area.detail;

import android.os.Parcel;

import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A zone's article categories. It goes into a Parcel as its JSON.
 */
public class GameCategoryInfo extends BaseInfo {
    /**
     * Empty by default, so an info built with the no-arg constructor, such as the empty one sent
     * on failure, has a list to iterate rather than null.
     */
    public List<GameCategoryItemInfo> categorylist = new ArrayList<>();

    /**
     * A category: count is its number of articles.
     */
    public static class GameCategoryItemInfo {
        public int id;
        public String name;
        public String desc;
        public String logo;
        public int count;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonParser.toJson(this));
    }

    public static final Creator<GameCategoryInfo> CREATOR = new Creator<GameCategoryInfo>() {
        @Override
        public GameCategoryInfo createFromParcel(Parcel source) {
            return JsonParser.fromJson(source.readString(), GameCategoryInfo.class);
        }

        @Override
        public GameCategoryInfo[] newArray(int size) {
            return new GameCategoryInfo[size];
        }
    };
}
