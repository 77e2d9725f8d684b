package com.welvavan.framework.base.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.Locale;

/**
 * Colours search keys inside a text.
 */
public class TextHighlightUtils {

    /**
     * The text with every occurrence of key, ignoring case, drawn in color. An empty key leaves
     * the text plain.
     */
    public static SpannableStringBuilder highlightKey(String text, String key, int color) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(text == null ? "" : text);
        if (CollectionUtils.isEmpty(text) || CollectionUtils.isEmpty(key)) {
            return ssb;
        }
        String lowerText = text.toLowerCase(Locale.getDefault());
        String lowerKey = key.toLowerCase(Locale.getDefault());
        int start = lowerText.indexOf(lowerKey);
        while (start >= 0) {
            int end = start + lowerKey.length();
            ssb.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerText.indexOf(lowerKey, end);
        }
        return ssb;
    }
}
