// Stand-in for the outside Xiaomi game center SDK (com.xiaomi.gamecenter.sdk).
package com.xiaomi.gamecenter.sdk.entry;

/** A signed-in Xiaomi account: its uid and session id. */
public class MiAccountInfo {
    private final long uid;
    private final String sessionId;

    public MiAccountInfo(long uid, String sessionId) {
        this.uid = uid;
        this.sessionId = sessionId;
    }

    public long getUid() {
        return uid;
    }

    public String getSessionId() {
        return sessionId;
    }
}
