package com.welvavan.data;

import com.welvavan.module.SimpleBaseInfo;

/**
 * The server's answer to binding or verifying the logged-in account with QQ.
 */
public class BindRet extends SimpleBaseInfo {
    /**
     * 1 when the QQ is now bound to the account.
     */
    public int bind;
    /**
     * The account's QQ verification state: 0 not verified, 1 verified, 2 to be verified again with
     * the QQ bound before.
     */
    public int checkstatus;
    /**
     * The secure session key handed out once the account is verified.
     */
    public String session_key;
}
