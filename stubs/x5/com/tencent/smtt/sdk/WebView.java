// Stand-in for the outside Tencent X5 web core SDK (com.tencent.smtt.sdk); hands on to android.webkit.WebView.
package com.tencent.smtt.sdk;

import android.content.Context;

/**
 * The X5 web view, drawn by the system web view.
 */
public class WebView extends android.webkit.WebView {

    public WebView(Context context) {
        super(context);
    }

    public void setWebViewClient(final WebViewClient client) {
        super.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }
        });
    }
}
