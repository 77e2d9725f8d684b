package com.welvavan.module.home;

import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;

/**
 * Words suggested for the resource search box.
 */
public class SearchSuggestInfo extends SimpleBaseInfo {
    public ArrayList<String> list = new ArrayList<>();
}
