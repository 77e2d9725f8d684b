package com.welvavan.data.profile.edit;

import com.welvavan.module.SimpleBaseInfo;

import java.util.List;

/**
 * The provinces with their cities, as the city pickers offer them.
 */
public class ChinaAddress extends SimpleBaseInfo {
    public List<HometownProvinceItem> homeTown;

    /**
     * One province and the names of its cities.
     */
    public static class HometownProvinceItem {
        public String province;
        public List<String> cities;
    }
}
