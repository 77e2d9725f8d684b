package com.welvavan.ui.area.news;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * The news article header drawn by the X5 web view (Tencent).
 */
public class NewsDetailTencentWebHeader extends NewsDetailOriginWebHeader {

    public NewsDetailTencentWebHeader(Context context) {
        super(context, new WebView(context));
    }
}
