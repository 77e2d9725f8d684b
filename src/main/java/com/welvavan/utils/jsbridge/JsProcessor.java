package com.welvavan.utils.jsbridge;

/**
 * Handles one type of call that a web page's script makes through the bridge.
 */
public interface JsProcessor {

    /**
     * @param jsonStr    the call's argument, a JSON object
     * @param jsCallback the page that called
     */
    void process(String jsonStr, JsCallback jsCallback);
}
