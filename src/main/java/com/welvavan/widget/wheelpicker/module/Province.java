package com.welvavan.widget.wheelpicker.module;

import com.welvavan.data.profile.edit.ChinaAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * A province of the area picker and the names of its cities.
 */
public class Province {
    public String name;
    public List<String> city;

    /**
     * The picker's provinces made from the province list; none for a missing list.
     */
    public static List<Province> convertFormHomeTowns(List<ChinaAddress.HometownProvinceItem> homeTowns) {
        List<Province> provinces = new ArrayList<>();
        if (homeTowns == null) {
            return provinces;
        }
        for (ChinaAddress.HometownProvinceItem item : homeTowns) {
            Province province = new Province();
            province.name = item.province;
            province.city = item.cities == null ? new ArrayList<String>() : item.cities;
            provinces.add(province);
        }
        return provinces;
    }
}
