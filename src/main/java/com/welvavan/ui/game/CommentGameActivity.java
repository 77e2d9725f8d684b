/*
 * Lets the user write a comment on an app, or a reply to an existing comment, and submit it
 * together with a captcha. onCreate reads the app id and optional reply item from the intent,
 * fills the quote header and starts a captcha fetch that keeps the submit button disabled until
 * the fetch succeeds. submitComment checks the text length, the captcha input and the account
 * state before sendCommentRequest posts the comment. The comment result comes back through this
 * activity's own onSuccess and onFailure. The user status arrives through the event handler
 * registered in onCreate and removed in onDestroy.
 */
package com.welvavan.ui.game;

import com.welvavan.bbs.R;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.data.AccountManager;
import com.welvavan.data.game.GameCommentItem;
import com.welvavan.data.other.UserStatus;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.InputMethodUtils;
import com.welvavan.http.base.HttpCallback;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.bbs.topic.CaptchaRequest;
import com.welvavan.http.game.CommentRequest;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.bbs.UserStateDialog;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.StringUtils;
import com.welvavan.widget.Constants;
import com.welvavan.widget.textview.EmojiTextView;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.HintColorSetter;

/**
 * The comment request reports to this class as its HttpCallback, while the captcha request uses
 * its own anonymous callback.
 */
public class CommentGameActivity extends HTBaseActivity implements HttpCallback {

    private static final String TAG = "CommentGameActivity";

    public static final String EXTRA_COMMENT = "comment";
    public static final String APP_ID = "app_id";
    public static final String EXTRA_APP_TITLE = "app_title";
    /**
     * The mode is returned to the caller under EXTRA_COMMENT_STATUS, so it can tell a new comment
     * from a reply.
     */
    public static final int MODE_NEW = 0; // 新评论
    public static final int MODE_REPLY = 1; // 回复
    public static final String EXTRA_COMMENT_STATUS = "COMMENT_STATUS";
    private long appID;
    private String appTitle;

    private GameCommentItem replyItem;

    private EmojiTextView quoteNickText;
    private EmojiTextView quoteText;

    private RelativeLayout patchLayout;
    private PaintView patchImage;
    private EditText patchInput;

    private EditText contentEdit;

    /**
     * Stays null until onRecvUserInfo delivers a status, and while it is null submitComment skips
     * the account-state check.
     */
    private UserStatus userStatus;
    /**
     * One instance is reused for every submit, and its fields are set again before each execute.
     */
    private CommentRequest commentRequest = new CommentRequest();
    private CaptchaRequest captchaRequest = new CaptchaRequest();

    private int commentMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_crack);

        // Registered before the status request at the end of onCreate, so the handler is in place
        // when that request is made.
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);

        // Defaults to 0 when the caller passes no app id.
        appID = getIntent().getLongExtra(APP_ID, 0);
        appTitle = getIntent().getStringExtra(EXTRA_APP_TITLE);
        // A missing reply item means a new comment; any reply item switches the screen to reply
        // mode.
        replyItem = (GameCommentItem) getIntent().getSerializableExtra(EXTRA_COMMENT);

        //判断是新的评论还是回复
        if (replyItem == null)
            commentMode = MODE_NEW;
        else
            commentMode = MODE_REPLY;

        Log.i(TAG, Long.toString(appID));

        // The button is made visible here, but loadCaptcha disables it right away until a captcha
        // has loaded.
        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText("提交");
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitComment();
            }
        });

        initContent();
        // loadCaptcha also looks up patchLayout and patchInput, which submitComment and
        // sendCommentRequest read later.
        loadCaptcha();

        if (AccountManager.getInstance().isLogin()) {
            ProfileManager.getInstance().requestUserStatus(AccountManager.getInstance().getUserid());
        }
    }

    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);

        // HintColorSetter keeps the content field's hint color in step with the theme.
        builder.setBackgroundColor(android.R.id.content, R.attr.backgroundDefault)
                .setBackgroundColor(R.id.split1, R.attr.splitColor)
                .setBackgroundColor(R.id.split2, R.attr.splitColor)
                .setTextColor(R.id.quote_nick_text, android.R.attr.textColorPrimary)
                .setTextColor(R.id.quote_text, android.R.attr.textColorSecondary)
                .setTextColor(R.id.content_text, android.R.attr.textColorPrimary)
                .addSetter(new HintColorSetter((TextView) findViewById(R.id.content_text), android.R.attr.textColorHint));
    }

    private void initContent() {
        headerLeftView.setVisibility(View.GONE);
        headerExtraView.setVisibility(View.GONE);

        quoteNickText = (EmojiTextView) findViewById(R.id.quote_nick_text);
        quoteNickText.setVisibility(View.VISIBLE);
        quoteText = (EmojiTextView) findViewById(R.id.quote_text);
        contentEdit = (EditText) findViewById(R.id.content_text);

        if (replyItem == null) {
            setTitleText("评论应用");
            // The app title is cut to 12 characters here, and a quoted reply body is cut to 40
            // below.
            quoteNickText.setText("评论 " + StringUtils.truncate(appTitle, 12));
        } else {
            setTitleText("回复评论");
            quoteNickText.setText("回复 " + StringUtils.formatNick(replyItem.getUserInfo().getNick()));
            quoteText.setText(StringUtils.truncate(replyItem.getDetail(), 40));
            quoteText.setVisibility(View.VISIBLE);
        }
    }

    private void loadCaptcha() {
        patchLayout = (RelativeLayout)findViewById(R.id.rl_patcha);
        patchImage = (PaintView)findViewById(R.id.iv_patch);
        patchInput = (EditText)findViewById(R.id.tv_patch);

        // Runs on every reload, including a tap on the image and error 106, so submitting stays
        // blocked until a fresh captcha arrives.
        titleRightButton.setEnabled(false);
        captchaRequest.setCallback(new HttpCallback() {


            public void onStart(HttpResponse response) {

            }

            @Override
            public void onFailure(HttpResponse response) {
                showNetworkError();
            }

            @Override
            public void onSuccess(HttpResponse response) {
                // Only status 1 counts as success; any other status is handled like a network
                // failure and closes the screen.
                if (response.getStatus() == 1) {
                    showCaptcha((String) response.getData());
                    titleRightButton.setEnabled(true);
                } else {
                    showNetworkError();
                }
            }
        });
        captchaRequest.execute();

        // Tapping the captcha image calls this method again, which fetches a new captcha.
        patchImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });
    }

    private void showCaptcha(String captcha) {
        // An empty captcha string leaves the layout hidden, so submitComment will not ask for a
        // code.
        if(captcha.length()>0){
            patchLayout.setVisibility(View.VISIBLE);
            // The placeholder drawable is picked by day or night mode.
            patchImage.load(Uri.parse(captcha)).
                    placeHolder(ThemeUtils.isDayMode() ?
                            R.drawable.place_holder_normal : R.drawable.place_holder_night_normal).
                    load();
        }
    }

    private void showNetworkError() {
        // Closes the screen, because without a captcha the comment cannot be submitted.
        UiHelper.showToast(CommentGameActivity.this, "网络问题\n验证失败，不能评论\n请重试");
        finish();
    }

    private void submitComment() {
        String detail = contentEdit.getText().toString();
        // Trimming means spaces don't count: for example, "  abcd  " trims to 4 characters and is
        // rejected, though the untrimmed text is what gets sent.
        if (detail.trim().length() < 5) {
            UiHelper.showToast(this, "内容不能少于5个字符");
        } else if (patchLayout.getVisibility() == View.VISIBLE && patchInput.getText().toString().length() < 1) {
            // A code is required only while the captcha layout is visible, that is, after a
            // non-empty captcha was shown.
            UiHelper.showToast(this, "验证码不能为空");
        } else if (userStatus != null &&
                (userStatus.state == Constants.UserState.LOCK.Value()
                        || userStatus.state == Constants.UserState.BANNED_SAY.Value()
                        || userStatus.state == Constants.UserState.ACCOUNT_APPEALING.Value())) {
            // 禁止评论
            UserStateDialog.showUserStateDialog(this, userStatus.state, userStatus.msg);
        } else {
            // Disabled to block double submits; onFailure or onSuccess turns it back on.
            titleRightButton.setEnabled(false);
            setProgressText("正在提交");
            showProgress(true);
            InputMethodUtils.hideSoftInput(this, contentEdit);

            sendCommentRequest();

            EventTracker.getInstance().trackEvent("click_app_comment_submit");
        }
    }

    private void sendCommentRequest() {
        // Reads the text again instead of taking it from submitComment, so the untrimmed input is
        // sent.
        String detail = contentEdit.getText().toString();
        String patcha = patchInput.getText().toString();

        commentRequest.setCommentType(1);
        commentRequest.setAppId(appID);
        commentRequest.setDetail(detail);
        commentRequest.setCaptcha(patcha);
        if (replyItem != null) {
            // The reply id is set only in reply mode. replyItem is fixed for the activity's
            // lifetime, so the reused request never carries a stale reply id into a new comment.
            commentRequest.setReplyId(replyItem.getCommentID());
        }
        commentRequest.buildParams();
        commentRequest.execute(this);
        titleRightButton.setEnabled(false);
    }


    public void onStart(HttpResponse response) {

    }

    @Override
    public void onFailure(HttpResponse response) {
        // Re-enabling the button lets the user retry with the same text and captcha.
        showProgress(false);
        UiHelper.showToast(CommentGameActivity.this, "提交失败，网络错误");
        EventTracker.getInstance().trackEvent("click_app_comment_submit_failed");
        titleRightButton.setEnabled(true);
    }

    @Override
    public void onSuccess(HttpResponse response) {
        showProgress(false);
        // The progress indicator is hidden for every response, but the button is re-enabled only
        // for request type 1.
        if (response.getRequestType() == 1) {
            titleRightButton.setEnabled(true);
            if (response.getStatus() == 1) {
                EventTracker.getInstance().trackEvent("click_app_comment_submit_success");

                String tip = (String) response.getData();
                // Falls back to the app's own success text when the server sends an empty tip.
                if (CollectionUtils.isEmpty(tip)) {
                    tip = getString(R.string.game_comment_success);
                }
                UiHelper.showToast(this, tip);

                Intent intent = new Intent();
                // Handing back commentMode lets the caller act differently on a new comment and a
                // reply.
                intent.putExtra(EXTRA_COMMENT_STATUS, commentMode);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // Passing false keeps the screen open so the user can edit and try again.
                showMessageDialog(ErrorMessageUtils.getErrorMessage(response.getErrorCode(), response.getMsg()), false);
                 // Error 106 also fetches a new captcha, which disables the button again until
                 // that captcha loads.
                 if(response.getErrorCode()==106){
                     loadCaptcha();
                 }
            }
        }
    }

    /**
     * Shows a dialog with one confirm button that cannot be dismissed by back or an outside tap;
     * the finish flag decides whether confirming also closes the activity.
     */
    private void showMessageDialog(String szMessage, final boolean finish) {
        final Dialog dialog = new Dialog(CommentGameActivity.this, ThemeUtils.getDialogTheme());
        View layout = LayoutInflater.from(CommentGameActivity.this).inflate(R.layout.include_dialog_one, null);
        TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
        tv_msg.setText(szMessage);
        dialog.setCancelable(false);
        dialog.setContentView(layout);
        // Skips showing the dialog when the activity is already finishing.
        if (!isFinishing()) {
            dialog.show();
        }

        layout.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                if(finish){
                    CommentGameActivity.this.finish();
                }
            }
        });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops status and login events from reaching a destroyed activity.
        EventNotifyCenter.remove(callbackHandler);

        // Tracked on every destroy, including the one after a successful submit.
        EventTracker.getInstance().trackEvent("click_app_comment_back");
    }


    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 1798)
        public void onRecvUserInfo(long userId, boolean succ, UserStatus info) {
            userStatus = info;
        }

        @EventNotifyCenter.MessageHandler(message = 545)
        public void onLogin() {
            ProfileManager.getInstance().requestUserStatus(AccountManager.getInstance().getUserid());
        }
    };
}
