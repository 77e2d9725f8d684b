package com.welvavan.utils.jsbridge;

/**
 * The page that made a bridge call, handed to its processor with the call's argument.
 */
public interface JsCallback {
}
