package com.welvavan.utils;

import android.content.Context;

import com.welvavan.bbs.R;
import com.welvavan.widget.dialog.DialogMenu;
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
}
