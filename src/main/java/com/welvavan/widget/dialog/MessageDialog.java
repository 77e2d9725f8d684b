/*
 * Holds a themed dialog with a title, a message and a confirm button, and reports the outcome
 * through a listener. Confirm dismisses the dialog and then calls onConfirm. Dismissing does not
 * fire the cancel listener, so a confirm reports only onConfirm, while back or a tap outside
 * reports only onCancel.
 */
package com.welvavan.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.simple.colorful.ThemeUtils;

/**
 * A titled message with one confirm button. Confirm closes it and tells the listener; closing it
 * otherwise (back, a tap outside) tells onCancel.
 */
public class MessageDialog extends Dialog {

    public interface MessageDialogListener {
        void onCancel();

        void onConfirm();
    }

    /**
     * Kept so that showDialog can check whether the owning Activity is finishing.
     */
    private final Context context;
    private final TextView titleView;
    private final TextView messageView;
    private final TextView confirmView;

    public MessageDialog(Context context, final MessageDialogListener listener) {
        super(context, ThemeUtils.getDialogTheme());
        this.context = context;
        setContentView(R.layout.dialog_type_primary_with_title);
        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_msg);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onConfirm();
            }
        });
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
    }

    public void setTitleAndMessage(String title, String message) {
        titleView.setText(title);
        messageView.setText(message);
    }

    public void setConfirmText(String text) {
        confirmView.setText(text);
    }

    /** Shows unless the screen is closing. */
    public void showDialog() {
        // A context that is not an Activity always shows. A finishing Activity skips the show,
        // because its window is being torn down.
        if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
            show();
        }
    }
}
