package com.welvavan.data.profile.edit;

import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the city search: the cities, the offset of the next page and whether there is one.
 */
public class BeenPlace extends SimpleBaseInfo {
    public int start;
    public int more;
    public List<CityItem> citys = new ArrayList<>();

    public static class CityItem {
        public String name;
        public String province;
        public int cityId;
    }
}
