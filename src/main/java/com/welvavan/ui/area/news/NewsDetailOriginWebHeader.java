package com.welvavan.ui.area.news;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.news.News;
import com.welvavan.utils.TimeUtils;

/**
 * The news article at the top of the detail page, drawn by a web view (the system one unless another
 * is given): the title, the publish time, the cover pictures and the article's HTML body. When a
 * page has been drawn, ModuleEvents 1030 (true) tells the detail page that its refresh is done.
 */
public class NewsDetailOriginWebHeader extends FrameLayout {

    private WebView webView;
    private String html;

    public NewsDetailOriginWebHeader(Context context) {
        this(context, new WebView(context));
    }

    protected NewsDetailOriginWebHeader(Context context, WebView webView) {
        super(context);
        this.webView = webView;
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1030, true);
            }
        });
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void bindNews(News item) {
        if (item == null) {
            return;
        }
        StringBuilder page = new StringBuilder("<html><body>");
        page.append("<h3>").append(TextUtils.htmlEncode(item.title == null ? "" : item.title)).append("</h3>");
        page.append("<p>").append(TextUtils.htmlEncode(TimeUtils.formatTime(item.publishTime))).append("</p>");
        for (String cover : item.covers) {
            page.append("<p><img style=\"max-width:100%\" src=\"").append(TextUtils.htmlEncode(cover)).append("\"/></p>");
        }
        if (item.detail != null) {
            page.append(item.detail);
        }
        page.append("</body></html>");
        html = page.toString();
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    /**
     * Draws the last article again.
     */
    public void refresh() {
        if (html != null) {
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    public void pause() {
        webView.onPause();
    }

    public void resume() {
        webView.onResume();
    }

    /**
     * Frees the web view; the header is not used afterwards.
     */
    public void recycle() {
        removeView(webView);
        webView.destroy();
    }
}
