/*
 * Shows one game's detail page and keeps it current. onCreate reads the GAME_ID extra (0 when it
 * is missing), builds the download footer and asks the server for the detail. The reply is handed
 * to the UI thread, and showDetail fills the page, the screenshots, the comments, a movie's player
 * and the footer. After the first successful load, each onResume asks again, so a comment written
 * on the reply screen shows up on return. A reservation event for this game, reported through the
 * event center, switches the action button to its reserved state.
 */
package com.welvavan.ui.game;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ServerUrls;
import com.welvavan.module.area.GameDetail;
import com.welvavan.module.home.HomeResourceRequester;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.itemadapter.game.CrackCommentItemAdapter;
import com.welvavan.utils.DownFileType;
import com.welvavan.widget.dialog.ResourceSubscribeDialog;
import com.welvavan.widget.video.IjkVideoView;
import com.welvavan.widget.video.controller.ResourceVideoController;

import java.util.ArrayList;

/**
 * A game's detail page, for the game named by the GAME_ID extra: icon, name, version, size,
 * screenshots, description and comments from the server, over the download footer
 * (ResourceDetailFooter). A game not out yet gets the reservation footer (SubscribeDetailFooter)
 * instead. The title's button writes a comment; coming back shows it among the comments. A movie
 * (its file a video) plays that file above the page in the resource player.
 */
public class ResourceCuzAcitivity extends HTBaseLoadingActivity {

    /**
     * Id of the shown game; it is sent as app_id, used for comments and reservations, and matched
     * against reservation events.
     */
    private long appId;
    private ResourceDetailFooter footer;
    /**
     * False until the first detail is shown, so the onResume that follows onCreate does not send a
     * second request while the first is still loading.
     */
    private boolean loaded;
    private IjkVideoView videoView;
    /** The resource player of a movie, null until its video is shown. */
    private ResourceVideoController videoController;
    /** The resource player's turn (0 or 90), which full screen takes. */
    private int videoTurn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_detail);
        setTitleText("游戏详情");

        // With no GAME_ID extra the page asks for app_id 0.
        appId = getIntent().getLongExtra("GAME_ID", 0);
        fromNotification = getIntent().getBooleanExtra("FROM_NOTIFICATION", false);
        videoView = (IjkVideoView) findViewById(R.id.game_video);
        videoView.setVisibility(View.GONE);
        // The footer is built before any detail arrives; it receives the detail later through
        // setGameDetail, unless the game is only reservable.
        footer = new ResourceDetailFooter(this, getLayoutInflater(), findViewById(R.id.sw_footer), appId,
                new ResourceHelper(this));
        footer.setSearchKey(getIntent().getStringExtra("SEARCH_KEY"));
        titleRightButton.setText("评论");
        titleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountManager.getInstance().isLogin()) {
                    UiHelper.startLogin(ResourceCuzAcitivity.this);
                } else {
                    // The title passed on is taken from the tv_title view, which showDetail fills.
                    UiHelper.startCommentReply(ResourceCuzAcitivity.this, appId,
                            ((TextView) findViewById(R.id.tv_title)).getText().toString(), null);
                }
            }
        });
        // Registered here and removed in onDestroy, so reservation events reach the page for as
        // long as it exists.
        EventNotifyCenter.add(ModuleEvents.class, subscribeCallback);
        showLoading();
        requestDetail();
    }

    @Override
    protected void onResume() {
        super.onResume();
        footer.onResume();
        // Refreshes the comments and the reservation state when the user comes back, for example
        // after writing a comment.
        if (loaded) {
            requestDetail();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing stops playback while the page is hidden.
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
        // The player is released and the event handler removed before super.onDestroy, so no late
        // event reaches a page that is being destroyed.
        videoView.release();
        footer.onDestroy();
        EventNotifyCenter.remove(subscribeCallback);
        super.onDestroy();
    }

    @Override
    protected void onReload() {
        super.onReload();
        // Used after a failed load, when the user retries.
        requestDetail();
    }

    private void requestDetail() {
        // The reply comes back on the executor's thread, so each outcome is moved to the UI thread
        // before any view is touched.
        HttpDataSourceFactory.createDataSource(HttpRequestFactory.getInstance().setPath(ServerUrls.GameDetailUrl)
                .addQueryParam("app_id", String.valueOf(appId)).build(), GameDetail.class)
                .subscribe(new DataSourceSubscriber<GameDetail>() {
                    @Override
                    protected void onSuccess(final DataSourceResult<GameDetail> dataSource) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GameDetail detail = dataSource.getResult();
                                // A reply counts as a failure unless it exists, reports success
                                // and carries gameinfo, because showDetail reads gameinfo without
                                // checking it.
                                if (detail != null && detail.isSucc() && detail.gameinfo != null) {
                                    showDetail(detail);
                                } else {
                                    showLoadFailed();
                                }
                            }
                        });
                    }

                    @Override
                    protected void onFailure(DataSourceResult<GameDetail> dataSource) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoadFailed();
                            }
                        });
                    }
                }, ExecutorProvider.getExecutor());
    }

    private void showDetail(GameDetail detail) {
        showContent();
        loaded = true;
        titleRightButton.setVisibility(View.VISIBLE);
        setTitleText(detail.gameinfo.getAppTitle());
        // The icon is drawn with the radius argument 12, while screenshots below use 0.
        UiHelper.displayImage((PaintView) findViewById(R.id.iv_icon), detail.gameinfo.applogo, 12);
        ((TextView) findViewById(R.id.tv_title)).setText(detail.gameinfo.getAppTitle());
        ((TextView) findViewById(R.id.tv_info)).setText(detail.gameinfo.categoryname + "  v"
                + detail.gameinfo.appversion + "  " + detail.gameinfo.appsize + "MB");
        ((TextView) findViewById(R.id.tv_desc)).setText(detail.gameinfo.appdesc);
        // showDetail runs again on every onResume, but showVideo builds the player only on the
        // first call.
        showVideo(detail.gameinfo);
        LinearLayout shots = (LinearLayout) findViewById(R.id.ll_screenshots);
        // Both lists are cleared first, so a reload replaces the screenshots and comments instead
        // of adding them a second time.
        shots.removeAllViews();
        if (detail.imglist != null) {
            for (String url : detail.imglist) {
                PaintView shot = new PaintView(this);
                // Each screenshot is 96dp wide, fills the strip's height and is followed by a 6dp
                // gap.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(UiHelper.dipToPx(this, 96),
                        LinearLayout.LayoutParams.MATCH_PARENT);
                lp.rightMargin = UiHelper.dipToPx(this, 6);
                shots.addView(shot, lp);
                UiHelper.displayImage(shot, url, 0);
            }
        }
        LinearLayout comments = (LinearLayout) findViewById(R.id.ll_comments);
        comments.removeAllViews();
        if (detail.comments != null) {
            // The comment adapter only creates the rows, which are added straight into the
            // LinearLayout; the page scrolls as a whole, so there is no list view.
            CrackCommentItemAdapter adapter = new CrackCommentItemAdapter(this,
                    new ArrayList<Object>(detail.comments), appId, detail.gameinfo.getAppTitle());
            for (int i = 0; i < adapter.getCount(); i++) {
                comments.addView(adapter.getView(i, null, comments));
            }
        }
        // book == 1 marks a game that can only be reserved: the reservation footer takes the
        // footer view, and bookStatus == 1 means the user has already reserved it.
        if (detail.book == 1) {
            new SubscribeDetailFooter(findViewById(R.id.sw_footer));
            showReserved(detail.bookStatus == 1);
        } else {
            // TONGJI_PAGE is read from the intent and passed to the footer with the detail.
            footer.setGameDetail(detail, getIntent().getStringExtra("TONGJI_PAGE"));
        }
    }

    /**
     * A movie's video, once: its file (the local download link), with the file's size on the first
     * play button. It plays muted in the page and with sound in full screen, unless the user has
     * chosen; in full screen it turns the screen.
     */
    private void showVideo(GameInfo game) {
        // The player is built only once, and only for a movie that has a non-empty local link;
        // otherwise the video view stays hidden as set in onCreate.
        if (videoController != null || !DownFileType.isMovie(game.downFileType) || game.localurl == null
                || TextUtils.isEmpty(game.localurl.url)) {
            return;
        }
        videoController = new ResourceVideoController(this);
        videoController.setResourceListener(new ResourceVideoController.ResourceVideoListener() {
            @Override
            public void onFullScreenChanged(boolean full) {
                // Full screen: the video alone fills the screen.
                showTitleBar(!full);
                // In full screen the scroll view and the footer are hidden and the player grows to
                // fill the screen; outside it the player is 200dp high.
                findViewById(R.id.game_detail_scroll).setVisibility(full ? View.GONE : View.VISIBLE);
                findViewById(R.id.sw_footer).setVisibility(full ? View.GONE : View.VISIBLE);
                videoView.getLayoutParams().height = full ? ViewGroup.LayoutParams.MATCH_PARENT
                        : UiHelper.dipToPx(ResourceCuzAcitivity.this, 200);
                videoView.requestLayout();
                // Full screen takes the player's turn again; the page is never turned.
                setRequestedOrientation(full && videoTurn == DEGREE_90 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }

            @Override
            public void onRotationChanged(int degree) {
                // The turn is kept even outside full screen, so that entering full screen later
                // applies it.
                videoTurn = degree;
                if (videoController.isFullScreen()) {
                    // Inside full screen a change applies at once, and any turn other than 90
                    // forces portrait.
                    setRequestedOrientation(degree == DEGREE_90 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                            : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
        videoView.setVideoController(videoController);
        videoView.setVisibility(View.VISIBLE);
        // appsize is read as megabytes: "12.5" gives 12.5 × 1024 × 1024 = 13107200 bytes.
        videoController.setFileSize((long) (Double.parseDouble(game.appsize) * 1024 * 1024));
        // Setting full screen to false before the source applies the in-page layout once: the
        // title bar stays, and the player is 200dp high.
        videoController.setFullScreen(false);
        videoView.setDataSource(game.localurl.url);
    }

    /**
     * A game not out yet: the action button reserves it (once logged in), and says so once it is.
     */
    private void showReserved(boolean reserved) {
        TextView action = (TextView) findViewById(R.id.tv_download_action);
        action.setText(reserved ? "已预约" : "预约");
        // Once reserved, the button loses its click handler, so tapping it does nothing.
        action.setOnClickListener(reserved ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountManager.getInstance().isLogin()) {
                    UiHelper.startLogin(ResourceCuzAcitivity.this);
                    return;
                }
                ResourceSubscribeDialog dialog = new ResourceSubscribeDialog(ResourceCuzAcitivity.this);
                dialog.setCallback(new ResourceSubscribeDialog.SubscribeListener() {
                    @Override
                    public void onPhoneSubmit(String phone) {
                        // Sends the reservation with the phone number typed in the dialog, while
                        // onNotify sends it with an empty number. In both cases the page changes
                        // only when the reply event arrives.
                        HomeResourceRequester.getInstance().requestSubscribe(appId, phone);
                    }

                    @Override
                    public void onNotify() {
                        HomeResourceRequester.getInstance().requestSubscribe(appId, "");
                    }
                });
                dialog.showDialog();
            }
        });
    }

    private CallbackHandler subscribeCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1811)
        public void onRecvSubscribe(boolean succ, com.welvavan.module.SimpleBaseInfo info, long id) {
            // Reservation events for other games, and failed ones, leave the button as it is.
            if (id == appId && succ) {
                showReserved(true);
            }
        }
    };
}
