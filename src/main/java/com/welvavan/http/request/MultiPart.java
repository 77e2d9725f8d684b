/*
 * Holds one key and value for a multipart request part; the key must be non-null, while the value
 * may be null and is returned unchanged.
 */
package com.welvavan.http.request;

import com.welvavan.framework.base.utils.Preconditions;

/**
 * MultiPart参数
 */
public class MultiPart {

    final String key;
    final String mValue;

    public MultiPart(String key, String value) {
        this.key = Preconditions.checkNotNull(key);
        this.mValue = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return "Query{" +
                "mKey='" + key + '\'' +
                ", mValue='" + mValue + '\'' +
                '}';
    }
}
