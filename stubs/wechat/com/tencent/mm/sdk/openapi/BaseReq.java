// Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi): a request the app sends to WeChat.
package com.tencent.mm.sdk.openapi;

/**
 * A request to WeChat; transaction ties the answer to it.
 */
public abstract class BaseReq {
    public String transaction;

    /** One of the ConstantsAPI command types, e.g. 2 for sending a message. */
    public abstract int getType();
}
