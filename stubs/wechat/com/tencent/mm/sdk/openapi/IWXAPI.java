// Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi): the app's line to WeChat.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** Hands the request to WeChat; the answer comes to the app's wxapi.WXEntryActivity. */
    boolean sendReq(BaseReq req);

    /** Reads an answer delivered to WXEntryActivity and passes it to the handler; false when the intent holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
