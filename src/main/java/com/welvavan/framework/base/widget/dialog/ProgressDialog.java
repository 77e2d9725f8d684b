/*
 * One Dialog whose content view is replaced for each mode. showConfirm inflates a layout with a
 * message and two buttons, showProgressDialog builds a spinner row, and showItems builds a column
 * of tappable texts. Each mode ends in showOn, which shows the dialog unless the given activity is
 * finishing. The confirm and item modes pass getOwnerActivity(), which is null unless the caller
 * set an owner; with a null owner they always show. Because the content is swapped in place, a
 * confirm callback can call showProgress on the same instance to move from asking to working.
 */
package com.welvavan.framework.base.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.simple.colorful.ThemeUtils;

import java.util.List;

/**
 * One dialog that first asks (a message with confirm and cancel) and then, or straight away,
 * shows a spinner with a message while work runs.
 */
public class ProgressDialog extends Dialog {

    public interface ProgressDialogListener {
        void onCancel();

        void onConfirm();
    }

    public ProgressDialog(Context context) {
        super(context, ThemeUtils.getDialogTheme());
    }

    /** Asks msg with the two buttons; the listener decides what follows. */
    public void showConfirm(String msg, String confirm, String cancel, final ProgressDialogListener listener) {
        // The buttons do not close the dialog, so the listener must dismiss it or switch its
        // content. The listener must not be null, because the clicks call it directly.
        setContentView(R.layout.include_dialog_two);
        ((TextView) findViewById(R.id.tv_msg)).setText(msg);
        TextView confirmView = (TextView) findViewById(R.id.tv_confirm);
        TextView cancelView = (TextView) findViewById(R.id.tv_cancel);
        confirmView.setText(confirm);
        cancelView.setText(cancel);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onConfirm();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel();
            }
        });
        showOn(getOwnerActivity());
    }

    /** Shows the spinner with msg; cancelable says whether back closes it. */
    public void showProgress(Activity activity, String msg, boolean cancelable) {
        // Only this path sets cancelability; calling showProgressDialog directly keeps whatever
        // setting was made last.
        setCancelable(cancelable);
        showProgressDialog(activity, msg);
    }

    public void showProgressDialog(Activity activity, String msg) {
        LinearLayout layout = new LinearLayout(getContext());
        // The padding is 16dp converted with the screen density and truncated; density 3.0 gives
        // 48px.
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(new ProgressBar(getContext()));
        TextView text = new TextView(getContext());
        text.setText(msg);
        text.setPadding(pad, 0, 0, 0);
        layout.addView(text);
        setContentView(layout);
        showOn(activity);
    }

    public void dismissDialog() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * A null activity skips the check, so the dialog is shown.
     */
    private void showOn(Activity activity) {
        if (activity == null || !activity.isFinishing()) {
            show();
        }
    }

    /** Lists the items; tapping one closes the dialog and runs it. */
    public void showItems(List<ButtonItem> items) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getContext().getResources().getDisplayMetrics().density);
        for (final ButtonItem item : items) {
            TextView text = new TextView(getContext());
            text.setText(item.getText());
            text.setPadding(pad, pad, pad, pad);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing before the action runs means an action that shows this dialog
                    // again, for example through showProgress, leaves it on screen.
                    dismissDialog();
                    item.getListener().onClick();
                }
            });
            layout.addView(text);
        }
        setContentView(layout);
        showOn(getOwnerActivity());
    }
}
