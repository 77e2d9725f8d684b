// Stand-in for the outside Xiaomi game center SDK (com.xiaomi.gamecenter.sdk).
package com.xiaomi.gamecenter.sdk;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public interface OnLoginProcessListener {
    /** code 0 with the account on success; otherwise a failure code and no account. */
    void finishLoginProcess(int code, MiAccountInfo accountInfo);
}
