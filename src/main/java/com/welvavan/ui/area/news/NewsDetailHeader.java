/*
 * Wraps one of two web-view headers for a news detail page and forwards every call to whichever
 * one was built. The constructor picks the Tencent X5 header only when the device supports it and
 * the X5 core is initialised, otherwise the system web-view header. Exactly one of the two fields
 * is set, so every method checks the Tencent one first and falls back to the other.
 */
package com.welvavan.ui.area.news;

import android.content.Context;
import android.widget.RelativeLayout;

import com.welvavan.framework.base.utils.DeviceUtils;
import com.welvavan.module.news.News;
import com.tencent.smtt.sdk.QbSdk;

public class NewsDetailHeader extends RelativeLayout {

    private NewsDetailOriginWebHeader originHeader;
    private NewsDetailTencentWebHeader tencentHeader;

    public NewsDetailHeader(Context context) {
        super(context);

        // Use the Tencent X5 web view when available, otherwise the system one
        if (DeviceUtils.isX5Supported() && QbSdk.isTbsCoreInited()) {
            // The choice is made once here; bindNews, recycle, pause, resume and refresh all
            // follow it.
            tencentHeader = new NewsDetailTencentWebHeader(context);
            addView(tencentHeader);
        } else {
            originHeader = new NewsDetailOriginWebHeader(context);
            addView(originHeader);
        }
    }

    public void bindNews(News item) {
        // Binding is forwarded unchanged; the wrapper keeps no copy of the item.
        if (tencentHeader != null) {
            tencentHeader.bindNews(item);
        } else {
            originHeader.bindNews(item);
        }
    }

    /**
     * Forwards recycle, pause, resume and refresh in the same way, so the owner must call them on
     * this wrapper and not on the inner header.
     */
    public void recycle() {
        if (tencentHeader != null) {
            tencentHeader.recycle();
        } else {
            originHeader.recycle();
        }
    }

    public void pause() {
        if (tencentHeader != null) {
            tencentHeader.pause();
        } else {
            originHeader.pause();
        }
    }

    public void resume() {
        if (tencentHeader != null) {
            tencentHeader.resume();
        } else {
            originHeader.resume();
        }
    }

    public void refresh() {
        if (tencentHeader != null) {
            tencentHeader.refresh();
        } else {
            originHeader.refresh();
        }
    }
}
