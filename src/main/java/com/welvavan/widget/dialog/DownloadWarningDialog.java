/*
 * Wraps a themed dialog built from a fixed layout. setContent fills the title and message,
 * setButtons shows or hides each of the three buttons, and showDialog opens it. Every button
 * closes the dialog before telling the listener which one was tapped. Any close, by a button or
 * otherwise, also reaches the listener's onDismiss.
 */
package com.welvavan.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.simple.colorful.ThemeUtils;
import com.welvavan.bbs.R;

/**
 * A warning with a title, a message and up to three buttons: negative (left), neutral (centre)
 * and positive (right). Each button closes the dialog and tells the listener.
 */
public class DownloadWarningDialog {

    private final Dialog dialog;
    private final WarningListener listener;

    public DownloadWarningDialog(Context context, WarningListener listener) {
        this.listener = listener;
        dialog = new Dialog(context, ThemeUtils.getDialogTheme());
        dialog.setContentView(R.layout.dialog_type_secondary);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                DownloadWarningDialog.this.listener.onDismiss();
            }
        });
    }

    public void setContent(String title, String message) {
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_msg)).setText(message);
    }

    /**
     * A null text leaves its button out.
     */
    public void setButtons(String negative, String neutral, String positive) {
        setButton(R.id.tv_left_choice, negative);
        setButton(R.id.tv_center_choice, neutral);
        setButton(R.id.tv_right_choice, positive);
        // The view split_center is shown and hidden together with the neutral button, so it is
        // gone whenever there is no centre button.
        dialog.findViewById(R.id.split_center).setVisibility(neutral == null ? View.GONE : View.VISIBLE);
    }

    private void setButton(final int id, String text) {
        TextView button = (TextView) dialog.findViewById(id);
        // A null text hides the button, but its click listener is still set.
        button.setVisibility(text == null ? View.GONE : View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The view id picks the callback. Any id other than the left and centre ones
                // counts as positive.
                if (id == R.id.tv_left_choice) {
                    listener.onNegative();
                } else if (id == R.id.tv_center_choice) {
                    listener.onNeutral();
                } else {
                    listener.onPositive();
                }
            }
        });
    }

    public void showDialog() {
        dialog.show();
    }

    public interface WarningListener {
        void onDismiss();

        void onPositive();

        void onNegative();

        void onNeutral();
    }
}
