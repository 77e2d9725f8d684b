// Stand-in for the outside Xiaomi game center SDK (com.xiaomi.gamecenter.sdk).
package com.xiaomi.gamecenter.sdk.entry;

public enum ScreenOrientation {
    vertical
}
