package com.welvavan.framework.base.utils;

/**
 * Supplies a value each time it is asked, so the value may change between calls (for example
 * with the day/night mode).
 */
public interface ValueProvider<T> {
    T get();
}
