/*
 * First authorization page, showing the logged-in user's avatar and nickname and the name to
 * authorize. Tapping the auth view calls authLogin, and the reply arrives as event 617 in
 * loginHandler. That handler either ends the host with the uuid and temporary key or sends the
 * user to page 1. The handler is registered in onCreate and removed in onDestroy, and the loading
 * dialog lives from onCreateView to onDestroyView.
 */
package com.welvavan.ui.loginAndRegister;

import com.welvavan.bbs.R;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.data.AccountManager;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.framework.base.widget.dialog.LoadingDialog;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.account.AuthInfo;
import com.simple.colorful.ThemeUtils;

public class AuthFirstStepFragment extends PagerFragment {

    private static final String TAG = "AuthFirstStepFragment";

    private TextView nameView;
    private TextView nickView;
    private TextView authView;
    private PaintView avatarView;

    private AuthFirstStepFragment selfFragment;
    private AuthActivity authActivity;

    public static AuthFirstStepFragment newInstance() {
        return new AuthFirstStepFragment();
    }

    LoadingDialog progressDialog;

    private CallbackHandler loginHandler = new CallbackHandler() {
        // Hides the progress shown by startAuth. A null reply or a failed result shows a toast. A
        // non-zero uuid with a key finishes the host with them, and a zero uuid asks for a new
        // login and switches to page 1. A non-zero uuid without a key shows the server message.
        @EventNotifyCenter.MessageHandler(message = 617)
        public void onLogin(AuthInfo authInfo, String message) {
            showProgress(false);
            if (authInfo == null) {
                UiHelper.showToast(selfFragment.getActivity(), "请重试");
            } else if (!authInfo.isSucc()) {
                UiHelper.showToast(selfFragment.getActivity(), authInfo.msg);

            } else if (authInfo.uuid != 0L && authInfo.tmp_key != null) {
                authActivity.finishWithResult(authInfo.uuid, authInfo.tmp_key);
            } else if (authInfo.uuid == 0L) {
                UiHelper.showToast(selfFragment.getActivity(), "请重新登录");
                authActivity.selectPage(1);
            } else {
                UiHelper.showToast(selfFragment.getActivity(), authInfo.msg);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(ModuleEvents.class, loginHandler);
        selfFragment = this;
        // The cast assumes the host is AuthActivity; any other host throws ClassCastException
        // here.
        authActivity = (AuthActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created with each view and released in onDestroyView, after which showProgress does
        // nothing.
        progressDialog = new LoadingDialog(getActivity());
        View view = inflater.inflate(R.layout.fragment_auth_step_1, container, false);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        nickView = (TextView) view.findViewById(R.id.tv_nick);
        authView = (TextView) view.findViewById(R.id.tv_auth);
        avatarView = (PaintView) view.findViewById(R.id.iv_avatar);

        authView.setOnClickListener(authClickListener);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String name = bundle.getString(AuthActivity.NAME_KEY);
            // The name comes from AuthActivity's arguments, which hold an empty string when no
            // name was passed.
            nameView.setText("您将授权以下用户登录游戏 " + name);
        }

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
        // Refreshed on each resume, so a login that happens while this page is away shows here;
        // when logged out, the views keep their old content.
        if (AccountManager.getInstance().isLogin()) {
            String avatarUrl = AccountManager.getInstance().getAvatar();
            String nick = AccountManager.getInstance().getNick();
            avatarView.load(ImageUrlUtils.parseUrl(avatarUrl))
                    .circle()
                    .border(getActivity().getResources().getColor(R.color.DarenBackground), 2.0f)
                    .placeholder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.
                            drawable.place_holder_night_normal)
                    .load();

            nickView.setText(nick);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(loginHandler);
    }

    /**
     * Both branches check for null, so calls after onDestroyView are ignored.
     */
    public void showProgress(boolean flag) {
        if (flag) {
            if (progressDialog != null) {
                progressDialog.show(getActivity(), "正在处理...", false);
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }


    /**
     * A logged-out user is sent to page 1 instead of making a request; otherwise progress stays on
     * until onLogin handles event 617.
     */
    private void startAuth() {
        if (!AccountManager.getInstance().isLogin()) {
            UiHelper.showToast(selfFragment.getActivity(), "请先登录");
            authActivity.selectPage(1);
        } else {
            showProgress(true);
            AccountModule.getInstance().authLogin();
        }
    }

    private View.OnClickListener authClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The id check keeps the listener tied to the auth view even if it is attached
            // elsewhere.
            int id = view.getId();
            if (id == R.id.tv_auth) {
                startAuth();
            }
        }
    };
}
