package com.welvavan.utils.jsbridge;

/**
 * Base of the bridge's processors (see fetch.ProcessorRegistry).
 */
public abstract class BaseProcessor implements JsProcessor {
}
