// Stand-in for the outside Tencent X5 web core SDK (com.tencent.smtt.sdk); hands on to android.webkit.
package com.tencent.smtt.sdk;

/**
 * Callbacks of an X5 web view, called from the system web view's client.
 */
public class WebViewClient {

    public void onPageFinished(WebView view, String url) {
    }
}
