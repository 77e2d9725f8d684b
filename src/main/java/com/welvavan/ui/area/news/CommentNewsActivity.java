/*
 * Lets the user write a comment on a news item or a reply to an existing comment, taking the news
 * and comment ids and the quoted text from intent extras. A comment id of 0 selects comment mode
 * and any other value selects reply mode, which also shows the quoted nickname and text. The title
 * bar's right button submits through NewsManager.sendComment, tagged with this class name.
 * commentCreateHandler, registered in onCreate and removed in onDestroy, reacts only to results
 * that carry that tag. A text watcher caps the input at MAX_LENGTH characters.
 */
package com.welvavan.ui.area.news;

import com.welvavan.bbs.R;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.welvavan.UiHelper;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.InputMethodUtils;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.news.NewsManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.StringUtils;
import com.welvavan.widget.textview.EmojiTextView;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.HintColorSetter;

public class CommentNewsActivity extends HTBaseActivity
{
    /**
     * 资讯标题
     */
    public final static String EXTRA_NEWS_TITLE = "news_title";

    /**
     * 昵称
     */
    public final static String EXTRA_NICKNAME = "nickname";

    /**
     * 评论内容
     */
    public final static String EXTRA_REF_COMMENT = "ref_comment";

    /**
     * 资讯ID
     */
    public final static String EXTRA_NEWS_ID = "news_id";

    /**
     * 评论ID
     */
    public final static String EXTRA_COMMENT_ID = "comment_id";

    /**
     * Largest accepted text length; textWatcher trims longer input.
     */
    private static final int MAX_LENGTH = 100;

    private long newsId;
    private long commentId; // 评论ID

    private String newsTitle;
    private String nickname;
    private String refComment; // 评论内容

    private TextWatcher textWatcher = new TextWatcher() {

        // Sequence seen just before a change; afterTextChanged checks its length.
        private CharSequence lastText;
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void afterTextChanged(Editable s)
        {
            selectionStart = contentEdit.getSelectionStart();
            selectionEnd = contentEdit.getSelectionEnd();
            // Once the length passes 100, the text from the character before the cursor through
            // the selection end is deleted. The text is then set back, the cursor moves to
            // position 100, and a toast names the limit.
            if(lastText.length() > MAX_LENGTH)
            {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart;
                contentEdit.setTextKeepState(s);
                contentEdit.setText(s);
                contentEdit.setSelection(MAX_LENGTH);
                UiHelper.showToast(CommentNewsActivity.this, String.format("内容不能大于%d个字符", MAX_LENGTH));

            }

        }
        @Override
        public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
            lastText = s;
        }
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }


    };

    private EmojiTextView quoteNickText;
    private EmojiTextView quoteText;
    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_crack);
        EventNotifyCenter.add(ModuleEvents.class, commentCreateHandler);
        // Missing ids default to 0, which initViews treats as a comment on the news rather than a
        // reply.
        newsId = getIntent().getLongExtra(EXTRA_NEWS_ID, 0);
        commentId = getIntent().getLongExtra(EXTRA_COMMENT_ID, 0);
        newsTitle = getIntent().getStringExtra(EXTRA_NEWS_TITLE);
        refComment = getIntent().getStringExtra(EXTRA_REF_COMMENT);
        nickname = getIntent().getStringExtra(EXTRA_NICKNAME);

        titleRightButton.setVisibility(View.VISIBLE);
        titleRightButton.setText("提交");
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                submitComment();
            }
        });

        initViews();
    }

    private void initViews()
    {
        headerLeftView.setVisibility(View.GONE);
        headerExtraView.setVisibility(View.GONE);
        quoteNickText = (EmojiTextView)findViewById(R.id.quote_nick_text);
        quoteNickText.setVisibility(View.VISIBLE);
        quoteText = (EmojiTextView)findViewById(R.id.quote_text);
        contentEdit = (EditText)findViewById(R.id.content_text);
        contentEdit.addTextChangedListener(textWatcher);
        // In comment mode the header quotes the news title passed through truncate with 12; in
        // reply mode it shows the formatted nickname and the quoted comment passed through
        // truncate with 40.
        if (commentId == 0) {
            setTitleText("评论资讯");
            quoteNickText.setText("评论 " + StringUtils.truncate(newsTitle, 12));
        } else {
            setTitleText("回复评论");
            quoteNickText.setText("回复 " + StringUtils.formatNick(nickname));
            quoteText.setText(StringUtils.truncate(refComment, 40));
            quoteText.setVisibility(View.VISIBLE);
        }
    }

    private void submitComment()
    {
        String content = contentEdit.getText().toString();
        // Content shorter than 5 characters after trimming is rejected with a toast, and nothing
        // is sent.
        if (content.trim().length() < 5){
            UiHelper.showToast(this, "内容不能少于5个字符");
        } else {
            // The button stays disabled and the progress stays shown until the handler receives
            // the result, so the button cannot be pressed again in the meantime.
            titleRightButton.setEnabled(false);
            setProgressText("正在提交");
            showProgress(true);
            NewsManager.getInstance().sendComment(newsId, commentId, content, "CommentNewsActivity");
            InputMethodUtils.hideSoftInput(this, contentEdit);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventNotifyCenter.remove(commentCreateHandler);
    }

    private CallbackHandler commentCreateHandler = new CallbackHandler(){

        @EventNotifyCenter.MessageHandler(message = 1027)
        public void onRecvCommentCreate(boolean succ, String msg, String context)
        {
            // Only results tagged with this class name are handled, so results for other screens'
            // comments are ignored. On success the returned message is shown and the screen
            // closes; on failure the text stays so the user can try again.
            if (context.equals("CommentNewsActivity")) {
                titleRightButton.setEnabled(true);
                showProgress(false);
                if (succ) {
                    UiHelper.showSuccessToast(CommentNewsActivity.this, msg);
                    finish();
                } else {
                    UiHelper.showToast(CommentNewsActivity.this, "评论失败！");
                }
            }
        }
    };

    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);
        // Binds each view's background or text colour to theme attributes, and the editor's hint
        // colour through a HintColorSetter.
        builder.setBackgroundColor(android.R.id.content, R.attr.backgroundDefault)
                .setBackgroundColor(R.id.split1, R.attr.splitColor)
                .setBackgroundColor(R.id.split2, R.attr.splitColor)
                .setTextColor(R.id.quote_nick_text, android.R.attr.textColorPrimary)
                .setTextColor(R.id.quote_text, android.R.attr.textColorSecondary)
                .setTextColor(R.id.content_text, android.R.attr.textColorPrimary)
                .addSetter(new HintColorSetter(contentEdit, android.R.attr.textColorHint));
    }
}
