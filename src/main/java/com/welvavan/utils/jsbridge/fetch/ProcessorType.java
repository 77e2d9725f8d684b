/*
 * Integer codes naming each JS bridge call type; ProcessorRegistry uses them as SparseArray keys
 * to select a processor.
 */
package com.welvavan.utils.jsbridge.fetch;

/**
 * @brief: JS 调用协议的类型编号
 */
public class ProcessorType {
    public final static int TYPE_1  =  1;
    public final static int TYPE_2  =  2;
    public final static int TYPE_3  =  3;
    public final static int TYPE_4  =  4;
    public final static int TYPE_5  =  5;
    public final static int TYPE_6  =  6;
    public final static int TYPE_7  =  7;
    public final static int TYPE_8  =  8;
    public final static int TYPE_9  =  9;
    public final static int TYPE_10 = 10;
    public final static int TYPE_11 = 11;
    /**
     * The numbering skips 12 and 13, so TYPE_14 directly follows TYPE_11.
     */
    public final static int TYPE_14 = 14;
}
