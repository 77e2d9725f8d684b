/*
 * Keeps the bottom bar of a resource detail page in step with download, unzip, install and
 * favorite state. setGameDetail stores the GameDetail, tags the action views with its GameInfo and
 * calls updateFooter. The click listeners, onResume and the event handlers all end in updateFooter
 * too. updateFooter reads ResourceState from ResourceManager and the wifi wait list from
 * GameManager, then picks the ViewSwitcher child, label, background level, icons and progress.
 * Favorite taps go out through AreaDetailManager, and the replies come back as messages that call
 * setFavorite. applyStyle sets colorApplied, which later redraws read to pick the "2" drawable
 * variants.
 */
package com.welvavan.ui.game;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.controller.ControllerEvents;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.AccountManager;
import com.welvavan.data.game.GameShareCheckInfo;
import com.welvavan.db.DbEvents;
import com.welvavan.db.ResDbManager;
import com.welvavan.framework.DownloadEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.notification.EventNotifyCenter.MessageHandler;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.area.GameDetail;
import com.welvavan.module.area.detail.AreaDetailManager;
import com.welvavan.module.game.GameManager;
import com.welvavan.parallel.ParallelUtils;
import com.welvavan.parallel.client.core.ParallelCore;
import com.welvavan.resource.ResourceManager;
import com.welvavan.resource.ResourceState;
import com.welvavan.service.BroadcastRegistry;
import com.welvavan.utils.CategoryColors;
import com.welvavan.utils.ErrorStrings;
import com.welvavan.utils.ShareUtils;
import com.welvavan.utils.StringUtils;
import com.welvavan.utils.UtilsEnumBiz;
import com.welvavan.controller.stream.core.StreamManager;
import com.welvavan.framework.base.exception.ErrorCodes;
import com.welvavan.ui.settings.SettingsPrefs;
import com.simple.colorful.ThemeUtils;

/**
 * Bottom action bar of a resource detail page: download, pause, delete, share and favorite
 * controls, redrawn from ResourceManager and GameManager state. The constructor registers
 * four event handlers and a broadcast receiver, and only onDestroy removes them, so onDestroy must
 * be called once the page is finished.
 */
public class ResourceDetailFooter
{
    private static String TAG = "ResourceDetailFooter";

    private Activity activity;
    private LayoutInflater mInflater;
    private View mView;

    /**
     * Used for the favorite check and favorite change requests to AreaDetailManager; download
     * actions use gameinfo.appid instead.
     */
    private long gameId;
    /**
     * In this code, child 0 goes with the actionText states and child 1 with the progress states:
     * progress bar, hint, pause and delete.
     */
    private ViewSwitcher footerSwitcher;
    private TextView actionText;
    private ImageView pauseButton;
    private ImageView deleteButton;

    /**
     * Also a pause/continue target: its click listener is removed in the unzip-ready states and
     * put back by the unzip-complete handler.
     */
    private TextView progressHint;
    private FrameLayout progressLayout;
    private ProgressBar progressBar;

    /**
     * Shown in place of the progress layout while a wifi-waiting download has no total yet;
     * tapping it starts that download through GameManager.
     */
    private TextView wifiHint;

    /**
     * Both favorite buttons share favorClickListener and carry a Boolean tag holding the current
     * favorite state, which decides what the next tap requests.
     */
    private ImageView favorButton;
    private ImageView userFavorButton;
    private ImageView shareButton;

    /**
     * Null until setGameDetail; the handlers, onResume and the share button check for null and do
     * nothing until it is set.
     */
    private GameDetail gameDetail;
    /**
     * Copied into gameInfo.searchGameKey on a download tap, but only when it is not empty.
     */
    private String searchKey;

    /**
     * Stays false until applyStyle runs; redraws then choose the "2" drawable variants for the
     * pause, continue and favorite icons.
     */
    private boolean colorApplied = false;
    /**
     * Last value given to setFavorite; applyStyle reads it so a later restyle keeps the selected
     * heart.
     */
    private boolean favorited = false;

    /**
     * Set by delete taps and cleared by download and wifi taps.
     */
    private boolean deleteRequested = false;

    /**
     * helper must not be null: the click listeners and the DB delete callback call it without a
     * check.
     */
    public ResourceDetailFooter(Activity activity, LayoutInflater mInflater, View view, long id,
        ResourceHelper helper)
    {
        this.activity = activity;
        this.mInflater = mInflater;
        this.mView = view;
        gameId = id;
        resourceHelper = helper;

        // Views are looked up before the handlers are registered, because every handler writes to
        // these views when an event arrives.
        findViews(view);
        EventNotifyCenter.add(ModuleEvents.class, likeHandler);
        EventNotifyCenter.add(DownloadEvents.class, downloadRecordHandler);
        EventNotifyCenter.add(DbEvents.class, dbHandler);
        EventNotifyCenter.add(ControllerEvents.class, taskHandler);
        // The reply arrives as message 1796 in likeHandler, which shows or hides the share and
        // favorite buttons.
        AreaDetailManager.getInstance().checkShare();

        // Profile broadcasts go to refreshReceiver, which asks for the favorite state again.
        BroadcastRegistry.registerProfileReceiver(refreshReceiver);
    }

    /**
     * Binds every footer view and its listener. For a logged-in user it also starts the favorite
     * check, whose reply (message 536) enables the buttons again.
     */
    private void findViews(View view)
    {
        footerSwitcher = (ViewSwitcher) view.findViewById(R.id.sw_footer);

        actionText = (TextView) view.findViewById(R.id.tv_download_action);//下载
        actionText.setOnClickListener(downloadClickListener);
        progressHint = (TextView) view.findViewById(R.id.progress_hint);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_download);
        progressHint.setOnClickListener(pauseClickListener);//暂停
        favorButton = (ImageView) view.findViewById(R.id.iv_favor);//收藏
        userFavorButton = (ImageView) view.findViewById(R.id.iv_user_favor);
        favorButton.setOnClickListener(favorClickListener);
        userFavorButton.setOnClickListener(favorClickListener);
        // userFavorButton gets no tag here. favorClickListener treats a null tag the same as
        // false, so until setFavorite runs, a tap on either button asks to favorite.
        favorButton.setTag(false);
        shareButton = (ImageView) view.findViewById(R.id.iv_share);
        pauseButton = (ImageView) view.findViewById(R.id.AppInfoDownPause);
        deleteButton = (ImageView) view.findViewById(R.id.AppInfoDownDelete);

        progressLayout = (FrameLayout) view.findViewById(R.id.fl_progress_layout);
        wifiHint = (TextView) view.findViewById(R.id.tv_wifi_noopsyche_layout);
        wifiHint.setOnClickListener(wifiClickListener);

        pauseButton.setOnClickListener(pauseClickListener);
        deleteButton.setOnClickListener(deleteClickListener);

        shareButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // gameDetail is still null before setGameDetail, so sharing needs the page to have
                // loaded its detail.
                if (gameDetail != null)
                {
                    ShareUtils.shareGame(activity, gameDetail.gameinfo, true, false, false);
                    EventTracker.getInstance().trackEvent("click_app_detail_share");
                }
                else
                {
                    UiHelper.showToast(activity, "请重新加载本页面");
                }
            }
        });

        if (AccountManager.getInstance().isLogin())
        {
            // Only favorButton is disabled while the check is pending; userFavorButton stays
            // clickable.
            favorButton.setEnabled(false);
            AreaDetailManager.getInstance().checkFavor(gameId);
        }
    }

    /**
     * Applies a category theme: the progress bar layers, the action button background and colors,
     * and the icon variants. applyProgressColors may return null, and then the bar keeps its
     * current drawable. The pause icon is set to the pause variant whatever the download state;
     * the next updateFooter puts in the continue icon where the state calls for it.
     */
    public void applyStyle(Drawable drawable, int colorStroke, int colorSecondaryProgress, int colorProgress,
        int radius)
    {
        LayerDrawable layerDrawable =
            CategoryColors
                .applyProgressColors(activity, (LayerDrawable) progressBar.getProgressDrawable(),
                    colorStroke, colorSecondaryProgress, colorProgress, radius);
        if (layerDrawable != null)
        {
            progressBar.setProgressDrawable(layerDrawable);
        }
        // setBackground is used only above API 16; at 16 and below the older setBackgroundDrawable
        // sets the same background.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
        {
            actionText.setBackground(drawable);
        }
        else
        {
            actionText.setBackgroundDrawable(drawable);
        }

        //并且要更改进度条的文字颜色
        progressHint.setTextColor(activity.getResources().getColor(R.color.white));
        //设置文字颜色
        actionText.setTextColor(colorStroke);
        //设置上面带颜色的favoButton
        favorButton.setImageDrawable(activity.getResources().getDrawable(
            favorited ? R.drawable.ic_down_favor_selected : R.drawable.ic_down_favor2));
        userFavorButton.setImageDrawable(activity.getResources().getDrawable(
            favorited ? R.drawable.ic_down_favor_selected : R.drawable.ic_down_favor2));
        shareButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_download_shared_selector2));
        pauseButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_download_pause_selector2));
        deleteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.btn_download_del_selector2));
        // Read by setFavorite, updateDownloadingState and updateForResourceState to choose the "2"
        // icon variants from now on.
        colorApplied = true;
    }

    /**
     * Every redraw goes through here. A MOVIE with an empty clouddownlist shows the unshelved
     * label and loses its click listener; only the virtual-app install complete and failed
     * handlers reattach it. ONLINE shows Open on child 0. Any other type is redrawn only while
     * SettingsPrefs.isStreamEnabled() is true; otherwise the footer keeps what it last showed.
     */
    protected void updateFooter(GameInfo gameInfo)

    {
        if (gameInfo.businessType == UtilsEnumBiz.MOVIE.getIndex() && CollectionUtils.isEmpty(gameInfo.clouddownlist))
        {
            actionText.setText(R.string.resource_unShelve);
            actionText.setOnClickListener(null);
        }
        else if (gameInfo.businessType == UtilsEnumBiz.ONLINE.getIndex())
        {
            footerSwitcher.setDisplayedChild(0);
            actionText.setText(R.string.open);
            actionText.setTextColor(activity.getResources().getColorStateList(R.color.progress_text_open));
            // setLevel picks which level of the action button background shows. This file uses
            // levels 0, 1 and 2, and level 2 always goes with the open-style text color.
            actionText.getBackground().setLevel(2);
        }
        else
        {
            if(SettingsPrefs.isStreamEnabled())
            {
                // Order matters: updateDownloadingState runs second and forces switcher child 1
                // whenever GameManager holds the game, overriding the child chosen here.
                updateForResourceState(gameInfo);
                updateDownloadingState();
            }

        }

    }

    /**
     * Applies only to downloads held by GameManager. If the game is not held there, it
     * only shows the progress layout again and hides the wifi hint, leaving the switcher
     * unchanged.
     */
    private void updateDownloadingState()
    {
        // With no detail loaded there is no game to look up, so the panel is left as it is.
        if (gameDetail == null || gameDetail.gameinfo == null)
        {
            return;
        }

        // Only games in GameManager's wifi wait list get the wifi panels below; others just get
        // the normal progress layout back.
        boolean isContain = GameManager.getInstance().isWaitingWifi(gameDetail.gameinfo);
        if (!isContain)
        {
            progressLayout.setVisibility(View.VISIBLE);
            wifiHint.setVisibility(View.GONE);
            return;
        }

        ResourceState state = ResourceManager.getInstance().getResourceState(gameDetail.gameinfo);
        // With a known total the bar shows real progress, but the hint reads waiting-for-wifi
        // rather than a percentage.
        if (state.getTotal() > 0)
        {
            progressLayout.setVisibility(View.VISIBLE);
            wifiHint.setVisibility(View.GONE);
            // The pair gives the progress value first and the bar maximum second.
            Pair<Integer, Integer> pair = StringUtils.getProgressPair(state.getProgress(), state.getTotal());
            progressBar.setMax(pair.second);
            progressBar.setProgress(pair.first);
            progressHint.setText(R.string.waiting_wifi);
        }
        else
        {
            // No total yet: the bar has nothing to show, so the progress layout is swapped for the
            // green wifiHint button, and the pause icon switches to continue.
            pauseButton.setImageDrawable(activity.getResources().getDrawable(
                colorApplied ? R.drawable.btn_download_con_selector2 : R.drawable.btn_download_con_selector));
            progressLayout.setVisibility(View.GONE);
            wifiHint.setVisibility(View.VISIBLE);
            Drawable drawable = CategoryColors.createButtonBackground(activity,
                ThemeUtils.getColor(activity, R.attr.colorDownButtonGreen), 0, 60);
            wifiHint.setBackgroundDrawable(drawable);
        }

        footerSwitcher.setDisplayedChild(1);
    }

    /**
     * Maps each ResourceState.State to a switcher child, label, background level and icons. While
     * a download runs, the pause icon shows the pause variant; in the paused, failed and
     * connection-failure states it shows the continue (con) variant. Several branches end in
     * updateInstalledState, which can replace the label with Update or Open.
     */
    private void updateForResourceState(GameInfo gameInfo)
    {
        ResourceState state = ResourceManager.getInstance().getResourceState(gameInfo);
        // Three kinds of error: file errors go back to the unzip/install button, interrupts offer
        // resume, and the rest choose a toast by error code and offer retry.
        if (state.getState() == ResourceState.State.DOWNLOAD_ERROR)
        {
            footerSwitcher.setDisplayedChild(1);
            pauseButton.setImageDrawable(activity.getResources().getDrawable(
                colorApplied ? R.drawable.btn_download_con_selector2 : R.drawable.btn_download_con_selector));
            if (ErrorCodes.isFileError(state.getError()))
            {
                // A file error moves back to child 0 after child 1 was set just above, so the
                // continue icon is prepared but hidden.
                footerSwitcher.setDisplayedChild(0);

                actionText.setText(R.string.unzipAndInstall);
                actionText.getBackground().setLevel(1);
                progressHint.setOnClickListener(null);
                updateInstalledState(gameInfo);
                // Every event and onResume redraws the footer, so this toast and the others in
                // this branch show again on each redraw while the state stays DOWNLOAD_ERROR.
                UiHelper.showToast(activity, activity.getString(ErrorStrings.getMessageRes(state.getError())));
            }
            else if (ErrorCodes.isInterruptError(state.getError()))
            {
                UiHelper.showToast(activity, activity.getString(R.string.download_interrupt));
                if (state.getTotal() > 0)
                {
                    showDownloadProgress(state.getProgress(), state.getTotal());
                }
                else
                {
                    resetProgress();
                }
                progressHint.setText(R.string.resume);
            }
            else
            {
                // Codes 64, 63 and 71 each get their own toast; any other code asks the user to
                // delete and restart. The hint then reads retry over an empty bar.
                if (state.getError() == 64)
                {
                    UiHelper.showToast(activity, activity.getString(R.string.download_err_invalid_file));
                }
                else if (state.getError() == 63
                    || state.getError() == 71)
                {
                    UiHelper.showToast(activity, activity.getString(R.string.download_err_minsdk_not_satisfy));
                }
                else
                {
                    UiHelper.showToast(activity, activity.getString(R.string.download_err_delete_and_restart));
                }
                progressHint.setText(R.string.download_retry);
                resetProgress();
            }
        }
        else if (state.getState() == ResourceState.State.WAITING ||
            state.getState() == ResourceState.State.PREPARE ||
            state.getState() == ResourceState.State.CONNECTING || state.getState() == ResourceState.State.DOWNLOAD_START)
        {
            footerSwitcher.setDisplayedChild(1);
            pauseButton.setImageDrawable(activity.getResources().getDrawable(
                colorApplied ? R.drawable.btn_download_pause_selector2 : R.drawable.btn_download_pause_selector));
            // Total 0 resets the bar to 0 of 100. With total 2000 and progress 500,
            // showDownloadProgress fills a quarter of the bar and writes 25%, and the next line
            // then replaces that text with the waiting label.
            if (state.getTotal() == 0)
            {
                resetProgress();
                progressHint.setText(R.string.download_task_waiting);
            }
            else
            {
                if (state.getProgress() == 0)
                {
                    showDownloadProgress(state.getProgress(), state.getTotal());
                    progressHint.setText(R.string.download_task_waiting);
                }
                else
                {
                    showDownloadProgress(state.getProgress(), state.getTotal());
                    progressHint.setText(R.string.download_task_waiting);
                }
            }
        }
        else if (state.getState() == ResourceState.State.DOWNLOAD_PAUSE)
        {
            footerSwitcher.setDisplayedChild(1);
            pauseButton.setImageDrawable(activity.getResources().getDrawable(
                colorApplied ? R.drawable.btn_download_con_selector2 : R.drawable.btn_download_con_selector));
            // Paused with a known total: the bar keeps its fill, but the percent text is replaced
            // by resume. Without a total: an empty bar and a paused label.
            if (state.getTotal() > 0)
            {
                showDownloadProgress(state.getProgress(), state.getTotal());
                progressHint.setText(R.string.resume);
            }
            else
            {
                progressHint.setText(R.string.download_paused);
                resetProgress();
            }
        }
        else if (state.getState() == ResourceState.State.CONNECTING_FAILURE)
        {
            footerSwitcher.setDisplayedChild(1);
            pauseButton.setImageDrawable(activity.getResources().getDrawable(
                colorApplied ? R.drawable.btn_download_con_selector2 : R.drawable.btn_download_con_selector));
            if (state.getTotal() > 0)
            {
                showDownloadProgress(state.getProgress(), state.getTotal());
            }
            else
            {
                resetProgress();
            }
            // Written after showDownloadProgress, so the failure text replaces the percent.
            progressHint.setText(R.string.download_network_connecting_failure);
        }
        else if (state.getState() == ResourceState.State.FILE_DELETE)
        {
            footerSwitcher.setDisplayedChild(0);
            actionText.setText(R.string.file_deleted_and_restart);
            actionText.getBackground().setLevel(0);
            // Opaque white, so the text is readable on the level-0 background.
            actionText.setTextColor(0xffffffff);
            updateInstalledState(gameInfo);
        }
        else if (state.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE)
        {
            footerSwitcher.setDisplayedChild(0);
            // The download_size format string receives gameInfo.appsize as its argument.
            actionText.setText(String.format(activity.getString(R.string.download_size), gameInfo.appsize));
            actionText.getBackground().setLevel(0);
            actionText.setTextColor(0xffffffff);
            updateInstalledState(gameInfo);
        }
        else if (state.getState() == ResourceState.State.UNZIP_NOT_START)
        {
            footerSwitcher.setDisplayedChild(0);
            actionText.setText(R.string.unzipAndInstall);
            actionText.getBackground().setLevel(1);
            // Removing the hint's listener stops hint taps from calling startDownload while the
            // file waits to be unzipped. The unzip-complete handler (message 262) puts the
            // listener back.
            progressHint.setOnClickListener(null);
            updateInstalledState(gameInfo);
        }
        else if (state.getState() == ResourceState.State.UNZIP_START)
        {
            footerSwitcher.setDisplayedChild(1);
            progressHint.setText(R.string.download_unzip_starting);
        }
        else if (state.getState() == ResourceState.State.UNZIP_PROGRESSING)
        {
            footerSwitcher.setDisplayedChild(1);
            // Until an unzip total is known, the panel keeps whatever it showed before. Pause and
            // delete stay hidden from here until onUnzipComplete shows them again.
            if (state.getUnzipTotal() > 0)
            {
                pauseButton.setVisibility(View.INVISIBLE);
                deleteButton.setVisibility(View.INVISIBLE);
                showUnzipProgress(state.getUnzipProgress(), state.getUnzipTotal());
            }
        }
        else if (state.getState() == ResourceState.State.INSTALLING_TO_VIRTUAL_APP)
        {
            footerSwitcher.setDisplayedChild(0);
            actionText.setText(R.string.installing);
            // Taps are ignored while installing; the handlers for messages 2049 and 2050 reattach
            // downloadClickListener.
            actionText.setOnClickListener(null);
            actionText.getBackground().setLevel(2);
            actionText.setTextColor(activity.getResources().getColorStateList(R.color.progress_text_open));
        }
        else if (state.getState() == ResourceState.State.SUCCESS)
        {
            footerSwitcher.setDisplayedChild(0);

            // downFileType 0 or 5 shows Install on level 1; any other type shows Open on level 2.
            // updateInstalledState can still change either one.
            if (gameInfo.downFileType == 0 ||
                gameInfo.downFileType == 5)
            {
                actionText.setText(R.string.install);
                actionText.getBackground().setLevel(1);
            }
            else
            {
                actionText.setText(R.string.open);
                actionText.getBackground().setLevel(2);
                actionText.setTextColor(activity.getResources().getColorStateList(R.color.progress_text_open));
            }
            updateInstalledState(gameInfo);
        }
        else if (state.getState() == ResourceState.State.INIT)
        {
            footerSwitcher.setDisplayedChild(0);
            // Unlike the file-deleted states, INIT does not reset the background level or text
            // color here, so it keeps what earlier states set unless updateInstalledState changes
            // it.
            actionText.setText(String.format(activity.getString(R.string.download_size), gameInfo.appsize));
            updateInstalledState(gameInfo);
        }
        else
        {
            // Any state not listed above falls back to the progress panel, with a percent when a
            // total is known and the waiting label otherwise.
            footerSwitcher.setDisplayedChild(1);
            if (state.getTotal() > 0)
            {
                showDownloadProgress(state.getProgress(), state.getTotal());
            }
            else
            {
                progressHint.setText(R.string.download_task_waiting);
                resetProgress();
            }
        }
    }

    /**
     * Replaces the label the caller set when the game can already be launched. An installed
     * package shows Update if isUpdatable reports a newer versionCode (keeping the caller's level
     * and color), otherwise Open on level 2. A package that is not installed is checked only as a
     * virtual app with parallel mode on. When no case matches, the caller's label stays.
     */
    private void updateInstalledState(GameInfo gameInfo)
    {
        if (AndroidApkPackage.isInstalled(activity, gameInfo.packname))
        {
            if (AndroidApkPackage.isUpdatable(activity, gameInfo.packname, gameInfo.versionCode))
            {
                actionText.setText(R.string.update);
            }
            else
            {
                actionText.setText(R.string.open);
                actionText.getBackground().setLevel(2);
                actionText.setTextColor(activity.getResources().getColorStateList(R.color.progress_text_open));
            }
        }
        else
        {
            if (ParallelUtils.isParallelEnabled() && GameInfo.isVirtualApp(gameInfo))
            {
                // A virtual app counts as installed only if ParallelCore has it and the shell
                // package given by gameShell.packname is on the device.
                if (ParallelCore.getInstance().isAppInstalled(gameInfo.packname) &&
                    AndroidApkPackage.isInstalled(activity, gameInfo.gameShell.packname))
                {
                    if (ParallelCore.getInstance()
                        .needsUpdate(gameInfo.packname, gameInfo.versionCode))
                    {
                        actionText.setText(R.string.update);
                    }
                    else
                    {
                        actionText.setText(R.string.open);
                    }
                    actionText.getBackground().setLevel(2);
                    actionText.setTextColor(activity.getResources().getColorStateList(R.color.progress_text_open));
                }
                else
                {
                    // Second route to Open: a DB record with reserve2 equal to 1, no update
                    // reported by ParallelCore, and the shell package installed.
                    ResDbInfo res = ResDbManager.getInstance().queryByAppId(gameInfo.appid);
                    if (res != null &&
                        res.reserve2 == 1 &&
                        !ParallelCore.getInstance()
                            .needsUpdate(gameInfo.packname, gameInfo.versionCode) &&
                        AndroidApkPackage.isInstalled(activity, gameInfo.gameShell.packname))
                    {
                        actionText.setText(R.string.open);
                        actionText.getBackground().setLevel(2);
                        actionText.setTextColor(activity.getResources().getColorStateList(R.color.progress_text_open));
                    }
                }
            }
        }
    }

    /**
     * Shared by the delete button. The wifi-queue removal and the DB record removal are separate
     * if statements, not if/else, so one game can go through both.
     */
    private View.OnClickListener deleteClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            //删除按钮
            GameInfo gameInfo = (GameInfo) v.getTag();

            if (gameInfo == null)
            {
                Logger.e(TAG, "delete game error, game info is NULL");
            }
            else
            {
                if (GameManager.getInstance().isWaitingWifi(gameInfo))
                {
                    deleteRequested = true;
                    GameManager.getInstance().remove(gameInfo);
                    footerSwitcher.setDisplayedChild(0);
                    // Posting message 270 makes downloadRecordHandler redraw the footer through
                    // updateFooter.
                    EventNotifyCenter.notifyEvent(DownloadEvents.class,
                        270, false);
                }

                // Without a DB record the delete stops after the log line, and updateDeleteState
                // is not called.
                ResDbInfo resInfo = ResDbManager.getInstance().queryByAppId(gameInfo.appid);
                if (resInfo == null)
                {
                    Logger.e(TAG, "delete game error, resInfo info is NULL");
                }
                else
                {
                    deleteRequested = true;
                    if(SettingsPrefs.isStreamEnabled())
                    {

                        // The download order and its file go before the record is deleted from
                        // the DB. The DB delete callback later resets updateDeleteState to false.
                        StreamManager.getInstance().removeOrder(StreamManager.getInstance().getOrder(String.valueOf(gameInfo.appid)), true);
                        ResDbManager.getInstance().deleteByAppId(gameInfo.appid);

                    }
                    // Called whether or not the stream setting is on; when it is off, nothing
                    // above removes the order or the record.
                    resourceHelper.updateDeleteState(true);
                    EventTracker.getInstance().trackEvent("click_app_detail_cancel_download");
                }
            }
        }
    };

    /**
     * Attached to both the pause button and the progress hint. A game on the wifi wait list is
     * started by GameManager; any other game goes through resourceHelper.startDownload, which
     * serves both pause and continue taps.
     */
    private View.OnClickListener pauseClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            GameInfo gameInfo = (GameInfo) v.getTag();

            if (gameInfo == null)
            {
                Logger.e(TAG, "pause game error, game info is NULL");
            }
            else
            {
                if (GameManager.getInstance().isWaitingWifi(gameInfo))
                {
                    GameManager.getInstance().start(activity, gameInfo);
                }
                else
                {
                    resourceHelper.startDownload(gameInfo);
                    updateFooter(gameInfo);

                    // Must come after startDownload: it reads the new state to tell whether this
                    // tap paused or continued.
                    reportPauseContinue(gameInfo);
                }
            }
        }
    };

    /**
     * Attached to actionText. It redraws at once instead of waiting for the download events, so
     * the tap shows a change right away.
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            //下载按钮
            GameInfo gameInfo = (GameInfo) v.getTag();

            if (gameInfo == null)
            {
                Logger.e(TAG, "download game error, game info is NULL");
            }
            else
            {
                deleteRequested = false;
                if (!TextUtils.isEmpty(searchKey))
                {
                    gameInfo.searchGameKey = searchKey;
                }

                resourceHelper.startDownload(gameInfo);
                updateFooter(gameInfo);

                EventTracker.getInstance().trackEvent("click_app_detail_download");
            }
        }
    };

    /**
     * wifiHint carries the same GameInfo tag as the other action views; setGameDetail sets it.
     */
    private View.OnClickListener wifiClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            GameInfo gameInfo = (GameInfo) v.getTag();

            if (gameInfo == null)
            {
                Logger.e(TAG, "download game error, game info is NULL");
            }
            else
            {
                deleteRequested = false;

                GameManager.getInstance().start(activity, gameInfo);
            }
        }
    };

    /**
     * Logged-out users are sent to login. Otherwise both buttons stay disabled until the reply
     * (message 583) enables them again. A tag of true means the game is favorited, so the tap
     * removes it; a null or false tag adds it.
     */
    private View.OnClickListener favorClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (!AccountManager.getInstance().isLogin())
            {
                UiHelper.startLogin(activity);
                return;
            }
            Boolean isLike = (Boolean) v.getTag();
            favorButton.setEnabled(false);
            userFavorButton.setEnabled(false);
            if (isLike != null && isLike)
            {
                AreaDetailManager.getInstance().setFavor(gameId, false);
                EventTracker.getInstance().trackEvent("click_app_detail_not_favor");
            }
            else
            {
                AreaDetailManager.getInstance().setFavor(gameId, true);
                EventTracker.getInstance().trackEvent("click_app_detail_favor");

            }
        }
    };

    private CallbackHandler downloadRecordHandler = new CallbackHandler()
    {

        // succ and url are not checked, so any record deletion redraws this footer.
        @MessageHandler(message = 264)
        public void onDeleteRecordUI(boolean succ, String url)
        {
            if (gameDetail == null)
            {
                return;
            }

            updateFooter(gameDetail.gameinfo);
        }

        @MessageHandler(message = 270)
        public void onReceiveNoopsycheDownload(boolean inProgress)
        {
            if (gameDetail == null)
            {
                return;
            }

            updateFooter(gameDetail.gameinfo);
        }
    };


    /**
     * Message 1 goes to onDownloadInfoSaved, which filters by appid. Message 3 clears the delete
     * state once this game's record is removed.
     */
    public CallbackHandler dbHandler = new CallbackHandler()
    {
        @MessageHandler(message = 1)
        public void onSaveDownloadGameInfo(boolean succ, final ResDbInfo resDbInfo, final Object extraData)
        {
            ResourceDetailFooter.this.onDownloadInfoSaved(resDbInfo, extraData);

        }

        @MessageHandler(message = 3)
        public void onDelDownloadGameInfo(boolean succ, final long appId, final Object extraData)
        {
            Logger.i(TAG, "onDelDownloadGameInfo appid = " + appId);
            // Deletions of other apps' records are ignored.
            if (gameDetail == null || appId != gameDetail.gameinfo.appid)
            {
                return;
            }

            Logger.i(TAG, "onDelResDbInfoCallback...");

            // Clears the delete state that the delete tap set to true.
            resourceHelper.updateDeleteState(false);
            updateFooter(gameDetail.gameinfo);
        }
    };

    /**
     * Registered under ModuleEvents; covers favorite replies, the share-setting reply and the
     * virtual-app install events.
     */
    private CallbackHandler likeHandler = new CallbackHandler()
    {
        @MessageHandler(message = 536)
        public void onRecvCheckGameLike(boolean succ, boolean favor, String msg)
        {
            // Enabled again before succ is checked, so a failed check does not leave the buttons
            // stuck disabled.
            favorButton.setEnabled(true);
            userFavorButton.setEnabled(true);
            if (succ)
            {
                setFavorite(favor);
            }
            else
            {
                Logger.e(TAG, "onRecvCheckGameLike failed");
            }
        }

        @MessageHandler(message = 1796)
        public void onReceShareCheckInfo(boolean succ, GameShareCheckInfo info)
        {
            // A failed or unsuccessful reply leaves the buttons' visibility unchanged.
            if (!(succ && info != null && info.isSucc()))
            {
                return;
            }

            if (info.isOpenShare())
            {
                shareButton.setVisibility(View.VISIBLE);
                favorButton.setVisibility(View.VISIBLE);
                userFavorButton.setVisibility(View.VISIBLE);
            }
            else
            {
                shareButton.setVisibility(View.INVISIBLE);
                favorButton.setVisibility(View.INVISIBLE);
                userFavorButton.setVisibility(View.INVISIBLE);
            }
        }

        @MessageHandler(message = 583)
        public void onReceLikeGame(boolean succ, boolean favor, String msg)
        {
            favorButton.setEnabled(true);
            userFavorButton.setEnabled(true);
            if (succ)
            {
                setFavorite(favor);
                String toastStr = favor ? "收藏成功" : "取消收藏成功";
                UiHelper.showToast(activity, toastStr);
            }
            else
            {
                // On failure the message text from the reply is shown as is.
                UiHelper.showToast(activity, msg);
            }
        }

        @MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String pkg, long appId)
        {
            // Puts back the listener removed in the INSTALLING_TO_VIRTUAL_APP state before the
            // redraw.
            actionText.setOnClickListener(downloadClickListener);

            if (gameDetail != null)
            {
                updateFooter(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String pkg, long appId)
        {
            actionText.setOnClickListener(downloadClickListener);

            if (gameDetail != null)
            {
                updateFooter(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String pkg, long appId)
        {
            if (gameDetail != null)
            {
                updateFooter(gameDetail.gameinfo);
            }
        }
    };

    /**
     * Every handler here redraws the whole footer from current state. Most ignore their key or
     * order argument, so events for other games redraw this footer as well.
     */
    private CallbackHandler taskHandler = new CallbackHandler()
    {
        @MessageHandler(message = 513)
        public void onOrderPrepare(Order order)
        {
            if (gameDetail != null)
            {
                updateFooter(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 517)
        public void onOrderCancel(String key)
        {
            if (gameDetail != null)
            {
                updateFooter(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 518)
        public void onOrderFinish(String key)
        {
            if (gameDetail != null)
            {
                updateFooter(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 515)
        public void onOrderErr(String key)
        {
            if (gameDetail != null)
            {
                updateFooter(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 3858)
        public void onRefresh()
        {
            if (gameDetail != null)
            {
                updateFooter(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 258)
        public void onFinish(String key)
        {
            if (gameDetail != null)
            {
                updateFooter(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 256)
        public void onTaskPrepare(String key)
        {
            if (gameDetail != null)
            {
                updateFooter(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 257)
        public void onTaskWaiting(String key)
        {
            if (gameDetail != null)
            {
                updateFooter(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 260)
        public void onUnzipStart(String key)
        {
            if (gameDetail != null)
            {
                updateFooter(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 261)
        public void onUnzipProgress(String key)
        {
            if (gameDetail != null)
            {
                updateFooter(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 262)
        public void onUnzipComplete(String key)
        {
            // Restores the buttons and hint listener hidden or removed while unzipping. This has
            // to come before the redraw, because the state after unzip may not touch them again.
            pauseButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
            progressHint.setOnClickListener(pauseClickListener);

            if (gameDetail != null)
            {
                updateFooter(gameDetail.gameinfo);
            }
        }

        @MessageHandler(message = 263)
        public void onDownloadComplete(String key)
        {
            if (gameDetail != null)
            {
                updateFooter(gameDetail.gameinfo);
            }
        }
    };

    /**
     * The favorite state may differ for a new profile, so the favorite check is sent again with
     * both buttons disabled until message 536 answers.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            favorButton.setEnabled(false);
            userFavorButton.setEnabled(false);
            AreaDetailManager.getInstance().checkFavor(gameId);
        }
    };

    public void onDestroy()
    {
        EventNotifyCenter.remove(likeHandler);
        EventNotifyCenter.remove(downloadRecordHandler);
        EventNotifyCenter.remove(dbHandler);
        EventNotifyCenter.remove(taskHandler);

        BroadcastRegistry.unregisterReceiver(refreshReceiver);
    }

    /**
     * Redraws from current state to pick up changes made while the page was in the background.
     */
    public void onResume()
    {
        if (gameDetail != null)
        {
            updateFooter(gameDetail.gameinfo);
        }
    }

    /**
     * Example: 300 of 1200 gives 0.25, written as 25 in the unzip_percent text; 999 of 1000 gives
     * 99.9, truncated by the int cast to 99. The only caller passes it a max greater than 0.
     */
    private void showUnzipProgress(long progress, long max)
    {
        float percent = (float) progress / (float) max;
        String text = String.format(activity.getString(R.string.unzip_percent), (int) (percent * 100));

        progressHint.setText(text);
        pauseButton.setVisibility(View.INVISIBLE);
        deleteButton.setVisibility(View.INVISIBLE);

        Pair<Integer, Integer> pair = StringUtils.getProgressPair(progress, max);
        progressBar.setMax(pair.second);
        progressBar.setProgress(pair.first);
    }

    /**
     * Same arithmetic as showUnzipProgress. Callers pass it only when total is not 0, and several
     * of them then replace the percent text with their own label.
     */
    private void showDownloadProgress(long progress, long total)
    {
        float percent = (float) progress / (float) total;
        Pair<Integer, Integer> pair = StringUtils.getProgressPair(progress, total);
        progressHint.setText(String.format(activity.getString(R.string.download_percent), (int) (percent * 100)));
        progressBar.setMax(pair.second);
        progressBar.setProgress(pair.first);
    }

    /**
     * Empties the bar to 0 of 100 but leaves the hint text for the caller to set.
     */
    private void resetProgress()
    {
        progressBar.setMax(100);
        progressBar.setProgress(0);
    }

    private void reportPauseContinue(GameInfo gameInfo)
    {
        //汇报: the tap paused the download, or let it go on
        if (ResourceManager.getInstance().getResourceState(gameInfo).getState() == ResourceState.State.DOWNLOAD_PAUSE)
        {
            EventTracker.getInstance().trackEvent("click_app_detail_pause");
        }
        else
        {
            EventTracker.getInstance().trackEvent("click_app_detail_continue");
        }
    }

    /**
     * gameDetail and its gameinfo must not be null: both are dereferenced here. The five action
     * views are tagged with the GameInfo that their click listeners read back; until this runs,
     * those taps only log an error. tongjiPage is stored on the GameInfo before any tap can send
     * it onward.
     */
    public void setGameDetail(GameDetail gameDetail, String tongjiPage)
    {
        this.gameDetail = gameDetail;
        this.gameDetail.gameinfo.tongjiPage = tongjiPage;

        actionText.setTag(this.gameDetail.gameinfo);
        wifiHint.setTag(this.gameDetail.gameinfo);
        pauseButton.setTag(this.gameDetail.gameinfo);
        progressHint.setTag(this.gameDetail.gameinfo);
        deleteButton.setTag(this.gameDetail.gameinfo);

        updateFooter(this.gameDetail.gameinfo);
    }

    /**
     * Set in the constructor and used without null checks by the click listeners and callbacks.
     */
    private ResourceHelper resourceHelper;

    /**
     * Read at the next download tap; it does not redraw anything.
     */
    public void setSearchKey(String resourceSearchKey)
    {
        searchKey = resourceSearchKey;
    }

    /**
     * Public, so it can also be called from outside as well as by message 1. Saves for other apps
     * are ignored; for this game the footer is redrawn and then
     * resourceHelper.setRefreshing(false) is called.
     */
    public void onDownloadInfoSaved(ResDbInfo resDbInfo, Object extraData)
    {
        if (gameDetail == null || resDbInfo.appid != gameDetail.gameinfo.appid)
        {
            return;
        }

        updateFooter(gameDetail.gameinfo);

        Logger.i(TAG, "onSaveDownloadGameInfoCallback...");
        resourceHelper.setRefreshing(false);
    }

    /**
     * Keeps favorited, both buttons' tags and their icons in step. The tag decides whether the
     * next tap adds or removes the favorite; colorApplied chooses the unselected icon variant.
     */
    public void setFavorite(boolean isFavor)
    {
        favorited = isFavor;
        favorButton.setTag(isFavor);
        userFavorButton.setTag(isFavor);

        if (isFavor)
        {
            favorButton.setImageResource(R.drawable.ic_down_favor_selected);
            userFavorButton.setImageResource(R.drawable.ic_down_favor_selected);
        }
        else
        {
            favorButton.setImageResource(colorApplied ? R.drawable.ic_down_favor2 : R.drawable.ic_down_favor);
            userFavorButton.setImageResource(colorApplied ? R.drawable.ic_down_favor2 : R.drawable.ic_down_favor);
        }
    }
}
