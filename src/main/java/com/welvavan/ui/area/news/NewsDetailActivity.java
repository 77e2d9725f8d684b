/*
 * Shows one news item with its comment list, a related-game download widget, favorite and share
 * buttons, and an optional opening animation of the cover image. onCreate registers three event
 * callbacks and a broadcast receiver, reads the news id and builds the views. It then either
 * rebinds saved state or requests the news, comments, game, share address and user status;
 * onDestroy removes the same four registrations. Replies arrive on the callback handlers, which
 * fill the header, comment adapter, favorite icon and game widget. Each download-related handler,
 * once a game is bound, re-renders the widget through updateDownloadView and then
 * refreshGameStatus, so the Wi-Fi waiting overlay has the last word.
 */
package com.welvavan.ui.area.news;

import com.welvavan.bbs.R;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.EventTracker;
import com.welvavan.HTApplication;
import com.welvavan.UiHelper;
import com.welvavan.controller.ControllerEvents;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.AccountManager;
import com.welvavan.data.game.DownloadOriginStatistics;
import com.welvavan.data.news.NewsInfo;
import com.welvavan.data.other.UserStatus;
import com.welvavan.db.ResDbManager;
import com.welvavan.framework.FrameworkEvents;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.framework.base.utils.InputMethodUtils;
import com.welvavan.framework.base.widget.KeyboardResizeLayout;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.game.GameManager;
import com.welvavan.module.news.News;
import com.welvavan.module.news.NewsCommentItem;
import com.welvavan.module.news.NewsCommentResult;
import com.welvavan.module.news.NewsManager;
import com.welvavan.module.news.NewsShareAddress;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.parallel.ParallelConfig;
import com.welvavan.parallel.client.core.ParallelCore;
import com.welvavan.resource.ResourceManager;
import com.welvavan.resource.ResourceState;
import com.welvavan.service.BroadcastRegistry;
import com.welvavan.service.NotificationHelper;
import com.welvavan.ui.action.utils.ScreenCapture;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.bbs.UserStateDialog;
import com.welvavan.ui.game.GameDownloader;
import com.welvavan.ui.itemadapter.news.NewsCommentItemAdapter;
import com.welvavan.ui.settings.SettingsConfig;
import com.welvavan.utils.DownloadErrorUtils;
import com.welvavan.utils.ShareUtils;
import com.welvavan.utils.StatusBarUtils;
import com.welvavan.utils.StringUtils;
import com.welvavan.widget.Constants;
import com.welvavan.widget.progressbar.StateProgressBar;
import com.welvavan.widget.textview.EmojiEditText;
import com.welvavan.widget.textview.EmojiTextView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;

import java.util.Locale;

/**
 * 资讯详情界面
 */
public class NewsDetailActivity extends HTBaseActivity {

    /**
     * Log tag used by updateDownloadView when the download display is skipped because downloads
     * are disabled.
     */
    private static final String TAG = "NewsDetailActivity";

    /**
     * Intent key for the news id. onCreate reads it with a default of 0, and the same key stores
     * the id in the saved-state bundle.
     */
    public static final String EXTRA_NEWS_ID = "NEWS_ID";
    /**
     * Intent key for the cover image URL that the opening animation loads when the caller reports
     * that the cover was preloaded.
     */
    public static final String EXTRA_ACTION_NEWS_COVER_URL = "action_news_cover_url";
    /**
     * Intent key for the visible cover height in pixels. onCreate defaults it to -1, and any value
     * not above 0 makes initCommentViews hide the screenshot and compute a fallback height.
     */
    public static final String EXTRA_COVER_PICTURE_FIRST_HEIGHT = "cover_picture_first_height";
    /**
     * Intent key for the preloaded-cover flag. When it is set, the fade-in waits for coverView to
     * finish loading coverUrl.
     */
    public static final String EXTRA_PRE_LOAD_ACTION_NEWS_COVER_FINISHED = "pre_load_action_news_cover_finished";
    /**
     * Intent key for the flag that enables the cover fade-and-slide animation on the first load.
     */
    public static final String EXTRA_OPEN_ACTION_NEWS_ANIMATION = "open_action_news_animation";

    /**
     * Saved-state keys. These are read back only in the restore branch of onCreate.
     */
    private static final String EXTRA_FIRST_LOAD_ACTIVITY= "first_load_activity";
    private static final String EXTRA_RESOURCE_DATA = "RESOURCE_DATA";
    private static final String EXTRA_GAME_DATA = "GAME_DATA";

    /**
     * Upper bound enforced by commentTextWatcher. sendComment separately requires at least 5
     * characters after trimming.
     */
    private static final int MAX_COMMENT_LENGTH = 100;

    private RelativeLayout rootLayout;

    private BaseLoadingLayout loadingLayout;
    private PullToRefreshListView commentListView;
    private NewsDetailHeader headerView;
    private NewsDetailFooter footerView;
    private LinearLayout footerContainer;
    private View favorContainer;
    private View sendButton;
    private EmojiEditText commentEditText;
    private TextView commentCountView;
    private KeyboardResizeLayout keyboardLayout;

    private RelativeLayout gameContainer;
    private PaintView avatarView;
    private EmojiTextView nickView;
    private ViewSwitcher gameSwitcher;
    private TextView sizeView;
    private StateProgressBar downloadProgressBar;
    private TextView hintView;
    private TextView progressTextView;
    private Button downloadButton;
    private LinearLayout wifiDownloadLayout;

    /**
     * Starts as an empty result so initCommentViews can build the adapter from its list before any
     * reply arrives. Each successful comment reply replaces it, and it is saved across recreation.
     */
    private NewsCommentResult commentResult = new NewsCommentResult();
    private NewsCommentItemAdapter commentAdapter;

    private News news;
    /**
     * replyTarget and replyMode are set together by a tap on a comment row. sendComment uses
     * replyTarget's comment id only while replyMode is true, and hiding the keyboard clears
     * replyMode.
     */
    private NewsCommentItem replyTarget;
    private GameInfo gameInfo;
    private UserStatus userStatus;
    private long newsId;
    private boolean replyMode = false;
    /**
     * Kept in step by the keyboard listener. It drives the favor/send swap and decides whether a
     * background tap only dismisses the keyboard in onTouchEvent.
     */
    private boolean keyboardShown;
    /**
     * Last favorite state confirmed by a check or like reply. favorClickListener sends its
     * opposite, and updateFavorIcon draws it.
     */
    private boolean isFavorite;
    private ImageButton favorButton;
    private ImageButton shareButton;
    private Context mContext;

    private PipelineView coverView;
    private ImageView screenshotView;

    /**
     * Height in pixels of the cover strip the animation starts from. It comes from the intent, or
     * initCommentViews computes it when it is not positive.
     */
    private int coverFirstHeight;
    /**
     * True until the first onResume. It is saved and restored, so a recreated activity does not
     * replay the cover animation.
     */
    private boolean firstLoad = true;

    private boolean preLoadCover = false;
    private boolean openAnimation = false;
    private String coverUrl;

    private GameDownloader gameDownloader;

    /**
     * Truncates the comment to MAX_COMMENT_LENGTH characters. For example, pasting 103 characters
     * leaves the first 100 with the cursor at the end. setText re-enters afterTextChanged, but the
     * text is then exactly 100 long, so the branch does not run again.
     */
    private TextWatcher commentTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String temp = s.toString();
            if (temp.length() > MAX_COMMENT_LENGTH) {
                commentEditText.setText(temp.substring(0, MAX_COMMENT_LENGTH));
                commentEditText.setSelection(MAX_COMMENT_LENGTH);
            }
        }
    };

    /**
     * Shared by the share button and the comment count view, and dispatched on view id. Sharing
     * needs both loaded news and a known share address. The count opens the full comment screen
     * only once news is loaded.
     */
    private View.OnClickListener actionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            int view_id = view.getId();

            if (view_id == R.id.sys_header_flright_img) {

                if (news != null && !CollectionUtils.isEmpty(HTApplication.getNewsShareUrl())) {
                    shareNews();
                } else {
                    UiHelper.showTipToast(NewsDetailActivity.this, "暂时无法分享");
                }
            } else if (view_id == R.id.et_comment) {
                commentEditText.setFocusable(true);
                commentEditText.requestFocus();
            } else if (view_id == R.id.comment_counts && news != null) {
                UiHelper.startNewsComment(NewsDetailActivity.this, news.infoId);
            }

        }
    };

    /**
     * Sends the opposite of the confirmed isFavorite. The button stays disabled until a like reply
     * re-enables it, so repeated taps cannot queue conflicting requests. Logged-out users are sent
     * to login instead.
     */
    private View.OnClickListener favorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!AccountManager.getInstance().isLogin()) {
                UiHelper.startLogin(NewsDetailActivity.this);
                return;
            }

            favorButton.setEnabled(false);

            if (!isFavorite) {
                //favorite
                NewsManager.getInstance().likeNews(newsId, true);
                EventTracker.getInstance().trackEvent("click_news_detail_favor");

            } else {
                //not favorite
                NewsManager.getInstance().likeNews(newsId, false);
                EventTracker.getInstance().trackEvent("click_news_detail_not_favor");
            }

        }
    };

    /**
     * On any broadcast delivered through BroadcastRegistry, re-queries the favorite state of this
     * news. The check reply re-enables the button.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            favorButton.setEnabled(false);

            NewsManager.getInstance().checkNewsLike(newsId);
        }
    };

    /**
     * Registered under ModuleEvents in onCreate. Only the news-info handler compares an id with
     * newsId; the other handlers act on any matching message.
     */
    private CallbackHandler newsCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1039)
        public void onRecvNewsInfo(long infoId, boolean succ, NewsInfo info) {
            // Replies carrying a different id are ignored, so they cannot overwrite this screen's
            // news.
            if (infoId != newsId) {
                return;
            }

            // A successful reply without an entity returns early and leaves the loading layout as
            // it was.
            if (succ && info != null) {
                news = info.entity;
                if (news == null) {
                    return;
                }

                commentCountView.setText(news.cmtCount + "");
                headerView.bindNews(news);
                // Created lazily with the first loaded news and kept afterwards; later replies do
                // not rebuild it with the newer news object.
                if (footerView == null) {
                    footerView = new NewsDetailFooter(NewsDetailActivity.this, news);
                }

                // The "more comments" footer appears only when there are more than three comments.
                // With three or fewer, the container is emptied. The footer view itself is created
                // once and reused, and added only while it is not in the container.
                if (news.cmtCount > 3) {
                    if (footerView.getParent() == null) {
                        footerContainer.addView(footerView, new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    }
                } else {
                    footerContainer.removeAllViews();
                }

                // The content appears only after a usable news entity arrives.
                loadingLayout.showContentView();
            } else {
                // The error view replaces the page only when the loading layout reports state 0.
                // In any other state the shown content stays, and only the toast below appears.
                if (loadingLayout.getCurrentState() == 0) {
                    loadingLayout.showErrorView();
                }

                if (info != null) {
                    UiHelper.showErrorToast(NewsDetailActivity.this, info.msg);
                }
            }

        }

        @EventNotifyCenter.MessageHandler(message = 1025)
        public void onRecvNewsDetailComment(boolean succ, NewsCommentResult info) {
            // Stops the pull-to-refresh indicator before branching, so it also ends on failure.
            commentListView.onRefreshComplete();

            // The adapter check guards against replies arriving before initCommentViews created
            // it. On success the whole result object replaces commentResult, which is also what
            // onSaveInstanceState stores.
            if (succ && commentAdapter != null) {
                commentResult = info;
                commentAdapter.setData(commentResult.list, true);

            } else {
                // Failure toasts appear only while the loading layout is in state 2. A null result
                // falls back to a fixed message, and the suffix asks the user to pull to refresh.
                if (loadingLayout.getCurrentState() == 2) {
                    String msg = (info != null) ? info.msg : "数据请求失败";
                    UiHelper.showErrorToast(NewsDetailActivity.this, msg + ",请下拉刷新重试");
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1035)
        public void onRecvNewsGameInfo(boolean succ, GameInfo info) {
            // Failed or empty game replies leave any previously bound game in place.
            if (succ && info != null) {
                gameInfo = info;
                bindGameInfo(gameInfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1029)
        public void onRecvCheckNewsLike(boolean succ, boolean favorite, String msg) {
            // Re-enabled whatever the outcome, which releases the lock set by checkFavorite or
            // refreshReceiver. The icon changes only on success.
            favorButton.setEnabled(true);

            if (succ) {
                isFavorite = favorite;
                updateFavorIcon();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1028)
        public void onRecvLikeNews(boolean succ, boolean favorite, String msg) {
            // Ends the request started by favorClickListener. It re-enables the button; on success
            // it stores and draws the new state with a matching toast, and on failure it shows the
            // server message and keeps the old state.
            favorButton.setEnabled(true);

            if (succ) {
                isFavorite = favorite;
                updateFavorIcon();
                String ret = favorite ? "收藏成功" : "取消收藏成功";
                UiHelper.showTipToast(NewsDetailActivity.this, ret);
            } else {
                UiHelper.showErrorToast(NewsDetailActivity.this, msg);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1536)
        public void onRecvNewsShareUrl(boolean succ, NewsShareAddress info) {
            if (succ) {
                // Stored application-wide, so loadData requests the address only while none is
                // known.
                HTApplication.setNewsShareUrl(info.address);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1030)
        public void onRecvWebRefresh(boolean bRefresh) {
            // Only stops the pull-to-refresh indicator.
            commentListView.onRefreshComplete();
        }

        @EventNotifyCenter.MessageHandler(message = 1027)
        public void onRecvCommentCreate(boolean succ, String result, String tag) {
            // The tag matches the one sendComment passes, so only comments sent from this screen
            // re-enable the send button and hide the progress.
            if (tag.equals("NewsDetailActivity")) {
                sendButton.setEnabled(true);
                showProgress(false);
                if (succ) {
                    UiHelper.showSuccessToast(NewsDetailActivity.this, result);
                    EventTracker.getInstance().trackEvent("click_news_detail_send_comment_success");
                } else {
                    UiHelper.showErrorToast(NewsDetailActivity.this, "评论失败！");
                    EventTracker.getInstance().trackEvent("click_news_detail_send_comment_failed");
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String packageName, long appId) {
            // The three virtual-install handlers ignore the package name and app id and re-render
            // whatever game is bound.
            if (gameInfo != null) {
                updateDownloadView(gameInfo);
                refreshGameStatus();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String packageName, long appId) {
            if (gameInfo != null) {
                updateDownloadView(gameInfo);
                refreshGameStatus();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String packageName, long appId) {
            if (gameInfo != null) {
                updateDownloadView(gameInfo);
                refreshGameStatus();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1798)
        public void onRecvUserInfo(long userId, boolean success, UserStatus result) {
            // Stored even when success is false. sendComment consults it to block the account
            // states it lists.
            userStatus = result;
        }

        @EventNotifyCenter.MessageHandler(message = 545)
        public void onLogin() {
            // After login, fetches the status that sendComment checks.
            ProfileManager.getInstance().requestUserStatus(AccountManager.getInstance().getUserid());
        }
    };

    /**
     * Registered under FrameworkEvents. It only re-evaluates the Wi-Fi waiting overlay and does
     * not re-render the download state.
     */
    private CallbackHandler noopsycheCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 270)
        public void onReceiveNoopsycheDownload(boolean wifiAvailable) {
            refreshGameStatus();
        }
    };

    /**
     * Registered under ControllerEvents. Each handler ignores its argument and, once a game is
     * bound, re-renders the download widget and then the Wi-Fi overlay, in that order.
     */
    private CallbackHandler downloadCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            if (gameInfo != null) {
                updateDownloadView(gameInfo);
                refreshGameStatus();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String url) {
            if (gameInfo != null) {
                updateDownloadView(gameInfo);
                refreshGameStatus();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String url) {
            if (gameInfo != null) {
                updateDownloadView(gameInfo);
                refreshGameStatus();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String url) {
            if (gameInfo != null) {
                updateDownloadView(gameInfo);
                refreshGameStatus();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (gameInfo != null) {
                updateDownloadView(gameInfo);
                refreshGameStatus();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            if (gameInfo != null) {
                updateDownloadView(gameInfo);
                refreshGameStatus();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            if (gameInfo != null) {
                updateDownloadView(gameInfo);
                refreshGameStatus();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            if (gameInfo != null) {
                updateDownloadView(gameInfo);
                refreshGameStatus();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            if (gameInfo != null) {
                updateDownloadView(gameInfo);
                refreshGameStatus();
            }
        }
    };

    private View.OnClickListener downloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // The game comes from the button tag set in bindGameInfo, not from the field, which
            // this local shadows. The page tag is written onto that shared object before the
            // download starts.
            final GameInfo gameInfo = (GameInfo) view.getTag();
            if (gameInfo == null) {
                Logger.e(this, "download game error, game info is NULL");
                return;
            }

            gameInfo.tongjiPage = "news_detail";
            gameDownloader.startDownload(gameInfo);

        }
    };

    private View.OnClickListener wifiDownloadClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Same tag lookup for the Wi-Fi layout. mContext is this activity, so the cast holds.
            final GameInfo gameInfo = (GameInfo) view.getTag();
            if (gameInfo == null) {
                Logger.e(this, "download game error, game info is NULL");
            } else {
                GameManager.getInstance().handleWifiDownload((Activity) mContext, gameInfo);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before the view lookups below. The translucent pixel format
        // pairs with the transparent themes returned at the end of the class.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        mContext = this;

        gameDownloader = new GameDownloader(this);
        buildDefaultOrigin();

        // Each registration made here is undone in onDestroy.
        EventNotifyCenter.add(ModuleEvents.class, newsCallback);
        EventNotifyCenter.add(FrameworkEvents.class, noopsycheCallback);
        EventNotifyCenter.add(ControllerEvents.class, downloadCallback);
        BroadcastRegistry.registerReceiver(refreshReceiver);

        // A fresh start reads the intent. A restore reads only the id, news, comments, game and
        // firstLoad, so the animation extras keep their field defaults and openAnimation stays
        // false.
        if (savedInstanceState == null) {
            newsId = getIntent().getLongExtra(EXTRA_NEWS_ID, 0);
            preLoadCover = getIntent().getBooleanExtra(EXTRA_PRE_LOAD_ACTION_NEWS_COVER_FINISHED, false);
            coverUrl = getIntent().getStringExtra(EXTRA_ACTION_NEWS_COVER_URL);
            openAnimation = getIntent().getBooleanExtra(EXTRA_OPEN_ACTION_NEWS_ANIMATION, false);
            coverFirstHeight = getIntent().getIntExtra(EXTRA_COVER_PICTURE_FIRST_HEIGHT, -1);

        } else {
            newsId = savedInstanceState.getLong(EXTRA_NEWS_ID, 0);
            news = savedInstanceState.getParcelable("newsItem");
            commentResult = savedInstanceState.getParcelable(EXTRA_RESOURCE_DATA);
            gameInfo = savedInstanceState.getParcelable(EXTRA_GAME_DATA);
            firstLoad = savedInstanceState.getBoolean(EXTRA_FIRST_LOAD_ACTIVITY);
        }

        //如果是推送通知消息
        fromNotification = getIntent().getBooleanExtra("FROM_NOTIFICATION", false);
        // A nonzero push model cancels the notification keyed by this news id and counts the push
        // click.
        int pushModel = getIntent().getIntExtra("PUSH_MODEL", 0);
        if (pushModel != 0) {
            NotificationHelper.getInstance().cancelById(newsId);

            // 新闻点击量统计
            EventTracker.getInstance().trackPushClick(pushModel, Constants.PushMsgType.NEWS.Value());
        }

        // Order matters here. initViews finds loadingLayout, screenshotView and coverView, which
        // initCommentViews uses, and initHeader fires the favorite check, which needs the newsId
        // read above.
        initHeader();
        initViews();
        initCommentViews();

        // On restore with saved news, views are bound from saved data, and the loading layout is
        // not switched to its loading view. Without saved news, the data is loaded again.
        if (savedInstanceState != null && news != null) {
            headerView.bindNews(news);
            bindGameInfo(gameInfo);

        } else {
            loadData();
            loadingLayout.showLoadingView();
        }

        EventTracker.getInstance().trackEvent("enter_news_detail_page");
        StatusBarUtils.initStatusBar(this);
    }

    /**
     * Hides the base title bar's left and extra views and reuses its two right-hand image buttons
     * as favorite and share. The icon is drawn from the default isFavorite before checkFavorite
     * asks for the real state.
     */
    private void initHeader() {
        headerLeftView.setVisibility(View.GONE);
        headerExtraView.setVisibility(View.GONE);
        setTitleText("");

        favorButton = (ImageButton) findViewById(R.id.header_flright_second_img);
        favorButton.setBackgroundResource(R.drawable.sl_title_bar_button);
        favorButton.setVisibility(View.VISIBLE);
        favorButton.setOnClickListener(favorClickListener);
        updateFavorIcon();
        checkFavorite();

        shareButton = (ImageButton) findViewById(R.id.sys_header_flright_img);
        shareButton.setBackgroundResource(R.drawable.sl_title_bar_button);
        shareButton.setVisibility(View.VISIBLE);
        initShareIcon();
        shareButton.setOnClickListener(actionClickListener);
    }

    /**
     * Runs only for logged-in users. The button stays disabled until the check reply arrives.
     */
    private void checkFavorite() {
        if (AccountManager.getInstance().isLogin()) {
            favorButton.setEnabled(false);
            NewsManager.getInstance().checkNewsLike(newsId);
        }
    }

    /**
     * Picks the themed drawable for the current isFavorite, so the icon follows the day and night
     * themes.
     */
    public void updateFavorIcon() {
        if (isFavorite) {
            favorButton.setImageResource(ThemeUtils.getAttrResId(this, R.attr.drawableTitleFavorChecked));
        } else {
            favorButton.setImageResource(ThemeUtils.getAttrResId(this, R.attr.drawableTitleFavor));
        }
    }

    private void initShareIcon() {
        shareButton.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitleShare));
    }

    /**
     * Wires the comment bar, the pull-to-refresh list with the news header and a footer container,
     * and the reload action. It then chooses between the cover animation and showing the content
     * at once.
     */
    private void initCommentViews() {
        keyboardLayout = (KeyboardResizeLayout) findViewById(R.id.root);
        keyboardLayout.setKeyboardListener(new KeyboardResizeLayout.KeyboardListener() {
            @Override
            public void onKeyboardChanged(boolean shown) {
                // While the keyboard is up, the send button takes the favor container's place.
                // Closing the keyboard restores the default hint and leaves reply mode, so the
                // next send is a top-level comment unless a row is tapped again.
                keyboardShown = shown;
                if (keyboardShown) {
                    favorContainer.setVisibility(View.INVISIBLE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    favorContainer.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.INVISIBLE);
                    commentEditText.setHint(getResources().getString(R.string.comment_hint1));
                    replyMode = false;
                }
            }
        });

        favorContainer = findViewById(R.id.favor_container);
        sendButton = findViewById(R.id.send_btn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the text only when sendComment actually submitted it; rejected text stays
                // for editing.
                if (AccountManager.getInstance().isLogin()) {
                    if (sendComment()) {
                        commentEditText.setText("");
                    }
                } else {
                    UiHelper.startLogin(NewsDetailActivity.this);
                }
            }
        });

        commentListView = (PullToRefreshListView) findViewById(R.id.comment_list);
        headerView = new NewsDetailHeader(this);
        // Added before setAdapter below, the order that older ListView releases require for
        // headers.
        commentListView.getRefreshableView().addHeaderView(headerView);

        commentAdapter = new NewsCommentItemAdapter(this, commentResult.list, true);
        commentListView.setAdapter(commentAdapter);
        commentListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull reloads the header content, comments and game, but not the news info
                // itself.
                headerView.refresh();

                NewsManager.getInstance().requestNewsComments(newsId);
                NewsManager.getInstance().requestNewsGameInfo(newsId);

            }
        });

        commentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and footer views added without data make the list's wrapping adapter
                // return null for those rows, so taps on them return early.
                NewsCommentItem item = (NewsCommentItem) parent.getAdapter().getItem(position);
                if (item == null) {
                    return;
                }

                // Users cannot reply to their own comments.
                if (AccountManager.getInstance().getUserid() == item.user.userID) {
                    Toast.makeText(NewsDetailActivity.this, "亲，不能回复自己！", Toast.LENGTH_SHORT).show();
                } else {
                    replyTarget = item;
                    replyMode = true;
                    commentEditText.setHint("回复：" + item.user.nick);
                    commentEditText.requestFocus();
                    InputMethodUtils.showSoftInput(NewsDetailActivity.this, commentEditText);
                }
            }
        });

        // A single footer container is added once. The more-comments footer is later added to or
        // removed from it, so the list's own footers never change after the adapter is set.
        footerContainer = new LinearLayout(this);
        commentListView.getRefreshableView().addFooterView(footerContainer);

        commentEditText = (EmojiEditText) findViewById(R.id.et_comment);
        commentEditText.addTextChangedListener(commentTextWatcher);
        commentCountView = (TextView) findViewById(R.id.comment_counts);
        commentCountView.setOnClickListener(actionClickListener);

        // The error view's reload shows the loading view again and repeats the full set of
        // requests.
        loadingLayout.setReloadListener(new BaseLoadingLayout.ReloadListener() {
            @Override
            public void onReload(View v) {
                loadingLayout.showLoadingView();
                loadData();
            }
        });

        // The screenshot of the previous screen is shown only when the caller passed a positive
        // cover height; otherwise it is hidden.
        Bitmap bitmap = ScreenCapture.getInstance().getBitmap();
        if (bitmap != null && coverFirstHeight > 0) {
            screenshotView.setImageBitmap(bitmap);     //load截图

        } else {
            screenshotView.setVisibility(View.GONE);
        }

        // The fallback is a 5:12 cover band plus the title bar. With a 1080-pixel-wide screen the
        // band is 1080 * 5 / 12 = 450, so the height is 450 plus the title bar height.
        if (coverFirstHeight <= 0) {
            coverFirstHeight = (int) Math.ceil(DisplayUtils.getScreenWidth(mContext) * 5 / 12)
                    + mContext.getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        }

        // The animation runs only on the first load and only when the caller asked for it.
        // titleBar stays hidden until showContent.
        if (firstLoad && openAnimation) {
            titleBar.setVisibility(View.GONE);

            // Waits for the cover image. Success posts the fade to the view's queue, and failure
            // fades in whatever the view holds, so the sequence still completes.
            if (preLoadCover) {    //预加载大图获取高度成功
                coverView.loadImage(ImageUrlUtils.parseUrl(coverUrl), Config.defaultConfig(),
                        new PipelineView.ImageLoadListener() {
                            @Override
                            public void onProgress(float p) {
                            }

                            @Override
                            public void onFailure() {
                                fadeInCover();
                            }

                            @Override
                            public void onSuccess(Drawable drawable) {
                                coverView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fadeInCover();
                                    }
                                });
                            }
                        }
                );

            } else {
                fadeInCover();
            }

        } else {
            // Without the animation, the content is shown at once.
            showContent();
        }
    }

    /**
     * Sizes the cover and screenshot views to the full screen and sets their starting offsets for
     * moveCoverToTop.
     */
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.framework_root);

        gameContainer = (RelativeLayout) findViewById(R.id.rly_game_container);
        avatarView = (PaintView) findViewById(R.id.avatar);
        gameSwitcher = (ViewSwitcher) findViewById(R.id.game_switcher);
        nickView = (EmojiTextView) findViewById(R.id.nick);
        sizeView = (TextView) findViewById(R.id.TextviewSize);
        downloadProgressBar = (StateProgressBar) findViewById(R.id.ProgressDown);
        hintView = (TextView) findViewById(R.id.TextviewHint);
        progressTextView = (TextView) findViewById(R.id.TextviewProgress);
        downloadButton = (Button) findViewById(R.id.btn_download);
        wifiDownloadLayout = (LinearLayout) findViewById(R.id.ll_wifi_noopsyche_download);

        loadingLayout = (BaseLoadingLayout) findViewById(R.id.news_base_loading_layout);

        coverView = (PipelineView) findViewById(R.id.iv_news_animation_cover);
        RelativeLayout.LayoutParams coverLayoutParams =
                (RelativeLayout.LayoutParams) coverView.getLayoutParams();
        coverLayoutParams.height = DisplayUtils.getScreenHeight(this);
        coverLayoutParams.width = DisplayUtils.getScreenWidth(this);
        // Shifts the cover up so only its bottom coverFirstHeight pixels show. With a 1920-pixel
        // screen and a height of 600, the top margin is -1320. It uses the value read in onCreate,
        // because initCommentViews computes the fallback later.
        coverLayoutParams.topMargin = coverFirstHeight - DisplayUtils.getScreenHeight(this);

        screenshotView = (ImageView) findViewById(R.id.iv_pre_activity_screenshot);
        RelativeLayout.LayoutParams screenshotLayoutParams =
                (RelativeLayout.LayoutParams)screenshotView.getLayoutParams();
        screenshotLayoutParams.height = DisplayUtils.getScreenHeight(this);
        screenshotLayoutParams.width = DisplayUtils.getScreenWidth(this);
        // The screenshot starts unshifted, and moveCoverToTop moves it down later.
        screenshotLayoutParams.bottomMargin = 0;
        screenshotLayoutParams.topMargin = 0;
    }

    /**
     * Requests every piece of the page, and the replies arrive asynchronously on newsCallback. The
     * share address is fetched only while it is unknown, and the user status only when logged in.
     */
    private void loadData() {
        NewsManager.getInstance().requestNewsInfo(newsId);
        NewsManager.getInstance().requestNewsComments(newsId);
        NewsManager.getInstance().requestNewsGameInfo(newsId);

        if (CollectionUtils.isEmpty(HTApplication.getNewsShareUrl())) {
            NewsManager.getInstance().requestShareUrl();
        }

        if (AccountManager.getInstance().isLogin()) {
            ProfileManager.getInstance().requestUserStatus(AccountManager.getInstance().getUserid());
        }
    }

    /**
     * First stage of the opening animation. It fades coverView's alpha from 0 to 1 over 500 ms,
     * accelerating. The view becomes visible on start through a post, and the end posts
     * moveCoverToTop, the second stage.
     */
    private void fadeInCover() {
        ValueAnimator fadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(500);
        fadeAnimator.setTarget(coverView);
        fadeAnimator.setInterpolator(new AccelerateInterpolator(1.5f));
        fadeAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                coverView.post(new Runnable() {
                    @Override
                    public void run() {
                        coverView.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                coverView.post(new Runnable() {
                    @Override
                    public void run() {
                        moveCoverToTop();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                ViewCompat.setAlpha(coverView, alpha);
            }
        });
        fadeAnimator.start();
    }

    private void moveCoverToTop() {
        // Second stage of the opening animation. Over 750 ms, decelerating, the cover's top margin
        // goes from coverFirstHeight - screenHeight to 0, sliding it down until it fills the
        // screen. The end posts showContent.
        ValueAnimator animatorCover = ValueAnimator.ofInt(coverFirstHeight - DisplayUtils.getScreenHeight(mContext), 0);
        animatorCover.setTarget(coverView);
        animatorCover.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int MoveHeight = (int) animation.getAnimatedValue();
                // Moves the screenshot down by the same distance the cover has moved. With a 1920
                // screen and a height of 600, MoveHeight runs from -1320 to 0, so the margin runs
                // from 0 to 1320. The matching negative bottom margin keeps its height unchanged.
                int screenShotLayoutMargin = MoveHeight + DisplayUtils.getScreenHeight(mContext) - coverFirstHeight;

                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
                layoutParams.topMargin = MoveHeight;

                // Skipped when initCommentViews hid the screenshot.
                if(screenshotView.getVisibility() == View.VISIBLE){
                    RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) screenshotView.getLayoutParams();
                    layoutParams2.topMargin = screenShotLayoutMargin;
                    layoutParams2.bottomMargin = -screenShotLayoutMargin;
                    screenshotView.requestLayout();
                }

                coverView.requestLayout();
            }
        });
        animatorCover.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                coverView.post(new Runnable() {
                    @Override
                    public void run() {
                        showContent();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorCover.setInterpolator(new DecelerateInterpolator(1.5f));
        animatorCover.setDuration(750);
        animatorCover.start();
    }


    /**
     * Final state for both paths. It removes the screenshot and reveals the loading layout and the
     * title bar.
     */
    private void showContent() {
        screenshotView.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        titleBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns true only when a request was sent, which tells the send button's listener to clear
     * the field.
     */
    private boolean sendComment() {
        String content;
        if (commentEditText.getText() == null) {
            content = "";
        } else {
            content = commentEditText.getText().toString();
        }

        // The length check uses the trimmed text, so '  abcd ' counts 4 characters and is
        // rejected. An accepted comment is still sent untrimmed.
        if (content.trim().length() < 5) {
            UiHelper.showErrorToast(this, "内容不能少于5个字符");
            return false;
        }

        // A listed blocking state opens the dialog and returns false, which keeps the text. A null
        // status, as before the user status reply arrives, lets the comment through.
        if (userStatus != null && (userStatus.state == Constants.UserState.LOCK.Value()
                || userStatus.state == Constants.UserState.BANNED_SAY.Value()
                || userStatus.state == Constants.UserState.ACCOUNT_APPEALING.Value())) {

            UserStateDialog.showUserStateDialog(this, userStatus.state, userStatus.msg);
        } else {
            // The send button stays disabled until the comment-create reply carrying this screen's
            // tag arrives.
            sendButton.setEnabled(false);
            setProgressText("正在提交");
            showProgress(true);

            // A reply carries the target comment's id, and a top-level comment sends 0.
            NewsManager.getInstance().sendComment(newsId, replyMode ? replyTarget.commentID : 0, content, "NewsDetailActivity");

            InputMethodUtils.hideSoftInput(this, commentEditText);

            return true;
        }

        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (headerView != null) {
            headerView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (headerView != null) {
            headerView.resume();
        }

        // Cleared on the first resume, so from then on the saved state records that the animation
        // already ran.
        if (firstLoad) {
            firstLoad = !firstLoad;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always finishes this screen. When it was opened from a notification, the home
        // screen is started first.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromNotification) {
                UiHelper.startHome(this);
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys mirror the restore branch of onCreate.
        outState.putParcelable(EXTRA_RESOURCE_DATA, commentResult);
        outState.putParcelable(EXTRA_GAME_DATA, gameInfo);
        outState.putParcelable("newsItem", news);
        outState.putLong(EXTRA_NEWS_ID, newsId);
        outState.putBoolean(EXTRA_FIRST_LOAD_ACTIVITY, firstLoad);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        super.setRequestedOrientation(requestedOrientation);
        // In portrait, the root is given full-size FrameLayout params and laid out again.
        if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootLayout.setLayoutParams(lp);
            rootLayout.requestLayout();
        }
    }

    /**
     * Builds the share link from the stored address. For example, address A, id 42 and product P
     * give A?info_id=42&product=P. The click listener checks that news and the address are present
     * before calling it.
     */
    private void shareNews() {
        String shareURL = String.format(Locale.getDefault(), "%s?info_id=%s&product=%s",
                HTApplication.getNewsShareUrl(), String.valueOf(news.infoId), HTApplication.productName);
        ShareUtils.shareNews(this, news, shareURL);
    }

    /**
     * Overlay applied after updateDownloadView. While the game waits for Wi-Fi, the button is
     * hidden behind the Wi-Fi layout, and the progress row shows the waiting hint with the
     * progress from the game's stored download record, looked up by app id. Otherwise the button
     * is shown and the Wi-Fi layout removed.
     */
    private void refreshGameStatus() {
        if (gameInfo != null && GameManager.getInstance().isWaitingWifi(gameInfo)) {
            String percent = "";
            ResDbInfo info = ResDbManager.getInstance().queryByAppId(gameInfo.appid);
            GameInfo downGameInfo = ResDbInfo.getInfo(info);
            ResourceState state = ResourceManager.getInstance().getResourceState(downGameInfo);

            updateProgress(percent, R.string.download_waiting_wifi, state.getProgress(), state.getTotal(), false);
            downloadButton.setVisibility(View.INVISIBLE);
            wifiDownloadLayout.setVisibility(View.VISIBLE);
            gameSwitcher.setDisplayedChild(1);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
            wifiDownloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds download-origin statistics with from set to "recommend" and every other name empty.
     * bindGameInfo attaches one to games that carry none.
     */
    private DownloadOriginStatistics buildDefaultOrigin() {
        DownloadOriginStatistics originSta = new DownloadOriginStatistics();
        originSta.from = "recommend";
        originSta.catename = "";
        originSta.tagname = "";
        originSta.ordername = "";
        originSta.topicname = "";
        return originSta;
    }

    @Override
    protected void onDestroy() {
        // Releases the captured screenshot held by ScreenCapture before teardown.
        ScreenCapture.getInstance().destroy();//释放内存
        super.onDestroy();

        if (headerView != null) {
            headerView.recycle();
        }

        if (commentEditText != null) {
            commentEditText.removeTextChangedListener(commentTextWatcher);
        }

        // Mirrors the registrations in onCreate so no handler runs against a destroyed activity.
        BroadcastRegistry.unregisterReceiver(refreshReceiver);
        EventNotifyCenter.remove(newsCallback);
        EventNotifyCenter.remove(noopsycheCallback);
        EventNotifyCenter.remove(downloadCallback);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Receives only touches that no child consumed. With the keyboard up, a down event closes
        // it and is consumed; otherwise the case falls through to the default handling.
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            if (keyboardShown) {
                commentEditText.clearFocus();
                InputMethodUtils.hideSoftInput(NewsDetailActivity.this, commentEditText);
                return true;
            }

        default:
            return super.onTouchEvent(event);
        }
    }

    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);
        // On a theme switch, recolors the list header, passed as a view, and the loading layout,
        // passed by id, with the default background.
        builder.setBackgroundColor(headerView, R.attr.backgroundDefault)
                .setBackgroundColor(R.id.news_base_loading_layout, R.attr.backgroundDefault);
    }

    /**
     * A null game, as on a restore without a saved game, changes nothing. Otherwise it fills the
     * game row, tags both buttons with the game so their listeners can read it back, and renders
     * the state.
     */
    private void bindGameInfo(GameInfo gameInfo) {
        if (gameInfo != null) {
            if (gameInfo.originSta == null) {
                gameInfo.originSta = buildDefaultOrigin();
            }

            gameContainer.setVisibility(View.VISIBLE);
            UiHelper.displayImage(avatarView, gameInfo.applogo, UiHelper.dipToPx(this, 5));
            nickView.setText(StringUtils.ellipsize(gameInfo.getAppTitle(), 10));
            sizeView.setText(gameInfo.appsize + "MB");

            //绑定tag
            downloadButton.setTag(gameInfo);
            downloadButton.setOnClickListener(downloadClickListener);

            wifiDownloadLayout.setTag(gameInfo);
            wifiDownloadLayout.setOnClickListener(wifiDownloadClickListener);

            // After the first layout pass, copies the button's measured width to the Wi-Fi layout
            // so both fill the same slot. The listener removes itself even when the width is still
            // 0.
            downloadButton.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int width = downloadButton.getWidth();

                            if (width > 0) {
                                wifiDownloadLayout.getLayoutParams().width = width;
                            }

                            downloadButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });

            updateDownloadView(gameInfo);
            refreshGameStatus();
        }

    }

    private void updateDownloadView(GameInfo appinfo) {
        // With downloads disabled, the widget is left as laid out.
        if (SettingsConfig.isDownloadEnabled()) {
            applyDownloadState(appinfo);
        } else {
            Logger.w(TAG, "game not in stream download.");
        }
    }

    /**
     * Maps the resource state to the switcher child, the button label and the progress row. Child
     * 1 is used in the waiting, connecting-failure, error, pause, read-success and downloading
     * branches, where updateProgress fills the row; the other branches show child 0 with the
     * button alone. The initial, deleted and success branches then let applyInstalledState relabel
     * the button.
     */
    private void applyDownloadState(GameInfo appinfo) {
        // 读取资源状态
        ResourceState state = ResourceManager.getInstance().getResourceState(appinfo);
        // The progress text reads "connecting" until the total is known, and then shows the
        // formatted percentage.
        String tv = mContext.getString(R.string.connecting);
        if (state.getTotal() > 0) {
            tv = StringUtils.formatPercent(state.getProgress(), state.getTotal());
        }

        // 应用状态
        if (state.getState() == ResourceState.State.INIT) {
            // 初始状态
            gameSwitcher.setDisplayedChild(0);

            setButtonState(downloadButton, R.string.download, true);

            applyInstalledState(appinfo);

        } else if (state.getState() == ResourceState.State.WAITING
                || state.getState() == ResourceState.State.PREPARE     //进入各种连接阶段
                || state.getState() == ResourceState.State.DOWNLOAD_START
                || state.getState() == ResourceState.State.CONNECTING) {

            // All connecting phases show a disabled waiting button and an empty 0-of-100 bar.
            gameSwitcher.setDisplayedChild(1);

            setButtonState(downloadButton, R.string.waiting, false);
            updateProgress(tv, R.string.waiting, 0, 100, false);

        } else if (state.getState() == ResourceState.State.CONNECTING_FAILURE) {
            // 网络连接失败

            gameSwitcher.setDisplayedChild(1);

            setButtonState(downloadButton, R.string.waiting, false);

            // Without a known total, the bar shows 0 of 100 with no text.
            if (state.getTotal() > 0) {
                updateProgress(tv,
                        R.string.download_network_connecting_failure,
                        state.getProgress(), state.getTotal(), false);

            } else {
                updateProgress("",
                        R.string.download_network_connecting_failure, 0, 100, false);
            }

        } else if (state.getState() == ResourceState.State.FILE_DELETE       //未下载/删除
                || state.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE) {

            gameSwitcher.setDisplayedChild(0);

            setButtonState(downloadButton, R.string.download, true);

            applyInstalledState(appinfo);

        } else if (state.getState() == ResourceState.State.DOWNLOAD_ERROR) {
            gameSwitcher.setDisplayedChild(1);

            // The hint text comes from the error code and the bar is marked stopped. The button
            // offers resume.
            int tempState = DownloadErrorUtils.getErrorStringRes(state.getError());

            updateProgress("", tempState, state.getProgress(), state.getTotal(), true);
            setButtonState(downloadButton, R.string.resume, true);          //错误状态亦可恢复下载

        } else if (state.getState() == ResourceState.State.DOWNLOAD_PAUSE) { //暂停显示

            gameSwitcher.setDisplayedChild(1);

            setButtonState(downloadButton, R.string.resume, true);
            updateProgress(tv, R.string.download_paused, state.getProgress(), state.getTotal(), true);

        } else if (state.getState() == ResourceState.State.UNZIP_NOT_START) {
            gameSwitcher.setDisplayedChild(0);

            setButtonState(downloadButton, R.string.unzipAndInstall, true);

        } else if (state.getState() == ResourceState.State.UNZIP_START) {
            gameSwitcher.setDisplayedChild(0);

            setButtonState(downloadButton, R.string.download_unzip_starting, false);

        } else if (state.getState() == ResourceState.State.UNZIP_PROGRESSING) {
            gameSwitcher.setDisplayedChild(0);

            // For example, 30 of 120 units unzipped gives 0.25, shown as 25.
            float percent = state.getUnzipProgress() / (float) state.getUnzipTotal();
            String unzipTV = String.format(mContext.getString(R.string.unzip_percent_2),
                    (int) (percent * 100));

            setButtonState(downloadButton, unzipTV, false);

        } else if (state.getState() == ResourceState.State.INSTALLING_TO_VIRTUAL_APP) {
            gameSwitcher.setDisplayedChild(0);

            setButtonState(downloadButton, R.string.installing, false);

        } else if (state.getState() == ResourceState.State.READ_SUCCESS) {    //读取成功之后，显示进度
            gameSwitcher.setDisplayedChild(1);

            setButtonState(downloadButton, R.string.waiting, false);

            updateProgress(tv, R.string.download_read_success, state.getProgress(), state.getTotal(), false);

        } else if (state.getState() == ResourceState.State.SUCCESS) {
            gameSwitcher.setDisplayedChild(0);

            int tempState;

            // Download file types 0 and 5 get an install label and all other types get open.
            // applyInstalledState may then replace either label.
            if (appinfo.downFileType == 0
                    || appinfo.downFileType == 5) {
                tempState = R.string.install;
                setButtonState(downloadButton, tempState, true);

            } else {
                tempState = R.string.open;
                setButtonState(downloadButton, tempState, true);
            }

            applyInstalledState(appinfo);

        } else {
            // In the remaining states, a known total means an active download with a pause button;
            // an unknown total shows waiting with a 0-of-100 bar.
            if (state.getTotal() > 0) {
                gameSwitcher.setDisplayedChild(1); // 正在下载状态

                setButtonState(downloadButton, R.string.pause, true);
                updateProgress(tv, R.string.downloading, state.getProgress(), state.getTotal(), false);

            } else {
                gameSwitcher.setDisplayedChild(1);

                setButtonState(downloadButton, R.string.waiting, false);
                updateProgress(tv, R.string.waiting, 0, 100, false);
            }
        }
    }

    /**
     * Converts progress and total into a pair whose second element becomes the bar maximum and
     * whose first becomes its progress. circleGone marks the bar as stopped, which the pause and
     * error branches use.
     */
    private void updateProgress(String tv, int resid, long progress, long total, boolean circleGone) {
        //进度和状态绑定
        Pair<Integer, Integer> p = StringUtils.getProgressPair(progress, total);
        progressTextView.setText(tv);
        hintView.setText(resid);

        downloadProgressBar.setMax(p.second);
        downloadProgressBar.setProgress(p.first);
        downloadProgressBar.setStopped(circleGone);
    }

    /**
     * Overrides the label for apps already present. An installed package gets update or open by
     * version code. For virtual apps with the parallel feature enabled, both the app in
     * ParallelCore and its shell package must be installed. Failing that, a download record with
     * reserve2 equal to 1, no pending update and an installed shell still gives open. Any other
     * case keeps the caller's label.
     */
    private void applyInstalledState(GameInfo appinfo) {
        if (AndroidApkPackage.isInstalled(this, appinfo.packname)) {
            if (AndroidApkPackage.needsUpdate(this, appinfo.packname, appinfo.versionCode)) {
                setButtonState(downloadButton, R.string.update, true);
            } else {
                setButtonState(downloadButton, R.string.open, true);
            }

        } else if (ParallelConfig.isEnabled() && GameInfo.isVirtualApp(appinfo)) {
            if (ParallelCore.getInstance().isAppInstalled(appinfo.packname) && AndroidApkPackage.isInstalled(mContext, appinfo.gameShell.packname)) {
                if (ParallelCore.getInstance().needsUpdate(appinfo.packname, appinfo.versionCode)) {
                    setButtonState(downloadButton, R.string.update, true);
                } else {
                    setButtonState(downloadButton, R.string.open, true);
                }
            } else {
                ResDbInfo resDbInfo = ResDbManager.getInstance().queryByAppId(appinfo.appid);
                if (resDbInfo != null && resDbInfo.reserve2 == 1 && !ParallelCore.getInstance().needsUpdate(appinfo.packname, appinfo.versionCode) && AndroidApkPackage.isInstalled(mContext, appinfo.gameShell.packname)) {
                    setButtonState(downloadButton, R.string.open, true);
                }
            }
        }
    }

    /**
     * This text overload always paints the button grey, whatever clickable is. The
     * unzip-percentage label uses it.
     */
    private void setButtonState(Button button, String tv, boolean clickable) {
        button.setText(tv);
        button.setClickable(clickable);
        button.setBackgroundDrawable(
                ThemeUtils.getAttrDrawable(this, R.attr.drawableDownButtonGrey));
        button.setTextColor(
                ThemeUtils.getColorStateList(this, R.attr.colorDownButtonGrey));
    }

    /**
     * When clickable, colors the button by its label: pause and waiting are grey, download and
     * open are green, and resume, upgrade, install and unzip-and-install are red. Other labels,
     * such as update, keep the green default. Non-clickable buttons are always grey.
     */
    private void setButtonState(Button button, int tv, boolean clickable) {
        button.setText(tv);
        button.setClickable(clickable);
        int button_bg = R.attr.drawableDownButtonGreen;
        int button_tc = R.attr.colorDownButtonGreen;
        if (clickable) {

            if (tv == R.string.pause || tv == R.string.waiting) {
                button_bg = R.attr.drawableDownButtonGrey;
                button_tc = R.attr.colorDownButtonGrey;
            } else if (tv == R.string.download || tv == R.string.open) {
                button_bg = R.attr.drawableDownButtonGreen;
                button_tc = R.attr.colorDownButtonGreen;
            } else if (tv == R.string.resume || tv == R.string.upgrade
                    || tv == R.string.install || tv == R.string.unzipAndInstall) {
                button_bg = R.attr.drawableDownButtonRed;
                button_tc = R.attr.colorDownButtonRed;
            }
        } else {
            button_bg = R.attr.drawableDownButtonGrey;
            button_tc = R.attr.colorDownButtonGrey;
        }

        button.setBackgroundDrawable(ThemeUtils.getAttrDrawable(this, button_bg));
        button.setTextColor(ThemeUtils.getColorStateList(this, button_tc));
    }

    /**
     * Day and night translucent styles, matching the translucent window format set in onCreate.
     */
    @Override
    protected int getTransparentTheme() {
        return R.style.TransBgAppTheme;
    }

    @Override
    protected int getTransparentNightTheme() {
        return R.style.TransBgAppTheme_Night;
    }

}
