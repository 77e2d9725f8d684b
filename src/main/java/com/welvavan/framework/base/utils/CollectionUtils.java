/*
 * Every check treats null like an empty value, so callers need no null test before calling. Text,
 * collections, maps and arrays each get their own overload.
 */
package com.welvavan.framework.base.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Null-safe emptiness checks for texts, collections, maps and arrays.
 */
public class CollectionUtils {

    /**
     * The number of elements, 0 for null.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * Only length counts here, so text of white space alone is not empty; hasText is the check
     * that skips white space.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    public static boolean isNotEmpty(CharSequence text) {
        return !isEmpty(text);
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * True when the text holds at least one character that is not white space.
     */
    public static boolean hasText(CharSequence text) {
        if (text == null) {
            return false;
        }
        // Returns at the first non-white-space character: for a space followed by a, the loop
        // stops at index 1. Character.isWhitespace does not count the non-breaking space, so text
        // holding only that still has text.
        for (int i = 0; i < text.length(); i++) {
            if (!Character.isWhitespace(text.charAt(i))) {
                return true;
            }
        }
        return false;
    }

    public static int arraySize(Object[] array) {
        return array == null ? 0 : array.length;
    }

    public static int textLength(CharSequence text) {
        return text == null ? 0 : text.length();
    }
}
