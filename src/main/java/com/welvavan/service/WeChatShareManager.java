package com.welvavan.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.welvavan.framework.ApplicationHolder;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * Shares a web page to WeChat, to a friend or to moments, through the WeChat SDK. WeChat's answer
 * comes to gametools.wxapi.WXEntryActivity, which reads the share kept here (type, news id, app id,
 * moments or not, callback) and then resets it.
 */
public class WeChatShareManager {

    private static final String WECHAT_APP_ID = "wx_welvavan_gametools";

    private static final WeChatShareManager instance = new WeChatShareManager();

    /**
     * Told when a share has succeeded.
     */
    public interface ShareCallback {
        void onSuccess();
    }

    private Context context;
    private IWXAPI api;
    private int shareType;
    private boolean statEnabled = true;
    private boolean showSuccessToast = true;
    private long newsId;
    private long appId;
    private boolean timeline;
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

    public int getShareType() {
        return shareType;
    }

    public void setStatEnabled(boolean statEnabled) {
        this.statEnabled = statEnabled;
    }

    public void setCallback(ShareCallback callback) {
        this.callback = callback;
    }

    public ShareCallback getShareCallback() {
        return callback;
    }

    public boolean shouldShowSuccessToast() {
        return showSuccessToast;
    }

    public void setShowSuccessToast(boolean show) {
        this.showSuccessToast = show;
    }

    public void setNewsId(long newsId) {
        this.newsId = newsId;
    }

    public long getNewsId() {
        return newsId;
    }

    /**
     * The app whose share count a successful share raises; 0 for none.
     */
    public void setAppId(long appId) {
        this.appId = appId;
    }

    public long getAppId() {
        return appId;
    }

    public void clearAppId() {
        this.appId = 0;
    }

    /**
     * Whether the last share went to moments.
     */
    public boolean isTimeline() {
        return timeline;
    }

    /**
     * @param thumb    thumbnail, or null
     * @param timeline true for moments, false for a friend
     */
    public void share(String title, String desc, String url, Bitmap thumb, boolean timeline) {
        if (!api().isWXAppInstalled()) {
            Toast.makeText(context, "未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        this.timeline = timeline;
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = desc;
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api().sendReq(req);
    }

    /**
     * Passes WeChat's answer in the intent to the handler.
     */
    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        api().handleIntent(intent, handler);
    }

    private IWXAPI api() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(ApplicationHolder.getInstance().getAppContext(), WECHAT_APP_ID);
            api.registerApp(WECHAT_APP_ID);
        }
        return api;
    }

    /**
     * Forgets the finished share: its type, news, app, moments flag and toast and statistics flags.
     */
    public void resetShareInfo() {
        shareType = 0;
        newsId = 0;
        appId = 0;
        timeline = false;
        statEnabled = true;
        showSuccessToast = true;
    }

    /**
     * Lets go of the screen the share started from.
     */
    public void release() {
        context = null;
    }
}
