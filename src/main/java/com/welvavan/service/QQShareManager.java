package com.welvavan.service;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.module.news.News;

/**
 * Shares to QQ and Qzone. There is no QQ SDK in this build, so a share is handed to the QQ or
 * Qzone app's own send screen as text (title, description and address); the image address is not
 * sent. When the app is not installed, the user is told so. The share type and statistics flag
 * are kept for the handling of a share result.
 */
public class QQShareManager {

    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private static final String QZONE_PACKAGE = "com.qzone";

    private static final QQShareManager instance = new QQShareManager();

    private static int shareType;
    private static boolean statEnabled = true;

    private Context context;

    /**
     * The manager shares from the context given last.
     */
    public static QQShareManager getInstance(Context context) {
        instance.context = context;
        return instance;
    }

    private QQShareManager() {
    }

    /**
     * 1 topic, 2 news, 3 web page.
     */
    public static void setShareType(int type) {
        shareType = type;
    }

    public static void setStatEnabled(boolean enabled) {
        statEnabled = enabled;
    }

    public void shareTopicToQQ(TopicItem topic, String url) {
        send(QQ_PACKAGE, "未安装QQ", topic.getTitle(), null, url);
    }

    public void shareTopicToQzone(TopicItem topic, String url) {
        send(QZONE_PACKAGE, "未安装QQ空间", topic.getTitle(), null, url);
    }

    public void shareNewsToQQ(News news, String url) {
        send(QQ_PACKAGE, "未安装QQ", news.title, null, url);
    }

    public void shareNewsToQzone(News news, String url) {
        send(QZONE_PACKAGE, "未安装QQ空间", news.title, null, url);
    }

    public void shareToQQ(String title, String desc, String imageUrl, String url) {
        send(QQ_PACKAGE, "未安装QQ", title, desc, url);
    }

    public void shareToQzone(String title, String desc, String imageUrl, String url) {
        send(QZONE_PACKAGE, "未安装QQ空间", title, desc, url);
    }

    /**
     * @param appId the shared app; the share itself carries only the text
     */
    public void shareAppToQzone(long appId, String title, String desc, String logoUrl, String url) {
        send(QZONE_PACKAGE, "未安装QQ空间", title, desc, url);
    }

    private void send(String pkg, String notInstalled, String title, String desc, String url) {
        if (!AndroidApkPackage.isInstalled(context, pkg)) {
            Toast.makeText(context, notInstalled, Toast.LENGTH_SHORT).show();
            return;
        }
        String text = desc == null ? title + "\n" + url : title + "\n" + desc + "\n" + url;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(pkg);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(intent);
    }
}
