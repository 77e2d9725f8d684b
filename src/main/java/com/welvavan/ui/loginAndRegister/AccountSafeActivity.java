/*
 * Server verification state and the local check and QQ-info flags in AppPreferences decide what
 * the QQ info leads to: a bind request, a verify request, or an immediate "already verified" exit.
 * The bind handlers set both flags to 1 once the server accepts the QQ, so a later attempt ends
 * early. The Tencent instance is created on first use and reused across retries, and the retry
 * dialogs loop back into startQqLogin. Progress shown before each request is hidden by the SDK
 * callbacks or by the 611 and 612 handlers.
 */
package com.welvavan.ui.loginAndRegister;

import com.welvavan.bbs.R;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.data.AccountManager;
import com.welvavan.data.BindRet;
import com.welvavan.data.LoginErrCode;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.ErrorMessageUtils;
import com.simple.colorful.ThemeUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Security-centre screen that verifies the logged-in account with QQ. On opening it shows the
 * account's verification state, which event 613 brings from the server. A tap starts the QQ login,
 * and the SDK result reaches loginListener. saveQqToken then requests QQ info tagged
 * "AccountSafeActivity". Event 599 carries that info to bindQqAccount, and events 611 and 612
 * report the outcome.
 */
public class AccountSafeActivity extends HTBaseActivity {
    /**
     * Set in onCreate and used by the inner listeners and handlers as the Context for toasts and
     * progress.
     */
    AccountSafeActivity selfActivity;
    private String appId = "YOUR_QQ_APP_ID";
    public Tencent tencent;
    /**
     * A missing key makes getString throw; the exception is only logged, the value stays null, and
     * the empty check then shows the failure toast. On success the token and openid are given to
     * the Tencent instance, and the openid is passed as the uuid argument of saveQqToken.
     */
    IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void onJsonResult(JSONObject values) {
            String access_token = null;
            String expires = null;
            String openId = null;
            try {
                access_token = values.getString("access_token");
                expires = values.getString("expires_in");
                openId = values.getString("openid");
            } catch (Exception e) {
                Logger.e("AccountSafeActivity", e.toString());
            }
            if (TextUtils.isEmpty(access_token) || TextUtils.isEmpty(expires) || TextUtils.isEmpty(openId)) {
                UiHelper.showToast(selfActivity, "QQ验证失败。请重试。");
            } else {
                tencent.setAccessToken(access_token, expires);
                tencent.setOpenId(openId);
                saveQqToken(openId, access_token);
            }
        }
    };

    /**
     * Registered in onCreate and removed in onDestroy; EventNotifyCenter invokes each method for
     * the event number in its annotation.
     */
    private CallbackHandler qqCallbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 599)
        public void onRecvQinfo(boolean status, String qinfo, String context, String uuid, String token) {
            // Only QQ-info results requested by this screen are handled, since saveQqToken passes
            // this same tag. A failed result shows a toast and sends no request.
            if (!"AccountSafeActivity".equals(context)) {
                return;
            }
            if (!status) {
                UiHelper.showToast(selfActivity, "QQ验证失败，请重试。");
                return;
            }
            bindQqAccount(qinfo, uuid, token);
        }

        @EventNotifyCenter.MessageHandler(message = 613)
        public void onRecvCheckStatus(boolean status, BindRet info, String message) {
            // The server's verification state is shown and stored, so that bindQqAccount verifies
            // against the bound QQ when it is 2.
            if (!status || !AccountManager.getInstance().isLogin()) {
                return;
            }
            // The state is keyed by the current user id so bindQqAccount can read it back for the
            // same user.
            AppPreferences.getInstance().setCheckStatus(AccountManager.getInstance().getUserid(), info.checkstatus);
            ((TextView) findViewById(R.id.tv_check_status)).setText(info.checkstatus == 1 ? R.string.account_qq_checked
                    : info.checkstatus == 2 ? R.string.account_qq_check_again : R.string.account_qq_unchecked);
        }

        // Hides the progress shown by bindQqAccount. Success (bind equal to 1) and ERR_QQ_BIND
        // both mark the user as verified locally and show a dialog that closes the screen, but
        // only success stores the returned session key. ERR_QQ offers a retry through the
        // two-button dialog, and any other code becomes an error toast.
        @EventNotifyCenter.MessageHandler(message = 611)
        public void onBindQQid(boolean status, BindRet info, String message) {
            showProgress(false);
            if (info == null) {
                UiHelper.showErrorToast(selfActivity, "QQ验证失败，请重试。");
                return;
            }
            if (status && info.bind == 1) {
                if (AccountManager.getInstance().isLogin()) {
                    AppPreferences.getInstance().setCheckStatus(AccountManager.getInstance().getUserid(), 1);
                    AppPreferences.getInstance().setQInfoStatus(AccountManager.getInstance().getUserid(), 1);
                }
                showMessageDialog(LoginErrCode.OK_201.Msg(), true);
                saveSecureToken(info.session_key);
            } else if (info.code == LoginErrCode.ERR_QQ_BIND.Value()) {
                if (AccountManager.getInstance().isLogin()) {
                    AppPreferences.getInstance().setCheckStatus(AccountManager.getInstance().getUserid(), 1);
                    AppPreferences.getInstance().setQInfoStatus(AccountManager.getInstance().getUserid(), 1);
                }
                showMessageDialog(LoginErrCode.ERR_QQ_BIND.Msg(), true);
            } else if (info.code == LoginErrCode.ERR_QQ.Value()) {
                showErrorDialog(LoginErrCode.ERR_QQ.Value(), LoginErrCode.ERR_QQ.Msg());
            } else {
                UiHelper.showErrorToast(selfActivity, ErrorMessageUtils.getErrorMessage(info.code, info.msg));
            }
        }

        // Takes the same success path as onBindQQid. When the request succeeded without a bind, a
        // check state of 2 or 0 shows the openid error dialog, whose confirm restarts QQ login.
        // State 1, or any failed status, ends in an error toast built from the code and message.
        @EventNotifyCenter.MessageHandler(message = 612)
        public void onBindQQinfo(boolean status, BindRet info, String message) {
            showProgress(false);
            if (info == null) {
                UiHelper.showErrorToast(selfActivity, "QQ验证失败，请重试。");
                return;
            }
            if (status && info.bind == 1) {
                if (AccountManager.getInstance().isLogin()) {
                    AppPreferences.getInstance().setCheckStatus(AccountManager.getInstance().getUserid(), 1);
                    AppPreferences.getInstance().setQInfoStatus(AccountManager.getInstance().getUserid(), 1);
                }
                showMessageDialog(LoginErrCode.OK_201.Msg(), true);
                saveSecureToken(info.session_key);
            } else if (status && info.checkstatus == 2) {
                showErrorDialog(LoginErrCode.ERR_OPENID.Value(), LoginErrCode.ERR_OPENID.Msg());
            } else if (status && info.checkstatus == 0) {
                showErrorDialog(LoginErrCode.ERR_OPENID.Value(), LoginErrCode.ERR_OPENID.Msg());
            } else {
                UiHelper.showErrorToast(selfActivity, ErrorMessageUtils.getErrorMessage(info.code, info.msg));
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selfActivity = this;
        setContentView(R.layout.activity_account_safe);
        setTitleText("安全中心");
        headerActionView.setVisibility(View.GONE);
        headerMenuView.setVisibility(View.GONE);
        findViewById(R.id.rly_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startQqLogin();
            }
        });
        // Registering before requestCheckStatus means the handler is already listening when the
        // status reply is posted as event 613.
        EventNotifyCenter.add(ModuleEvents.class, qqCallbackHandler);
        AccountModule.getInstance().requestCheckStatus();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the handler here stops events from reaching this destroyed activity's views.
        EventNotifyCenter.remove(qqCallbackHandler);
    }

    /**
     * Base for the SDK listener; every callback first hides the progress shown by startQqLogin.
     * onComplete rejects a null or empty JSON response with a toast and hands any other object to
     * onJsonResult.
     */
    class BaseUiListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            selfActivity.showProgress(false);
            if (null == response) {
                UiHelper.showToast(selfActivity, "QQ验证失败，请重试。");
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            if (null != jsonResponse && jsonResponse.length() == 0) {
                UiHelper.showToast(selfActivity, "QQ验证失败，请重试。");
                return;
            }
            onJsonResult((JSONObject) response);
        }

        /**
         * No-op hook; loginListener overrides it to read the token fields.
         */
        protected void onJsonResult(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // SDK errors are logged with no toast; a cancel likewise only hides progress.
            Logger.e("LoginActivity", "BaseUiListener onError " + e.errorMessage);
            selfActivity.showProgress(false);
        }

        @Override
        public void onCancel() {
            selfActivity.showProgress(false);
        }
    }

    /**
     * Runs after event 599, with the QQ info as quuid. A logged-out user or an empty session token
     * closes the screen, the latter after logging out. If both stored flags are 1, the QQ is
     * already verified and the screen closes without a request. Otherwise check state 2 sends
     * verifyQq, which also carries the QQ token, and any other state sends bindQq; for example,
     * state 0 calls bindQq(token_now, uuid, quuid). Progress stays on until a 611 or 612 handler
     * hides it.
     */
    private void bindQqAccount(String quuid, String uuid, String token) {
        if (!AccountManager.getInstance().isLogin()) {
            UiHelper.showToast(this, "请先登录");
            finish();
            return;
        }
        String token_now = AccountManager.getInstance().getToken();
        if (CollectionUtils.isEmpty(token_now)) {
            UiHelper.showToast(selfActivity, "请先登录");
            AccountManager.getInstance().logout();
            finish();
        } else {
            String account = AppPreferences.getInstance().getAccount();
            int checkstatus = AppPreferences.getInstance().getCheckStatus(account, AccountManager.getInstance().getUserid());
            int qinfostatus = AppPreferences.getInstance().getQInfoStatus(account, AccountManager.getInstance().getUserid());
            if (checkstatus == 1 && qinfostatus == 1) {
                UiHelper.showToast(this, "您已经成功验证QQ");
                finish();
                return;
            }
            if (checkstatus == 2) {
                AccountModule.getInstance().verifyQq(token_now, uuid, token, quuid);
            } else {
                AccountModule.getInstance().bindQq(token_now, uuid, quuid);
            }
            showProgress(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // results coming back from the QQ SDK
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        } else if (requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
        }

    }

    /**
     * The Tencent instance is created on the first call with the application context. A
     * still-valid session is logged out first, so each call starts a new login rather than reusing
     * the old session. Progress is then shown until a listener callback hides it.
     */
    final void startQqLogin() {
        if (tencent == null) {
            tencent = Tencent.createInstance(appId, ApplicationHolder.getInstance().getAppContext());
        }
        if (tencent.isSessionValid()) {
            tencent.logout(this);
        }
        selfActivity.showProgress(true);
        tencent.login(this, "all", loginListener);
    }

    final void saveQqToken(String uuid, String qToekn) {
        // The tag must match the string onRecvQinfo checks, or the 599 reply is ignored. Nothing
        // is stored here; the method only requests the QQ info.
        ProfileManager.getInstance().requestQqInfo(uuid, qToekn, "AccountSafeActivity");
    }

    /**
     * 提示确认取消或确定绑定dialog
     */
    public void showErrorDialog(int codeCode, String msg) {
        // Non-cancelable two-button dialog: cancel only dismisses, and confirm dismisses and
        // restarts QQ login.
        final Dialog dialog = new Dialog(this, ThemeUtils.getDialogTheme());
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.include_dialog_two, null);
        TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
        tv_msg.setText(msg);
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        // Showing is skipped while the activity is finishing, since a dialog cannot be attached to
        // a window that is going away; the listeners below are still set but never reached.
        if (!isFinishing()) {
            dialog.show();
        }

        layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                startQqLogin();
            }
        });
    }

    /**
     * Non-cancelable one-button dialog; confirm closes the screen when finish is true and
     * otherwise restarts QQ login. Every caller here passes true.
     */
    public void showMessageDialog(String msg, final boolean finish) {
        final Dialog dialog = new Dialog(this, ThemeUtils.getDialogTheme());
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.include_dialog_one, null);
        TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
        tv_msg.setText(msg);
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        if (!isFinishing()) {
            dialog.show();
        }

        layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                if (finish) {
                    finish();
                } else {
                    startQqLogin();
                }
            }
        });
    }

    /**
     * The session key is stored under the saved account name; with no account name it is dropped.
     */
    private void saveSecureToken(String secureToken) {
        String email = AppPreferences.getInstance().getAccount();
        if (!CollectionUtils.isEmpty(email)) {
            AppPreferences.getInstance().setSessionKey(email, secureToken);
        }
    }

}
