/*
 * Binds game and movie rows in a download list and runs the download flow that starts from each
 * row. bindItem fills an ItemHolder, and updateActionButton reads the shared ResourceManager state
 * to choose the button, the progress view and the wifi-waiting view; progress callbacks refresh
 * the list at most once every two seconds. A click either hands the GameInfo to
 * GameDownloadManager or, for a row offered only through a cloud-drive share, posts a
 * PanVerifyInfo to downloadHandler. That handler's verify callback steps through responseCode 0 to
 * 3, may show a captcha through ReadyDownloadDialog, and ends by downloading a direct link or the
 * local url, or by showing a toast. statisticsPage, gamePage, resourceSearchKey and
 * originStatistics are shared by every row and copied onto each GameInfo before a download or
 * detail page.
 */
package com.welvavan.ui.itemadapter.game;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.game.DownloadOriginStatistics;
import com.welvavan.db.ResDbManager;
import com.welvavan.framework.base.exception.ExceptionChecks;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.framework.base.utils.ProgressInfo;
import com.welvavan.http.request.Parameter;
import com.welvavan.http.request.Query;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameDownloadUrl;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.game.GameManager;
import com.welvavan.module.home.HomeModule;
import com.welvavan.parallel.VirtualEnvironment;
import com.welvavan.parallel.client.core.ParallelCore;
import com.welvavan.resource.ResourceManager;
import com.welvavan.resource.ResourceState;
import com.welvavan.ui.game.GameDownloadManager;
import com.welvavan.ui.settings.SettingsConfig;
import com.welvavan.utils.CategoryColors;
import com.welvavan.utils.DownFileType;
import com.welvavan.utils.ErrorMessages;
import com.welvavan.utils.PanRequestUtils;
import com.welvavan.utils.PanUrlVerifyTask;
import com.welvavan.utils.PanUrlVerifyTask.PanVerifyInfo;
import com.welvavan.utils.PanUrlVerifyTask.VerifyCallback;
import com.welvavan.utils.StringUtils;
import com.welvavan.utils.UtilsEnumBiz;
import com.welvavan.widget.Constants.BtnColor;
import com.welvavan.widget.progressbar.StateProgressBar;
import com.simple.colorful.ThemeUtils;

import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class AbstractGameDownloadItemAdapter extends BaseAdapter {

    /**
     * Log tag string; the Logger calls in this class pass the listener object instead of this tag.
     */
    private static final String TAG = "AbstractGameDownloadItemAdapter";

    protected Activity activity;
    protected LayoutInflater mInflater;
    /**
     * Screen width minus a 5 dp margin on each side. For example, if 5 dp converts to 15 px on a
     * 1080 px screen, this is 1050.
     */
    protected int contentWidth;

    /**
     * Cover width used when a row is laid out as a movie; bindItem picks these movie sizes over
     * coverWidth and coverHeight.
     */
    protected int movieCoverWidth;

    protected int movieCoverHeight;

    /**
     * Height given to progressSwitcher in the movie layout, in place of progressHeight.
     */
    protected int movieProgressHeight;

    /**
     * Square cover size and progress area height used in the game layout of bindItem.
     */
    protected int coverWidth;

    protected int coverHeight;

    protected int progressHeight;

    /**
     * Page name copied onto GameInfo.tongjiPage before each download, passed to the detail page
     * and to statistics events. It also decides in bindItem whether a movie row uses the game
     * layout.
     */
    protected String statisticsPage;

    /**
     * Written by both setHighlightKey and setResourceSearchKey. When non-empty it is stored on
     * GameInfo.searchGameKey at click time and passed to the detail page.
     */
    protected String resourceSearchKey;

    /**
     * Stored by setShowRank; bindItem takes its own showrank argument instead of reading this
     * field.
     */
    protected int showRank;

    /**
     * 用于统计
     */
    protected String gamePage;

    /**
     * Created once per adapter and shared by every row. Both direct downloads and link downloads
     * go through it.
     */
    private GameDownloadManager downloadManager;

    /**
     * Time of the last progress-driven refresh in elapsedRealtime milliseconds; 0 means no
     * progress refresh has happened yet.
     */
    private long lastNotifyTime = 0;

    /**
     * Default origin attached to rows that have no originSta of their own, and passed to the
     * detail page. It stays null until setOriginStatistics receives a non-empty source.
     */
    protected DownloadOriginStatistics originStatistics;

    /**
     * Optional UI for the cloud-drive verification. While it is null, the calls that show the
     * waiting dialog and the captcha do nothing.
     */
    private ReadyDownloadDialog readyDownloadDialog;

    /**
     * Converts the fixed dp sizes to pixels once, so that bindItem only assigns them to layout
     * params.
     */
    public AbstractGameDownloadItemAdapter(Activity context) {
        activity = context;
        mInflater = LayoutInflater.from(context);
        int w_spacing = DisplayUtils.dpToPx(context, 5);
        int w_screen = DisplayUtils.getScreenWidth(context);
        contentWidth = (w_screen - w_spacing * 2);

        movieCoverWidth = DisplayUtils.dpToPx(context, 65);
        movieCoverHeight = DisplayUtils.dpToPx(context, 85);
        movieProgressHeight = DisplayUtils.dpToPx(context, 56);

        coverWidth = DisplayUtils.dpToPx(context, 56);
        coverHeight = DisplayUtils.dpToPx(context, 56);
        progressHeight = DisplayUtils.dpToPx(context, 30);

        downloadManager = new GameDownloadManager(context);
    }

    /**
     * Same as the one-argument constructor, but also sets the statistics page.
     */
    public AbstractGameDownloadItemAdapter(Activity context, String tongjiPage) {
        this(context);
        statisticsPage = tongjiPage;
    }

    /**
     * The data-change, url-update, url-remove and reload callbacks all redraw every row; the url
     * argument never selects a row.
     */
    public void onDataChanged(String url) {
        notifyDataSetChanged();
    }

    /**
     * Throttles progress redraws. The first call redraws at once, and later calls redraw only
     * after more than 2000 ms. For example, calls at 0, 1500 and 2100 ms after the first one
     * redraw at 0 and 2100 but skip 1500. Progress values are not read here, because getView
     * re-reads the state from ResourceManager.
     */
    public void onProgress(String url, ProgressInfo progressInfo) {
        if (lastNotifyTime == 0) {
            notifyDataSetChanged();
            lastNotifyTime = SystemClock.elapsedRealtime();
        } else {
            long curr = SystemClock.elapsedRealtime();
            if (curr - lastNotifyTime > 2 * 1000) {
                lastNotifyTime = curr;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * The search key the rows were found by: it goes with a download's and a detail page's
     * statistics.
     */
    public void setHighlightKey(String key) {
        resourceSearchKey = key;
    }

    public void setGamePage(String searchPage) {
        gamePage = searchPage;
    }

    public void onUrlUpdated(String url) {
        notifyDataSetChanged();
    }

    public void onUrlRemoved(String url) {
        notifyDataSetChanged();
    }

    public void onReload() {
        notifyDataSetChanged();
    }

    /**
     * Row button click. The GameInfo comes from the button tag set in bindItem, and the
     * adapter-wide search key and page names are stamped onto it first so that statistics follow
     * the download.
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GameInfo info = (GameInfo) v.getTag();
            if (info == null) {
                Logger.e(this, "download game error, game info is NULL");
                return;
            }

            if (CollectionUtils.isNotEmpty(resourceSearchKey)) {
                info.searchGameKey = resourceSearchKey;
            }

            info.tongjiPage = statisticsPage;
            info.gamePage = gamePage;

            // A game offered only through a cloud-drive share first asks for the real link.
            if ((info.localurl == null || CollectionUtils.isEmpty(info.localurl.url))
                    && CollectionUtils.isNotEmpty(info.clouddownlist)
                    && ResourceManager.getInstance().getResourceState(info).getState() == ResourceState.State.INIT) {
                PanVerifyInfo verifyInfo = new PanVerifyInfo();
                verifyInfo.gameInfo = info;
                verifyInfo.panUrl = info.clouddownlist.get(0).url;
                downloadHandler.sendMessage(downloadHandler.obtainMessage(0, verifyInfo));
                return;
            }
            downloadManager.download(info);

        }
    };

    /**
     * Handles clicks on waitingWifiLayout, which is shown while the download waits for wifi.
     * GameManager starts the download when on wifi and otherwise keeps the game waiting.
     */
    private View.OnClickListener secondaryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GameInfo info = (GameInfo) v.getTag();
            if (info == null) {
                Logger.e(this, "download game error, game info is NULL");
                return;
            }

            GameManager.getInstance().handleWifiDownload(activity, info);
        }
    };

    /**
     * Row views written by bindItem and the update methods. progressSwitcher child 1 is shown
     * whenever statusText and the progress bar report a live or failed task, and child 0
     * otherwise.
     */
    protected static class ItemHolder {
        public View itemView;
        public PaintView gameIcon;
        public TextView movieQualityText;
        public TextView appIdText;
        public TextView titleText;
        public TextView descText;
        public LinearLayout waitingWifiLayout;

        public RelativeLayout rankLayout;

        public Button actionButton;

        public ViewSwitcher progressSwitcher;
        public StateProgressBar progressBar;
        public TextView statusText;
        public TextView speedText;

        public TextView sizeText;

        public View funTag;

        public TextView rankText;

        public TextView categoryText;
    }

    /**
     * Chooses the row action in priority order: a movie without cloud links gets a grey remove
     * button, an online item gets open, and only when downloads are enabled does the resource
     * state drive the button, the progress view and then the wifi override. In the first two cases
     * the switcher stays on child 0 as bindItem left it.
     */
    protected void updateActionButton(ItemHolder holder, GameInfo info) {
        if (info.businessType == UtilsEnumBiz.MOVIE.getIndex() && CollectionUtils
                .isEmpty(info.clouddownlist)) {
            setButton(holder.actionButton, R.string.download_remove, BtnColor.Gray, true);
        } else if (info.businessType == UtilsEnumBiz.ONLINE.getIndex()) {
            setButton(holder.actionButton, R.string.open, BtnColor.Green, true);
        } else if (SettingsConfig.isDownloadEnabled()) {
            ResourceState state = ResourceManager.getInstance().getResourceState(info);

            updateStateButton(holder, state, info);
            updateProgressView(holder, state);

            updateSmartDownload(holder, state, info);
        }
    }

    /**
     * Maps each ResourceState to a button label, color and clickability. Waiting-type states and
     * unzipping or installing use GrayFull and are not clickable. For INIT, deleted files,
     * UNZIP_NOT_START and SUCCESS, updateInstalledButton runs last, so an installed app's update
     * or open label replaces download, unzip or install.
     */
    private void updateStateButton(ItemHolder holder, @NonNull ResourceState state, GameInfo info) {
        if (state.getState() == ResourceState.State.INIT) {

            holder.progressSwitcher.setDisplayedChild(0);
            setButton(holder.actionButton, R.string.download, BtnColor.Green, true);

            updateInstalledButton(holder, info);

        } else if (state.getState() == ResourceState.State.WAITING
                || state.getState() == ResourceState.State.PREPARE
                || state.getState() == ResourceState.State.DOWNLOAD_START ||
                state.getState() == ResourceState.State.CONNECTING ||
                state.getState() == ResourceState.State.CONNECTING_FAILURE ||
                state.getState() == ResourceState.State.READ_SUCCESS) {
            holder.statusText.setText("");
            setButton(holder.actionButton, R.string.waiting, BtnColor.GrayFull, false);
        } else if (state.getState() == ResourceState.State.READING) {
            setButton(holder.actionButton, R.string.pause, BtnColor.Gray, true);
        } else if (state.getState() == ResourceState.State.DOWNLOAD_PAUSE) {
            setButton(holder.actionButton, R.string.resume, BtnColor.Red, true);
        } else if (state.getState() == ResourceState.State.UNZIP_NOT_START) {
            setButton(holder.actionButton, R.string.unzip, BtnColor.Red, true);

            updateInstalledButton(holder, info);
        } else if (state.getState() == ResourceState.State.UNZIP_PROGRESSING) {
            setButton(holder.actionButton, R.string.download_unzipping_2, BtnColor.GrayFull, false);
        } else if (state.getState() == ResourceState.State.DOWNLOAD_ERROR) {
            // Network and file errors always offer retry. Other errors offer resume only when
            // ExceptionChecks reports the error as resumable.
            if (ExceptionChecks.isNetworkError(state.getError()) || ExceptionChecks
                    .isFileError(state.getError())) {
                setButton(holder.actionButton, R.string.retry, BtnColor.Red, true);
            } else {
                if (ExceptionChecks.isResumable(state.getError())) {
                    setButton(holder.actionButton, R.string.resume, BtnColor.Red, true);
                } else {
                    setButton(holder.actionButton, R.string.retry, BtnColor.Red, true);
                }
            }
        } else if (state.getState() == ResourceState.State.FILE_DELETE
                || state.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE) {
            setButton(holder.actionButton, R.string.download, BtnColor.Green, true);

            updateInstalledButton(holder, info);
        } else if (state.getState() == ResourceState.State.INSTALLING_TO_VIRTUAL_APP) {
            setButton(holder.actionButton, R.string.installing, BtnColor.GrayFull, false);
        } else if (state.getState() == ResourceState.State.SUCCESS) {

            // downFileType 0 or 5 shows install; every other type shows open.
            if (info.downFileType == 0 || info.downFileType == 5) {
                setButton(holder.actionButton, R.string.install, BtnColor.Red, true);
            } else {
                setButton(holder.actionButton, R.string.open, BtnColor.Green, true);
            }
            updateInstalledButton(holder, info);
        }
    }

    /**
     * Fills the status line, the progress text and the bar for the current state. Stopped bars are
     * drawn for everything except running download and unzip progress, and speedText is often
     * filled but left INVISIBLE. updateSmartDownload runs afterwards and may override these views.
     */
    private void updateProgressView(ItemHolder holder, @NonNull ResourceState state) {
        if (state.getState() == ResourceState.State.DOWNLOAD_ERROR) {
            holder.progressSwitcher.setDisplayedChild(1);

            holder.speedText.setVisibility(View.VISIBLE);

            // File errors are checked before resumable ones, so a file error shows its
            // ErrorMessages text and an empty bar even if it could also be resumed.
            if (ExceptionChecks.isFileError(state.getError())) {
                holder.statusText.setText(ErrorMessages.getMessage(state.getError()));

                holder.speedText.setText(StringUtils.formatProgress(0L, state.getTotal()));
                holder.speedText.setVisibility(View.INVISIBLE);
                setProgressBar(holder.progressBar, 0L, 100, true);
            } else if (ExceptionChecks.isResumable(state.getError())) {
                holder.statusText.setText(R.string.download_interrupt);

                holder.speedText.setText(StringUtils.formatProgress(state.getProgress(),
                        state.getTotal()));
                holder.speedText.setVisibility(View.INVISIBLE);
                setProgressBar(holder.progressBar, state.getProgress(), state.getTotal(), true);
            } else {
                // The other errors pick a message by code: 64 selects the invalid-file text, 63 or
                // 71 the minimum-SDK text, and anything else the delete-and-restart text.
                if (state.getError() == 64) {
                    holder.statusText.setText(R.string.download_err_invalid_file);
                } else if (state.getError() == 63 || state.getError() == 71) {
                    holder.statusText.setText(R.string.download_err_minsdk_not_satisfy);
                } else {
                    holder.statusText.setText(R.string.download_err_delete_and_restart);
                }

                holder.speedText.setText(StringUtils.formatProgress(0L, state.getTotal()));
                holder.speedText.setVisibility(View.INVISIBLE);
                setProgressBar(holder.progressBar, 0L, 100, true);
            }
        } else if (state.getState() == ResourceState.State.WAITING
                || state.getState() == ResourceState.State.PREPARE
                || state.getState() == ResourceState.State.DOWNLOAD_START) {
            holder.progressSwitcher.setDisplayedChild(1);

            holder.speedText.setVisibility(View.VISIBLE);

            // A zero total means the size is not known yet, so the bar is drawn as 0 of 100 rather
            // than passing a zero total on. A known total with zero progress keeps the progress
            // text hidden; only partial progress shows it.
            if (state.getTotal() == 0) {
                holder.statusText.setText(R.string.download_task_waiting);

                holder.speedText.setText("");
                holder.speedText.setVisibility(View.INVISIBLE);
                setProgressBar(holder.progressBar, 0L, 100, true);
            } else if (state.getProgress() == 0) {

                holder.statusText.setText(R.string.download_task_waiting);
                holder.speedText.setText(StringUtils.formatProgress(state.getProgress(),
                        state.getTotal()));
                holder.speedText.setVisibility(View.INVISIBLE);
                setProgressBar(holder.progressBar, state.getProgress(), state.getTotal(), true);
            } else {
                holder.statusText.setText(R.string.download_task_waiting);

                holder.speedText.setText(StringUtils.formatProgress(state.getProgress(),
                        state.getTotal()));
                holder.speedText.setVisibility(View.VISIBLE);
                setProgressBar(holder.progressBar, state.getProgress(), state.getTotal(), true);
            }
        } else if (state.getState() == ResourceState.State.CONNECTING) {
            holder.progressSwitcher.setDisplayedChild(1);
            holder.statusText.setText(R.string.download_network_connecting);
            holder.speedText.setText("");
            holder.speedText.setVisibility(View.INVISIBLE);
            setProgressBar(holder.progressBar, 0L, 100, true);

        } else if (state.getState() == ResourceState.State.CONNECTING_FAILURE) {
            holder.progressSwitcher.setDisplayedChild(1);

            holder.speedText.setVisibility(View.VISIBLE);

            holder.statusText.setText(R.string.download_network_connecting_failure);
            // With a known total the bar keeps the bytes already downloaded, so a failed connect
            // does not reset the visible progress.
            if (state.getTotal() > 0) {
                holder.speedText.setText(StringUtils.formatProgress(state.getProgress(),
                        state.getTotal()));
                setProgressBar(holder.progressBar, state.getProgress(), state.getTotal(), true);
            } else {
                holder.speedText.setText("");
                setProgressBar(holder.progressBar, 0L, 100, true);
            }

        } else if (state.getState() == ResourceState.State.READ_SUCCESS) {

            holder.progressSwitcher.setDisplayedChild(1);

            holder.speedText.setVisibility(View.VISIBLE);

            holder.statusText.setText(R.string.download_read_success);
            holder.speedText.setText("");

            setProgressBar(holder.progressBar, state.getProgress(), state.getTotal(), true);

        } else if (state.getState() == ResourceState.State.DOWNLOAD_PAUSE) {
            holder.progressSwitcher.setDisplayedChild(1);

            holder.speedText.setVisibility(View.VISIBLE);

            if (state.getTotal() > 0) {
                holder.statusText.setText(R.string.download_paused);
                holder.speedText.setText(StringUtils.formatProgress(state.getProgress(),
                        state.getTotal()));
                setProgressBar(holder.progressBar, state.getProgress(), state.getTotal(), true);
            } else {
                holder.statusText.setText(R.string.download_paused);
                holder.speedText.setText("");
                setProgressBar(holder.progressBar, 0L, 100, true);
            }

        } else if (state.getState() == ResourceState.State.UNZIP_NOT_START) {
            // An unzip that has not started shows child 0, where the button carries the unzip
            // action, and resets the bar.
            holder.progressSwitcher.setDisplayedChild(0);
            setProgressBar(holder.progressBar, 0L, 100, true);
        } else if (state.getState() == ResourceState.State.UNZIP_START) {
            holder.progressSwitcher.setDisplayedChild(1);

            holder.speedText.setVisibility(View.VISIBLE);

            holder.statusText.setText(R.string.download_unzip_starting);
            holder.speedText.setText("0%");
            setProgressBar(holder.progressBar, 0L, 100, true);
        } else if (state.getState() == ResourceState.State.UNZIP_PROGRESSING) {

            holder.progressSwitcher.setDisplayedChild(1);

            holder.speedText.setVisibility(View.VISIBLE);

            // Percentage is truncated. For example, 30 of 120 gives 0.25, shown as "25%". A zero
            // unzip total leaves the views as they were, which avoids dividing by zero.
            if (state.getUnzipTotal() > 0) {
                float progress = (float) state.getUnzipProgress() / state.getUnzipTotal();
                String txt = (int) (100 * progress) + "%";
                holder.statusText.setText(R.string.download_unzipping);
                holder.speedText.setText(txt);
                setProgressBar(holder.progressBar, state.getUnzipProgress(),
                        state.getUnzipTotal(), false);
            }
        } else if (state.getState() == ResourceState.State.FILE_DELETE
                || state.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE) {

            holder.progressSwitcher.setDisplayedChild(0);
            setProgressBar(holder.progressBar, 0L, 100, true);
        } else if (state.getState() == ResourceState.State.INSTALLING_TO_VIRTUAL_APP) {
            holder.progressSwitcher.setDisplayedChild(0);
        } else if (state.getState() == ResourceState.State.SUCCESS) {
            holder.progressSwitcher.setDisplayedChild(0);
            setProgressBar(holder.progressBar, 0L, 100, true);
        } else if (state.getState() == ResourceState.State.INIT) {
            holder.progressSwitcher.setDisplayedChild(0);
            setProgressBar(holder.progressBar, 0L, 100, true);
        } else {
            // READING and any state not listed above land here. A known total draws a live,
            // unstopped bar with formatted progress; otherwise the row reads as waiting with an
            // empty bar.
            holder.progressSwitcher.setDisplayedChild(1);

            holder.speedText.setVisibility(View.VISIBLE);

            if (state.getTotal() > 0) {
                holder.statusText.setText(R.string.downloading);
                holder.speedText.setText(StringUtils.formatProgress(state.getProgress(),
                        state.getTotal()));
                setProgressBar(holder.progressBar, state.getProgress(), state.getTotal(), false);
            } else {
                holder.statusText.setText(R.string.download_task_waiting);
                holder.speedText.setText("");
                setProgressBar(holder.progressBar, 0L, 100, true);
            }
        }
    }

    /**
     * Called last by updateActionButton, so when GameManager reports the game as waiting for wifi,
     * its views override both earlier updates.
     */
    protected void updateSmartDownload(ItemHolder holder, @NonNull ResourceState state,
            GameInfo info) {
        // Waiting for wifi overrides the state view. The button is hidden and waitingWifiLayout
        // takes its place; clicking it goes to GameManager.handleWifiDownload. With no total yet,
        // the size text falls back to 0 of appsize MB.
        boolean isSmart = GameManager.getInstance().isWaitingWifi(info);
        if (isSmart) {
            if (state.getTotal() > 0) {
                holder.speedText.setText(
                        StringUtils.formatProgress(state.getProgress(), state.getTotal()));
                setProgressBar(holder.progressBar, state.getProgress(), state.getTotal(), true);
            } else {
                // No total yet, so the size text is built from appsize. For example, appsize 120
                // gives "0MB/120MB". The bar is set directly to 0 of 100 without changing its
                // stopped flag.
                holder.speedText.setText("0MB/" + info.appsize + "MB");
                holder.progressBar.setMax(100);
                holder.progressBar.setProgress(0);
            }

            holder.actionButton.setVisibility(View.INVISIBLE);
            holder.speedText.setVisibility(View.INVISIBLE);
            holder.waitingWifiLayout.setVisibility(View.VISIBLE);
            holder.statusText.setText(R.string.download_waiting_wifi);
            holder.progressSwitcher.setDisplayedChild(1);
        } else {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.waitingWifiLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Replaces the label set by updateStateButton when the package is already present. A device
     * install shows update if isUpdatable reports a newer versionCode, and open otherwise. When
     * the device lacks the package, virtual-app games are checked in the virtual environment
     * instead. If nothing matches, the label from updateStateButton stays.
     */
    private void updateInstalledButton(ItemHolder holder, GameInfo info) {
        if (AndroidApkPackage.isInstalled(activity, info.packname)) {
            if (AndroidApkPackage
                    .isUpdatable(activity, info.packname, info.versionCode)) {
                setButton(holder.actionButton, R.string.update, BtnColor.Green, true);
            } else {
                setButton(holder.actionButton, R.string.open, BtnColor.Green, true);
            }
        } else if (VirtualEnvironment.isSupported()) {
            // 没有安装到手机，有可能在虚拟环境安装
            if (GameInfo.isVirtualApp(info)) {
                // 是虚拟应用

                // 虚拟软件已安装 & 虚拟环境已安装
                if (ParallelCore.getInstance().isAppInstalled(info.packname)
                        && AndroidApkPackage
                        .isInstalled(activity, info.gameShell.packname)) {
                    // Both the app inside ParallelCore and its gameShell package must be
                    // installed; the version check then decides between update and open.
                    if (ParallelCore.getInstance()
                            .needsUpdate(info.packname, info.versionCode)) {
                        setButton(holder.actionButton, R.string.update, BtnColor.Green, true);
                    } else {
                        setButton(holder.actionButton, R.string.open, BtnColor.Green, true);
                    }
                } else {
                    // Otherwise the local resource database entry can still yield open. That needs
                    // reserve2 equal to 1, no pending update in ParallelCore, and the gameShell
                    // package installed on the device.
                    ResDbInfo dbInfo = ResDbManager.getInstance().queryByAppId(info.appid);
                    if (dbInfo != null) {
                        if (dbInfo.reserve2 == 1 &&
                                !ParallelCore.getInstance()
                                        .needsUpdate(info.packname, info.versionCode) &&
                                AndroidApkPackage
                                        .isInstalled(activity, info.gameShell.packname)) {
                            setButton(holder.actionButton, R.string.open, BtnColor.Green, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies text, clickability and themed colors together. Green is the default, so any BtnColor
     * other than Red, Gray or GrayFull draws green. GrayFull uses its own drawable but shares the
     * grey text color.
     */
    private void setButton(Button button, int txt, BtnColor color, boolean clickable) {
        int drawableAttr = R.attr.drawableDownButtonGreen;
        int colorAttr = R.attr.colorDownButtonGreen;
        if (color == BtnColor.Red) {
            drawableAttr = R.attr.drawableDownButtonRed;
            colorAttr = R.attr.colorDownButtonRed;
        } else if (color == BtnColor.Gray) {
            drawableAttr = R.attr.drawableDownButtonGrey;
            colorAttr = R.attr.colorDownButtonGrey;
        } else if (color == BtnColor.GrayFull) {
            drawableAttr = R.attr.drawableDownButtonGreyFull;
            colorAttr = R.attr.colorDownButtonGrey;
        }
        button.setText(txt);
        button.setClickable(clickable);
        button.setBackgroundDrawable(ThemeUtils.getAttrDrawable(activity, drawableAttr));
        button.setTextColor(ThemeUtils.getColorStateList(activity, colorAttr));
    }

    /**
     * progress and total go through getProgressPair before reaching the bar. stop marks the bar as
     * stopped; only running download or unzip progress in this class passes false.
     */
    private void setProgressBar(StateProgressBar progressBar, long progress, long total,
            boolean stop) {
        // getProgressPair converts the long values into the int pair the bar takes; first is the
        // progress and second is the max.
        Pair<Integer, Integer> pair = StringUtils.getProgressPair(progress, total);
        progressBar.setMax(pair.second);
        progressBar.setProgress(pair.first);
        progressBar.setStopped(stop);
    }

    /**
     * Only a showRank of 1 shows the rank. Positions 0, 1 and 2 use themed medal backgrounds with
     * no text, and other positions show the 1-based number. For example, position 5 shows "6", and
     * any position of 999 or more shows "...".
     */
    private void setRankView(ItemHolder holder, int rankIndex, int showRank) {
        if (holder != null) {
            if (1 == showRank && holder.rankText != null) {
                holder.rankLayout.setVisibility(View.VISIBLE);
                holder.rankText.setVisibility(View.VISIBLE);
                switch (rankIndex) {
                    case 0:
                        holder.rankText.setBackgroundDrawable(
                                ThemeUtils.getAttrDrawable(activity, R.attr.backgroundGameRankFirst));
                        holder.rankText.setText("");
                        break;

                    case 1:
                        holder.rankText.setBackgroundDrawable(
                                ThemeUtils.getAttrDrawable(activity, R.attr.backgroundGameRankSecond));
                        holder.rankText.setText("");
                        break;

                    case 2:
                        holder.rankText.setBackgroundDrawable(
                                ThemeUtils.getAttrDrawable(activity, R.attr.backgroundGameRankThird));
                        holder.rankText.setText("");
                        break;

                    default:
                        // Clears any medal background left on a recycled view before the number is
                        // drawn.
                        holder.rankText.setBackgroundResource(0);
                        holder.rankText
                                .setText(rankIndex >= 999 ? "..." : String.valueOf(rankIndex + 1));
                        break;
                }
            } else {
                holder.rankLayout.setVisibility(View.GONE);
                holder.rankText.setVisibility(View.GONE);
            }
        }
    }

    public void setShowRank(int mShowRank) {
        showRank = mShowRank;
    }

    /**
     * Binds one row, then ends with updateActionButton so that the download state has the last
     * word over the static fields. Button and wifi layout tags carry the GameInfo that the click
     * listeners read back.
     */
    public void bindItem(final ItemHolder holder, final GameInfo data, int position, int showrank) {
        // Only rows without an origin receive the adapter-wide one. For a machine-learning
        // recommendation, "from" is set on that shared object itself, so later rows and detail
        // clicks see "ml_recommend" as well.
        if (data.originSta == null) {
            if (originStatistics != null && data.isMLRecommend == 1) {
                originStatistics.from = "ml_recommend";
            }
            data.originSta = originStatistics;
        }
        // Any previous originSta is kept; the default is never applied over an existing one.
        holder.appIdText.setText(String.valueOf(data.appid));

        // 设置app logo
        holder.gameIcon
                .placeHolder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal
                        : R.drawable.place_holder_night_normal)
                .scaleType(ImageView.ScaleType.CENTER_CROP)
                .setCornerRadius(R.dimen.common_menu_dialog_divide_line_height)
                .with(activity)
                .load(ImageUrlUtils.getImageUrl(data.applogo), Config.NetFormat.FORMAT_160).display();

        // 标题
        holder.titleText.setText(StringUtils.ellipsize(data.getAppTitle(), 12));

        // 下载的状态按钮 下载、暂停、继续、重试 ...
        holder.actionButton.setVisibility(View.VISIBLE);
        holder.actionButton.setTag(data);
        holder.actionButton.setOnClickListener(downloadClickListener);

        holder.waitingWifiLayout.setTag(data);
        holder.waitingWifiLayout.setOnClickListener(secondaryClickListener);

        // Resizes the wifi layout once the button has been laid out; see adjustDownloadWidth.
        adjustDownloadWidth(holder, data);

        // position is used directly as the rank index, so the first row shows the first-place
        // medal.
        setRankView(holder, position, showrank);

        holder.itemView.findViewById(R.id.ly_game).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Without origin statistics the detail page gets empty origin fields; the
                        // search key is passed in both cases.
                        if (originStatistics == null) {
                            UiHelper.startGameDetail(activity, data.appid, statisticsPage, "", "", "",
                                    "", "", resourceSearchKey);
                        } else {
                            UiHelper.startGameDetail(activity, data.appid, statisticsPage,
                                    originStatistics.from,
                                    originStatistics.catename,
                                    originStatistics.tagname,
                                    originStatistics.ordername,
                                    originStatistics.topicname,
                                    resourceSearchKey);
                        }
                        Properties properties = EventTracker.createProperties("detail");
                        properties.put("appid", String.valueOf(data.appid));
                        properties.put("pagename", statisticsPage);
                        EventTracker.getInstance().trackProperties(properties);

                        reportItemClick();
                    }
                });

        // 简介
        String extract360 = StringUtils.extract360(data.appcrackdesc.trim());
        if (extract360 != null) {
            data.extract360 = extract360;
        }

        if (data.shortdesc != null && !data.shortdesc.isEmpty()) {
            holder.descText.setText(String.valueOf(data.shortdesc));
        } else {
            holder.descText.setText("");
        }

        // The game layout is used when there is no page, on the home page or on "search_0", and
        // for any non-movie file type. Only movies on other pages get the movie layout with system
        // text, a quality badge and the taller cover.
        if (statisticsPage == null || statisticsPage.equals(EventTracker.HOME_PAGE)
                || statisticsPage.equals("search_0")
                || !DownFileType.isMovie(data.downFileType)) {

            if (CollectionUtils.isNotEmpty(data.categoryname)) {
                holder.categoryText.setVisibility(View.VISIBLE);
                holder.categoryText.setTextColor(CategoryColors.getTextColor(data.categoryname,activity));
                holder.categoryText.setBackgroundDrawable(CategoryColors.getBackground(data.categoryname, activity));
                holder.categoryText.setText(data.categoryname);
            } else {
                holder.categoryText.setVisibility(View.GONE);
            }
            
            // In the game layout the size replaces the description, and descText is hidden even
            // though it was filled just above.
            holder.sizeText.setText(data.appsize + "MB");
            holder.movieQualityText.setVisibility(View.GONE);
            holder.descText.setVisibility(View.GONE);

            // Layout params are reassigned on every bind because a recycled view may have been
            // sized for the other layout.
            RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) holder.gameIcon.getLayoutParams();
            para.height = coverHeight;
            para.width = coverWidth;
            holder.gameIcon.setLayoutParams(para);

            RelativeLayout.LayoutParams para1 = (RelativeLayout.LayoutParams) holder.progressSwitcher.getLayoutParams();
            para1.height = progressHeight;
            holder.progressSwitcher.setLayoutParams(para1);
        } else {
            holder.sizeText.setText(data.system);

            setMovieQuality(holder.movieQualityText, data);

            RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) holder.gameIcon.getLayoutParams();
            para.height = movieCoverHeight;
            para.width = movieCoverWidth;
            holder.gameIcon.setLayoutParams(para);

            RelativeLayout.LayoutParams para1 = (RelativeLayout.LayoutParams) holder.progressSwitcher.getLayoutParams();
            para1.height = movieProgressHeight;
            holder.progressSwitcher.setLayoutParams(para1);
        }

        List<String> tags = data.getTagList();
        // The fun tag appears only when the tag list contains this exact string.
        if (tags != null && tags.contains("畅玩")) {
            holder.funTag.setVisibility(View.VISIBLE);
        } else {
            holder.funTag.setVisibility(View.GONE);
        }

        // Resets the switcher for recycled rows before updateActionButton chooses the child for
        // the current state.
        holder.progressSwitcher.setDisplayedChild(0);
        updateActionButton(holder, data);
    }

    /**
     * Sends at most one page event and at most one game-page event. The two checks are
     * independent, so one click can record both.
     */
    private void reportItemClick() {
        if (!CollectionUtils.isEmpty(statisticsPage)) {
            if (statisticsPage.equals("favorite_0")) {
                //我的-》收藏tab
                EventTracker.getInstance().trackEvent("click_personal_favor_tab_game_item");
            } else if (statisticsPage.equals(EventTracker.HOME_PAGE)) {
                //首页－》游戏模块
                EventTracker.getInstance().trackEvent("click_home_page_app_item_detail");
            } else if (statisticsPage.equals("tool_0_newest")) {
                //资源－》工具tab
                EventTracker.getInstance().trackEvent("click_resource_page_tab_tool_item_detail");
            }
        }

        if (!CollectionUtils.isEmpty(gamePage)) {
            if (gamePage.equals("search_result")) {
                //游戏－》搜索
                EventTracker.getInstance().trackEvent("click_app_search_item_detail");
            } else if (gamePage.equals("search_recommend")) {
                //游戏－》搜索无结果被推荐游戏
                EventTracker.getInstance().trackEvent("click_app_search_no_result_recommend_app_item");
            } else if (gamePage.equals("search_key_word")) {
                //游戏－》搜索页面关键词
                EventTracker.getInstance().trackEvent("click_app_search_key_word_result_item");
            } else if (gamePage.equals("special_detail")) {
                EventTracker.getInstance().trackEvent("click_game_page_tab_special_item_game_item_detail");
            } else if (gamePage.equals("game_cate")) {
                EventTracker.getInstance().trackEvent("click_game_page_tab_game_item_detail");
            } else if (gamePage.equals("emulator_cate")) {
                //模拟器－》分类页面
                EventTracker.getInstance().trackEvent("click_game_page_tab_emulator_item_detail");
            }
        }
    }

    /**
     * Ignored when properties is null or empty, which leaves any earlier origin in place. Null
     * names become empty strings so the detail page never receives null.
     */
    public void setOriginStatistics(String properties, String cateName, String tagName,
            String orderName, String topicName) {
        if (!CollectionUtils.isEmpty(properties)) {
            originStatistics = new DownloadOriginStatistics();
            originStatistics.from = properties;
            originStatistics.catename = cateName == null ? "" : cateName;
            originStatistics.tagname = tagName == null ? "" : tagName;
            originStatistics.ordername = orderName == null ? "" : orderName;
            originStatistics.topicname = topicName == null ? "" : topicName;
        }
    }

    /**
     * Waits for a layout pass so that the button has a real width, then gives waitingWifiLayout
     * the same width so it can stand in the button's place. The listener removes itself after its
     * first call, and a width of 0 leaves the layout params untouched.
     */
    private void adjustDownloadWidth(final ItemHolder holder, final GameInfo info) {
        holder.actionButton.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int width = holder.actionButton.getWidth();
                        if (width > 0) {
                            holder.waitingWifiLayout.getLayoutParams().width = width;
                        }
                        holder.actionButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds the adapter. Each message carries a PanVerifyInfo whose responseCode selects the
     * next verification step; what is only used as the index passed on.
     */
    private Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            final PanVerifyInfo info = (PanVerifyInfo) msg.obj;
            verifyAndDownload(info, msg.what);
        }
    };

    /**
     * Starts one verification step. When the task starts, the waiting dialog is shown and
     * VerifyResultCallback continues the flow; when it cannot start, the local url is downloaded
     * if one exists, and otherwise a toast is shown.
     */
    private void verifyAndDownload(PanVerifyInfo info, int index) {
        GameInfo gameInfo = info.gameInfo;
        String localUrl;
        if (gameInfo.localurl == null) {
            localUrl = "";
        } else {
            localUrl = gameInfo.localurl.url;
        }

        // A new callback and task are built for every step, including each retry posted by the
        // callback.
        VerifyCallback callback = new VerifyResultCallback();
        PanUrlVerifyTask verify = new PanUrlVerifyTask(callback, localUrl, info, info.panUrl,
                info.responseCode);
        boolean ret = verify.startVerify();
        if (ret) {
            setReadyDialogVisible(true);
        } else {
            if (!CollectionUtils.isEmpty(localUrl)) {
                startDownload(info.gameInfo);
            } else {
                UiHelper.showToast(activity, "资源失效，请于十分钟后重试");
            }
        }

    }

    /***********************************************************************************************
     * 
     * 验证结果回调
     * 
     ************************************************************************************************/
    private class VerifyResultCallback implements VerifyCallback {
        /**
         * Hides the waiting dialog and the captcha before acting on the result. The BAIDU_CLOUD
         * type runs a multi-step request chain driven by responseCode; the other types either open
         * the cloud download page or save the url.
         */
        @Override
        public void onVerifyResult(boolean isAvaliable, String url, String localUrl,
                PanVerifyInfo info, int requestType, String strText) {
            setReadyDialogVisible(false);
            showCaptchaDialog(info, null, null, false);
            // For the other types, an available link opens the cloud download screen; an
            // unavailable one is only saved through saveCloudUrl.
            if (info.downloadType != GameInfo.DownloadType.BAIDU_CLOUD) {
                if (isAvaliable) {
                    openCloudDownload(activity, info.gameInfo, url);
                } else {
                    saveCloudUrl(info.gameInfo.appid, url);
                }
            } else {
                // 百度网盘
                if (info.downloadType == GameInfo.DownloadType.BAIDU_CLOUD && strText != null) {
                    JSONObject varContext = PanRequestUtils.parseJson(strText);
                    // Step 0: when the first response parses, its query and headers are stored and
                    // responseCode moves to 1. The same info is then posted back to the handler
                    // after 1 ms, and the callback returns.
                    if (info.responseCode == 0
                            && varContext != null) {
                        // 说明此时返回的是 解析后的JSON用于后面两次请求

                        List<Query> queryPara = PanRequestUtils.buildQuery(varContext);
                        List<Parameter> dataPara = PanRequestUtils.buildHeaders(varContext);
                        info.jsonResult = varContext;
                        info.requestParams = queryPara;
                        info.headers = dataPara;
                        info.responseCode = 1;

                        Message msg = downloadHandler.obtainMessage();
                        msg.obj = info;
                        downloadHandler.sendMessageDelayed(msg, 1);

                        // 开始用query 以及headers请求
                        return;

                    }

                    // Step 1: errno -20 switches to step 2 with the initial query and no headers.
                    // errno 0 with a non-empty dlink in the first list entry downloads that link.
                    // Every other outcome, including errno 2, falls through to the reset below.
                    if (info.responseCode == 1) {
                        // 说明返回response json
                        JSONTokener jsonParser = new JSONTokener(strText);
                        try {
                            JSONObject json = new JSONObject(jsonParser);
                            if (!json.isNull("errno")) {
                                int errno = json.getInt("errno");

                                if (errno != 2) {
                                    if (errno == -20) {
                                        info.responseCode = 2;

                                        List<Query> queryPara = PanRequestUtils
                                                .buildInitialQuery(info.jsonResult);
                                        info.requestParams = queryPara;
                                        info.headers = null;

                                        Message msg = downloadHandler.obtainMessage();
                                        msg.obj = info;
                                        downloadHandler.sendMessageDelayed(msg, 1);

                                        return;
                                    } else if (errno == 0) {
                                        JSONArray arr = json.optJSONArray("list");
                                        if (arr == null || arr.length() == 0) {
                                            // do nothing
                                        } else {
                                            JSONObject item = arr.getJSONObject(0);
                                            String dlink = item.optString("dlink");
                                            if (!CollectionUtils.isEmpty(dlink)) {
                                                startDownloadLink(info.gameInfo, dlink);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (info.responseCode == 2) {

                        JSONTokener jsonParser = new JSONTokener(strText);
                        try {
                            JSONObject json = new JSONObject(jsonParser);
                            if (!json.isNull("errno")) {
                                int errno = json.getInt("errno");
                                if (errno == 0) {
                                    String patchUrl = json.optString("vcode_img");
                                    String vode = json.optString("vcode_str");
                                    showCaptchaDialog(info, patchUrl, vode, true);
                                    return;
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (info.responseCode == 3) {
                        // 说明返回response json
                        JSONTokener jsonParser = new JSONTokener(strText);
                        try {
                            JSONObject json = new JSONObject(jsonParser);
                            if (!json.isNull("errno")) {
                                int errno = json.getInt("errno");

                                if (errno == -20) {
                                    info.responseCode = 2;

                                    List<Query> queryPara = PanRequestUtils
                                            .buildInitialQuery(info.jsonResult);
                                    info.requestParams = queryPara;
                                    info.headers = null;

                                    Message msg = downloadHandler.obtainMessage();
                                    msg.obj = info;
                                    downloadHandler.sendMessageDelayed(msg, 1);

                                    return;
                                } else if (errno == 0) {
                                    JSONArray arr = json.optJSONArray("list");
                                    if (arr == null || arr.length() == 0) {
                                        // do nothing
                                    } else {
                                        JSONObject item = arr.getJSONObject(0);
                                        String dlink = item.optString("dlink");
                                        if (!CollectionUtils.isEmpty(dlink)) {
                                            startDownloadLink(info.gameInfo, dlink);
                                            return;
                                        }
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Fallback for every BAIDU_CLOUD path that did not return above. The chain state
                // is cleared so a later click starts again at step 0. The download falls back to
                // the localUrl passed into this callback, and the url is saved in either case.
                info.responseCode = 0;
                info.jsonResult = null;
                info.requestParams = null;
                info.headers = null;
                if (!CollectionUtils.isEmpty(localUrl)) {
                    startDownload(info.gameInfo);
                } else {
                    UiHelper.showToast(activity, "资源失效，请于十分钟后重试");
                }
                saveCloudUrl(info.gameInfo.appid, url);

            }
        }
    }

    /**
     * Finds the display name of the clicked cloud entry; if several match, the last one wins, and
     * if none match the name is empty. A name containing "高速下载" is cut before that word and "网盘"
     * is added, so "X高速下载" becomes "X网盘".
     */
    private void openCloudDownload(Context context, GameInfo info, String url) {
        String location;
        String urlName = "";
        for (GameDownloadUrl downloadUrl : info.clouddownlist) {
            if (url.equals(downloadUrl.url)) {
                urlName = downloadUrl.name;
            }
        }

        if (urlName.contains("高速下载")) {
            location = urlName.substring(0, urlName.indexOf("高速下载")) + "网盘";
        } else {
            location = urlName;
        }

        info.tongjiPage = statisticsPage;
        UiHelper.openGameDownload(context, info, url, location, false);
    }

    /**
     * Stores the url for this app through HomeModule, then flushes pending tracker events.
     */
    private void saveCloudUrl(long appId, String url) {
        HomeModule.getInstance().saveUrl(appId, url);
        EventTracker.getInstance().flush();

    }

    /**
     * Stamps the page, starts the normal download and redraws the list so the row leaves its INIT
     * look at once.
     */
    private void startDownload(GameInfo info) {
        info.tongjiPage = statisticsPage;
        downloadManager.download(info);
        notifyDataSetChanged();
    }

    private void setReadyDialogVisible(boolean show) {
        if (readyDownloadDialog != null) {
            readyDownloadDialog.setDialogVisible(show);
        }
    }

    private void showCaptchaDialog(PanVerifyInfo info, String imgUrl, String vode, boolean show) {
        if (readyDownloadDialog != null) {
            readyDownloadDialog.showCaptcha(info, imgUrl, vode, show);
        }
    }

    public void setReadyDialog(ReadyDownloadDialog mReadyDownloadDialog) {
        readyDownloadDialog = mReadyDownloadDialog;
    }

    /**
     * Re-runs step 2 from the stored jsonResult, which fetches a new captcha for the same info; it
     * must already hold the jsonResult from step 0.
     */
    public void startVerifyRequest(PanVerifyInfo info) {
        info.responseCode = 2;
        List<Query> queryPara = PanRequestUtils.buildInitialQuery(info.jsonResult);
        info.requestParams = queryPara;
        info.headers = null;

        Message msg = downloadHandler.obtainMessage();
        msg.obj = info;
        downloadHandler.sendMessageDelayed(msg, 1);
    }

    // 提交验证码
    public void submitVerifyCode(PanVerifyInfo info, String input, String vode) {
        // Builds a fresh PanVerifyInfo for step 3 instead of changing the one the dialog holds.
        // The captcha input and vode go into the headers, and the query is rebuilt from the same
        // jsonResult.
        List<Parameter> dataPara = PanRequestUtils.buildVerifyHeaders(info.jsonResult, input, vode);
        PanVerifyInfo tempinfo = new PanVerifyInfo();
        tempinfo.responseCode = 3;
        tempinfo.gameInfo = info.gameInfo;
        tempinfo.panUrl = info.panUrl;
        tempinfo.jsonResult = info.jsonResult;
        tempinfo.requestParams = PanRequestUtils.buildQuery(info.jsonResult);
        tempinfo.headers = dataPara;

        Message msg = downloadHandler.obtainMessage();
        msg.obj = tempinfo;
        downloadHandler.sendMessageDelayed(msg, 1);
    }

    /**
     * Downloads the resolved direct link; unlike startDownload, it does not redraw the list
     * itself.
     */
    private void startDownloadLink(GameInfo info, String dlink) {
        info.tongjiPage = statisticsPage;
        downloadManager.downloadByLink(info, dlink);
    }

    /**
     * Implemented by the host screen. showCaptcha with show false hides the captcha, and
     * setDialogVisible toggles the waiting state while a step runs.
     */
    public interface ReadyDownloadDialog {
        public void showCaptcha(PanVerifyInfo info, String imgUrl, String vode, boolean show);

        public void setDialogVisible(boolean visible);
    }

    /**
     * The badge follows the first keyword found in appversion, checked in the order shown; a
     * version with none of them hides the badge.
     */
    private void setMovieQuality(TextView clearType, GameInfo gameInfo) {
        String version = gameInfo.appversion;
        clearType.setVisibility(View.VISIBLE);
        if (version.contains("高清")) {
            clearType.setText("高清");
            clearType.setBackgroundResource(R.drawable.bg_movie_type_gao_qing);
        } else if (version.contains("标清")) {
            clearType.setText("标清");
            clearType.setBackgroundResource(R.drawable.bg_movie_type_bd);
        } else if (version.contains("抢先")) {
            clearType.setText("抢先");
            clearType.setBackgroundResource(R.drawable.bg_movie_type_ts);
        } else {
            clearType.setVisibility(View.GONE);
        }
    }

    /**
     * Changes the page name used for all later clicks and layout choices; rows already bound keep
     * their layout until they are bound again.
     */
    public void setStatisticsPage(String tongjiPage) {
        statisticsPage = tongjiPage;

    }

    /**
     * Writes the same field as setHighlightKey.
     */
    public void setResourceSearchKey(String resourceSearchKey) {
        this.resourceSearchKey = resourceSearchKey;
    }
}
