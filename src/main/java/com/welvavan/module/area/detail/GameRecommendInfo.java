package com.welvavan.module.area.detail;

import android.os.Parcel;

import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.module.BaseInfo;
import com.welvavan.module.area.detail.GameCategoryDetailListInfo.GameCategoryDetailListItemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a zone's recommended articles, with the zone's menu; start is where the next page
 * begins, more > 0 while there is one. It goes into a Parcel as its JSON.
 */
public class GameRecommendInfo extends BaseInfo {
    public int start;
    public int more;
    public List<GameCategoryDetailListItemInfo> articlelist = new ArrayList<>();
    public List<GameMenuItemInfo> menulist = new ArrayList<>();

    /**
     * A menu entry of the zone: a named page.
     */
    public static class GameMenuItemInfo {
        public String name;
        public String url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonParser.toJson(this));
    }

    public static final Creator<GameRecommendInfo> CREATOR = new Creator<GameRecommendInfo>() {
        @Override
        public GameRecommendInfo createFromParcel(Parcel source) {
            return JsonParser.fromJson(source.readString(), GameRecommendInfo.class);
        }

        @Override
        public GameRecommendInfo[] newArray(int size) {
            return new GameRecommendInfo[size];
        }
    };
}
