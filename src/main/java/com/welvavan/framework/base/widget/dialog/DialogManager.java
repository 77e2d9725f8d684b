package com.welvavan.framework.base.widget.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/**
 * Shows one dialog at a time for a screen: a view of the screen's own, or a spinner with a
 * message. Showing another replaces the one shown.
 */
public class DialogManager {

    private final Context context;
    private Dialog dialog;

    public DialogManager(Context context) {
        this.context = context;
    }

    /**
     * Shows view as the whole content of a dialog without a title.
     */
    public void show(View view) {
        dismiss();
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Shows a spinner with message on context (the one given at construction when null);
     * cancelable says whether back closes it.
     */
    public void showProgressDialog(Context context, String message, boolean cancelable) {
        dismiss();
        ProgressDialog progress = new ProgressDialog(context != null ? context : this.context);
        progress.setMessage(message);
        progress.setCancelable(cancelable);
        dialog = progress;
        progress.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
