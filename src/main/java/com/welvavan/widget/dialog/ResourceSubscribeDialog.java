/*
 * Shows a dialog that collects a phone number for a game reservation, or lets the user choose to
 * be notified instead. The constructor builds all views at once, so the dialog is ready before
 * showDialog() is called. The text watcher keeps the clear icon in step with the input. A stored
 * phone number is pre-filled. Both actions go through the single registered SubscribeListener and
 * then hide the dialog.
 */
package com.welvavan.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.utils.AppPreferences;
import com.simple.colorful.ThemeUtils;

/**
 * 游戏预约
 */
public class ResourceSubscribeDialog extends Dialog {

    private Context mContext;

    private SubscribeListener callback;

    private ImageView clearView;
    private EditText phoneEditText;
    private TextView confirmView;
    private TextView notifyView;
    private TextView tipView;

    /**
     * Routes both action buttons. When no callback is set it returns at once, so a tap shows no
     * validation toast and does not hide the dialog.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback == null) {
                return;
            }

            int id = v.getId();
            if (id == R.id.tv_confirm) {
                String phoneNumber = phoneEditText.getText().toString();
                // Only the length is checked: 11 to 16 characters inclusive pass. For example, a
                // 5-character entry shows the toast and leaves the dialog open, while an
                // 11-character entry is submitted.
                if (CollectionUtils.isEmpty(phoneNumber) || phoneNumber.length() < 11 || phoneNumber.length() > 16) {
                    UiHelper.showToast(getContext(), "请输入有效的手机号");
                } else {
                    callback.onPhoneSubmit(phoneNumber);
                    // hide() only takes the window off screen, so the same instance keeps its
                    // views and typed text if it is shown again.
                    hide();
                }
            } else if (id == R.id.tv_notify) {
                callback.onNotify();
                hide();
            }
        }
    };
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The text is trimmed before measuring, so input made only of spaces keeps the clear
            // icon hidden. INVISIBLE keeps the icon's layout space, so the row does not shift as
            // it toggles.
            String key = s.toString().trim();
            if (key.length() >= 1) {
                clearView.setVisibility(View.VISIBLE);
            } else {
                clearView.setVisibility(View.INVISIBLE);
            }
        }
    };

    public ResourceSubscribeDialog(Context context) {
        super(context, ThemeUtils.getDialogTheme());
        mContext = context;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.dialog_resource_subscribe);

        phoneEditText = (EditText) findViewById(R.id.ed_phone);
        confirmView = (TextView) findViewById(R.id.tv_confirm);
        notifyView = (TextView) findViewById(R.id.tv_notify);
        tipView = (TextView) findViewById(R.id.tv_tip);
        clearView = (ImageView) findViewById(R.id.imgClear);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phoneEditText.setText("");
            }
        });

        confirmView.setOnClickListener(clickListener);
        notifyView.setOnClickListener(clickListener);

        // The watcher is added before the stored number is pre-filled below, so that setText also
        // fires it and the clear icon appears for a pre-filled value.
        phoneEditText.addTextChangedListener(textWatcher);

        String userPhoneNumber = AppPreferences.getInstance().getSubscribePhone();
        if (!CollectionUtils.isEmpty(userPhoneNumber)) {
            phoneEditText.setText(AppPreferences.getInstance().getSubscribePhone());
            // Puts the cursor after the pre-filled number so that typing appends to it.
            phoneEditText.setSelection(userPhoneNumber.length());
        }

        StringBuilder msg = new StringBuilder("游戏上线后，将通过");
        String message = "免费短信";
        // The span range is taken from the builder's length before and after the highlighted part
        // is appended: a 9-character prefix and a 4-character middle give start 9 and end 13. Only
        // that middle part is coloured.
        int start = msg.length();
        int end = start + message.length();
        msg.append(message);
        msg.append("通知你");

        Spannable spannable = new SpannableStringBuilder(msg);
        spannable.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.dialog_topic_sign_continue_day)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipView.setText(spannable);
    }

    /**
     * Shows only when a context exists, and, for an Activity, only while it is not finishing,
     * because showing a window on a finishing Activity can fail. Any other non-null context shows
     * unconditionally.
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

    public void setCallback(SubscribeListener callback) {
        this.callback = callback;
    }

    public interface SubscribeListener {

        void onPhoneSubmit(String phone);

        void onNotify();
    }
}
