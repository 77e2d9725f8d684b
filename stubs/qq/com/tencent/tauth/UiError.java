// Stand-in for the QQ sign-in SDK (com.tencent.tauth): the error a sign-in answers with.
package com.tencent.tauth;

/**
 * Why a QQ sign-in failed.
 */
public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
