// Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi): receives what WeChat delivers.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
