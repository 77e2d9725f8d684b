/*
 * Drives the topic screen through requests to TopicModule and ProfileManager, whose answers come
 * back as numbered events to one handler. load asks for page 1, or for the copy under review, and,
 * when logged in, for the praise check and the user's state. The 768 answer binds the header and
 * first comments, or passes on a later page. Flags such as commentSending and favoriteSending
 * block repeat taps and decide which answers are taken. pageNo and totalPage drive LoadMoreHelper,
 * and the video player is built at most once from the bound topic.
 */
package com.welvavan.ui.bbs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.data.VideoInfo;
import com.welvavan.data.other.UserStatus;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.data.topic.TopicItemOnAudit;
import com.welvavan.data.topic.TopicItemOnCheckPraised;
import com.welvavan.data.topic.TopicItemOnPraised;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.module.topic.TopicDetailInfo;
import com.welvavan.module.topic.TopicModule;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.topic.TopicDetailItemAdapter;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.RichTextParser;
import com.welvavan.widget.video.IjkVideoView;
import com.welvavan.widget.video.controller.BbsVideoController;

import java.io.IOException;
import java.util.ArrayList;

/**
 * A forum topic, given by the postID extra: the topic (title, author, body, images) at the head of
 * a list of its comments, 20 a page. A logged-in user comments, praises and favourites it from the
 * bar under the list; a logged-out tap opens the login screen. A locked, banned or appealing user
 * gets the user state dialog instead of sending a comment. A video topic (the isVideo extra) shows
 * its video, named by the topic's voice, above the list in the forum's player.
 */
public class TopicDetailActivity extends HTBaseLoadingActivity {

    private static final int PAGE_SIZE = 20;
    /**
     * Request code of the edit screen, matched in onActivityResult.
     */
    private static final int REQUEST_MODIFY = 550;

    private long postId;
    private ListView listView;
    private View header;
    private EditText commentInput;
    private TextView sendButton;
    private TextView praiseButton;
    private TextView favoriteButton;
    private TopicDetailItemAdapter adapter;
    private LoadMoreHelper loadMoreHelper;

    /** The last page of comments shown, from 1; 0 before the first reply. */
    private int pageNo;
    /**
     * From the last 768 answer; together with pageNo it decides whether reaching the end of the
     * list asks for another page.
     */
    private int totalPage;
    /**
     * Shown beside the praise label. It is set from the loaded topic and raised by one on a
     * successful praise without a reload.
     */
    private long praiseCount;
    /**
     * Set by the praise check (604) or by a successful praise (602); once it is set, a tap only
     * shows a toast.
     */
    private boolean praised;
    private boolean favorite;
    /** A favourite change has been sent and its answer (633 or 634) not yet handled. */
    private boolean favoriteSending;
    /** A comment has been sent and its answer (659) not yet handled. */
    private boolean commentSending;
    /** Whether the user was logged in when the topic was last loaded. */
    private boolean loadedLoggedIn;
    /** The logged-in user's state (1798), null until it arrives. */
    private UserStatus userStatus;
    /** The topic and its author as last loaded, for the edit action. */
    private TopicDetailInfo topicInfo;
    private IjkVideoView videoView;
    /** The forum player of a video topic, null until its video is shown. */
    private BbsVideoController videoController;
    /** Opened for the user's topic under review (the status extra): shown from the audit answer. */
    private boolean audit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_detail);
        setTitleText("话题详情");
        // Stored in the base field that marks screens opened from a notification.
        fromNotification = getIntent().getBooleanExtra("FROM_NOTIFICATION", false);
        postId = getIntent().getLongExtra("postID", 0);

        listView = (ListView) findViewById(R.id.topic_detail_list);
        videoView = (IjkVideoView) findViewById(R.id.topic_video);
        // Stays hidden unless showVideo finds a video to play.
        videoView.setVisibility(View.GONE);
        header = LayoutInflater.from(this).inflate(R.layout.header_topic_detail, listView, false);
        // Added as a header that cannot be selected, so the topic scrolls with its comments.
        listView.addHeaderView(header, null, false);
        adapter = new TopicDetailItemAdapter(this);
        listView.setAdapter(adapter);
        loadMoreHelper = new LoadMoreHelper(listView);
        loadMoreHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Asks for the page after the last one shown.
                requestPage(pageNo + 1);
            }

            @Override
            public boolean hasMore() {
                // With pageNo 0 no page has arrived yet, so nothing is paged before the first
                // answer. With pageNo 2 and totalPage 3 this is true and page 3 is asked for; at
                // pageNo 3 it is false.
                return pageNo > 0 && pageNo < totalPage;
            }
        });
        listView.setOnScrollListener(loadMoreHelper);

        commentInput = (EditText) findViewById(R.id.topic_comment_input);
        sendButton = (TextView) findViewById(R.id.topic_comment_send);
        praiseButton = (TextView) findViewById(R.id.topic_praise);
        favoriteButton = (TextView) findViewById(R.id.topic_favorite);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        praiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                praise();
            }
        });
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeFavorite();
            }
        });
        // Before any data arrives the labels read "赞 0" and "收藏".
        showActions();
        // The title bar's edit action, shown to the topic's author once the topic has loaded.
        titleRightButton.setText("编辑");
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // topicInfo is set by bindTopic, and bindTopic only shows this button when the
                // logged-in user wrote the topic.
                UiHelper.startModifyTopic(TopicDetailActivity.this, topicInfo.post, topicInfo.user, REQUEST_MODIFY);
            }
        });
        // A topic under review has no comment bar, and its author deletes it instead of editing it.
        audit = getIntent().hasExtra("status");
        // In audit mode the delete listener replaces the edit listener set just above.
        if (audit) {
            ((View) commentInput.getParent()).setVisibility(View.GONE);
            titleRightButton.setText("删除");
            titleRightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The delete action sends a request for this post's id.
                    TopicModule.getInstance().requestTopicItemInfo(postId);
                }
            });
        }

        // Registered before load, so that the answers to its requests are caught.
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);
        showLoading();
        load();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the login screen: load again, so praise and favourite show the user's state.
        if (pageNo > 0 && loadedLoggedIn != AccountManager.getInstance().isLogin()) {
            load();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A saved edit: load the topic again to show it.
        if (requestCode == REQUEST_MODIFY && resultCode == RESULT_OK) {
            load();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The video view always exists from the layout, even while hidden, so it can be paused
        // without a check.
        videoView.pause();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the video's full screen.
        if (videoController != null && videoController.isFullScreen()) {
            videoController.setFullScreen(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The player is released before the handler is removed and the activity goes.
        videoView.release();
        EventNotifyCenter.remove(callbackHandler);
        super.onDestroy();
    }

    @Override
    protected void onReload() {
        super.onReload();
        load();
    }

    /** Loads the topic and its first page of comments, and, logged in, whether the user praised it. */
    private void load() {
        // Audit mode loads only the copy under review, with no comment pages, praise check or user
        // state, so pageNo stays 0 and paging never starts.
        if (audit) {
            TopicModule.getInstance().requestTopicAuditInfo(postId);
            return;
        }
        // Kept so that onResume can see whether the login state has changed since this load.
        loadedLoggedIn = AccountManager.getInstance().isLogin();
        requestPage(1);
        if (loadedLoggedIn) {
            TopicModule.getInstance().checkTopicPraised(postId);
            ProfileManager.getInstance().requestUserStatus(AccountManager.getInstance().getUserid());
        }
    }

    private void requestPage(int page) {
        // The page is passed both as the page number and as the position that the 768 handler uses
        // to tell the first page (1 or less) from later ones. This activity is passed as the
        // context, which lets the handler ignore answers meant for other screens.
        TopicModule.getInstance().requestTopicDetail(postId, page, PAGE_SIZE, false, page, this);
    }

    /**
     * Returns true after opening the login screen, so the caller stops.
     */
    private boolean loginFirst() {
        if (AccountManager.getInstance().isLogin()) {
            return false;
        }
        UiHelper.startLogin(this);
        return true;
    }

    private void sendComment() {
        // commentSending stops a second send until the 659 answer arrives.
        if (loginFirst() || commentSending) {
            return;
        }
        String text = commentInput.getText().toString().trim();
        if (text.isEmpty()) {
            UiHelper.showToast(this, "请输入评论内容");
            return;
        }
        // A null status, not yet arrived or never loaded, lets the comment through.
        if (userStatus != null && !userStatus.isAllowPublishTopic()) {
            UserStateDialog.showUserStateDialog(this, userStatus.state, userStatus.msg);
            return;
        }
        commentSending = true;
        // The send button stays disabled until the 659 handler enables it again.
        sendButton.setEnabled(false);
        // Sent with only the text; the other arguments are left zero or empty.
        TopicModule.getInstance().requestCommentCreate(postId, 0, text, "", new ArrayList<String>(), "");
    }

    private void praise() {
        if (loginFirst()) {
            return;
        }
        if (praised) {
            UiHelper.showToast(this, "已经赞过了");
            return;
        }
        // Nothing on screen changes until the 602 answer arrives.
        TopicModule.getInstance().praiseTopic(postId);
    }

    private void changeFavorite() {
        if (loginFirst() || favoriteSending) {
            return;
        }
        // Set before either request and cleared by the 633 or 634 handler.
        favoriteSending = true;
        if (favorite) {
            TopicModule.getInstance().requestTopicsInfoByIds(String.valueOf(postId));
        } else {
            TopicModule.getInstance().requestTopicFavoriteCreate(postId);
        }
    }

    private void showActions() {
        // For example, with praised set and 12 praises the label reads "已赞 12"; otherwise it reads
        // "赞 12".
        praiseButton.setText((praised ? "已赞 " : "赞 ") + praiseCount);
        favoriteButton.setText(favorite ? "已收藏" : "收藏");
    }

    private void bindTopic(TopicDetailInfo info) {
        TopicItem post = info.post;
        topicInfo = info;
        // A missing author or a logged-out user hides the button. The same rule governs the delete
        // button in audit mode.
        boolean own = info.user != null && AccountManager.getInstance().isLogin()
                && info.user.userID == AccountManager.getInstance().getUserid();
        titleRightButton.setVisibility(own ? View.VISIBLE : View.GONE);
        ((TextView) header.findViewById(R.id.topic_title)).setText(post.getTitle());
        ((TextView) header.findViewById(R.id.topic_author)).setText(info.user == null ? "" : info.user.nick);
        ((TextView) header.findViewById(R.id.topic_body)).setText(
                post.getRich() == 1 ? RichTextParser.toPlainText(post.getDetail()) : post.getDetail());
        ((TextView) header.findViewById(R.id.topic_comment_count)).setText("评论 " + post.getCommentCount());
        LinearLayout images = (LinearLayout) header.findViewById(R.id.topic_images);
        // Emptied first so that a reload does not add the images twice.
        images.removeAllViews();
        // A null image list leaves the image area empty.
        if (post.getImages() != null) {
            // 200 dp in pixels. At density 2 this gives 400 px, with a top margin of 400 / 20 = 20
            // px.
            int height = (int) (200 * getResources().getDisplayMetrics().density);
            for (String url : post.getImages()) {
                PaintView image = new PaintView(this);
                LinearLayout.LayoutParams params =
                        new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                params.topMargin = height / 20;
                images.addView(image, params);
                image.setUri(Uri.parse(url)).with(this).load();
            }
        }
        praiseCount = info.praiseCount;
        // Only the value 1 counts as favourited.
        favorite = info.isFavorite == 1;
        showActions();
        // Called on every bind; showVideo itself makes sure the player is built only once.
        showVideo(post);
    }

    /**
     * The video of a video topic, once: prepared at once, so that off Wi-Fi the player tells how
     * much data it takes before the user plays it.
     */
    private void showVideo(TopicItem post) {
        VideoInfo video = VideoInfo.convertFromString(post.getVoice());
        // Returns when the player already exists, when the isVideo extra is not set, or when the
        // voice yields no video or no video URL.
        if (videoController != null || !getIntent().getBooleanExtra("isVideo", false)
                || video == null || TextUtils.isEmpty(video.videourl)) {
            return;
        }
        videoController = new BbsVideoController(this);
        videoController.setListener(new BbsVideoController.ControllerListener() {
            @Override
            public void onDownloadClick() {
            }

            @Override
            public void onShareClick() {
            }

            @Override
            public void onFullScreenChanged(boolean fullScreen) {
                // Full screen: the video alone fills the screen.
                showTitleBar(!fullScreen);
                listView.setVisibility(fullScreen ? View.GONE : View.VISIBLE);
                findViewById(R.id.topic_comment_bar).setVisibility(fullScreen ? View.GONE : View.VISIBLE);
                // Leaving full screen sets the height back to 200 dp.
                videoView.getLayoutParams().height = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT
                        : UiHelper.dipToPx(TopicDetailActivity.this, 200);
                videoView.requestLayout();
            }

            @Override
            public void onVisibilityChanged(boolean visibility) {
            }
        });
        videoView.setVideoController(videoController);
        videoView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(video.imgurl)) {
            videoView.setCoverUri(Uri.parse(video.imgurl));
        }
        // The size from the voice is handed to the controller as its data-usage text.
        videoController.setDataUsageText(video.size);
        videoView.setDataSource(video.videourl);
        try {
            // If preparing fails, the player stays on screen and a toast tells the user.
            videoView.prepareAsync();
        } catch (IOException e) {
            UiHelper.showToast(this, "视频加载失败");
        }
    }

    private CallbackHandler callbackHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 768)
        public void onRecvTopicDetail(boolean succ, TopicDetailInfo info, int position, Context context) {
            // Answers to requests from other screens are ignored.
            if (context != TopicDetailActivity.this) {
                return;
            }
            if (!succ || info == null || info.post == null) {
                // A failed first page shows the failed view; a failed later page is only reported
                // to LoadMoreHelper.
                if (position <= 1) {
                    showLoadFailed();
                } else {
                    loadMoreHelper.onLoadFailed();
                }
                if (info != null && !TextUtils.isEmpty(info.msg)) {
                    UiHelper.showToast(TopicDetailActivity.this, info.msg);
                }
                return;
            }
            // Taken from the answer; for example, currPageNo 1 and totalPage 4 let the end of the
            // list ask for page 2.
            pageNo = info.currPageNo;
            totalPage = info.totalPage;
            if (position <= 1) {
                bindTopic(info);
                // The second argument is true only for the first page.
                adapter.setData(info.comments, true);
                showContent();
            } else {
                adapter.setData(info.comments, false);
            }
            // Reached for both first and later pages, to end LoadMoreHelper's load.
            loadMoreHelper.onLoadComplete();
        }

        @EventNotifyCenter.MessageHandler(message = 1798)
        public void onRecvUserStatus(long userId, boolean succ, UserStatus info) {
            // Answers for other users are ignored, and a failed answer keeps the earlier status.
            if (succ && userId == AccountManager.getInstance().getUserid()) {
                userStatus = info;
            }
        }

        @EventNotifyCenter.MessageHandler(message = 614)
        public void onRecvAuditTopic(boolean succ, TopicItemOnAudit info) {
            // Audit answers only matter to a screen opened in audit mode.
            if (!audit) {
                return;
            }
            if (!succ || info == null || info.post == null) {
                showLoadFailed();
                if (info != null && !TextUtils.isEmpty(info.msg)) {
                    UiHelper.showToast(TopicDetailActivity.this, info.msg);
                }
                return;
            }
            // bindTopic takes a TopicDetailInfo, so the audit answer is one too, and it fills the
            // same header.
            bindTopic(info);
            showContent();
        }

        /** A deleted topic under review: the list of them drops it (619), and this screen closes. */
        @EventNotifyCenter.MessageHandler(message = 618)
        public void onRecvAuditTopicDelete(boolean succ, long id, SimpleBaseInfo info) {
            // Deletes of other posts are ignored.
            if (id != postId) {
                return;
            }
            if (succ) {
                UiHelper.showToast(TopicDetailActivity.this, "删除成功");
                // Event 619 is sent with true and the post id before the screen finishes.
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 619, true, postId);
                finish();
            } else {
                // A null info falls back to a general network message; otherwise the server's
                // message is shown.
                UiHelper.showToast(TopicDetailActivity.this, info == null ? "网络问题，请重试" : info.msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 604)
        public void onRecvPraiseCheck(boolean succ, long id, TopicItemOnCheckPraised info) {
            // The praised flag changes only for a successful answer about this post.
            if (id == postId && succ) {
                praised = info.isPraised();
                showActions();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 602)
        public void onRecvPraise(boolean succ, TopicItemOnPraised info, long id) {
            if (id != postId) {
                return;
            }
            if (succ) {
                praised = true;
                praiseCount++;
                showActions();
            } else {
                UiHelper.showToast(TopicDetailActivity.this, info == null ? "网络问题，请重试" : info.msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 659)
        public void onRecvCommentCreate(boolean succ, SimpleBaseInfo info) {
            // Only an answer to a comment sent from this screen, marked by commentSending, is
            // handled.
            if (!commentSending) {
                return;
            }
            commentSending = false;
            sendButton.setEnabled(true);
            if (succ) {
                commentInput.setText("");
                UiHelper.showToast(TopicDetailActivity.this, "评论成功");
                // Page 1 is asked for again, so the header is rebound, the comments are replaced
                // and paging starts over with the new comment shown.
                requestPage(1);
            } else {
                UiHelper.showToast(TopicDetailActivity.this, info == null ? "网络问题，请重试" : info.msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 633)
        public void onRecvFavoriteCreate(boolean succ, SimpleBaseInfo info, long id) {
            // Needs both a matching post id and a pending change.
            if (id != postId || !favoriteSending) {
                return;
            }
            favoriteSending = false;
            if (succ) {
                favorite = true;
                showActions();
            } else {
                UiHelper.showToast(TopicDetailActivity.this, info == null ? "网络问题，请重试" : info.msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 634)
        public void onRecvFavoriteCancel(boolean succ, SimpleBaseInfo info) {
            // The pending flag alone decides whether this answer is taken.
            if (!favoriteSending) {
                return;
            }
            favoriteSending = false;
            if (succ) {
                favorite = false;
                showActions();
            } else {
                UiHelper.showToast(TopicDetailActivity.this, info == null ? "网络问题，请重试" : info.msg);
            }
        }
    };
}
