/*
 * Collects an account and password, checks them locally, shows a progress dialog and asks
 * AccountModule to log in. The answer arrives asynchronously through loginCallback, which is
 * registered with EventNotifyCenter in onCreate and removed in onDestroy. Its handler hides the
 * dialog and either hands uuid and tmp_key back to the hosting AuthActivity or shows a toast.
 * Typed values are saved in onSaveInstanceState and put back in onActivityCreated, after
 * onCreateView has bound the inputs.
 */
package com.welvavan.ui.loginAndRegister;

import com.welvavan.bbs.R;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.widget.dialog.DialogManager;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.account.AuthInfo;
import com.welvavan.utils.StringUtils;

public class AuthSecondFragment extends PagerFragment
{

    /**
     * Bound in onCreateView, so they are null before the view exists.
     */
    private EditText accountInput;
    private EditText passwordInput;
    private TextView loginButton;

    /**
     * Bundle keys shared by onSaveInstanceState and onActivityCreated.
     */
    public static final String ACCOUNT_KEY = "PARA_ACCOUNT";
    public static final String PASSWORD_KEY = "PARA_PASSWORD";

    /**
     * A new instance is made for each view and nulled in onDestroyView, so showLoading does
     * nothing after the view is gone.
     */
    DialogManager progressDialog;

    public static AuthSecondFragment newInstance(){
        return new AuthSecondFragment();
    }

    /**
     * Lets the anonymous listener and handler below reach the fragment's activity.
     */
    private AuthSecondFragment self;
    /**
     * The cast in onCreate requires the host activity to be an AuthActivity, or it throws
     * ClassCastException.
     */
    private AuthActivity authActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any view exists so a login result can always reach the handler, and
        // kept until onDestroy.
        EventNotifyCenter.add(ModuleEvents.class, loginCallback);
        self = this;
        authActivity = (AuthActivity)getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        progressDialog = new DialogManager(getActivity());

        View view = inflater.inflate(R.layout.fragment_auth_step_2, container, false);

        accountInput = (EditText)view.findViewById(R.id.edit_account);
        passwordInput = (EditText)view.findViewById(R.id.edit_passwd);

        loginButton = (TextView)view.findViewById(R.id.tv_login);
        loginButton.setOnClickListener(loginClickListener);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ACCOUNT_KEY, accountInput.getText().toString());
        outState.putString(PASSWORD_KEY, passwordInput.getText().toString());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A null bundle means first creation, so the inputs keep their inflated contents;
        // otherwise the saved strings overwrite them.
        if (savedInstanceState != null) {
            String account = savedInstanceState.getString(ACCOUNT_KEY);
            String password = savedInstanceState.getString(PASSWORD_KEY);
            accountInput.setText(account);
            passwordInput.setText(password);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(loginCallback);
    }

    /**
     * Both branches check for null, so this is safe to call after onDestroyView.
     */
    public void  showLoading(boolean show) {
        if (show) {
            if (progressDialog != null) {
                progressDialog.showProgressDialog(getActivity(), "正在处理...", false);
            }
        } else {
            if (progressDialog != null) {
                    progressDialog.dismiss();
            }
        }
    }

    private void login() {
        String account = accountInput.getText().toString();
        String passwd = passwordInput.getText().toString();

        // Only the validity check uses the trimmed account; the untrimmed text is what gets sent.
        // The password only needs one character, so a single space passes.
        if (!StringUtils.isValidAccount(account.trim())) {
            UiHelper.showTipToast(self.getActivity(), "账号不合法");
            return;
        }

        if (passwd.length() < 1) {
            UiHelper.showTipToast(self.getActivity(), "密码不能为空");
            return;
        }

        // The dialog shown here is hidden only by onLogin.
        showLoading(true);
        AccountModule.getInstance().login(account, passwd);
    }

    private CallbackHandler loginCallback = new CallbackHandler() {

        // Hides the dialog first so every outcome clears it. A null authInfo shows err, and a
        // failed result shows msg. A non-zero uuid with a non-null tmp_key finishes the activity.
        // A uuid of 0 asks the user to log in again. The only case that falls through is a
        // non-zero uuid with a null tmp_key, which shows msg.
        @EventNotifyCenter.MessageHandler(message = 616)
        public void onLogin(AuthInfo authInfo, String err) {
            showLoading(false);

            if (authInfo == null) {
                UiHelper.showToast(self.getActivity(), err);
                return;
            }

            if (!authInfo.isSucc()) {
                UiHelper.showToast(self.getActivity(), authInfo.msg);
                return;
            }

            if (authInfo.uuid != 0 && authInfo.tmp_key != null) {
                authActivity.finishWithResult(authInfo.uuid, authInfo.tmp_key);
                return;
            } else if (authInfo.uuid == 0) {
                UiHelper.showToast(self.getActivity(), "请重新登录");
                return;
            }

            UiHelper.showToast(self.getActivity(), authInfo.msg);
        }
    };

    /**
     * Attached only to the login button, but the id check keeps any other view from triggering a
     * login.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.tv_login) {
                login();
                return;
            }
        }
    };
}
