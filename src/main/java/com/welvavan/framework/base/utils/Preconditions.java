package com.welvavan.framework.base.utils;

/**
 * Argument checks that fail fast.
 */
public class Preconditions {

    /**
     * Returns the reference, or throws NullPointerException when it is null.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
