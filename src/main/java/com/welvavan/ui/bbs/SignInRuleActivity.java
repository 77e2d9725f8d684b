/*
 * Shows the user's sign-in streak or missed-day offer above a sign-in rules page rendered in a
 * WebView, and lets the user pay to make up missed days. onCreate registers callbackHandler,
 * prepares the views and WebView, shows the loading state and starts a LoadingHelper with two
 * actions: one requests the user's sign-in info, the other requests the rule detail. Responses
 * come back through callbackHandler, which tells the helper whether each action succeeded. A
 * successful rule response loads its URL into the WebView. Content appears only once both the
 * sign-in info has arrived and the page has reached 70% progress; whichever happens last calls
 * showContent.
 */
package com.welvavan.ui.bbs;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welvavan.data.topic.SignInRuleIntroduce;
import com.welvavan.data.topic.UserSignInInfo;
import com.welvavan.data.topic.UserSupplementSignIn;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.topic.TopicModule;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.LoadingHelper;
import com.welvavan.widget.dialog.standard.ChoiceDialog;
import com.simple.colorful.ThemeUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

public class SignInRuleActivity extends HTBaseLoadingActivity {
    private static final String TAG = "SignInRuleActivity";

    protected TextView signInMessageUp;
    protected TextView signInMessageDown;
    protected TextView supplementSignInButton;
    protected WebView webView;

    private LoadingHelper loadingHelper;
    private LoadingHelper.LoadAction ruleAction;
    private LoadingHelper.LoadAction signInAction;

    /**
     * Holds this activity so the anonymous dialog, listener and handler classes can use it as
     * their Context.
     */
    private Activity hostActivity;
    /**
     * Set only by a successful sign-in info response, and never cleared afterwards.
     * onProgressChanged treats non-null as "sign-in data ready" before it shows content.
     */
    protected UserSignInInfo signInInfo;
    /**
     * Set to the current time in milliseconds and sent with each supplement request. Responses
     * carrying another tag update the streak but show no toast.
     */
    protected String supplementTag;
    /**
     * True only after onPause has paused the WebView through reflection, so onResume never resumes
     * a WebView it did not pause.
     */
    protected boolean webViewPaused = false;
    /**
     * Set once the page passes 70% progress during loading. The LoadingHelper success callback
     * checks it so content is not shown over a half-loaded page.
     */
    protected boolean pageLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_in_rule);
        hostActivity = this;

        // Registered before any request is sent, so responses to the loads started in
        // setupLoadingHelper reach the handler. It is removed in onDestroy.
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);

        setupTitleBar();
        bindViews();
        setupWebView();
        // Loading is shown before the helper starts, because onProgressChanged and the
        // rule-failure toast act only while getLoadingState() is STATE_LOADING.
        showLoading();
        setupLoadingHelper();
    }

    private void setupTitleBar() {
        headerLeftView.setVisibility(View.VISIBLE);
        headerMenuView.setVisibility(View.GONE);
        setTitleText("签到规则");
    }

    private void bindViews() {
        signInMessageUp = (TextView) findViewById(R.id.tv_user_sign_in_message_up);
        signInMessageDown = (TextView) findViewById(R.id.tv_user_sign_in_message_down);
        supplementSignInButton = (TextView) findViewById(R.id.tv_supplement_sign_in);
        webView = (WebView) findViewById(R.id.webview);
    }

    private void setupWebView() {
        // Must be set before any supplement request can be made. Example: a tag of "1700000000000"
        // makes only responses echoing that string show a toast here.
        supplementTag = String.valueOf(System.currentTimeMillis());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setSupportZoom(false);
        webView.setInitialScale(39);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // setMixedContentMode exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Any reported load error switches the whole screen to the failed state, even when
                // the sign-in info has already been shown.
                showLoadFailed();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // Progress of 70 or more counts as loaded, but only while getLoadingState() is
                // STATE_LOADING.
                if (progress >= 70 && getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                    pageLoaded = true;
                    if (signInInfo != null)
                        showContent();
                }
                super.onProgressChanged(webView, progress);
            }
        });
    }

    /**
     * Both actions are registered before load() runs them. Each action is only marked done or
     * failed later, when callbackHandler calls LoadingHelper.setLoadingState for it.
     */
    private void setupLoadingHelper() {
        loadingHelper = new LoadingHelper();
        signInAction = new LoadingHelper.LoadAction() {
            @Override
            public void execute() {
                TopicModule.getInstance().requestUserSignInInfo();
            }
        };
        loadingHelper.addAction(signInAction);
        ruleAction = new LoadingHelper.LoadAction() {
            @Override
            public void execute() {
                // "1" is sent for the day theme and "2" for any other theme, so the rule detail is
                // requested for the current theme.
                String dayMode = ThemeUtils.isDayMode() ? "1" : "2";
                TopicModule.getInstance().requestSignInRuleDetail(dayMode);
            }
        };
        loadingHelper.addAction(ruleAction);
        loadingHelper.setCallback(new LoadingHelper.LoadCallback() {
            @Override
            public void onSuccess() {
                // If the page has not yet reached 70%, nothing is shown here. onProgressChanged
                // shows the content later instead, so either order of arrival ends in one
                // showContent.
                if (pageLoaded)
                    showContent();
            }

            @Override
            public void onError() {
                showLoadFailed();
            }
        });
        loadingHelper.load();
    }

    /**
     * While the helper reports a loading count above zero, all of its pending actions are retried.
     * Otherwise only the rule detail is requested again and the sign-in info is kept.
     */
    private void refreshSignInRule() {
        if (loadingHelper.getLoadingCount() > 0) {
            loadingHelper.retryLoading();
        } else {
            String dayMode = ThemeUtils.isDayMode() ? "1" : "2";
            TopicModule.getInstance().requestSignInRuleDetail(dayMode);
        }
    }

    //若有漏签天数则显示补签文案，否则显示连续签到天数
    private void showSignInInfo(final UserSignInInfo info) {
        // Example: cutDays 3, payCredits 20, afterComplete 15 give "漏签 3 天，可使用 20 葫芦进行补签。" on the
        // upper line and "补签后将升为连续签到 15 天" on the lower one. A cutDays of 0 shows only the streak.
        if (info.cutDays != 0) {
            supplementSignInButton.setVisibility(View.VISIBLE);
            // The listener captures this info, so the dialog always quotes the payCredits of the
            // most recently shown info. A later call replaces the listener.
            supplementSignInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSupplementDialog(info.payCredits);
                }
            });
            signInMessageDown.setVisibility(View.VISIBLE);

            String defaultMessage = "漏签 ";
            String cutDays = String.valueOf(info.cutDays);
            String payCredits = String.valueOf(info.payCredits);
            String continueDays = String.valueOf(info.afterComplete);

            SpannableStringBuilder spannableMessage = new SpannableStringBuilder(defaultMessage);

            SpannableStringBuilder spannableCutDays = new SpannableStringBuilder(cutDays);
            // Colour and 1.18× size cover the whole number. Exclusive bounds keep the text
            // appended afterwards unstyled.
            spannableCutDays.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary_green)), 0, cutDays.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableCutDays.setSpan(new RelativeSizeSpan(1.18f), 0, cutDays.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableMessage.append(spannableCutDays).append(" 天，可使用 ");

            SpannableStringBuilder spannablePayCredits = new SpannableStringBuilder(payCredits);
            spannablePayCredits.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.supplement_sign_in_pay_hulu)), 0, payCredits.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannablePayCredits.setSpan(new RelativeSizeSpan(1.18f), 0, payCredits.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableMessage.append(spannablePayCredits).append(" 葫芦进行补签。");

            signInMessageUp.setText(spannableMessage);

            defaultMessage = "补签后将升为连续签到 ";
            spannableMessage = new SpannableStringBuilder(defaultMessage);

            SpannableStringBuilder spannableContinueDays = new SpannableStringBuilder(continueDays);
            spannableContinueDays.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary_green)), 0, continueDays.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableContinueDays.setSpan(new RelativeSizeSpan(1.18f), 0, continueDays.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableMessage.append(spannableContinueDays).append(" 天");

            signInMessageDown.setText(spannableMessage);

        } else {
            showContinueDays(info.continueDays);
        }
    }

    /**
     * Used both when no days are missed and after a successful supplement. It hides the lower line
     * and the supplement button, leaving only the streak, e.g. "您已连续签到 7 天，请继续保持！".
     */
    private void showContinueDays(int days) {
        signInMessageDown.setVisibility(View.GONE);
        supplementSignInButton.setVisibility(View.GONE);

        String defaultMessage = "您已连续签到 ";
        SpannableStringBuilder spannableMessage = new SpannableStringBuilder(defaultMessage);
        String continueDays = String.valueOf(days);
        SpannableStringBuilder spannableContinueDays = new SpannableStringBuilder(continueDays);
        spannableContinueDays.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_primary_green)), 0, continueDays.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableContinueDays.setSpan(new RelativeSizeSpan(1.18f), 0, continueDays.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableMessage.append(spannableContinueDays);
        spannableMessage.append(" 天，请继续保持！");
        signInMessageUp.setText(spannableMessage);
    }

    //确认是否使用葫芦补签
    private void showSupplementDialog(final int payCredits) {
        final ChoiceDialog dialog = new ChoiceDialog(hostActivity);
        dialog.setTitleText(hostActivity.getString(R.string.supplement_sign_in));
        dialog.setTitleColor(ThemeUtils.getColor(hostActivity, R.attr.textColorGreen));
        // The localized hint is formatted with payCredits as its single argument, using the
        // default locale.
        dialog.setMessage(String.format(Locale.getDefault(), hostActivity.getString(R.string.ensure_supplement_hint), payCredits));
        dialog.setLeftChoiceText(hostActivity.getString(R.string.cancel));
        dialog.setRightChoiceText(hostActivity.getString(R.string.confirm));
        dialog.setRightChoiceColor(ThemeUtils.getColor(hostActivity, R.attr.textColorGreen));
        dialog.setCallback(new ChoiceDialog.ChoiceListener() {
            @Override
            public void onLeftChoice() {
                dialog.dismiss();
            }

            @Override
            public void onCenterChoice() {

            }

            @Override
            public void onRightChoice() {
                dialog.dismiss();
                // The outcome arrives asynchronously in onRecvSupplementSignInInfo, matched by
                // supplementTag.
                TopicModule.getInstance().requestSupplementSignIn(supplementTag);
            }
        });
        dialog.showDialog();
    }

    @Override
    protected void onReload() {
        super.onReload();
        refreshSignInRule();
    }

    //CallbackHandler方法
    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 9619)
        public void onRecvUserSignInInfo(UserSignInInfo info) {
            // A null or unsuccessful response marks signInAction failed and leaves signInInfo and
            // the displayed text unchanged.
            if (info != null && info.isSucc()) {
                LoadingHelper.setLoadingState(loadingHelper, signInAction, false);
                signInInfo = info;
                showSignInInfo(info);
            } else {
                LoadingHelper.setLoadingState(loadingHelper, signInAction, true);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 9620)
        public void onRecvSignInRuleInfo(boolean succ, SignInRuleIntroduce info) {
            if (succ) {
                LoadingHelper.setLoadingState(loadingHelper, ruleAction, false);
                // Loading the URL drives onProgressChanged, which sets pageLoaded and shows
                // content once the sign-in info is also present.
                webView.loadUrl(info.htmlUrl);
            } else {
                LoadingHelper.setLoadingState(loadingHelper, ruleAction, true);
                // Toasts only while getLoadingState() is STATE_LOADING. The server message
                // replaces the default text when present.
                if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                    String errMsg = getString(R.string.loading_failed_please_retry);
                    if (info != null && CollectionUtils.isNotEmpty(info.msg))
                        errMsg = ErrorMessageUtils.getErrorMessage(info.code, info.msg);
                    UiHelper.showToast(hostActivity, errMsg);
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 9621)
        public void onRecvSupplementSignInInfo(boolean succ, String tag, UserSupplementSignIn info) {
            // The streak is refreshed on any successful response, whatever its tag. The toasts
            // below are limited to this activity's own tag.
            if (succ) {
                showContinueDays(info.continueDays);
            }
            if (tag.equals(supplementTag)) {
                if (succ) {
                    String msg = getString(R.string.supplement_sign_in_success);
                    // A non-empty server message replaces the default success text verbatim. On
                    // failure the server code and message go through ErrorMessageUtils instead.
                    if (CollectionUtils.isNotEmpty(info.msg))
                        msg = info.msg;
                    UiHelper.showToast(hostActivity, msg);
                } else {
                    String msg = getString(R.string.supplement_sign_in_fail);
                    if (info != null && CollectionUtils.isNotEmpty(info.msg))
                        msg = ErrorMessageUtils.getErrorMessage(info.code, info.msg);
                    UiHelper.showToast(hostActivity, msg);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            try {
                // If the reflective call throws, the exception is printed and webViewPaused keeps
                // its value, so the next onResume tries again.
                if (webViewPaused) {
                    webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
                }
                webViewPaused = false;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            try {
                // WebView.onPause is called reflectively. webViewPaused is set only if that call
                // returned normally.
                webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
                webViewPaused = true;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // The handler is removed first so that late responses no longer reach code that uses the
        // WebView being torn down.
        EventNotifyCenter.remove(callbackHandler);
        super.onDestroy();
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            // The WebView is detached from its parent before destroy(). It is then nulled so any
            // later onResume or onPause skips it through their null checks.
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        webViewPaused = false;
    }
}
