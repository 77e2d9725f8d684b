package com.welvavan.framework.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.simple.colorful.ThemeUtils;

/**
 * A dialog that shows whatever view it is given, in the current day or night dialog style.
 */
public class ContentDialog extends Dialog {

    public ContentDialog(Context context) {
        super(context, ThemeUtils.getDialogTheme());
    }

    public void show(View content) {
        setContentView(content);
        show();
    }
}
