/*
 * Builds a dialog with a title, a message, and left, right and optional centre buttons. It can
 * also show an extra checkbox row and an icon row. All views are looked up in the constructor, so
 * callers can configure text, colours and visibility before showDialog(). Button taps are only
 * forwarded to the ChoiceListener. The dialog never dismisses itself on a tap, so the caller must
 * do it.
 */
package com.welvavan.widget.dialog.standard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.annotation.ColorInt;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.simple.colorful.ThemeUtils;

/**
 * 带左、中、右选项按钮的对话框
 */
public class ChoiceDialog extends Dialog {

    private Context mContext;
    private ChoiceListener callback;

    private TextView titleView;
    private TextView messageView;
    private View additionalChoiceLayout;
    private TextView additionalChoiceView;
    private CheckBox additionalCheckBox;
    private View additionalIconLayout;
    private ImageView additionalIconView;
    private TextView leftChoiceView;
    private TextView centerChoiceView;
    private TextView rightChoiceView;
    private View centerSplitView;

    /**
     * A shared listener for the three buttons, which tells them apart by view id. Taps with no
     * callback set do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.tv_left_choice) {
                if (callback != null) {
                    callback.onLeftChoice();
                }
            } else if (id == R.id.tv_center_choice) {
                if (callback != null) {
                    callback.onCenterChoice();
                }
            } else if (id == R.id.tv_right_choice) {
                if (callback != null) {
                    callback.onRightChoice();
                }
            }
        }
    };

    /**
     * Both constructors end in initViews(), so every view field is non-null once construction
     * finishes.
     */
    public ChoiceDialog(Context context) {
        super(context, ThemeUtils.getDialogTheme());
        mContext = context;
        initViews();
    }

    public ChoiceDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_type_secondary);

        titleView = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_msg);

        additionalChoiceLayout = findViewById(R.id.ll_additional_choice);
        additionalChoiceView = (TextView) findViewById(R.id.tv_additional_choice);
        additionalCheckBox = (CheckBox) findViewById(R.id.cb_additional_choice);

        additionalIconLayout = findViewById(R.id.ll_additional_icon);
        additionalIconView = (ImageView) findViewById(R.id.iv_icon);

        centerSplitView = findViewById(R.id.split_center);
        leftChoiceView = (TextView) findViewById(R.id.tv_left_choice);
        centerChoiceView = (TextView) findViewById(R.id.tv_center_choice);
        rightChoiceView = (TextView) findViewById(R.id.tv_right_choice);

        leftChoiceView.setOnClickListener(clickListener);
        centerChoiceView.setOnClickListener(clickListener);
        rightChoiceView.setOnClickListener(clickListener);

        // Back press can still cancel the dialog, but touches outside it are ignored.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
    }

    public void setTitleText(String title) {
        // Empty or null text is ignored, keeping whatever the layout already shows. The other text
        // setters follow the same rule.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void setTitleVisible(boolean visible) {
        if (visible) {
            titleView.setVisibility(View.VISIBLE);
        } else {
            // GONE, not INVISIBLE, so the hidden title frees its space in the layout.
            titleView.setVisibility(View.GONE);
        }
    }

    public void setTitleColor(@ColorInt int color) {
        titleView.setTextColor(color);
    }

    public void setMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            messageView.setText(msg);
        }
    }

    public void setAdditionalChoiceText(String content) {
        if (!TextUtils.isEmpty(content)) {
            additionalChoiceView.setText(content);
        }
    }

    public void setLeftChoiceText(String leftText) {
        if (!TextUtils.isEmpty(leftText)) {
            leftChoiceView.setText(leftText);
        }
    }

    public void setLeftChoiceColor(@ColorInt int color) {
        leftChoiceView.setTextColor(color);
    }

    public void setRightChoiceText(String rightText) {
        if (!TextUtils.isEmpty(rightText)) {
            rightChoiceView.setText(rightText);
        }
    }

    public void setRightChoiceColor(@ColorInt int color) {
        rightChoiceView.setTextColor(color);
    }

    public void setCenterChoiceText(String centerText) {
        if (!TextUtils.isEmpty(centerText)) {
            centerChoiceView.setText(centerText);
        }
    }

    public void setCenterChoiceColor(@ColorInt int color) {
        centerChoiceView.setTextColor(color);
    }

    /**
     * The show methods only make their part visible; none of them hides it again.
     */
    public void showAdditionalIcon() {
        additionalIconLayout.setVisibility(View.VISIBLE);
    }

    public void setAdditionalIconRes(int iconRes) {
        additionalIconView.setImageResource(iconRes);
    }

    public void showAdditionalChoice() {
        additionalChoiceLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the live checkbox state, so it is meaningful inside a button callback, before the
     * dialog is dismissed.
     */
    public boolean isAdditionalChecked() {
        return additionalCheckBox.isChecked();
    }

    public void setAdditionalChecked(boolean checkable) {
        additionalCheckBox.setChecked(checkable);
    }

    /**
     * The divider is shown together with the centre button, so both appear as a pair.
     */
    public void showCenterChoice() {
        centerChoiceView.setVisibility(View.VISIBLE);
        centerSplitView.setVisibility(View.VISIBLE);
    }

    public void setCallback(ChoiceListener callback) {
        this.callback = callback;
    }

    /**
     * Shows only for a non-null context, and, for an Activity, only while it is not finishing.
     */
    public void showDialog() {
        if (mContext != null && mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (!activity.isFinishing()) {
                show();
            }
        } else {
            if (mContext != null) {
                show();
            }
        }
    }

    public interface ChoiceListener {

        void onLeftChoice();

        void onCenterChoice();

        void onRightChoice();
    }
}
