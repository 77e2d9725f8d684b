package com.welvavan.module;

/**
 * The fields every server reply carries: status 1 means success; otherwise code and msg say what
 * went wrong.
 */
public class SimpleBaseInfo {
    public int status;
    public int code;
    public String msg;

    public boolean isSucc() {
        return status == 1;
    }
}
