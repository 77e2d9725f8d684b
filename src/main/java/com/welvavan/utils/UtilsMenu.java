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
}
