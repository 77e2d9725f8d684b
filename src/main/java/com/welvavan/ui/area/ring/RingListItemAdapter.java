/*
 * Shows a list of rings with per-row actions: play or pause, favorite, set as call, SMS or alarm
 * ring, share, download and contact ring, plus an inline download progress bar. getView reuses row
 * views through a holder and calls bindView, which rebinds every listener to the current RingInfo
 * and derives the row's look from that object's playing, everClick and isfavorite fields and from
 * the ResourceManager state. Ringtone actions go through playRing, which either acts on the
 * downloaded file or starts a download through downloadRing. The download callbacks, setRingInfos
 * and the play toggle all end in notifyDataSetChanged, so every visible row is rebound and shows
 * the shared state again.
 */
package com.welvavan.ui.area.ring;

import com.welvavan.bbs.R;
import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.audio.AudioPlayer;
import com.welvavan.audio.RingtoneSetter;
import com.welvavan.data.AccountManager;
import com.welvavan.db.RingDbHelper;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.ProgressInfo;
import com.welvavan.module.area.ring.RingDbInfo;
import com.welvavan.module.area.ring.RingFavorManager;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.resource.ResourceErrorListener;
import com.welvavan.resource.ResourceManager;
import com.welvavan.resource.ResourceRequest;
import com.welvavan.resource.ResourceState;
import com.welvavan.statistics.RingStatistics;
import com.welvavan.ui.settings.DownloadSettings;
import com.welvavan.utils.ShareUtils;
import com.welvavan.utils.StringUtils;
import com.welvavan.utils.TimeUtils;
import com.welvavan.widget.progressbar.StateProgressBar;
import com.simple.colorful.Themeable;
import com.simple.colorful.setter.ColorfulSetter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RingListItemAdapter extends BaseAdapter implements Themeable {

    private static final String TAG = "RingListItemAdapter";

    /**
     * Receives visibility changes passed through setReadyDialogVisible; when no listener is set,
     * those changes are dropped.
     */
    public interface ReadyDownloadDialogListener {
        public void onVisibilityChanged(boolean show);
    }

    private Activity activity;
    private LayoutInflater mInflater;
    /**
     * Adapter-owned list that is never replaced: setRingInfos only clears it or appends to it, and
     * getItem indexes it directly.
     */
    private List<RingInfo> ringInfos = new ArrayList<RingInfo>();
    /**
     * The one "more" popup; set to null by dismissPopup, and tested with isShowing because an
     * outside-touch dismissal leaves the field non-null.
     */
    private PopupWindow popupWindow;
    /**
     * Gate on the play click: a ring's playCount is increased only while this is 0, and bindView
     * resets it to 0 for any row whose id differs from selectedRingId.
     */
    private int playCount = 0;
    /**
     * elapsedRealtime of the last progress refresh, in milliseconds; 0 means no progress refresh
     * has happened yet.
     */
    private long lastProgressTime = 0;
    private ReadyDownloadDialogListener readyDownloadListener;
    private String ringTag;
    /**
     * Stays 0 until setSelectedRingId is called.
     */
    private int selectedRingId;

    public RingListItemAdapter(Activity context, String idTag) {
        this.activity = context;
        this.mInflater = LayoutInflater.from(context);
        this.ringTag = idTag;
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(ringInfos) ? 0 : ringInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return ringInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and are not tied to a ring.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Throws for a position outside ringInfos, like List.get.
        final Object data = getItem(position);
        RingViewHolder holder;
        if (convertView == null) {
            holder = new RingViewHolder();
            convertView = mInflater.inflate(R.layout.item_ring_display, null);
            holder.tvIndex = (TextView) convertView.findViewById(R.id.tv_index);
            holder.ivPlay = (ImageView) convertView.findViewById(R.id.iv_play);
            holder.ivFavor = (ImageView) convertView.findViewById(R.id.iv_ring_favor);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_ring_title);
            holder.tvIntro = (TextView) convertView.findViewById(R.id.tv_ring_intro);
            holder.tvDuration = (TextView) convertView.findViewById(R.id.tv_ring_duration);
            holder.tvPlayTimes = (TextView) convertView.findViewById(R.id.tv_play_times);

            holder.rlyCall = (RelativeLayout) convertView.findViewById(R.id.rly_ring_call);
            holder.rlySms = (RelativeLayout) convertView.findViewById(R.id.rly_ring_sms);
            holder.rlyClock = (RelativeLayout) convertView.findViewById(R.id.rly_ring_clock);
            holder.rlyFavor = (RelativeLayout) convertView.findViewById(R.id.rly_ring_favor);
            holder.rlyMore = (RelativeLayout) convertView.findViewById(R.id.rly_ring_more);

            // The holder rides on the row's tag, so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (RingViewHolder) convertView.getTag();
        }
        // The 1-based index is set here because bindView is not given the position.
        holder.tvIndex.setText(String.valueOf(position + 1));
        bindView(convertView, holder, (RingInfo) data);
        return convertView;
    }

    private void bindView(View view, final RingViewHolder holder, final RingInfo info) {

        // Called on every getView, so every listener is replaced each time; each one captures this
        // call's info and holder, which keeps a recycled row from acting on the ring it showed
        // before.
        holder.tvTitle.setText(info.name);
        holder.tvIntro.setText(info.intro);
        holder.tvDuration.setText(TimeUtils.formatDuration(info.seconds));
        holder.tvPlayTimes.setText(StringUtils.formatCount(info.playCount));

        // 设为来电铃声
        holder.rlyCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is stored on info.flag only when a download has to start; the label
                // picks the action when the file is already present.
                playRing(info, 1, "来电铃声");
            }
        });

        // 设为短信铃声
        holder.rlySms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRing(info, 16, "短信铃声");
            }
        });

        // 设为闹钟铃声
        holder.rlyClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playRing(info, 256, "闹钟铃声");
            }
        });

        // 收藏铃声
        holder.rlyFavor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检查是否登录
                if (!AccountManager.getInstance().isLogin()) {
                    UiHelper.startLogin(activity);
                } else {
                    // Updates the icon first, then tells RingFavorManager, then flips isfavorite
                    // between 1 and 0 on the shared RingInfo, so a later rebind shows the same
                    // state. When logged out, only the login screen opens.
                    if (info.isfavorite == 1) {
                        holder.ivFavor.setImageResource(R.drawable.icon_ring_not_favor_new);
                        // 取消收藏
                        RingFavorManager.getInstance().setFavorite(false, info.id);
                    } else {
                        holder.ivFavor.setImageResource(R.drawable.icon_ring_favor_new);
                        // 收藏
                        RingFavorManager.getInstance().setFavorite(true, info.id);
                    }
                    // 对铃声对象处理
                    info.isfavorite = (info.isfavorite == 1) ? 0 : 1;
                }
            }
        });

        // 显示收藏状态
        if (AccountManager.getInstance().isLogin()) {
            // Favorite state is shown only for a logged-in user; when logged out the icon is
            // always the not-favorite one, whatever isfavorite holds.
            if (info.isfavorite == 1) {
                holder.ivFavor.setImageResource(R.drawable.icon_ring_favor_new);
            } else {
                holder.ivFavor.setImageResource(R.drawable.icon_ring_not_favor_new);
            }
        } else {
            holder.ivFavor.setImageResource(R.drawable.icon_ring_not_favor_new);
        }

        // 铃声更多操作
        holder.rlyMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View currView) {

                // The same button opens and closes the popup: a click while it is showing only
                // dismisses it.
                if (popupWindow != null && popupWindow.isShowing())
                    dismissPopup();
                else {
                    // The popup content is inflated on each opening, so its listeners capture this
                    // row's info.
                    View contentView = mInflater.inflate(R.layout.dialog_ring_popupwindow, null);

                    // 铃声分享
                    contentView.findViewById(R.id.rly_share).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareUtils.shareRing(activity, info, false, true, true);
                            dismissPopup();
                        }
                    });

                    // 铃声下载
                    contentView.findViewById(R.id.rly_download).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 检查铃声是否已下载过
                            if (isRingDownloaded(info)) {
                                // A ring counts as downloaded only when isRingDownloaded finds
                                // both the database record and a successful, existing file;
                                // otherwise the popup stays open to show the toast.
                                UiHelper.showToast(activity, "已下载过该铃声！");
                            } else {
                                // Sets flag to 0 for a plain download, whereas the playRing paths
                                // store 1, 16, 256 or 4096 before downloading.
                                info.flag = 0;
                                downloadRing(info);
                                dismissPopup();
                            }
                        }
                    });

                    // 联系人铃声
                    contentView.findViewById(R.id.rly_contacts).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playRing(info, 4096, "联系人铃声");
                            dismissPopup();
                        }
                    });

                    // 铃声取消更多操作
                    contentView.findViewById(R.id.rly_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissPopup();
                        }
                    });

                    // Focusable, outside touch and a background drawable together let a touch
                    // outside the popup close it.
                    popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_ring_popup_more));

                    contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    // Offset that lines up the right edges of popup and button: a 300 px popup
                    // under a 100 px button gives xOff = 200 and shifts the popup 200 px left.
                    int xOff = contentView.getMeasuredWidth() - currView.getWidth();
                    popupWindow.showAsDropDown(currView, -xOff, 0);
                }
            }
        });

        // 当前铃声下载中的状态
        bindDownloadState(view, holder, info);

        // 点击铃声播放铃声
        view.findViewById(R.id.ly_ring).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the playing row pauses it; any other click starts playback from downUrl
                // and records a play statistic tagged with ringTag.
                if (info.playing) { // 正在播放，则暂停播放
                    AudioPlayer.getInstance().pause();
                } else { // 开始播放
                    AudioPlayer.getInstance().play(info.downUrl);
                    RingStatistics.getInstance().onPlay(info, ringTag);
                    // Only the first start after a reset of the gate increases the shown play
                    // count, by 1.
                    if (playCount == 0) {
                        info.playCount++;
                        playCount++;
                    }
                }

                // After flipping this ring, the loop clears playing and everClick on every other
                // ring by equals, so at most this row keeps its settings bar and play icon once
                // all rows are rebound.
                info.playing = !info.playing;
                info.everClick = true;
                // 把其他铃声的playing情况无效化
                for (RingInfo ringInfo : ringInfos) {
                    if (!ringInfo.equals(info)) {
                        ringInfo.playing = false;
                        ringInfo.everClick = false;
                    }
                }
                // Rebinds every visible row, so the other rows hide their play icon and settings
                // bar.
                notifyDataSetChanged();
            }
        });

        // 重置播放次数
        if (selectedRingId != info.id) {
            // Any row bound with an id different from selectedRingId reopens the play-count gate.
            playCount = 0;
        }

        // 铃声状态的改变（序号和播放图标）
        if (info.everClick) {
            // everClick chooses between the index number and the play icon, and shows the settings
            // bar only for the clicked ring.
            holder.tvIndex.setVisibility(View.GONE);
            holder.ivPlay.setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_ring_setting).setVisibility(View.VISIBLE);
        } else {
            holder.tvIndex.setVisibility(View.VISIBLE);
            holder.ivPlay.setVisibility(View.GONE);
            view.findViewById(R.id.ll_ring_setting).setVisibility(View.GONE);
        }

        // Pause icon while playing, play icon once clicked; a row that was never clicked keeps its
        // image, since ivPlay is hidden there anyway.
        if (info.playing) {
            holder.ivPlay.setImageResource(R.drawable.icon_ring_pause);
        } else if (info.everClick) {
            holder.ivPlay.setImageResource(R.drawable.icon_ring_play);
        }
    }

    // 取消popup弹出
    public void dismissPopup() {
        // Does nothing when no popup is showing; otherwise closes it and drops the reference so
        // the next "more" click builds a new one.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    // 设置铃声，未下载时先下载
    private void playRing(RingInfo info, int flag, String performType) {
        // Three outcomes. With no database record for downUrl, or a record whose state is INIT,
        // FILE_DELETE or FILE_DELETE_DOWNLOAD_COMPLETE or has no file, it stores flag on info and
        // downloads. With state SUCCESS and an existing file, it applies the action chosen by
        // performType. Any other state, for example a download still running, or SUCCESS whose
        // file is missing from disk, only shows the "downloading" toast.
        ResourceState state = ResourceManager.getInstance().getResourceState(info);
        RingDbInfo dbInfo = RingDbHelper.getInstance().findByUrl(info.downUrl);
        if (dbInfo != null) {
            if (state.getState() == ResourceState.State.INIT || state.getState() == ResourceState.State.FILE_DELETE
                    || state.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE || state.getFile() == null) {
                // 无铃声或已删除
                info.flag = flag;
                downloadRing(info);
            } else {
                File file = state.getFile();
                if (state.getState() == ResourceState.State.SUCCESS && file != null && file.exists()) {
                    final String path = file.getAbsolutePath();
                    // Matches the exact labels passed by the click listeners; any other label does
                    // nothing.
                    if (performType.equals("来电铃声")) { // 设置来电铃声
                        RingtoneSetter.getInstance().setCallRingtone(activity, path);
                    } else if (performType.equals("短信铃声")) { // 设置短信铃声
                        RingtoneSetter.getInstance().setSmsRingtone(activity, path);
                    } else if (performType.equals("闹钟铃声")) { // 设置闹钟铃声
                        RingtoneSetter.getInstance().setAlarmRingtone(activity, path);
                    } else if (performType.equals("联系人铃声")) { // 设置联系人铃声
                        UiHelper.startContactRingtone(activity, path, info);
                    }
                } else {
                    UiHelper.showToast(activity, "铃声下载中！");
                }
            }
        } else {
            info.flag = flag;
            downloadRing(info);
        }
    }

    // 下载铃声
    private void downloadRing(RingInfo info) {
        // The download statistic is recorded even when DownloadSettings disables resource
        // downloads; in that case no request is submitted and the user sees nothing.
        RingStatistics.getInstance().onDownload(info, ringTag);
        if (DownloadSettings.isResourceDownloadEnabled()) {
            // 下载铃声
            ResourceRequest request = new ResourceRequest.Builder().setRingInfo(info).setErrorListener(new ResourceErrorListener() {
                        @Override
                        public void onError(RingInfo info) {
                            // Every error this listener receives is reported to the user as
                            // missing network.
                            UiHelper.showErrorToast(activity, "当前没有网络，请稍后重试!");
                        }
                    }).build();
            ResourceManager.getInstance().submit(request);
        }
    }

    // 铃声是否下载过
    private boolean isRingDownloaded(RingInfo info) {

        // True only when a database record exists for downUrl, the resource state is SUCCESS and
        // its file is present on disk; otherwise false.
        RingDbInfo dbInfo = RingDbHelper.getInstance().findByUrl(info.downUrl);
        if (dbInfo != null) {
            ResourceState state = ResourceManager.getInstance().getResourceState(info);
            File file = state.getFile();
            if (state.getState() == ResourceState.State.SUCCESS && file != null && file.exists()) {
                return true;
            }
        }
        return false;
    }

    // 显示下载铃声的状态
    public void bindDownloadState(View convertView, RingViewHolder holder, RingInfo info) {

        // These views are looked up on each bind rather than held in RingViewHolder.
        RelativeLayout rlyDownloadRing = (RelativeLayout) convertView.findViewById(R.id.rly_download_ring);
        TextView progressSize = (TextView) convertView.findViewById(R.id.DownlistItemProgSize);
        TextView progressPercent = (TextView) convertView.findViewById(R.id.DownlistItemPercent);
        StateProgressBar progressBar = (StateProgressBar) convertView.findViewById(R.id.DownlistItemProgress);

        ResourceState state = ResourceManager.getInstance().getResourceState(info);
        float progress = 0.0f;
        String totalSize = null;
        String completeSize = null;
        String percent = null;

        // On a download error the progress area gives way to the intro text again.
        if (state.getState() == ResourceState.State.DOWNLOAD_ERROR) {
            holder.tvIntro.setVisibility(View.VISIBLE);
            rlyDownloadRing.setVisibility(View.GONE);
        } else if (state.getState() == ResourceState.State.WAITING || state.getState() == ResourceState.State.PREPARE
                || state.getState() == ResourceState.State.DOWNLOAD_START) {
            holder.tvIntro.setVisibility(View.GONE);
            rlyDownloadRing.setVisibility(View.VISIBLE);

            // A total of 0 means the size is not known yet, so the bar runs 0 to 100 with an empty
            // size label.
            if (state.getTotal() == 0) {
                progressSize.setText("");
                progressPercent.setText("0%");
                progressBar.setMax(100);
                progressBar.setProgress(0);
                progressBar.setStopped(false);
            } else {
                // In the waiting and starting states the bar and the percentage stay at 0; only
                // the size label uses the reported progress.
                totalSize = StringUtils.formatProgress((int) state.getProgress(), (int) state.getTotal());
                progressSize.setText(totalSize);
                progressPercent.setText("0%");
                progressBar.setMax((int) state.getTotal());
                progressBar.setProgress(0);
                progressBar.setStopped(false);
            }
        } else if (state.getState() == ResourceState.State.READING) {
            holder.tvIntro.setVisibility(View.GONE);
            rlyDownloadRing.setVisibility(View.VISIBLE);

            completeSize = StringUtils.formatProgress((int) state.getProgress(), (int) state.getTotal());
            // Worked example: progress 30000 of total 120000 gives 0.25, the text "25%", and a bar
            // with max 120000 at 30000.
            progress = (float) state.getProgress() / state.getTotal();
            percent = (int) (progress * 100) + "%";
            progressSize.setText(completeSize);
            progressPercent.setText(percent);
            progressBar.setMax((int) state.getTotal());
            progressBar.setProgress((int) state.getProgress());
            progressBar.setStopped(false);
        } else {
            // Every other state, such as INIT or SUCCESS, hides the progress area and shows the
            // intro.
            holder.tvIntro.setVisibility(View.VISIBLE);
            rlyDownloadRing.setVisibility(View.GONE);
        }
    }

    // 通知下载信息对话框的显示状态
    private void setReadyDialogVisible(boolean visible) {
        // The call is skipped when no listener is set.
        if (readyDownloadListener != null) {
            readyDownloadListener.onVisibilityChanged(visible);
        }
    }

    // 设置下载信息的监听事件
    public void setReadyDownloadListener(ReadyDownloadDialogListener readyDownloadDialog) {
        this.readyDownloadListener = readyDownloadDialog;
    }

    // 设置铃声显示列表
    public void setRingInfos(List<RingInfo> ringInfos, boolean needsClear) {
        // needsClear replaces the shown rings; false appends them after the current ones.
        if (needsClear) {
            this.ringInfos.clear();
        }
        if (!CollectionUtils.isEmpty(ringInfos)) {
            // Nulls are removed from the caller's list itself before its contents are copied in.
            ringInfos.removeAll(Collections.singleton(null));
            this.ringInfos.addAll(ringInfos);
        }
        // Notifies even for an empty or null input, so a clear alone still updates the list.
        notifyDataSetChanged();
    }

    public void setSelectedRingId(int selectedRingId) {
        // Compared with each bound ring's id in bindView to decide when the play-count gate
        // reopens.
        this.selectedRingId = selectedRingId;
    }

    // 铃声下载状态的改变
    public void onDownloadStateChanged(String fileTag) {
        // fileTag is ignored; every visible row rebinds and reads its own state from
        // ResourceManager.
        notifyDataSetChanged();
    }

    // 当前下载的进度，最多每5秒刷新一次
    public void onDownloadProgress(String fileTag, ProgressInfo progressInfo) {
        // At most one refresh per 5 seconds: with calls at 0, 3000 and 5001 ms after the first,
        // the 0 and 5001 ms calls refresh and the 3000 ms one is dropped. State-change, complete
        // and failure callbacks are not throttled.
        if (lastProgressTime == 0) {
            notifyDataSetChanged();
            lastProgressTime = SystemClock.elapsedRealtime();
        } else {
            long curr = SystemClock.elapsedRealtime();
            if (curr - lastProgressTime > 5000) {
                lastProgressTime = curr;
                notifyDataSetChanged();
            }
        }
    }

    // 铃声下载完成
    public void onDownloadComplete(String fileTag) {
        notifyDataSetChanged();
    }

    // 铃声下载失败
    public void onDownloadFailed(String tag) {
        notifyDataSetChanged();
    }

    public void onReload() {
        notifyDataSetChanged();
    }
    
    public void notifyChanged() {
        notifyDataSetChanged();
    }


    @Override
    public void applyTheme(ColorfulSetter setter) {

        // Maps row view ids to theme attributes for the colorful theming setter; the ids must
        // match those in the row layout.
        setter.setTextColor(R.id.tv_index, android.R.attr.textColorSecondary)
                .setTextColor(R.id.tv_ring_title, android.R.attr.textColorPrimary)
                .setTextColor(R.id.tv_ring_intro, android.R.attr.textColorTertiaryInverse)
                .setTextColor(R.id.tv_ring_duration, R.attr.textColorGreen)
                .setTextColor(R.id.tv_play_times, android.R.attr.textColorTertiary)
                .setBrightness(R.id.iv1, R.attr.valBrightness)
                .setBrightness(R.id.iv2, R.attr.valBrightness)
                .setBrightness(R.id.iv3, R.attr.valBrightness)
                .setBrightness(R.id.iv4, R.attr.valBrightness)
                .setBrightness(R.id.iv_ring_favor, R.attr.valBrightness)
                .setTextColor(R.id.tv_1, android.R.attr.textColorSecondary)
                .setTextColor(R.id.tv_2, android.R.attr.textColorSecondary)
                .setTextColor(R.id.tv_3, android.R.attr.textColorSecondary)
                .setTextColor(R.id.tv_4, android.R.attr.textColorSecondary)
                .setTextColor(R.id.tv_5, android.R.attr.textColorSecondary)
                .setBackgroundDrawable(R.id.rly_ring_call, R.attr.backgroundRing)
                .setBackgroundDrawable(R.id.rly_ring_sms, R.attr.backgroundRing)
                .setBackgroundDrawable(R.id.rly_ring_clock, R.attr.backgroundRing)
                .setBackgroundDrawable(R.id.rly_ring_favor, R.attr.backgroundRing)
                .setBackgroundColor(R.id.split_item, R.attr.splitColor)
                .setTextColor(R.id.DownlistItemPercent, android.R.attr.textColorSecondary)
                .setTextColor(R.id.DownlistItemProgSize, android.R.attr.textColorSecondary);
    }

    /**
     * Holds the row views looked up once in getView; stored as the row's tag.
     */
    private static class RingViewHolder {

        public TextView tvIndex;
        public ImageView ivPlay;
        public ImageView ivFavor;
        public TextView tvTitle;
        public TextView tvIntro;
        public TextView tvDuration;
        public TextView tvPlayTimes;

        public RelativeLayout rlyCall;
        public RelativeLayout rlySms;
        public RelativeLayout rlyClock;
        public RelativeLayout rlyFavor;
        public RelativeLayout rlyMore;
    }
}
