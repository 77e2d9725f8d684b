// Stand-in for the QQ sign-in SDK (com.tencent.tauth). It is a sign-in service: it answers as a user who cancels, i.e. calls listener.onCancel().
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * One app's QQ sign-in. login answers, on the main thread, as a user who cancels the QQ screen; a
 * token set with setAccessToken and setOpenId makes the session valid until it expires or logout.
 */
public class Tencent {
    private String accessToken;
    private String openId;
    private long expiresAt;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Starts a sign-in for the scope. The user cancels it, so the listener's onCancel is called.
     */
    public int login(Activity activity, String scope, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
        return 0;
    }

    /**
     * Hands a sign-in screen's result to the listener. No QQ screen is shown here, so a result
     * reaching this call is answered as a cancel.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (listener == null) {
            return false;
        }
        listener.onCancel();
        return true;
    }

    /**
     * expiresIn: seconds from now, as the sign-in answers it.
     */
    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
        this.expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
    }

    public void logout(Context context) {
        accessToken = null;
        openId = null;
        expiresAt = 0;
    }
}
