/*
 * Collects a feedback text and a contact, and on the title-bar button sends them through a
 * FeedbackRequest with the app version, the OS version and the device model. A progress indicator
 * covers the request. A status of 1 thanks the user and closes the screen. Any other status, or a
 * network failure, shows a toast and leaves the input in place for another try.
 */
package com.welvavan.ui.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.http.base.HttpCallback;
import com.welvavan.http.base.HttpConfig;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.other.FeedbackRequest;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.widget.Constants;

/**
 * Sends the user's feedback (a text, and a way to reach the user) with the app and device it
 * comes from. An empty text is refused.
 */
public class FeedbackActivity extends HTBaseActivity {

    private EditText textEdit;
    private EditText contactEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitleText("意见反馈");
        textEdit = (EditText) findViewById(R.id.et_feedback_text);
        contactEdit = (EditText) findViewById(R.id.et_feedback_contact);
        titleRightButton.setText("提交");
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String text = textEdit.getText().toString().trim();
        // Whitespace-only text is rejected here, before any request is built. The contact field is
        // sent even when it is empty.
        if (text.isEmpty()) {
            UiHelper.showToast(this, "请填写反馈内容");
            return;
        }
        FeedbackRequest request = new FeedbackRequest();
        // Every submission uses type 1 and the OTHER_BUG feedback type, since the form offers no
        // choice of category.
        request.setType(1);
        request.setFeedBackType(Constants.FeedBackType.OTHER_BUG.Value());
        request.setContact(contactEdit.getText().toString().trim());
        request.setAppVersion(HttpConfig.getAppVersion());
        request.setOsVersion(ClipboardUtils.getVersion());
        request.setDeviceModel(ClipboardUtils.getModel());
        request.setText(text);
        request.setCallback(new HttpCallback() {
            @Override
            public void onSuccess(HttpResponse response) {
                showProgress(false);
                // onSuccess means a response came back, but only status 1 counts as accepted.
                if (response.getStatus() == 1) {
                    UiHelper.showToast(FeedbackActivity.this, "感谢您的反馈");
                    finish();
                } else {
                    UiHelper.showToast(FeedbackActivity.this, "提交失败，请稍后再试");
                }
            }

            @Override
            public void onFailure(HttpResponse response) {
                showProgress(false);
                UiHelper.showToast(FeedbackActivity.this, "网络错误，请稍后再试");
            }
        });
        // Both callbacks hide the progress again, so it is shown just before the request is sent.
        showProgress(true);
        request.submit();
    }
}
