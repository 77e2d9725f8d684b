package com.welvavan.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.welvavan.framework.base.utils.AndroidApkPackage;

/**
 * Shares to WeChat. There is no WeChat SDK in this build, so a share is handed to WeChat's own
 * send screen as text (title, description and address); that screen lets the user pick friends
 * or moments and the thumbnail is not sent. When WeChat is not installed, the user is told so.
 * The share type, statistics flag, news id, app id and callback are kept for the handling of a
 * share result.
 */
public class WeChatShareManager {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    private static final WeChatShareManager instance = new WeChatShareManager();

    /**
     * Told when a share has succeeded.
     */
    public interface ShareCallback {
        void onSuccess();
    }

    private Context context;
    private int shareType;
    private boolean statEnabled = true;
    private long newsId;
    private long appId;
    private ShareCallback callback;

    public static WeChatShareManager getInstance() {
        return instance;
    }

    private WeChatShareManager() {
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * 1 topic, 2 news, 3 web page.
     */
    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setStatEnabled(boolean statEnabled) {
        this.statEnabled = statEnabled;
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public void setNewsId(long newsId) {
        this.newsId = newsId;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void clearAppId() {
        this.appId = 0;
    }

    /**
     * @param thumb    thumbnail; not sent without the SDK
     * @param timeline true for moments, false for a friend; WeChat's send screen asks instead
     */
    public void share(String title, String desc, String url, Bitmap thumb, boolean timeline) {
        if (!AndroidApkPackage.isInstalled(context, WECHAT_PACKAGE)) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(WECHAT_PACKAGE);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n" + url);
        context.startActivity(intent);
    }
}
