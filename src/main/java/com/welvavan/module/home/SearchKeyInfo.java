package com.welvavan.module.home;

import com.welvavan.module.GameInfo;
import com.welvavan.module.SimpleBaseInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The suggestions for a search key being typed: the best matching game and the keywords that
 * complete the key.
 */
public class SearchKeyInfo extends SimpleBaseInfo {
    public GameInfo result;
    public List<String> keywords = new ArrayList<>();
}
