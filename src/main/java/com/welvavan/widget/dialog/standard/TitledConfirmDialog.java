/*
 * Shows a dialog with a title, a message and a single confirm button. All views are bound in the
 * constructor, so the setters can run before showDialog(). A confirm tap is only forwarded to the
 * TitledConfirmListener and does not close the dialog.
 */
package com.welvavan.widget.dialog.standard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.simple.colorful.ThemeUtils;

/**
 * 带标题和单按钮的对话框
 */
public class TitledConfirmDialog extends Dialog {

    private Context mContext;
    private TitledConfirmListener callback;

    private TextView titleView;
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

    public TitledConfirmDialog(Context context) {
        super(context, ThemeUtils.getDialogTheme());
        mContext = context;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_type_primary_with_title);

        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_msg);
        confirmView = (TextView) findViewById(R.id.tv_confirm);

        confirmView.setOnClickListener(clickListener);
    }

    /**
     * Does nothing for a null context or a finishing Activity. Otherwise the dialog is shown.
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
        // An empty or null message clears the text, while the title and button setters keep their
        // old text on empty input.
        if (TextUtils.isEmpty(message)) {
            messageView.setText("");
        } else {
            messageView.setText(message);
        }
    }

    public void setConfirmText(String confirm) {
        if (!TextUtils.isEmpty(confirm)) {
            confirmView.setText(confirm);
        }
    }

    /**
     * Taking a String, this overload is chosen over Dialog's setTitle(CharSequence) for String
     * arguments. It writes into the layout's title view and ignores empty input.
     */
    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void setTitleTypeface(Typeface typeface) {
        // A null typeface is ignored, so the current title style stays.
        if (null != typeface) {
            titleView.setTypeface(typeface);
        }
    }

    public void setCallback(TitledConfirmListener callback) {
        this.callback = callback;
    }

    public interface TitledConfirmListener {

        void onConfirm();
    }
}
