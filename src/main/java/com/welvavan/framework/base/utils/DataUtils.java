/*
 * Null counts as empty throughout: a null collection has size 0, and text is empty only when null
 * or of length 0, so white space alone is not empty. The private constructor keeps the class to
 * its static methods.
 */
package com.welvavan.framework.base.utils;

import java.util.Collection;

/**
 * Null-safe checks on collections and texts.
 */
public class DataUtils {
    private DataUtils() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    public static boolean isEmptyText(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNotEmptyText(CharSequence text) {
        return !isEmptyText(text);
    }
}
