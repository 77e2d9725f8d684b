package com.welvavan.module.account;

import com.welvavan.data.SessionInfo;

/**
 * The server's answer to a log-in with account and password and to an authorisation asked for
 * another app. On success it carries the user's openid for the other app (uuid) and a temporary
 * key (tmp_key) that the other app takes as its token; the answer to a log-in also carries the
 * session (key, user) that AccountModule keeps.
 */
public class AuthInfo extends SessionInfo {
    public long uuid;
    public String tmp_key;
}
