// Stand-in for the QQ sign-in SDK (com.tencent.tauth): the listener that receives a sign-in's answer.
package com.tencent.tauth;

/**
 * Receives the answer of a QQ sign-in: the signed-in user's token (a JSONObject), an error, or a
 * cancel.
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
