// Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi): WeChat's answer to a request.
package com.tencent.mm.sdk.openapi;

/**
 * WeChat's answer: errCode 0 is success, -2 the user cancelled, -4 authorisation denied.
 */
public abstract class BaseResp {
    public int errCode;
    public String transaction;
}
