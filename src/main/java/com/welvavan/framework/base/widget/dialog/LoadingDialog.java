package com.welvavan.framework.base.widget.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinner with a message over the screen while a request runs.
 */
public class LoadingDialog {

    private final Context context;
    private ProgressDialog dialog;

    public LoadingDialog(Context context) {
        this.context = context;
    }

    /**
     * Shows the spinner with message on activity (the context given at construction when activity
     * is null); cancelable says whether back closes it. Does nothing while the activity finishes.
     */
    public void show(Activity activity, String message, boolean cancelable) {
        Context owner = activity != null ? activity : context;
        if (owner instanceof Activity && ((Activity) owner).isFinishing()) {
            return;
        }
        if (dialog == null || dialog.getOwnerActivity() != (owner instanceof Activity ? owner : null)) {
            dialog = new ProgressDialog(owner);
            if (owner instanceof Activity) {
                dialog.setOwnerActivity((Activity) owner);
            }
        }
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
