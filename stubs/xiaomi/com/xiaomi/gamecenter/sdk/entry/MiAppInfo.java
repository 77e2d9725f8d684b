// Stand-in for the outside Xiaomi game center SDK (com.xiaomi.gamecenter.sdk).
package com.xiaomi.gamecenter.sdk.entry;

/** The app's id, key and screen orientation given to MiCommplatform.Init. */
public class MiAppInfo {
    private String appId;
    private String appKey;
    private ScreenOrientation orientation;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setOrientation(ScreenOrientation orientation) {
        this.orientation = orientation;
    }
}
