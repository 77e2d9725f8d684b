/*
 * Holds one body parameter: the key must be non-null, and a null value is read back as an empty
 * string, though toString still shows null.
 */
package com.welvavan.http.request;

import com.welvavan.framework.base.utils.Preconditions;

/**
 * POST参数
 */
public class Parameter {

    final String key;
    final String mValue;

    public Parameter(String key, String value) {
        this.key = Preconditions.checkNotNull(key);
        this.mValue = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return (mValue == null) ?  "" : mValue;
    }

    @Override
    public String toString() {
        return "Query{" +
                "mKey='" + key + '\'' +
                ", mValue='" + mValue + '\'' +
                '}';
    }
}
