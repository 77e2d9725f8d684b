/*
 * Shows a dialog with one message and a single confirm button. Views are set up in the
 * constructor, so setters work before showDialog(). A confirm tap only calls the ConfirmListener;
 * closing the dialog is left to the caller.
 */
package com.welvavan.widget.dialog.standard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.simple.colorful.ThemeUtils;

/**
 * 带消息和确认按钮的对话框
 */
public class MessageConfirmDialog extends Dialog {

    private Context mContext;
    private ConfirmListener callback;

    private TextView messageView;
    private TextView confirmView;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_confirm) {
                if (callback != null) {
                    callback.onConfirm();
                }
            }
        }
    };

    public MessageConfirmDialog(Context context) {
        super(context, ThemeUtils.getDialogTheme());
        mContext = context;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.include_dialog_four);
        messageView = (TextView) findViewById(R.id.tv_msg);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(clickListener);
    }

    /**
     * Skips showing for a null context or a finishing Activity.
     */
    public void showDialog() {
        if (mContext != null) {
            if (mContext instanceof Activity) {
                Activity activity = (Activity) mContext;
                if (!activity.isFinishing()) {
                    super.show();
                }
            } else {
                super.show();
            }
        }
    }

    public void setMessage(String message) {
        // Unlike setConfirmText, empty or null input clears the message instead of keeping the
        // layout's text.
        if (TextUtils.isEmpty(message)) {
            messageView.setText("");
        } else {
            messageView.setText(message);
        }
    }

    public void setConfirmText(String confirm) {
        // Empty or null input keeps the button's existing label.
        if (!TextUtils.isEmpty(confirm)) {
            confirmView.setText(confirm);
        }
    }

    public void setCallback(ConfirmListener callback) {
        this.callback = callback;
    }

    public interface ConfirmListener {

        void onConfirm();
    }
}
