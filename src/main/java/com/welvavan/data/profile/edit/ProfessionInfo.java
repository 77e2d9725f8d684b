package com.welvavan.data.profile.edit;

import java.util.List;

/**
 * The industries (aspects) with their professions, from the asset parse/json/trade_table.txt.
 */
public class ProfessionInfo {
    public List<ProfessionItem> list;

    public static class ProfessionItem {
        public String professionAspect;
        public List<String> professionDetail;
    }
}
