package com.welvavan.module.area.detail;

import android.os.Parcel;

import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a zone category's articles; start is where the next page begins, more > 0 while
 * there is one. It goes into a Parcel as its JSON.
 */
public class GameCategoryDetailListInfo extends BaseInfo {
    public int start;
    public int more;
    public List<GameCategoryDetailListItemInfo> articlelist = new ArrayList<>();

    /**
     * An article: createTime is epoch milliseconds as a decimal string, isVideo 1 for a video.
     */
    public static class GameCategoryDetailListItemInfo {
        public String title;
        public String author;
        public String logo;
        public String articleUrl;
        public String createTime;
        public int isVideo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonParser.toJson(this));
    }

    public static final Creator<GameCategoryDetailListInfo> CREATOR = new Creator<GameCategoryDetailListInfo>() {
        @Override
        public GameCategoryDetailListInfo createFromParcel(Parcel source) {
            return JsonParser.fromJson(source.readString(), GameCategoryDetailListInfo.class);
        }

        @Override
        public GameCategoryDetailListInfo[] newArray(int size) {
            return new GameCategoryDetailListInfo[size];
        }
    };
}
