/*
 * Receives the WeChat SDK's results after a share. The activity hands each incoming intent to the
 * shared WeChatShareManager singleton, which calls back onReq or onResp on this handler. On
 * success, onResp fires the stored callback once, may show a toast, updates the share count,
 * notifies NewsManager and reports the share. Every branch of onResp clears the share info and
 * releases the manager, and the activity then finishes.
 */
package com.welvavan.gametools.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.module.news.NewsManager;
import com.welvavan.service.WeChatShareManager;
import com.welvavan.utils.ShareUtils;
import com.welvavan.widget.Constants;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private WeChatShareManager shareManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.shareManager = WeChatShareManager.getInstance();
        this.shareManager.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent while the same instance is
        // reused.
        setIntent(intent);
        this.shareManager.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        switch (req.getType()) {
        }
    }

    @Override
    public void onResp(BaseResp resp) {
        // Code 0 is success; -4 and -2 get the same reset and release as any other nonzero code
        // under default.
        switch (resp.errCode) {
            case -4:
            case -2:
                this.shareManager.resetShareInfo();
                this.shareManager.release();
                break;
            case 0:
                // The callback is cleared after it fires, so a later success does not run it
                // again.
                WeChatShareManager.ShareCallback callback = WeChatShareManager.getInstance().getShareCallback();
                if (callback != null) {
                    callback.onSuccess();
                    WeChatShareManager.getInstance().setCallback(null);
                }
                // The toast flag is reset after use, so each share that requests a toast shows it
                // at most once.
                if (WeChatShareManager.getInstance().shouldShowSuccessToast()) {
                    UiHelper.showToast(this, "成功分享到微信");
                    WeChatShareManager.getInstance().setShowSuccessToast(false);
                }
                // An app id of 0 skips the share-count update.
                if (this.shareManager.getAppId() != 0) {
                    ShareUtils.updateShareCount(this.shareManager.getAppId(), true);
                }
                NewsManager.getInstance().onShareSuccess(this, this.shareManager.getShareType());
                // reportShareResult reads the share type, news id and timeline flag from the
                // manager, so it must run before resetShareInfo clears them.
                reportShareResult();
                this.shareManager.resetShareInfo();
                this.shareManager.release();
                break;
            default:
                this.shareManager.resetShareInfo();
                this.shareManager.release();
                break;
        }
        // finish runs after every result code, so this activity never stays on screen.
        finish();
    }

    private void reportShareResult() {
        int shareType = this.shareManager.getShareType();
        long objID = this.shareManager.getNewsId();
        boolean isMoment = this.shareManager.isTimeline();
        // Type 1 is reported as a plain share, and type 2 as a news share only when a nonzero news
        // id is set; other types are not reported. isTimeline chooses between the moments and chat
        // share values.
        if (shareType == 1) {
            if (isMoment) {
                EventTracker.getInstance().reportShare(Constants.ShareType.WECHATMOMENT.Value());
            } else {
                EventTracker.getInstance().reportShare(Constants.ShareType.WECHAT.Value());
            }
        } else if (shareType == 2 && objID != 0) {
            if (isMoment) {
                EventTracker.getInstance().reportNewsShare(objID, Constants.ShareType.WECHATMOMENT.Value());
            } else {
                EventTracker.getInstance().reportNewsShare(objID, Constants.ShareType.WECHAT.Value());
            }
        }
    }
}
