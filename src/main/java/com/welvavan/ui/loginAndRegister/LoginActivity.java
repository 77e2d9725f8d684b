/*
 * Reads the account and password from the form, checks them locally and asks AccountModule to log
 * in. The answer comes back as an event, not as a return value. The callback is registered with
 * EventNotifyCenter in onCreate and removed in onDestroy. The progress shown before the request is
 * hidden when the event arrives, which then either shows an error or closes the screen.
 */
package com.welvavan.ui.loginAndRegister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.account.AuthInfo;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.StringUtils;

/**
 * Log-in with account and password, opened by UiHelper.startLogin. The checks and messages are
 * those of AuthSecondFragment; on success AccountModule has AccountManager keep the session and
 * the screen closes. The link under the button opens the terms of use and privacy policy.
 */
public class LoginActivity extends HTBaseActivity {

    private EditText accountInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitleText(getString(R.string.login_title));
        // Registered before the login button can be tapped, so the reply to any request is heard;
        // onDestroy removes it again.
        EventNotifyCenter.add(ModuleEvents.class, loginCallback);

        accountInput = (EditText) findViewById(R.id.edit_account);
        passwordInput = (EditText) findViewById(R.id.edit_passwd);
        findViewById(R.id.tv_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        findViewById(R.id.tv_policy_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, PolicyActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(loginCallback);
    }

    private void login() {
        String account = accountInput.getText().toString();
        String passwd = passwordInput.getText().toString();
        // The account is checked and sent trimmed, so " user1 " goes out as "user1"; the password
        // is sent as typed, spaces included.
        if (!StringUtils.isValidAccount(account.trim())) {
            UiHelper.showTipToast(this, "账号不合法");
            return;
        }
        // Only emptiness is checked, so a password of a single space passes.
        if (passwd.length() < 1) {
            UiHelper.showTipToast(this, "密码不能为空");
            return;
        }
        setProgressText("正在处理...");
        showProgress(true);
        // Returns at once; loginCallback receives the outcome later.
        AccountModule.getInstance().login(account.trim(), passwd);
    }

    private CallbackHandler loginCallback = new CallbackHandler() {
        // Called for message 616 with the result and an error text.
        @EventNotifyCenter.MessageHandler(message = 616)
        public void onLogin(AuthInfo info, String err) {
            showProgress(false);
            // A null info carries the failure text in err; an info that is not successful carries
            // its own msg; only success closes the screen.
            if (info == null) {
                UiHelper.showToast(LoginActivity.this, err);
            } else if (!info.isSucc()) {
                UiHelper.showToast(LoginActivity.this, info.msg);
            } else {
                finish();
            }
        }
    };
}
