/*
 * Builds share choices for topics, web pages, news, games, rings, game details and apps, and hands
 * the chosen target to WeChatShareManager or QQShareManager. Most public methods follow the same
 * steps: build an item listener, refill the static shareItems list, replace the static
 * shareDialog, then show it. Later, the listener closes that dialog, switches on the
 * SHARE_ACTION_* index it receives, sets up the matching manager and calls its share method.
 * Thumbnails come from loadShareBitmap, which tries BitmapCache, then a download, then a bundled
 * icon. updateShareCount writes per-app counters to the default SharedPreferences, and
 * isShareUnlocked reads them back; shareGameDetail uses a DialogMenu instead of CommonShareDialog.
 */
package com.welvavan.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import com.welvavan.AppConfig;
import com.welvavan.HTApplication;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.game.GameDetailItem;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.base.utils.BitmapUtils;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.widget.dialog.CommonShareDialog;
import com.welvavan.http.base.HttpUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.module.news.News;
import com.welvavan.service.QQShareManager;
import com.welvavan.service.WeChatShareManager;
import com.welvavan.widget.Constants;
import com.welvavan.widget.dialog.DialogMenu;
import com.welvavan.widget.dialog.DialogMenuItem;
import com.simple.colorful.ThemeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 分享工具类
 */
public class ShareUtils {

    /**
     * Each CommonShareDialog ShareItem is built with one of these values, and every listener
     * switches on inIndex against them, so changing a value changes which branch a dialog entry
     * reaches.
     */
    public final static int SHARE_ACTION_WX_SPACE = 0;
    public final static int SHARE_ACTION_WX_FRIEND = 1;
    public final static int SHARE_ACTION_QQ_SPACE = 2;
    public final static int SHARE_ACTION_QQ_FRIEND = 3;

    /**
     * Shared by every method that builds a CommonShareDialog. Each such call replaces it, and each
     * listener calls close() on whatever it holds at click time, which is the dialog from the most
     * recent call.
     */
    private static CommonShareDialog shareDialog;
    /**
     * A reused list of dialog entries. Every dialog-building method clears it before adding, so
     * entries from an earlier share do not remain in the list.
     */
    private static ArrayList<Object> shareItems = new ArrayList<Object>();

    /**
     * 分享帖子, url 为带 factor 参数的格式串
     */
    public static void shareTopic(final Activity context, final TopicItem topicItem, String url, long factor, String para) {
        // Stays null when para is null or encoding throws, and the para query part is then left
        // out of the URL.
        String inPara = null;
        if (para != null) {
            try {
                // Form-style encoding, so a reserved character cannot split the query string:
                // "x&y" becomes "x%26y", and non-ASCII text becomes UTF-8 percent escapes.
                inPara = URLEncoder.encode(para, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.e("UtilsShare", "UnsupportedEncodingException  " + e.getMessage());
            } catch (Exception e) {
                Logger.e("UtilsShare", "Exception  " + e.getMessage());
            }
        }
        // The url is a format string whose only argument is factor. For example, "…/t/%d" with
        // factor 42 and para "a b" gives "…/t/42?para=a+b&product=…". ASCII digits are always
        // used for %d. If para is null or encoding fails, there is no para.
        final String shareurl = String.format(Locale.US, url, factor)
                + (inPara != null ? "?para=" + inPara + "&" : "?") + "product=" + HTApplication.productName;
        // The listener casts item to TopicItem and args to String, so the showDialog call below
        // must pass exactly a TopicItem and the built URL string.
        final CommonShareDialog.CommonShareDialogAdapter.OnShareItemClickListener mCommonShareDialogListener = new CommonShareDialog.CommonShareDialogAdapter.OnShareItemClickListener() {
            @Override
            public void onItemClick(int inIndex, Object item, Object args) {
                TopicItem topicItem = (TopicItem) item;
                String shareurl = (String) args;
                String detail = "";
                // A getRich() of 0 means the detail is used as is. Any other value sends it
                // through RichTextParser.toPlainText before truncation, so markup does not reach
                // the share text.
                if (topicItem.getRich() == 0) {
                    detail = topicItem.getDetail();
                } else {
                    detail = RichTextParser.toPlainText(topicItem.getDetail());
                }
                // The dialog is closed before any share call starts, including the bitmap load,
                // which may block on a download.
                shareDialog.close();
                switch (inIndex) {
                    case SHARE_ACTION_WX_SPACE: //微信朋友圈
                    {
                        Bitmap b = null;
                        // Only the first image becomes the thumbnail. With no images, b stays null
                        // and is passed to share as null.
                        if (!CollectionUtils.isEmpty(topicItem.getImages())) {
                            b = loadShareBitmap(context, topicItem.getImages().get(0));
                        }
                        WeChatShareManager.getInstance().setContext(context);
                        // Topic shares use share type 1, news shares use 2 and web-page shares use
                        // 3.
                        WeChatShareManager.getInstance().setShareType(1);
                        // The last argument is true in this timeline branch and false in the
                        // friend branch below, and that flag is the only difference between the
                        // two WeChat calls.
                        WeChatShareManager.getInstance().share(topicItem.getTitle(), StringUtils.truncate(detail, 30), shareurl, b, true);
                    }
                    break;
                    case SHARE_ACTION_WX_FRIEND: //微信好友
                    {
                        Bitmap b = null;
                        if (!CollectionUtils.isEmpty(topicItem.getImages())) {
                            b = loadShareBitmap(context, topicItem.getImages().get(0));
                        }
                        WeChatShareManager.getInstance().setContext(context);
                        WeChatShareManager.getInstance().setShareType(1);
                        WeChatShareManager.getInstance().share(topicItem.getTitle(), StringUtils.truncate(detail, 30), shareurl, b, false);
                    }
                    break;
                    case SHARE_ACTION_QQ_SPACE: //QQ空间
                    {
                        // The QQ branches pass the whole TopicItem and URL to topic-specific
                        // manager methods and load no bitmap here.
                        QQShareManager.setShareType(1);
                        QQShareManager.getInstance(context).shareTopicToQzone(topicItem, shareurl);
                    }
                    break;
                    case SHARE_ACTION_QQ_FRIEND: //QQ好友
                    {
                        QQShareManager.setShareType(1);
                        QQShareManager.getInstance(context).shareTopicToQQ(topicItem, shareurl);
                    }
                    break;
                }
            }
        };
        // Cleared first, so the list holds only this topic's entries: the two QQ entries, then the
        // two WeChat entries if the build qualifies.
        shareItems.clear();
        shareItems.add(new CommonShareDialog.CommonShareDialogAdapter.ShareItem(context.getString(R.string.qq_friend), SHARE_ACTION_QQ_FRIEND,
                ThemeUtils.getAttrResId(context, R.attr.share_to_qq_friend), 0));
        shareItems.add(new CommonShareDialog.CommonShareDialogAdapter.ShareItem(context.getString(R.string.qq_space), SHARE_ACTION_QQ_SPACE,
                ThemeUtils.getAttrResId(context, R.attr.share_to_qq_space), 0));
        // WeChat entries are added only when AppConfig.appType equals the FLOOR value. Otherwise
        // the dialog lists just the two QQ entries, so the size passed below is 2 instead of 4.
        if (AppConfig.appType == Constants.AppType.FLOOR.Value()) {
            shareItems.add(new CommonShareDialog.CommonShareDialogAdapter.ShareItem(context.getString(R.string.wx_friend), SHARE_ACTION_WX_FRIEND,
                    ThemeUtils.getAttrResId(context, R.attr.share_to_wx_friend), 0));
            shareItems.add(new CommonShareDialog.CommonShareDialogAdapter.ShareItem(context.getString(R.string.wx_space), SHARE_ACTION_WX_SPACE,
                    ThemeUtils.getAttrResId(context, R.attr.share_to_wx_space), 0));
        }
        // The last argument is shareItems.size(), which is 2 or 4 depending on the app-type check
        // above.
        shareDialog = new CommonShareDialog(context, shareItems, mCommonShareDialogListener, ThemeUtils.getThemeMode(), shareItems.size());
        shareDialog.showDialog(topicItem, shareurl);
    }

    public static void shareWebPage(final Activity context, String title, String content, final String coverUrl, final String shareUrl,
                                    final WeChatShareManager.ShareCallback callback) {
        // This listener uses the captured method parameters rather than item and args, which is
        // why showDialog is called with two nulls below.
        final CommonShareDialog.CommonShareDialogAdapter.OnShareItemClickListener mCommonShareDialogListener = new CommonShareDialog.CommonShareDialogAdapter.OnShareItemClickListener() {
            @Override
            public void onItemClick(int inIndex, Object item, Object args) {
                shareDialog.close();
                switch (inIndex) {
                    case SHARE_ACTION_WX_SPACE: //微信朋友圈
                    {
                        Bitmap b = null;
                        if (!CollectionUtils.isEmpty(coverUrl)) {
                            b = loadShareBitmap(context, coverUrl);
                        }
                        WeChatShareManager.getInstance().setContext(context);
                        // Statistics are turned off on both managers for web pages, and only
                        // WeChatShareManager receives the caller's ShareCallback.
                        WeChatShareManager.getInstance().setStatEnabled(false);
                        WeChatShareManager.getInstance().setShareType(3);
                        WeChatShareManager.getInstance().setCallback(callback);
                        // Content is truncated with a limit of 20 here, whereas topic, game and
                        // app shares use 30.
                        WeChatShareManager.getInstance().share(title, StringUtils.truncate(content, 20), shareUrl, b, true);
                    }
                    break;
                    case SHARE_ACTION_WX_FRIEND: //微信好友
                    {
                        Bitmap b = null;
                        if (!CollectionUtils.isEmpty(coverUrl)) {
                            b = loadShareBitmap(context, coverUrl);
                        }
                        WeChatShareManager.getInstance().setContext(context);
                        WeChatShareManager.getInstance().setStatEnabled(false);
                        WeChatShareManager.getInstance().setShareType(3);
                        WeChatShareManager.getInstance().setCallback(callback);
                        WeChatShareManager.getInstance().share(title, StringUtils.truncate(content, 20), shareUrl, b, false);
                    }
                    break;
                    case SHARE_ACTION_QQ_SPACE: //QQ空间
                    {
                        QQShareManager.setStatEnabled(false);
                        QQShareManager.setShareType(3);
                        // QQ receives the cover URL itself rather than a bitmap, so only the
                        // WeChat branches download anything.
                        QQShareManager.getInstance(context).shareToQzone(title, StringUtils.truncate(content, 20), coverUrl, shareUrl);
                    }
                    break;
                    case SHARE_ACTION_QQ_FRIEND: //QQ好友
                    {
                        QQShareManager.setStatEnabled(false);
                        QQShareManager.setShareType(3);
                        QQShareManager.getInstance(context).shareToQQ(title, StringUtils.truncate(content, 20), coverUrl, shareUrl);
                    }
                    break;
                }
            }
        };
        shareItems.clear();
        shareItems.add(new CommonShareDialog.CommonShareDialogAdapter.ShareItem(context.getString(R.string.qq_friend), SHARE_ACTION_QQ_FRIEND,
                ThemeUtils.getAttrResId(context, R.attr.share_to_qq_friend), 0));
        shareItems.add(new CommonShareDialog.CommonShareDialogAdapter.ShareItem(context.getString(R.string.qq_space), SHARE_ACTION_QQ_SPACE,
                ThemeUtils.getAttrResId(context, R.attr.share_to_qq_space), 0));
        if (AppConfig.appType == Constants.AppType.FLOOR.Value()) {
            shareItems.add(new CommonShareDialog.CommonShareDialogAdapter.ShareItem(context.getString(R.string.wx_friend), SHARE_ACTION_WX_FRIEND,
                    ThemeUtils.getAttrResId(context, R.attr.share_to_wx_friend), 0));
            shareItems.add(new CommonShareDialog.CommonShareDialogAdapter.ShareItem(context.getString(R.string.wx_space), SHARE_ACTION_WX_SPACE,
                    ThemeUtils.getAttrResId(context, R.attr.share_to_wx_space), 0));
        }
        shareDialog = new CommonShareDialog(context, shareItems, mCommonShareDialogListener, ThemeUtils.getThemeMode(), shareItems.size());
        shareDialog.showDialog(null, null);
    }

    public static void shareNews(final Activity context, final News newsItem, String url) {
        // A null news item returns before any dialog is built. The url is not checked.
        if (newsItem == null) {
            return;
        }
        final String shareUrl = url;

        final CommonShareDialog.CommonShareDialogAdapter.OnShareItemClickListener mCommonShareDialogListener = new CommonShareDialog.CommonShareDialogAdapter.OnShareItemClickListener() {
            @Override
            public void onItemClick(int inIndex, Object item, Object args) {
                // The same fixed description text is used for every news share in every branch,
                // instead of any text from the News object.
                String detail = "更多精彩尽在示例应用资讯";
                shareDialog.close();
                switch (inIndex) {
                    case SHARE_ACTION_WX_SPACE: //微信朋友圈
                    {
                        Bitmap b = null;
                        if (!CollectionUtils.isEmpty(newsItem.covers)) {
                            b = loadShareBitmap(context, newsItem.covers.get(0));
                        }
                        WeChatShareManager.getInstance().setContext(context);
                        WeChatShareManager.getInstance().setShareType(2);
                        // The news id is set on the manager before share is called, so it goes
                        // with this share.
                        WeChatShareManager.getInstance().setNewsId(newsItem.infoId);
                        WeChatShareManager.getInstance().share(newsItem.title, detail, shareUrl, b, true);
                    }
                    break;
                    case SHARE_ACTION_WX_FRIEND: //微信好友
                    {
                        Bitmap b = null;
                        if (!CollectionUtils.isEmpty(newsItem.covers)) {
                            b = loadShareBitmap(context, newsItem.covers.get(0));
                        }
                        WeChatShareManager.getInstance().setContext(context);
                        WeChatShareManager.getInstance().setShareType(2);
                        WeChatShareManager.getInstance().setNewsId(newsItem.infoId);
                        WeChatShareManager.getInstance().share(newsItem.title, detail, shareUrl, b, false);
                    }
                    break;
                    case SHARE_ACTION_QQ_SPACE: //QQ空间
                    {
                        QQShareManager.setShareType(2);
                        QQShareManager.getInstance(context).shareNewsToQzone(newsItem, shareUrl);
                    }
                    break;
                    case SHARE_ACTION_QQ_FRIEND: //QQ好友
                    {
                        QQShareManager.setShareType(2);
                        QQShareManager.getInstance(context).shareNewsToQQ(newsItem, shareUrl);
                    }
                    break;
                }
            }
        };
        shareItems.clear();
        shareItems.add(new CommonShareDialog.CommonShareDialogAdapter.ShareItem(context.getString(R.string.qq_friend), SHARE_ACTION_QQ_FRIEND,
                ThemeUtils.getAttrResId(context, R.attr.share_to_qq_friend), 0));
        shareItems.add(new CommonShareDialog.CommonShareDialogAdapter.ShareItem(context.getString(R.string.qq_space), SHARE_ACTION_QQ_SPACE,
                ThemeUtils.getAttrResId(context, R.attr.share_to_qq_space), 0));
        if (AppConfig.appType == Constants.AppType.FLOOR.Value()) {
            shareItems.add(new CommonShareDialog.CommonShareDialogAdapter.ShareItem(context.getString(R.string.wx_friend), SHARE_ACTION_WX_FRIEND,
                    ThemeUtils.getAttrResId(context, R.attr.share_to_wx_friend), 0));
            shareItems.add(new CommonShareDialog.CommonShareDialogAdapter.ShareItem(context.getString(R.string.wx_space), SHARE_ACTION_WX_SPACE,
                    ThemeUtils.getAttrResId(context, R.attr.share_to_wx_space), 0));
        }
        shareDialog = new CommonShareDialog(context, shareItems, mCommonShareDialogListener, ThemeUtils.getThemeMode(), shareItems.size());
        shareDialog.showDialog(null, null);
    }

    /**
     * 分享游戏信息
     */
    public static void shareGame(final Activity context, final GameInfo data, final boolean setApp, boolean tipDownload, boolean onlyPublic) {
        // A null GameInfo returns without showing a dialog.
        if (data == null) {
            return;
        }

        final CommonShareDialog.CommonShareDialogAdapter.OnShareItemClickListener mCommonShareDialogListener = new CommonShareDialog.CommonShareDialogAdapter.OnShareItemClickListener() {
            @Override
            public void onItemClick(int inIndex, Object item, Object args) {
                shareDialog.close();
                switch (inIndex) {
                    case SHARE_ACTION_WX_SPACE: //微信朋友圈
                    {
                        WeChatShareManager.getInstance().setContext(context);
                        // With setApp, only this timeline branch records the app id and counts the
                        // attempt. The friend branch clears the id and counts nothing.
                        if (setApp) {
                            WeChatShareManager.getInstance().setAppId(data.appid);
                            // Passing false counts an attempt, not a success: it increments the
                            // "share"+appid counter that isShareUnlocked compares with 2.
                            updateShareCount(data.appid, false);
                        } else {
                            WeChatShareManager.getInstance().clearAppId();
                        }

                        // applogo is not checked here, because loadShareBitmap falls back to a
                        // bundled icon when the URL is null or the download fails.
                        Bitmap b = loadShareBitmap(context, data.applogo);
                        WeChatShareManager.getInstance().share(data.getAppTitle(), StringUtils.truncate(data.appdesc, 30), data.shareurl, b, true);
                    }
                    break;
                    case SHARE_ACTION_WX_FRIEND: //微信好友
                    {
                        WeChatShareManager.getInstance().setContext(context);
                        // Clears any app id set on the manager by an earlier timeline share, so
                        // this friend share carries none.
                        WeChatShareManager.getInstance().clearAppId();

                        Bitmap b = loadShareBitmap(context, data.applogo);
                        WeChatShareManager.getInstance().share(data.getAppTitle(), StringUtils.truncate(data.appdesc, 30), data.shareurl, b, false);
                    }
                    break;
                    case SHARE_ACTION_QQ_SPACE: //QQ空间
                    {
                        // A QQ space share also counts an attempt when setApp is true. The QQ
                        // friend branch below never counts.
                        if (setApp) {
                            updateShareCount(data.appid, false);
                        }
                        QQShareManager.getInstance(context).shareAppToQzone(data.appid, data.getAppTitle(), StringUtils.truncate(data.appdesc, 30),
                                data.applogo, data.shareurl);
                    }
                    break;
                    case SHARE_ACTION_QQ_FRIEND: //QQ好友
                    {
                        QQShareManager.getInstance(context).shareToQQ(data.getAppTitle(), StringUtils.truncate(data.appdesc, 30),
                                data.applogo, data.shareurl);
                    }
                    break;
                }
            }
        };
        shareItems.clear();
        shareItems.add(new CommonShareDialog.CommonShareDialogAdapter.ShareItem(context.getString(R.string.qq_friend), SHARE_ACTION_QQ_FRIEND,
                ThemeUtils.getAttrResId(context, R.attr.share_to_qq_friend), 0));
        shareItems.add(new CommonShareDialog.CommonShareDialogAdapter.ShareItem(context.getString(R.string.qq_space), SHARE_ACTION_QQ_SPACE,
                ThemeUtils.getAttrResId(context, R.attr.share_to_qq_space), 0));
        if (AppConfig.appType == Constants.AppType.FLOOR.Value()) {
            shareItems.add(new CommonShareDialog.CommonShareDialogAdapter.ShareItem(context.getString(R.string.wx_friend), SHARE_ACTION_WX_FRIEND,
                    ThemeUtils.getAttrResId(context, R.attr.share_to_wx_friend), 0));
            shareItems.add(new CommonShareDialog.CommonShareDialogAdapter.ShareItem(context.getString(R.string.wx_space), SHARE_ACTION_WX_SPACE,
                    ThemeUtils.getAttrResId(context, R.attr.share_to_wx_space), 0));
        }
        shareDialog = new CommonShareDialog(context, shareItems, mCommonShareDialogListener, ThemeUtils.getThemeMode(), shareItems.size());
        shareDialog.showDialog(null, null);
    }

    public static void shareRing(final Activity context, final RingInfo data, final boolean setApp, boolean tipDownload,
                                 boolean onlyPublic
    ) {
        // A null RingInfo returns without showing a dialog.
        if (data == null) {
            return;
        }

        final CommonShareDialog.CommonShareDialogAdapter.OnShareItemClickListener mCommonShareDialogListener = new CommonShareDialog.CommonShareDialogAdapter.OnShareItemClickListener() {
            @Override
            public void onItemClick(int inIndex, Object item, Object args) {
                shareDialog.close();
                switch (inIndex) {
                    case SHARE_ACTION_WX_SPACE: //微信朋友圈
                    {
                        WeChatShareManager.getInstance().setContext(context);
                        if (setApp) {
                            WeChatShareManager.getInstance().setAppId(data.id);
                            updateShareCount(data.id, false);
                        } else {
                            WeChatShareManager.getInstance().clearAppId();
                        }

                        // Rings always use the bundled R.drawable.icon_ring decoded by
                        // BitmapFactory, so no network load happens for the thumbnail.
                        Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ring);
                        // The link is a fixed constant and not taken from RingInfo, so every ring
                        // share points to the same page.
                        WeChatShareManager.getInstance().share(data.name, StringUtils.truncate(data.intro, 30),
                                "http://wap.sample-portal.example", b, true);
                    }
                    break;
                    case SHARE_ACTION_WX_FRIEND: //微信好友
                    {
                        WeChatShareManager.getInstance().setContext(context);
                        WeChatShareManager.getInstance().clearAppId();

                        Bitmap b = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_ring);
                        WeChatShareManager.getInstance().share(data.name, StringUtils.truncate(data.intro, 30),
                                "http://wap.sample-portal.example", b, false);
                    }
                    break;
                    case SHARE_ACTION_QQ_SPACE: //QQ空间
                    {
                        if (setApp) {
                            updateShareCount(data.id, false);
                        }
                        // Both QQ branches use this same fixed logo URL, because RingInfo supplies
                        // no logo to these calls.
                        String logo = "http://cdn2.sample-portal.example/avatar/1/201406/19/07ceb0ca9fcbea5f84f528b1be9535fc.png_80x80.jpeg";
                        QQShareManager.getInstance(context).shareAppToQzone(data.id, data.name, StringUtils.truncate(data.intro, 30),
                                logo, "http://wap.sample-portal.example");
                    }
                    break;
                    case SHARE_ACTION_QQ_FRIEND: //QQ好友
                    {
                        String logo = "http://cdn2.sample-portal.example/avatar/1/201406/19/07ceb0ca9fcbea5f84f528b1be9535fc.png_80x80.jpeg";
                        QQShareManager.getInstance(context).shareToQQ(data.name, StringUtils.truncate(data.intro, 30),
                                logo, "http://wap.sample-portal.example");
                    }
                    break;
                }
            }
        };
        // The ring dialog lists at most two entries: QQ space always, and WeChat timeline only on
        // FLOOR builds. The friend entries are never added here.
        shareItems.clear();
        shareItems.add(new CommonShareDialog.CommonShareDialogAdapter.ShareItem(context.getString(R.string.qq_space), SHARE_ACTION_QQ_SPACE,
                ThemeUtils.getAttrResId(context, R.attr.share_to_qq_space), 0));
        if (AppConfig.appType == Constants.AppType.FLOOR.Value()) {
            shareItems.add(new CommonShareDialog.CommonShareDialogAdapter.ShareItem(context.getString(R.string.wx_space), SHARE_ACTION_WX_SPACE,
                    ThemeUtils.getAttrResId(context, R.attr.share_to_wx_space), 0));
        }
        shareDialog = new CommonShareDialog(context, shareItems, mCommonShareDialogListener, ThemeUtils.getThemeMode(), shareItems.size());
        shareDialog.showDialog(null, null);
    }

    /**
     * 分享游戏详情
     */
    public static void shareGameDetail(final Activity context, final GameDetailItem data, final boolean setApp, boolean tipDownload, boolean onlyPublic) {
        if (data == null) {
            return;
        }

        // The menu comes from UtilsMenu.createShareMenu with onlyPublic passed through. Its items
        // carry MENU_SHARE_LIST tags instead of SHARE_ACTION_* indexes.
        final DialogMenu dialogMenu = UtilsMenu.createShareMenu(context, onlyPublic);
        dialogMenu.show();
        dialogMenu.setOnMenuItemClickListener(new DialogMenu.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(DialogMenuItem dialogItem) {
                // Each menu item's tag is cast to the enum, and the switch below picks the target
                // from it.
                UtilsMenu.MENU_SHARE_LIST menuType = (UtilsMenu.MENU_SHARE_LIST) dialogItem.getTag();
                switch (menuType) {
                    case SHARE_WEIXINQUAN:
                        WeChatShareManager.getInstance().setContext(context);
                        if (setApp) {
                            WeChatShareManager.getInstance().setAppId(data.getAppID());
                            updateShareCount(data.getAppID(), false);
                        } else {
                            WeChatShareManager.getInstance().clearAppId();
                        }

                        Bitmap b = loadShareBitmap(context, data.getAppLogo());
                        WeChatShareManager.getInstance().share(data.getAppTitle(),
                                StringUtils.truncate(data.getAppDesc(), 30), data.getShareUrl(), b, true);
                        break;
                    case SHARE_WEIXIN:
                        WeChatShareManager.getInstance().setContext(context);
                        WeChatShareManager.getInstance().clearAppId();

                        Bitmap b2 = loadShareBitmap(context, data.getAppLogo());
                        WeChatShareManager.getInstance().share(data.getAppTitle(),
                                StringUtils.truncate(data.getAppDesc(), 30), data.getShareUrl(), b2, false);
                        break;
                    case SHARE_QQZONE:
                        if (setApp) {
                            updateShareCount(data.getAppID(), false);
                        }
                        QQShareManager.getInstance(context).shareAppToQzone(data.getAppID(), data.getAppTitle(),
                                StringUtils.truncate(data.getAppDesc(), 30), data.getAppLogo(), data.getShareUrl());
                        break;
                    case SHARE_QQ:
                        QQShareManager.getInstance(context).shareToQQ(data.getAppTitle(), StringUtils.truncate(data.getAppDesc(), 30), data.getAppLogo(), data.getShareUrl());
                        break;
                }
                // The menu is dismissed after the chosen branch has run, which is the reverse of
                // the CommonShareDialog listeners, where the dialog is closed first.
                dialogMenu.dismiss();
            }
        });
    }

    /**
     * 获取分享时要用到的图片
     * 1.先从缓存中找
     * 2.然后通过http下载
     * 3.下载失败, 便使用默认图标
     */
    private static Bitmap loadShareBitmap(Context context, String urlString) {
        // A null URL skips both the cache and the download and goes straight to the bundled icon.
        if (urlString != null) {
            String cacheKey = String.format("%s_160x160.jpeg", urlString);
            Bitmap bt = BitmapCache.getBitmap(cacheKey);
            if (bt != null) {
                return bt;
            }

            // The download is synchronous in the caller's thread. Null bytes or bytes that
            // BitmapUtils cannot decode fall through to the bundled icon, and only a successfully
            // decoded bitmap is cached.
            byte[] bytes = HttpUtils.download(cacheKey, null);
            if (bytes != null) {
                bt = BitmapUtils.decode(bytes);
                if (bt != null) {
                    BitmapCache.putBitmap(cacheKey, bt);
                    return bt;
                }
            }
        }

        InputStream stream;
        // Which raw icon is the fallback depends on UiHelper.isWelvavanBuild(): tool_app_icon if
        // it returns true, floor_app_icon otherwise.
        if (UiHelper.isWelvavanBuild()) {
            stream = context.getResources().openRawResource(R.raw.tool_app_icon);
        } else {
            stream = context.getResources().openRawResource(R.raw.floor_app_icon);
        }
        try {
            // BitmapDrawable decodes the raw stream with the resources' density, and getBitmap()
            // returns the decoded image.
            BitmapDrawable d = new BitmapDrawable(context.getResources(), stream);
            return d.getBitmap();
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                Logger.e("UtilsShare", "IOException  " + e.getMessage());
            }
        }
    }

    /**
     * Returns true once more than 2 attempts are counted for the app. With 2 or fewer, it returns
     * true only if a success flag was stored. For example, a count of 3 gives true, while a count
     * of 2 with no flag gives false.
     */
    public static boolean isShareUnlocked(String appId) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ApplicationHolder.getInstance().getAppContext());
        // The key is built from a String here but from a long in updateShareCount. "share"+42L and
        // "share"+"42" both give "share42", so the keys match only when appId is written in plain
        // decimal.
        String keyShare = "share" + appId;
        int value = sp.getInt(keyShare, 0);
        // A missing key reads as 0, so an app never shared falls into this branch and depends on
        // the success flag.
        if (value <= 2) {
            String keyShareSuccess = "sharesuccess" + appId;
            int valueSuccess = sp.getInt(keyShareSuccess, 0);
            //分享次数不超过2次时，以是否成功分享过为准
            return valueSuccess != 0;
        }
        return true;
    }

    /**
     * Records one share for an app: either sets its success flag or increments its attempt
     * counter. isShareUnlocked reads both values.
     */
    public static void updateShareCount(long appId, boolean shareSuccess) {
        // An appId of 0 is ignored, so nothing is stored for it and isShareUnlocked("0") only
        // reads defaults.
        if (appId == 0) {
            return;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ApplicationHolder.getInstance().getAppContext());
        // The success flag is only ever set to 1, and nothing in this class clears it.
        if (shareSuccess) {
            String keyShareSuccess = "sharesuccess" + appId;
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(keyShareSuccess, 1);
            // commit() writes to disk synchronously before returning, so a following
            // isShareUnlocked call sees the new value.
            editor.commit();
        } else {
            String keyShare = "share" + appId;
            int value = sp.getInt(keyShare, 0);
            // Read-increment-write: a stored 2 becomes 3, which is the first value that makes
            // isShareUnlocked return true without a success flag.
            int tomorrow = value + 1;
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(keyShare, tomorrow);
            editor.commit();
        }
    }

    /**
     * Shares an app described by loose fields instead of a GameInfo. Its branches count attempts
     * and set or clear the app id in the same way as shareGame.
     */
    public static void shareApp(final Activity context, final long appId, final String desc,
                                final String logo, final String title, final String shareUrl,
                                final boolean setApp, boolean tipDownload, boolean onlyPublic) {
        // CollectionUtils.isEmpty is applied to strings here. If any of the four texts is empty,
        // no dialog is shown.
        if (CollectionUtils.isEmpty(desc) || CollectionUtils.isEmpty(logo)
                || CollectionUtils.isEmpty(title) || CollectionUtils.isEmpty(shareUrl)) {
            return;
        }
        final CommonShareDialog.CommonShareDialogAdapter.OnShareItemClickListener mCommonShareDialogListener = new CommonShareDialog.CommonShareDialogAdapter.OnShareItemClickListener() {
            @Override
            public void onItemClick(int inIndex, Object item, Object args) {
                shareDialog.close();
                switch (inIndex) {
                    case SHARE_ACTION_WX_SPACE: //微信朋友圈
                    {
                        WeChatShareManager.getInstance().setContext(context);
                        if (setApp) {
                            WeChatShareManager.getInstance().setAppId(appId);
                            updateShareCount(appId, false);
                        } else {
                            WeChatShareManager.getInstance().clearAppId();
                        }

                        Bitmap b = loadShareBitmap(context, logo);
                        WeChatShareManager.getInstance().share(title, StringUtils.truncate(desc, 30), shareUrl, b, true);
                    }
                    break;
                    case SHARE_ACTION_WX_FRIEND: //微信好友
                    {
                        WeChatShareManager.getInstance().setContext(context);
                        WeChatShareManager.getInstance().clearAppId();

                        Bitmap b = loadShareBitmap(context, logo);
                        WeChatShareManager.getInstance().share(title, StringUtils.truncate(desc, 30), shareUrl, b, false);
                    }
                    break;
                    case SHARE_ACTION_QQ_SPACE: //QQ空间
                    {
                        if (setApp) {
                            updateShareCount(appId, false);
                        }
                        QQShareManager.getInstance(context).shareAppToQzone(appId, title, StringUtils.truncate(desc, 30),
                                logo, shareUrl);
                    }
                    break;
                    case SHARE_ACTION_QQ_FRIEND: //QQ好友
                    {
                        QQShareManager.getInstance(context).shareToQQ(title, StringUtils.truncate(desc, 30),
                                logo, shareUrl);
                    }
                    break;
                }
            }
        };
        // Like shareRing, this dialog lists only QQ space, plus WeChat timeline on FLOOR builds,
        // so the friend branches above get no entries from this method.
        shareItems.clear();
        shareItems.add(new CommonShareDialog.CommonShareDialogAdapter.ShareItem(context.getString(R.string.qq_space), SHARE_ACTION_QQ_SPACE,
                ThemeUtils.getAttrResId(context, R.attr.share_to_qq_space), 0));
        if (AppConfig.appType == Constants.AppType.FLOOR.Value()) {
            shareItems.add(new CommonShareDialog.CommonShareDialogAdapter.ShareItem(context.getString(R.string.wx_space), SHARE_ACTION_WX_SPACE,
                    ThemeUtils.getAttrResId(context, R.attr.share_to_wx_space), 0));
        }
        shareDialog = new CommonShareDialog(context, shareItems, mCommonShareDialogListener, ThemeUtils.getThemeMode(), shareItems.size());
        shareDialog.showDialog(null, null);
    }
}
