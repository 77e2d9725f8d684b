package com.welvavan.data;

/**
 * Codes and messages of the account answers that a screen handles on its own; the server sends
 * the code in the reply's code field.
 */
public enum LoginErrCode {
    OK_201(201, "QQ验证成功"),
    ERR_QQ_BIND(202, "该账号已验证过QQ"),
    ERR_QQ(203, "该QQ已绑定其他账号，请换一个QQ验证"),
    ERR_OPENID(204, "QQ与账号绑定的QQ不一致，请用绑定的QQ验证");

    private final int value;
    private final String msg;

    LoginErrCode(int value, String msg) {
        this.value = value;
        this.msg = msg;
    }

    public int Value() {
        return value;
    }

    public String Msg() {
        return msg;
    }
}
