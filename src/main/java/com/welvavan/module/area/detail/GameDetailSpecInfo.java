package com.welvavan.module.area.detail;

import android.os.Parcel;

import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.module.BaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a zone's special topics; start is where the next page begins, more > 0 while there
 * is one. It goes into a Parcel as its JSON.
 */
public class GameDetailSpecInfo extends BaseInfo {
    public int start;
    public int more;
    public List<GameDetailSpecItemInfo> topiclist = new ArrayList<>();

    /**
     * A special topic: openModel (1 to 4) says how its screen shows it.
     */
    public static class GameDetailSpecItemInfo {
        public long id;
        public String name;
        public String desc;
        public String logo;
        public int openModel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(JsonParser.toJson(this));
    }

    public static final Creator<GameDetailSpecInfo> CREATOR = new Creator<GameDetailSpecInfo>() {
        @Override
        public GameDetailSpecInfo createFromParcel(Parcel source) {
            return JsonParser.fromJson(source.readString(), GameDetailSpecInfo.class);
        }

        @Override
        public GameDetailSpecInfo[] newArray(int size) {
            return new GameDetailSpecInfo[size];
        }
    };
}
