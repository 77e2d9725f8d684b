// Stand-in for the outside WeChat SDK (com.tencent.mm.sdk.openapi). It is a share service on this device: a sent
// message is taken as shared, and the answer (success) is delivered, as WeChat does, by starting the app's
// <package>.wxapi.WXEntryActivity with the answer in its extras.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class WXAPIFactory {
    private static final String EXTRA_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";

    private WXAPIFactory() {
    }

    /**
     * appId is ignored here.
     */
    public static IWXAPI createWXAPI(final Context context, String appId) {
        final Context app = context.getApplicationContext();
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always true here; the SDK gives false on a device without WeChat.
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (req instanceof SendMessageToWX.Req) {
                    SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                    Log.i("WXAPI", "shared to " + (send.scene == SendMessageToWX.Req.WXSceneTimeline ? "moments" : "a friend")
                            + ": " + send.message.title);
                }
                Intent answer = new Intent().setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity");
                answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                answer.putExtra(EXTRA_TYPE, req.getType());
                // Every request is answered as succeeded; in the SDK, WeChat returns the user's
                // outcome, such as cancelled (-2).
                answer.putExtra(EXTRA_ERR_CODE, 0);
                answer.putExtra(EXTRA_TRANSACTION, req.transaction);
                app.startActivity(answer);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                    return false;
                }
                SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
