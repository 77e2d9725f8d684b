/*
 * Backs a list of pending app upgrades, mixing upgrade rows with marker rows that split off the
 * ignored upgrades and collapse or expand them. updateData rebuilds the mixed row list from normal
 * entries, ignored entries and a package-keyed map of sibling versions. getView binds each row
 * from ResourceManager download state, installed-package checks and wait-for-wifi state. Taps
 * become ResourceRequests whose ResourceCallback answers problems with dialogs and resubmits, and
 * ignore changes are written on a background thread before an event is posted. The single expanded
 * app id and the sibling map are shared by the row binders and the click handlers.
 */
package com.welvavan.ui.download;

import com.welvavan.bbs.R;
import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.AppPaths;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.db.ResDbManager;
import com.welvavan.db.UpgradeDbManager;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.FrameworkEvents;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.UpgradeDbInfo;
import com.welvavan.module.game.GameManager;
import com.welvavan.parallel.VirtualEnvironment;
import com.welvavan.parallel.client.core.ParallelCore;
import com.welvavan.resource.TaskOrders;
import com.welvavan.resource.ResourceManager;
import com.welvavan.resource.ResourceRequest;
import com.welvavan.resource.ResourceState;
import com.welvavan.ui.game.GameActionHandler;
import com.welvavan.ui.settings.DownloadSettings;
import com.welvavan.utils.DownloadErrorUtils;
import com.welvavan.utils.PermissionUtils;
import com.welvavan.utils.PluginConfig;
import com.welvavan.utils.StringUtils;
import com.welvavan.widget.dialog.MultiUpgradeDialog;
import com.welvavan.widget.dialog.standard.ChoiceDialog;
import com.welvavan.widget.dialog.standard.MessageConfirmDialog;
import com.welvavan.widget.progressbar.StateProgressBar;
import com.welvavan.widget.textview.EmojiTextView;
import com.simple.colorful.Themeable;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.setter.ColorfulSetter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Implements Themeable so the colorful theme library can recolour the row views by id through
 * applyTheme.
 */
public class UpgradeOrderAdapter extends BaseAdapter implements Themeable {

    /**
     * Log tag for every Logger call in this adapter, including the ResourceCallback dialogs.
     */
    private static final String TAG = "GameUpgradeAdapter";

    /**
     * Hosting activity, used to inflate rows, read strings and theme attributes, show dialogs and
     * query installed packages.
     */
    private Activity activity;

    /**
     * Mixed row list holding UpgradeDbInfo rows and TagItem marker rows; getView picks the row
     * kind by instanceof.
     */
    private List<Object> dataList;
    /**
     * Holds at most one app id, because the row click clears the set before adding; membership
     * decides expansion when a row is bound.
     */
    private Set<Long> expandedAppIds;
    /**
     * Maps a package name to every upgrade entry for that package, so ignoring or choosing one
     * version can update its siblings too.
     */
    private Map<String,List<UpgradeDbInfo>> relativeMap;
    /**
     * Told when a footer marker row is tapped, so the owner can reload with the ignored rows shown
     * or hidden.
     */
    private IgnoreToggleListener toggleListener;

    /**
     * Size of the ignored list from the last updateData, shown in the footer text even while those
     * rows are hidden.
     */
    private int ignoredCount;
    /**
     * Copied onto every GameInfo built here before a download starts.
     */
    private String tongjiPage;
    /**
     * Runs downloads and installs on the adapter's behalf; shared by onUpgradeSelected,
     * onFileReady and onSpaceNotEnough.
     */
    private GameActionHandler gameDownloadHelper;

    public UpgradeOrderAdapter(Activity context, String tongjiPage) {
        this.dataList = new ArrayList<>();
        this.expandedAppIds = new HashSet<>();
        this.relativeMap = new HashMap<>();

        this.activity = context;
        this.ignoredCount = 0;
        this.tongjiPage = tongjiPage;
        // The helper is bound to the same activity as the adapter, so both show UI in one window.
        this.gameDownloadHelper = new GameActionHandler(context);
    }

    public void setToggleListener(IgnoreToggleListener listener) {
        toggleListener = listener;
    }

    /**
     * The ignore flag means ignored rows are collapsed. Example with 3 normal and 2 ignored
     * entries: ignore false gives 3 rows, TagItem(-1), TagItem(0), 2 ignored rows, then
     * TagItem(2), 8 rows in all; ignore true gives 3 rows plus TagItem(1), 4 rows. data and
     * relativeMap must not be null, since addAll and putAll are called on them.
     */
    public void updateData(List<UpgradeDbInfo> data, List<UpgradeDbInfo> dataIgnore, Map<String,List<UpgradeDbInfo>> relativeMap, boolean ignore) {
        // Counted before the list is rebuilt so the footer text stays right when the ignored rows
        // are collapsed.
        ignoredCount = dataIgnore == null ? 0 : dataIgnore.size();

        dataList.clear();
        dataList.addAll(data);
        // With no ignored entries, no marker rows are added at all, whatever the ignore flag says.
        if (!CollectionUtils.isEmpty(dataIgnore)) {
            if (!ignore) {
                // The split row goes in only when normal rows sit above the ignored section.
                if (!CollectionUtils.isEmpty(data)) {
                    dataList.add(new TagItem(-1));
                }
                dataList.add(new TagItem(0));
                dataList.addAll(dataIgnore);
                dataList.add(new TagItem(2));
            } else {
                dataList.add(new TagItem(1));
            }
        }

        // The map is copied into the adapter's own map, not kept by reference, so later changes to
        // the caller's map are not seen.
        this.relativeMap.clear();
        this.relativeMap.putAll(relativeMap);
        // A single refresh after both structures are replaced, so no row is bound against
        // half-updated data.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Counts marker rows too, so positions match dataList indexes directly.
        return (dataList == null) ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow the row order rather than the entry and shift
        // after each updateData.
        return position;
    }

    /**
     * getViewTypeCount is not overridden, so a recycled view may come from the other row kind;
     * each branch checks the holder type in the tag and inflates a fresh layout when it does not
     * match.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object data = getItem(position);
        if (data instanceof UpgradeDbInfo) {
            ItemViewHolder holder = null;
            if (convertView != null && convertView.getTag() instanceof ItemViewHolder) {
                holder = (ItemViewHolder) convertView.getTag();
            } else {
                holder = new ItemViewHolder();
                // Inflates with a null parent, so the row's root layout parameters are not applied
                // from the list.
                convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_upgrade_task, null);
                holder.containerLayout = (LinearLayout) convertView.findViewById(R.id.ll_upgrade_container);
                holder.avatarView = (PaintView) convertView.findViewById(R.id.avatar);
                holder.nickView = (EmojiTextView) convertView.findViewById(R.id.nick);
                holder.versionView = (TextView) convertView.findViewById(R.id.tv_version);
                holder.sizeView = (TextView) convertView.findViewById(R.id.size);
                holder.progressSizeView = (TextView) convertView.findViewById(R.id.DownlistItemProgSize);
                holder.stateView = (TextView) convertView.findViewById(R.id.DownlistItemState);
                holder.progressBar = (StateProgressBar) convertView.findViewById(R.id.DownlistItemProgress);
                holder.downloadButton = (Button) convertView.findViewById(R.id.btn_download);
                holder.descLayout = (LinearLayout) convertView.findViewById(R.id.ll_game_desc);
                holder.progressLayout = (RelativeLayout) convertView.findViewById(R.id.rly_progress);
                holder.infoView = (CheckedTextView) convertView.findViewById(R.id.tv_upgrade_info);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
                holder.optionsLayout = (LinearLayout) convertView.findViewById(R.id.ll_upgrade_options);
                holder.detailLayout = (RelativeLayout) convertView.findViewById(R.id.rly_upgrade_detail);
                holder.openLayout = (RelativeLayout) convertView.findViewById(R.id.rly_upgrade_open);
                holder.ignoreLayout = (RelativeLayout) convertView.findViewById(R.id.rly_upgrade_ignore);
                holder.wifiLayout = (LinearLayout) convertView.findViewById(R.id.ll_wifi_noopsyche_download);
                // The holder is kept in the view tag so later binds of a recycled row skip the
                // findViewById lookups.
                convertView.setTag(holder);
            }
            bindItem(holder, (UpgradeDbInfo) data);
        } else {
            TagViewHolder holder = null;
            if (convertView != null && convertView.getTag() instanceof TagViewHolder) {
                holder = (TagViewHolder) convertView.getTag();
            } else {
                holder = new TagViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.listitem_upgrade_tag, null);
                holder.splitView = convertView.findViewById(R.id.split_block_1);
                holder.tagLayout = convertView.findViewById(R.id.ll_tag);
                holder.ignoreLayout = convertView.findViewById(R.id.ll_ignore);
                holder.ignoreTextView = (TextView) convertView.findViewById(R.id.tv_ignore);
                holder.arrowView = (ImageView) convertView.findViewById(R.id.iv_arrow);
                convertView.setTag(holder);
            }
            bindTag(holder, (TagItem) data);
        }

        return convertView;
    }

    /**
     * Recycled rows keep state from earlier entries, so every visibility, text and listener is set
     * again on each bind rather than only when it changes.
     */
    private void bindItem(final ItemViewHolder holder, final UpgradeDbInfo data) {
        if (data == null) {
            return;
        }

        // The corner radius passed to displayImage is 5 dp turned into pixels for this screen.
        UiHelper.displayImage(holder.avatarView, data.applogo, UiHelper.dipToPx(activity, 5));
        holder.nickView.setText(StringUtils.ellipsize(data.apptitle, 10));
        // Shows the installed version name, an arrow, then the offered version.
        holder.versionView.setText(AndroidApkPackage.getVersionName(activity, data.packname) + "->" + data.appversion);
        // Selected state is what lets a TextView with marquee ellipsizing scroll its text.
        holder.versionView.setSelected(true);
        holder.sizeView.setText(data.appsize + " MB");

        // The shared click listener reads the entry back from the tag, so the tag must be
        // refreshed on each bind of a recycled row.
        holder.downloadButton.setTag(data);
        holder.downloadButton.setOnClickListener(downloadClickListener);

        holder.wifiLayout.setTag(data);
        // The wifi waiting layout uses detailClickListener, which starts the waiting wifi download
        // rather than opening details.
        holder.wifiLayout.setOnClickListener(detailClickListener);

        // Tapping an expanded row collapses everything; tapping another row makes it the only
        // expanded one. A full refresh redraws the row that lost its expansion.
        holder.containerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (expandedAppIds.contains(data.appid)) {
                    expandedAppIds.clear();
                } else {
                    expandedAppIds.clear();
                    expandedAppIds.add(data.appid);
                }
                notifyDataSetChanged();
            }
        });

        // Collapsed rows show at most two lines of release notes; expanded rows are unlimited.
        holder.infoView.setMaxLines(expandedAppIds.contains(data.appid) ? Integer.MAX_VALUE : 2);
        // Detail, open and ignore options appear only for expanded rows whose ignore field is 0,
        // so ignored entries never offer them.
        if (data.ignore == 0 && expandedAppIds.contains(data.appid)) {
            holder.optionsLayout.setVisibility(View.VISIBLE);
        } else {
            holder.optionsLayout.setVisibility(View.GONE);
        }
        if (expandedAppIds.contains(data.appid))
        {
            // 展开
            holder.arrowView.setImageResource(ThemeUtils.getAttrResId(activity, R.attr.backgroundArrowUp));
            if (!CollectionUtils.isEmpty(data.releaseNotes))
            {
                // Release notes are parsed as HTML after trimming and joined to a fixed Chinese
                // prefix.
                holder.infoView.setText("新版特性：" + Html.fromHtml(data.releaseNotes.trim()));
                holder.infoView.setSingleLine(false);
            }
            else
            {
                // Without release notes the same prefix is followed by the upgrade_desc_none
                // string.
                holder.infoView.setText("新版特性："+activity.getResources().getString(R.string.upgrade_desc_none));
            }
        }
        else
        {
            // 收起
            holder.arrowView.setImageResource(ThemeUtils.getAttrResId(activity, R.attr.backgroundArrowDown));
            if (!CollectionUtils.isEmpty(data.releaseNotes))
            {
                holder.infoView.setText("新版特性：" + Html.fromHtml(data.releaseNotes.trim()));
                // Collapsed rows with notes switch to single-line mode.
                holder.infoView.setSingleLine(true);
            }
            else
            {
                holder.infoView.setText("新版特性："+activity.getResources().getString(R.string.upgrade_desc_none));
            }
        }

        // Each bind sets new listeners that capture this row's entry, so recycled rows never act
        // on an old entry.
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.startGameDetail(activity, data.appid);
                recordDetailClick();
            }
        });

        holder.openLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidApkPackage.openApp(activity, data.packname);
                recordOpenClick();
            }
        });

        holder.ignoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always called with true here; clearing the ignore flag happens in the download
                // and version-choice paths.
                ignoreUpgrade(data,true);
                recordIgnoreClick(data);
            }
        });

        // Wifi state is bound last because it overrides the button visibility, layouts and state
        // text set by the download-state binding.
        bindDownloadStateIfEnabled(holder, data);
        bindWifiState(holder, data);
    }

    /**
     * When the game is queued to wait for wifi, the row switches to the wifi layout and hides the
     * download button. INVISIBLE keeps its space, so the row layout does not shift.
     */
    private void bindWifiState(ItemViewHolder holder, UpgradeDbInfo data) {
        GameInfo gameInfo = UpgradeDbInfo.getInfo(data);
        if (GameManager.getInstance().isWaitingWifi(gameInfo)) {
            holder.wifiLayout.setVisibility(View.VISIBLE);
            holder.downloadButton.setVisibility(View.INVISIBLE);
            holder.descLayout.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.stateView.setText(R.string.download_waiting_wifi);

            Order order = TaskOrders.findOrderForGame(gameInfo);
            ResourceState state = ResourceManager.getInstance().getResourceState(gameInfo);
            // Real progress is shown only when an order exists and the total size is known;
            // otherwise the bar is reset to 0 of 100 and the text falls back to zero of the listed
            // size.
            if(order != null && state.getTotal() > 0) {
                holder.progressSizeView.setText(StringUtils.formatProgress(state.getProgress(), state.getTotal()));
                Pair<Integer, Integer> pair = StringUtils.getProgressPair(state.getProgress(), state.getTotal());
                holder.progressBar.setMax(pair.second);
                holder.progressBar.setProgress(pair.first);
                holder.progressBar.setStopped(true);
            } else {
                holder.progressSizeView.setText("0MB/" + data.appsize + "MB");
                holder.progressBar.setProgress(0);
                holder.progressBar.setMax(100);
            }
            // The size text is hidden in the wifi state even after being filled, and the else
            // branch shows it again for rows that leave that state.
            holder.progressSizeView.setVisibility(View.INVISIBLE);
        }else {
            holder.wifiLayout.setVisibility(View.GONE);
            holder.downloadButton.setVisibility(View.VISIBLE);
            holder.progressSizeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The count event is always sent; the detailed event and the click event are sent only when
     * package name, version and title are all present.
     */
    private void recordIgnoreClick(UpgradeDbInfo data) {
        Properties ignoreCount = EventTracker.createProperties("ignore-count");
        EventTracker.getInstance().trackProperties(ignoreCount);

        if (data == null || data.packname == null || data.appversion == null
                || data.apptitle == null) {
            return;
        }
        Properties ignore = EventTracker.createProperties("ignore");
        ignore.put("packagename", data.packname);
        ignore.put("versioncode", data.appversion);
        ignore.put("title", data.apptitle);
        ignore.put("appid", data.appid);
        EventTracker.getInstance().trackProperties(ignore);
        EventTracker.getInstance().trackEvent("click_download_manager_game_item_ignore_update");
    }

    /**
     * Sends the open count and the open click event with no per-app fields.
     */
    private void recordOpenClick() {
        Properties openCount = EventTracker.createProperties("open");
        EventTracker.getInstance().trackProperties(openCount);
        EventTracker.getInstance().trackEvent("click_download_manager_game_item_open");
    }

    /**
     * Sends only the detail count.
     */
    private void recordDetailClick() {
        Properties detailCount = EventTracker.createProperties("detail-count");
        EventTracker.getInstance().trackProperties(detailCount);
    }

    /**
     * Called from the download button, startUpdate and the version-choice dialog; unlike
     * recordIgnoreClick it logs the detailed properties and sends no click event.
     */
    private void recordUpdateClick(UpgradeDbInfo info) {
        Properties updateCount = EventTracker.createProperties("update-count");
        EventTracker.getInstance().trackProperties(updateCount);
        if (info == null || info.packname == null || info.appversion == null || info.apptitle == null) {
            return;
        }
        Properties update = EventTracker.createProperties("update");
        update.put("packagename", info.packname);
        update.put("versioncode", info.appversion);
        update.put("title", info.apptitle);
        update.put("appid", info.appid);
        Logger.v(TAG, "properties json" + update);
        EventTracker.getInstance().trackProperties(update);
    }

    /**
     * Type 1 is the collapsed footer, type 2 the expanded footer, type -1 the split row, and any
     * other type, here 0, the section header.
     */
    private void bindTag(TagViewHolder holder, final TagItem data) {
        if (data.type == 1) {
            holder.splitView.setVisibility(View.GONE);
            holder.tagLayout.setVisibility(View.GONE);
            holder.ignoreLayout.setVisibility(View.VISIBLE);
            // Both footers format ignoredCount into their text, so the count is right even while
            // the rows are hidden.
            holder.ignoreTextView.setText(activity.getString(R.string.upgrade_showIgnore, ignoredCount));
            holder.arrowView.setImageResource(ThemeUtils.getAttrResId(activity, R.attr.backgroundArrowDown));
        }
        else if (data.type == 2)
        {
            holder.splitView.setVisibility(View.GONE);
            holder.tagLayout.setVisibility(View.GONE);
            holder.ignoreLayout.setVisibility(View.VISIBLE);
            holder.ignoreTextView.setText(activity.getString(R.string.upgrade_hideIgnore,ignoredCount));
            holder.arrowView.setImageResource(ThemeUtils.getAttrResId(activity, R.attr.backgroundArrowUp));
        }
        else if (data.type == -1) {
            holder.splitView.setVisibility(View.VISIBLE);
            holder.tagLayout.setVisibility(View.GONE);
            holder.ignoreLayout.setVisibility(View.GONE);
        } else {
            holder.splitView.setVisibility(View.GONE);
            holder.tagLayout.setVisibility(View.VISIBLE);
            holder.ignoreLayout.setVisibility(View.GONE);
        }

        // Only footers are clickable: type 1 asks to show the ignored rows (hide false), type 2 to
        // hide them (hide true). Other rows get a null listener so a recycled footer view does not
        // keep its old action.
        if (data.type == 1 || data.type == 2) {
            holder.ignoreLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (toggleListener != null) {
                        toggleListener.onIgnoreToggle(data.type == 1 ? false : true);
                    }
                }
            });
        } else {
            holder.ignoreLayout.setOnClickListener(null);
        }
    }

    /**
     * When resource downloading is off, the button and layouts keep whatever the row last showed
     * and only the wifi binding runs.
     */
    private void bindDownloadStateIfEnabled(final ItemViewHolder holder, final UpgradeDbInfo info) {
        if (DownloadSettings.isResourceDownloadEnabled()) {
            bindDownloadState(holder, info);
        }
    }

    /**
     * Maps the ResourceState of the entry's game to the layout shown, the button text and
     * clickability, and the progress bar.
     */
    private void bindDownloadState(final ItemViewHolder holder, final UpgradeDbInfo info) {
        GameInfo gameInfo = UpgradeDbInfo.getInfo(info);
        ResourceState state = ResourceManager.getInstance().getResourceState(gameInfo);
        // The connecting string stands in for the percent text until the total size is known.
        String percent = activity.getString(R.string.connecting);
        if (state.getTotal() > 0) {
            long downloadSize = state.getProgress();
            long totalSize = state.getTotal();
            percent = StringUtils.formatProgress(downloadSize, totalSize);
        }

        // INIT offers update, then bindInstalledButton may change it to update or open from the
        // installed package.
        if (state.getState() == ResourceState.State.INIT) {
            showDescLayout(holder);
            styleButtonByRes(holder.downloadButton, R.string.update, true);
            bindInstalledButton(holder, info);
        }
        else if (state.getState() == ResourceState.State.WAITING
                || state.getState() == ResourceState.State.PREPARE
                || state.getState() == ResourceState.State.DOWNLOAD_START
                || state.getState() == ResourceState.State.CONNECTING) {
            showProgressLayout(holder);
            styleButtonByRes(holder.downloadButton, R.string.waiting, false);
            setProgress(holder, percent, R.string.waiting, 0, 100, false);
        }
        else if (state.getState() == ResourceState.State.CONNECTING_FAILURE) {
            showProgressLayout(holder);
            styleButtonByRes(holder.downloadButton, R.string.waiting, false);
            // With a known total the failure keeps the progress reached; without one the size text
            // is blanked and the bar is 0 of 100.
            if (state.getTotal() > 0) {
                long downloadSize = state.getProgress();
                long totalSize = state.getTotal();
                setProgress(holder, percent, R.string.download_network_connecting_failure, downloadSize, totalSize, false);
            } else {
                setProgress(holder, "", R.string.download_network_connecting_failure, 0, 100, false);
            }
        }
        else if (state.getState() == ResourceState.State.FILE_DELETE || state.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE) {
            showDescLayout(holder);
            styleButtonByRes(holder.downloadButton, R.string.download, true);
            bindInstalledButton(holder, info);
        }
        else if (state.getState() == ResourceState.State.DOWNLOAD_ERROR) {
            showProgressLayout(holder);
            styleButtonByRes(holder.downloadButton, R.string.resume, true);
            int errorStringResId = DownloadErrorUtils.getErrorStringRes(state.getError());
            long downloadSize = state.getProgress();
            long totalSize = state.getTotal();
            // Errors blank the size text, show the message mapped from the error code and mark the
            // bar stopped.
            setProgress(holder, "", errorStringResId, downloadSize, totalSize, true);
        }
        else if (state.getState() == ResourceState.State.DOWNLOAD_PAUSE) {
            showProgressLayout(holder);
            styleButtonByRes(holder.downloadButton, R.string.resume, true);
            long downloadSize = state.getProgress();
            long totalSize = state.getTotal();
            // Paused shows the last progress on a stopped bar, with a clickable resume button.
            setProgress(holder, percent, R.string.download_paused, downloadSize, totalSize, true);
        }
        else if (state.getState() == ResourceState.State.UNZIP_NOT_START) {
            showDescLayout(holder);
            styleButtonByRes(holder.downloadButton, R.string.unzipAndInstall, true);
        }
        else if (state.getState() == ResourceState.State.UNZIP_START) {
            showDescLayout(holder);
            styleButtonByRes(holder.downloadButton, R.string.download_unzip_starting, false);
        }
        else if (state.getState() == ResourceState.State.UNZIP_PROGRESSING) {
            showDescLayout(holder);
            // Example: 30 of 120 units gives 0.25, shown as 25. A total not known yet shows 0.
            float value = state.getUnzipTotal() == 0 ? 0 : state.getUnzipProgress() / (float) state.getUnzipTotal();
            // Uses styleButton because the text is built at runtime, which always draws the grey
            // style.
            String text = String.format(activity.getString(R.string.unzip_percent_2), (int) (100 * value));
            styleButton(holder.downloadButton, text, false);
        }
        else if (state.getState() == ResourceState.State.INSTALLING_TO_VIRTUAL_APP) {
            showDescLayout(holder);
            styleButtonByRes(holder.downloadButton, R.string.installing, false);
        }
        else if (state.getState() == ResourceState.State.READ_SUCCESS) {
            // The read-success state keeps the progress view with a non-clickable waiting button.
            showProgressLayout(holder);
            styleButtonByRes(holder.downloadButton, R.string.waiting, false);
            long downloadSize = state.getProgress();
            long totalSize = state.getTotal();
            setProgress(holder, percent, R.string.download_read_success, downloadSize, totalSize, false);
        }
        else if (state.getState() == ResourceState.State.SUCCESS) {
            showDescLayout(holder);
            // downFileType values 0 and 5 offer install; any other type offers open. Installed
            // checks may still change the text afterwards.
            if (info.downFileType == 0 || info.downFileType == 5) {
                styleButtonByRes(holder.downloadButton, R.string.install, true);
            } else {
                styleButtonByRes(holder.downloadButton, R.string.open, true);
            }
            bindInstalledButton(holder, info);
        }
        else {
            if (state.getTotal() > 0) {
                showProgressLayout(holder);
                styleButtonByRes(holder.downloadButton, R.string.pause, true);
                long downloadSize = state.getProgress();
                long totalSize = state.getTotal();
                setProgress(holder, percent, R.string.downloading, downloadSize, totalSize, false);
            } else {
                showProgressLayout(holder);
                styleButtonByRes(holder.downloadButton, R.string.waiting, false);
                setProgress(holder, percent, R.string.waiting, 0, 100, false);
            }
        }
    }

    /**
     * getProgressPair turns the long byte counts into the int pair the bar takes, first used as
     * progress and second as max; stop sets the bar's stopped look.
     */
    private void setProgress(ItemViewHolder holder, String percent, int stateStr, long progress, long max, boolean stop) {
        Pair<Integer, Integer> pair = StringUtils.getProgressPair(progress, max);
        holder.progressSizeView.setText(percent);
        holder.stateView.setText(stateStr);
        holder.progressBar.setMax(pair.second);
        holder.progressBar.setProgress(pair.first);
        holder.progressBar.setStopped(stop);
    }

    /**
     * The description and progress layouts are exclusive; each helper shows one and removes the
     * other.
     */
    private void showDescLayout(ItemViewHolder holder) {
        holder.descLayout.setVisibility(View.VISIBLE);
        holder.progressLayout.setVisibility(View.GONE);
    }

    private void showProgressLayout(ItemViewHolder holder) {
        holder.descLayout.setVisibility(View.GONE);
        holder.progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * For native installs, the entry's versionCode decides update or open. Otherwise, for virtual
     * apps where virtualisation is supported, it needs the app inside ParallelCore and the shell
     * package installed natively. Failing that, it shows open only when the ResDbInfo record has
     * reserve2 equal to 1, no update is needed and the shell is installed. In every other case the
     * caller's text is left as it is.
     */
    private void bindInstalledButton(ItemViewHolder holder, UpgradeDbInfo info) {
        if (AndroidApkPackage.isInstalled(activity, info.packname)) {
            if (AndroidApkPackage.needsUpdate(activity, info.packname, info.versionCode)) {
                styleButtonByRes(holder.downloadButton, R.string.update, true);
            } else {
                styleButtonByRes(holder.downloadButton, R.string.open, true);
            }
        } else {
            GameInfo gameInfo = UpgradeDbInfo.getInfo(info);
            if (VirtualEnvironment.isSupported() && GameInfo.isVirtualApp(gameInfo)) {
                if (ParallelCore.getInstance().isAppInstalled(gameInfo.packname) && AndroidApkPackage.isInstalled(activity, gameInfo.gameShell.packname)) {
                    if (ParallelCore.getInstance().needsUpdate(gameInfo.packname, info.versionCode)) {
                        styleButtonByRes(holder.downloadButton, R.string.update, true);
                    } else {
                        styleButtonByRes(holder.downloadButton, R.string.open, true);
                    }
                } else {
                    ResDbInfo dbInfo = ResDbManager.getInstance().queryByAppId(gameInfo.appid);
                    if (dbInfo != null && dbInfo.reserve2 == 1 && !ParallelCore.getInstance().needsUpdate(gameInfo.packname, gameInfo.versionCode) && AndroidApkPackage.isInstalled(activity, gameInfo.gameShell.packname)) {
                        styleButtonByRes(holder.downloadButton, R.string.open, true);
                    }
                }
            }
        }
    }

    /**
     * Always grey whatever the clickability, for texts not taken from a resource.
     */
    private void styleButton(Button button, String txt, boolean clickable) {
        button.setText(txt);
        button.setClickable(clickable);
        button.setBackgroundDrawable(ThemeUtils.getAttrDrawable(activity, R.attr.drawableDownButtonGrey));
        button.setTextColor(ThemeUtils.getColorStateList(activity, R.attr.colorDownButtonGrey));
    }

    /**
     * Colour follows the text resource for clickable buttons: download, pause and waiting are
     * grey; open is green; resume, upgrade, install and unzipAndInstall are red. Any other
     * clickable text, such as R.string.update, keeps the green default. Non-clickable buttons are
     * always grey. Example: a paused download gets resume, clickable, so red.
     */
    private void styleButtonByRes(Button button, int txt, boolean clickable) {
        button.setText(txt);
        button.setClickable(clickable);

        int drawableId = R.attr.drawableDownButtonGreen;
        int colorId = R.attr.colorDownButtonGreen;
        if (clickable) {
            if (txt == R.string.download || txt == R.string.pause || txt == R.string.waiting) {
                drawableId = R.attr.drawableDownButtonGrey;
                colorId = R.attr.colorDownButtonGrey;
            } else if(txt == R.string.open){
                drawableId = R.attr.drawableDownButtonGreen;
                colorId = R.attr.colorDownButtonGreen;
            } else if (txt == R.string.resume || txt == R.string.upgrade
                    || txt == R.string.install || txt == R.string.unzipAndInstall) {
                drawableId = R.attr.drawableDownButtonRed;
                colorId = R.attr.colorDownButtonRed;
            }
        } else {
            drawableId = R.attr.drawableDownButtonGrey;
            colorId = R.attr.colorDownButtonGrey;
        }

        button.setBackgroundDrawable(ThemeUtils.getAttrDrawable(activity, drawableId));
        button.setTextColor(ThemeUtils.getColorStateList(activity, colorId));
    }

    /**
     * Runs for the version picked in the multi-version dialog: it records the click, sets the
     * download mode to wifi and hands the game to the helper directly rather than submitting a
     * ResourceRequest.
     */
    private void onUpgradeSelected(UpgradeDbInfo info) {
        recordUpdateClick(info);

        GameManager.getInstance().setDownloadMode("wifi");
        GameInfo gameInfo = UpgradeDbInfo.getInfo(info);
        gameInfo.tongjiPage = tongjiPage;
        gameDownloadHelper.handleDownload(gameInfo, false);
        // Refreshes so the row picks up the new download state at once.
        notifyDataSetChanged();
    }


    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the entry from the tag set in bindItem; a view bound without one is ignored.
            UpgradeDbInfo data = (UpgradeDbInfo) v.getTag();
            if (data == null) {
                return;
            }

            GameInfo gameInfo = UpgradeDbInfo.getInfo(data);
            gameInfo.tongjiPage = tongjiPage;

            // With resource downloading off, a tap does nothing.
            if (DownloadSettings.isResourceDownloadEnabled()) {
                // This first request turns on the multi-version, compatibility and wifi checks and
                // passes the sibling map; the callback resubmits with some checks off once the
                // user confirms.
                ResourceRequest request = ResourceRequest.Builder.create()
                        .setGameInfo(gameInfo)
                        .setCheckMultiVersion(true)
                        .setCheckCompatibility(true)
                        .setCheckWifi(true)
                        .setRelativeMap(relativeMap)
                        .setCallback(new ResourceCallback(gameInfo))
                        .build();
                ResourceManager.getInstance().submit(request);
                // Resumed downloads are not counted as new update clicks.
                if (!gameInfo.resume) {
                    recordUpdateClick(data);
                    EventTracker.getInstance().trackEvent("click_download_manager_game_item_update");
                }
                // Starting a download of an ignored entry clears its ignore flag in the
                // background, for this entry alone.
                if (UpgradeDbManager.getInstance().isIgnored(data)) {
                    saveUpgradeRecords(data,null,false);
                }
            }
        }
    };

    private View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UpgradeDbInfo data = (UpgradeDbInfo) v.getTag();
            if (data == null) {
                return;
            }

            // Only games still queued for wifi are handed on; if the queue entry is gone, the tap
            // is dropped.
            GameInfo gameInfo = GameManager.getInstance().getWaitingGame(data.appid);
            if (gameInfo == null) {
                return;
            }

            GameManager.getInstance().handleWifiDownload(activity, gameInfo);
        }
    };


    @Override
    public void applyTheme(ColorfulSetter setter) {
        // Maps view ids in the row layouts to theme attributes so a theme change recolours rows
        // already on screen.
        setter
        .setBrightness(R.id.avatar, R.attr.valBrightness)
        .setBackgroundDrawable(R.id.ll_upgrade_container, R.attr.listSelector)
        .setTextColor(R.id.nick, android.R.attr.textColorPrimary)
        .setTextColor(R.id.DownlistItemState, android.R.attr.textColorSecondary)
        .setTextColor(R.id.DownlistItemProgSize, android.R.attr.textColorSecondary)
        .setTextColor(R.id.tv_detail, android.R.attr.textColorSecondary)
        .setTextColor(R.id.tv_open, android.R.attr.textColorSecondary)
        .setTextColor(R.id.tv_ignore, android.R.attr.textColorSecondary)

        .setBackgroundDrawable(R.id.rly_upgrade_detail, R.attr.listSelector)
        .setBackgroundDrawable(R.id.rly_upgrade_open, R.attr.listSelector)
        .setBackgroundDrawable(R.id.rly_upgrade_ignore, R.attr.listSelector)

        .setBackgroundColor(R.id.item_split_top, R.attr.splitColor)
        .setBackgroundColor(R.id.item_split_mid, R.attr.splitColor)
        .setBackgroundColor(R.id.item_split_bottom, R.attr.splitColor)
        .setBackgroundColor(R.id.ll_upgrade_bg, R.attr.splitColorDim)
        .setBackgroundDrawable(R.id.ll_wifi_noopsyche_download, R.attr.drawableDownButtonGreen)
        .setTextColor(R.id.tv_wifi_noopsyche_tip, R.attr.colorDownButtonGreen);
    }

    /**
     * Looks up the entry's package in relativeMap; with more than one version listed, all other
     * app ids get the same flag. Example: a package with app ids 11, 12 and 13, ignoring 12,
     * passes 11 and 13 as the others. A single-entry or missing list updates only this entry.
     */
    private void ignoreUpgrade(final UpgradeDbInfo data, final boolean ignore){
        if (relativeMap.containsKey(data.packname)) {
            List<UpgradeDbInfo> infoList = relativeMap.get(data.packname);
            if (infoList != null && infoList.size() > 1) {
                List<UpgradeDbInfo> otherInfoList = new ArrayList<>();
                // The list is walked as Object with an instanceof check, so only UpgradeDbInfo
                // elements are collected.
                for(Object o : infoList) {
                    if (o instanceof UpgradeDbInfo) {
                        UpgradeDbInfo info = (UpgradeDbInfo)o;
                        if (info.appid!=data.appid) {
                            otherInfoList.add(info);
                        }
                    }
                }
                saveUpgradeRecords(data,otherInfoList,ignore);
                return;
            }
        }
        saveUpgradeRecords(data,null,ignore);
    }

    /**
     * Database writes run on the async executor, off the UI thread. Siblings are written first
     * with false as the third argument, then the chosen entry with true.
     */
    private void saveUpgradeRecords(final UpgradeDbInfo selectInfo, final List<UpgradeDbInfo> otherInfoList, final boolean ignore) {
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (otherInfoList != null) {
                    for(UpgradeDbInfo info : otherInfoList) {
                        UpgradeDbManager.getInstance().setIgnored(info,ignore,false);
                    }}
                UpgradeDbManager.getInstance().setIgnored(selectInfo,ignore,true);
            }
        }, new AsyncExecutor.AsyncCallback() {
            @Override
            public void onPostExecute() {
                // The adapter does not refresh itself here; the change shows once updateData is
                // called again after ModuleEvents event 772 is posted on the UI thread.
                Logger.v(TAG, "send EVENT_RELOAD_UPGRADE");
                EventNotifyCenter.notifyEventUiThread(ModuleEvents.class, 772);
            }
        });
    }

    /**
     * Public entry point that submits with the multi-version and compatibility checks off and no
     * sibling map, keeping only the wifi check; it does nothing while resource downloading is
     * disabled.
     */
    public void startUpdate(final UpgradeDbInfo info) {
        if (DownloadSettings.isResourceDownloadEnabled()) {
            // getInfo is called once for the request and once for its callback.
            ResourceRequest request = ResourceRequest.Builder.create()
                    .setGameInfo(UpgradeDbInfo.getInfo(info))
                    .setCheckMultiVersion(false)
                    .setCheckCompatibility(false)
                    .setCheckWifi(true)
                    .setCallback(new ResourceCallback(UpgradeDbInfo.getInfo(info)))
                    .build();
            ResourceManager.getInstance().submit(request);
            // Unlike the button path, this always records the click with no resume check.
            EventTracker.getInstance().trackEvent("click_download_manager_game_item_update");
            recordUpdateClick(info);
        }
    }

    /**
     * Keeps the GameInfo its request was built from, so the retry paths resubmit that same game
     * with a new callback of this class.
     */
    private class ResourceCallback extends com.welvavan.resource.ResourceCallback {

        private GameInfo gameInfo;

        private ResourceCallback(GameInfo gameInfo) {
            this.gameInfo = gameInfo;
        }

        @Override
        public void onFileReady(GameInfo info, File file) {
            // Installation is handed to the shared helper with the file the download produced, and
            // then the install click is tracked.
            gameDownloadHelper.installFile(activity, file, info);
            EventTracker.getInstance().trackEvent("click_download_manager_game_item_install");
        }

        @Override
        public void onNetworkUnavailable(GameInfo info) {
            UiHelper.showToast(activity, "当前没有网络，请稍后重试!");
        }

        /**
         * requestList must hold at least one permission, since its first entry decides the path.
         * If a rationale should be shown, a dialog asks again with request code 1. Otherwise the
         * type of the target path decides: APK_OR_RPK returns true, any other type offers a link
         * to the permission settings. Both dialog paths return false.
         */
        @Override
        public boolean onPermissionRequired(GameInfo info, final String[] requestList) {
            boolean matchDownloadSource = false;
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, requestList[0])) {
                final MessageConfirmDialog dialog = new MessageConfirmDialog(activity);
                dialog.setMessage(activity.getString(R.string.download_not_rw_permission_tip));
                dialog.setCallback(new MessageConfirmDialog.ConfirmListener(){
                    @Override
                    public void onConfirm() {
                        ActivityCompat.requestPermissions(activity, requestList, 1);
                        dialog.dismiss();
                    }
                });
                dialog.showDialog();

            } else {

                String dstPath = info.localurl.url;
                FileType fileType = FileType.of(dstPath);

                if (fileType == FileType.APK_OR_RPK) {
                    matchDownloadSource = true;
                } else {

                    final ChoiceDialog dialog = new ChoiceDialog(activity);
                    dialog.setTitleVisible(false);
                    dialog.setMessage(activity.getString(R.string.download_request_rw_permission_tip));
                    dialog.setLeftChoiceText(activity.getString(R.string.go_authorization));
                    dialog.setLeftChoiceColor(ThemeUtils.getColor(activity, R.attr.textColorGreen));
                    dialog.setCallback(new ChoiceDialog.ChoiceListener() {
                        @Override
                        public void onLeftChoice() {
                            try {
                                // Opening the settings screen can throw on some devices, so
                                // failure is logged and shown as a toast instead of crashing.
                                PermissionUtils.openPermissionSettings(activity);
                            } catch (Exception e) {
                                Logger.i(TAG, "request rw permission err " + e);
                                UiHelper.showToast(activity, activity.getString(R.string.go_authorization_fail));
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onRightChoice() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onCenterChoice() {

                        }
                    });

                    dialog.showDialog();
                }
            }
            return matchDownloadSource;
        }


        @Override
        public void onSpaceNotEnough(GameInfo info, long needSpaceSize, long availableSpace) {
            Logger.i(TAG, "downloads path " + AppPaths.getApkDir());
            Logger.w(TAG, "手机空间不足，无法下载  need space: " + needSpaceSize + "  availableSpace  :" + availableSpace);
            UiHelper.showToast(activity, "空间不足了，请清理空间再下载");
            // Clears the helper's busy flag, as no download will start from this request.
            gameDownloadHelper.setBusy(false);
        }

        @Override
        public void onIncompatible(GameInfo info) {
            // On confirm, the same game is submitted again with the compatibility check off but
            // the multi-version and wifi checks still on, so the user may still see those prompts.
            final ChoiceDialog dialog = new ChoiceDialog(activity);
            dialog.setTitleText("温馨提示");
            dialog.setMessage(activity.getResources().getString(R.string.download_incompatibility_tip));
            dialog.setLeftChoiceText("取消");
            dialog.setRightChoiceText("确定");
            dialog.setRightChoiceColor(ThemeUtils.getColor(activity, R.attr.textColorGreen));
            dialog.setCallback(new ChoiceDialog.ChoiceListener() {
                @Override
                public void onLeftChoice() {
                    dialog.dismiss();
                }

                @Override
                public void onRightChoice() {
                    dialog.dismiss();

                    ResourceRequest request = ResourceRequest.Builder.create()
                            .setGameInfo(ResourceCallback.this.gameInfo)
                            .setCheckMultiVersion(true)
                            .setCheckCompatibility(false)
                            .setCheckWifi(true)
                            .setRelativeMap(relativeMap)
                            .setCallback(new ResourceCallback(ResourceCallback.this.gameInfo))
                            .build();
                    ResourceManager.getInstance().submit(request);
                }

                @Override
                public void onCenterChoice() {
                }
            });
            dialog.showDialog();
        }

        /**
         * The dialog is shown only while the activity is not finishing; listeners are attached
         * after show, which works because clicks are only handled later on the UI thread.
         */
        @Override
        public void onNoWifi(final GameInfo info, String alertMsg) {
            String txtConfirm = "下载";
            final Dialog dialog = new Dialog(activity, ThemeUtils.getDialogTheme());
            View dlgView = LayoutInflater.from(activity).inflate(R.layout.dialog_alert, null);
            final TextView alert = (TextView) dlgView.findViewById(R.id.alert_msg);
            alert.setText(alertMsg);
            TextView cancel = (TextView) dlgView.findViewById(R.id.tv_cancel);
            TextView commit = (TextView) dlgView.findViewById(R.id.tv_confirm);
            commit.setText(txtConfirm);

            dialog.setContentView(dlgView);
            if (!activity.isFinishing()) {
                dialog.show();
            }

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                    // The retry turns every check off, so the same wifi prompt cannot appear
                    // again.
                    ResourceRequest request = ResourceRequest.Builder.create()
                            .setGameInfo(ResourceCallback.this.gameInfo)
                            .setCheckMultiVersion(false)
                            .setCheckCompatibility(false)
                            .setCheckWifi(false)
                            .setCallback(new ResourceCallback(ResourceCallback.this.gameInfo))
                            .build();
                    ResourceManager.getInstance().submit(request);

                    // A game the user chose to download now is taken off the wifi waiting queue,
                    // and FrameworkEvents event 270 is posted with false.
                    if (GameManager.getInstance().isWaitingWifi(ResourceCallback.this.gameInfo)) {
                        GameManager.getInstance().remove(ResourceCallback.this.gameInfo);
                        EventNotifyCenter.notifyEvent(FrameworkEvents.class, 270, false);
                    }
                }
            });
        }

        @Override
        public void onPluginMissing(GameInfo info) {
            final ChoiceDialog dialog = new ChoiceDialog(activity);
            dialog.setTitleVisible(false);
            dialog.setMessage(ApplicationHolder.getInstance().getAppContext().getResources().getString(R.string.install_game_plugin_tip));
            dialog.showAdditionalIcon();
            dialog.setAdditionalIconRes(PluginConfig.getIconRes());
            dialog.setLeftChoiceText("取消");
            dialog.setRightChoiceText("确定");
            dialog.setRightChoiceColor(ThemeUtils.getColor(activity, R.attr.textColorGreen));
            dialog.setCallback(new ChoiceDialog.ChoiceListener() {
                @Override
                public void onLeftChoice() {
                    dialog.dismiss();
                }

                @Override
                public void onRightChoice() {
                    dialog.dismiss();
                    // Confirming installs the plugin APK from the path PluginConfig gives.
                    UiHelper.installApk(PluginConfig.getApkPath());
                }

                @Override
                public void onCenterChoice() {
                }
            });
            dialog.showDialog();
        }

        @Override
        public void onMultipleVersions(GameInfo info, List<UpgradeDbInfo> upgradeList) {
            // The dialog takes a List of Object, so the typed list is copied into a new list.
            List<Object> list = new ArrayList<>();
            list.addAll(upgradeList);
            // Picking a version in this dialog calls multiUpgradeDialogAdapter.
            MultiUpgradeDialog dialogMenu = new MultiUpgradeDialog(activity,multiUpgradeDialogAdapter,ThemeUtils.getDialogTheme());
            dialogMenu.setItems(list);
            dialogMenu.showMenu(null,"有多个版本，请选择");
        }
    }

    MultiUpgradeDialog.MultiUpgradeDialogAdapter.OnItemSelectListener multiUpgradeDialogAdapter = new MultiUpgradeDialog.MultiUpgradeDialogAdapter.OnItemSelectListener() {
        @Override
        public void onItemSelected(Object obj, List<Object> list, MultiUpgradeDialog dialog) {
            // A null dialog means nothing happens, not even a dismissal.
            if (dialog != null)
            {
                dialog.dismissDialog();
                if (obj != null && obj instanceof UpgradeDbInfo) {
                    UpgradeDbInfo selectInfo = (UpgradeDbInfo)obj;

                    // Collects every listed version with a different app id. Example: list with
                    // app ids 11 and 12, picking 12, gives others [11]; all of them then get the
                    // ignore flag cleared.
                    List<UpgradeDbInfo> otherInfoList = new ArrayList<>();
                    if (list != null) {
                        for(Object o : list) {
                            if (o instanceof UpgradeDbInfo) {
                                UpgradeDbInfo info = (UpgradeDbInfo)o;
                                if (info.appid!=selectInfo.appid) {
                                    otherInfoList.add(info);
                                }
                            }
                        }
                    }

                    // The download starts before the background database write is queued.
                    onUpgradeSelected(selectInfo);
                    saveUpgradeRecords(selectInfo,otherInfoList,false);

                }
            }
        }
    };

    /**
     * hide is true when the expanded footer is tapped and false when the collapsed one is.
     */
    public interface IgnoreToggleListener {
        public void onIgnoreToggle(boolean hide);
    }


    /**
     * Holds the views found once when a row is inflated; each is rebound on every getView.
     */
    static class ItemViewHolder {
        public LinearLayout containerLayout;
        public PaintView avatarView;
        public EmojiTextView nickView;
        public TextView versionView;
        public TextView sizeView;
        public TextView progressSizeView;
        public TextView stateView;
        public StateProgressBar progressBar;
        public Button downloadButton;
        public LinearLayout descLayout;
        public RelativeLayout progressLayout;
        public CheckedTextView infoView;
        public ImageView arrowView;
        public LinearLayout optionsLayout;
        public RelativeLayout detailLayout;
        public RelativeLayout openLayout;
        public RelativeLayout ignoreLayout;
        public LinearLayout wifiLayout;
    }

    /**
     * Marker row whose type selects the layout in bindTag: -1 split, 0 header, 1 collapsed footer,
     * 2 expanded footer, as added by updateData.
     */
    static class TagItem
    {
        int type;
        TagItem(int type){
            this.type = type;
        }
    }

    /**
     * View cache for marker rows; all of them share one layout, with parts shown or hidden by
     * type.
     */
    static class TagViewHolder
    {
        public View splitView;
        public View tagLayout;
        public View ignoreLayout;
        public TextView ignoreTextView;
        public ImageView arrowView;
    }

}
