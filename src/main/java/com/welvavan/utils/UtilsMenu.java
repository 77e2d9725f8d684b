package com.welvavan.utils;

import android.content.Context;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.widget.dialog.CommonMenuDialog;
import com.welvavan.widget.dialog.DialogMenu;
import com.simple.colorful.ThemeUtils;
import com.welvavan.widget.dialog.DialogMenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the menu dialogs; each entry's tag is the enum constant of what it does.
 */
public class UtilsMenu {

    /**
     * Share targets: WeChat moments, a WeChat friend, QQ zone, a QQ friend.
     */
    /**
     * Sorts of a board's topic list; the ordinal is the sort_by the server takes.
     */
    public enum MENU_TOPIC_LIST {
        FILTER_ACTIVE_TIME,
        FILTER_CREATE_TIME,
        FILTER_ESSENCE
    }

    /**
     * The sort entries of a board's topic list, each tagged with its MENU_TOPIC_LIST ordinal.
     */
    public static List<DialogMenuItem> createTopicFilterItems(Context context) {
        List<DialogMenuItem> items = new ArrayList<>();
        items.add(new DialogMenuItem(context.getString(R.string.filter_activetime), MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal()));
        items.add(new DialogMenuItem(context.getString(R.string.filter_createtime), MENU_TOPIC_LIST.FILTER_CREATE_TIME.ordinal()));
        items.add(new DialogMenuItem(context.getString(R.string.filter_essence), MENU_TOPIC_LIST.FILTER_ESSENCE.ordinal()));
        return items;
    }

    /**
     * Colour of the chosen entry in the sort menu.
     */
    public static int getFilterTextColor(Context context) {
        return ThemeUtils.getColor(context, R.attr.textColorGreen);
    }

    public enum MENU_SHARE_LIST {
        SHARE_WEIXINQUAN,
        SHARE_WEIXIN,
        SHARE_QQZONE,
        SHARE_QQ
    }

    /**
     * The share menu. With onlyPublic it offers just the public places (WeChat moments and QQ
     * zone); otherwise the friend targets too.
     */
    public static DialogMenu createShareMenu(Context context, boolean onlyPublic) {
        List<DialogMenuItem> items = new ArrayList<>();
        items.add(new DialogMenuItem(context.getString(R.string.wx_space), MENU_SHARE_LIST.SHARE_WEIXINQUAN));
        if (!onlyPublic) {
            items.add(new DialogMenuItem(context.getString(R.string.wx_friend), MENU_SHARE_LIST.SHARE_WEIXIN));
        }
        items.add(new DialogMenuItem(context.getString(R.string.qq_space), MENU_SHARE_LIST.SHARE_QQZONE));
        if (!onlyPublic) {
            items.add(new DialogMenuItem(context.getString(R.string.qq_friend), MENU_SHARE_LIST.SHARE_QQ));
        }
        return new DialogMenu(context, items);
    }

    /**
     * Causes of an account appeal, in the order the appeal menu lists them.
     */
    public enum APPEAL_VALUE {
        ACCOUNT_STOLEN,
        ABOUT_BBS,
        PROMOTION_CHEAT,
        PORNOGRAPHIC,
        OTHER
    }

    /**
     * The settings screen's clear-cache menu: one entry, position and tag 0.
     */
    public static CommonMenuDialog createMenuDialog(Context context,
                                                    CommonMenuDialog.CommonMenuDialogAdapter.ItemClickListener listener) {
        List<CommonMenuDialog.CommonMenuDialogAdapter.MenuItem> items = new ArrayList<>();
        items.add(new CommonMenuDialog.CommonMenuDialogAdapter.MenuItem(context.getString(R.string.clear_cache), 0, 0));
        return new CommonMenuDialog(context, items, listener);
    }

    /**
     * The menu of appeal causes. Each entry's position and tag are its APPEAL_VALUE ordinal; the
     * entry at selectedIndex (the cause picked before, or -1 for none) is shown in green.
     */
    public static CommonMenuDialog createAppealMenu(Context context,
                                                    CommonMenuDialog.CommonMenuDialogAdapter.ItemClickListener listener,
                                                    int selectedIndex) {
        int[] titles = {R.string.appeal_account_stolen, R.string.appeal_about_bbs, R.string.appeal_promotion_cheat,
                R.string.appeal_pornographic, R.string.appeal_other};
        List<CommonMenuDialog.CommonMenuDialogAdapter.MenuItem> items = new ArrayList<>();
        for (APPEAL_VALUE value : APPEAL_VALUE.values()) {
            int color = value.ordinal() == selectedIndex ? R.color.text_green_day : 0;
            items.add(new CommonMenuDialog.CommonMenuDialogAdapter.MenuItem(
                    context.getString(titles[value.ordinal()]), value.ordinal(), color));
        }
        return new CommonMenuDialog(context, items, listener);
    }

    /**
     * Modes of the publish screen: plain text with photos, mixed text and pictures, an app post.
     */
    public enum MENU_PUBLISH_TOPIC_LIST {
        NORMAL_EDIT,
        HYBRID_EDIT,
        APP_EDIT;

        public int Value() {
            return ordinal();
        }
    }

    /**
     * The publish screen's mode filter: the normal mode, then the mixed and app modes where the
     * server allows them (1). Each entry's tag is the mode's Value().
     */
    public static List<DialogMenuItem> getPublishTopicFilters(int isRich, int isApp) {
        List<DialogMenuItem> items = new ArrayList<>();
        items.add(new DialogMenuItem("发布新话题", MENU_PUBLISH_TOPIC_LIST.NORMAL_EDIT.Value()));
        if (isRich == 1) {
            items.add(new DialogMenuItem("图文混编", MENU_PUBLISH_TOPIC_LIST.HYBRID_EDIT.Value()));
        }
        if (isApp == 1) {
            items.add(new DialogMenuItem("发布资源", MENU_PUBLISH_TOPIC_LIST.APP_EDIT.Value()));
        }
        return items;
    }
}
