/*
 * Backs a home-screen list of ringtones in three sections, each drawn as a coloured header row,
 * its ring rows and a load-more row that opens the matching category. setRingLists fills the
 * stored per-section lists and the flat displayItems list that getView reads, and getItemViewType
 * picks one of three row layouts from each item's class and section field. Ring rows play or pause
 * through the shared AudioPlayer, set call, SMS, alarm or contact ringtones once the file is
 * downloaded and otherwise submit a download to ResourceManager, toggle favourites, and show
 * download progress read from ResourceState on each bind. Clicks change fields on RingInfo and
 * then call notifyDataSetChanged, so every row's look is recomputed from those fields; the
 * download callbacks at the end also only trigger rebinds, with progress rebinds throttled.
 */
package com.welvavan.ui.itemadapter.game;

import com.welvavan.bbs.R;
import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.data.AccountManager;
import com.welvavan.db.RingDbHelper;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.ProgressInfo;
import com.welvavan.audio.AudioPlayer;
import com.welvavan.audio.RingtoneSetter;
import com.welvavan.module.area.ring.RingDbInfo;
import com.welvavan.module.area.ring.RingFavorManager;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.module.area.ring.RingSectionItem;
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
import java.util.List;

/**
 * Implements Themeable so applyTheme can map the row views to theme attributes.
 */
public class ResourceRingAdapter extends BaseAdapter implements Themeable {
    private Activity activity;
    private LayoutInflater mInflater;
    /**
     * Page tag passed to every RingStatistics call made from performRingAction and downloadRing.
     */
    private String statSource;
    /**
     * Caps the local playCount bump at one per play click; bindRingItem sets it back to 0 whenever
     * it binds a ring whose id differs from selectedRingId.
     */
    private int playCountRecorded = 0;
    /**
     * Stays 0 until setSelectedRingId is called; only compared against ring ids in bindRingItem.
     */
    private int selectedRingId;
    /**
     * Kept copies of the three sections, used by getView to number rows within their own section.
     */
    private ArrayList<RingInfo> recommendRings = new ArrayList<RingInfo>();
    private ArrayList<RingInfo> hotRings = new ArrayList<RingInfo>();
    private ArrayList<RingInfo> newRings = new ArrayList<RingInfo>();
    /**
     * Every ring from the last clearing setRingLists call; the play click walks it to stop and
     * collapse all other rings.
     */
    private List<RingInfo> allRings = new ArrayList<RingInfo>();
    /**
     * Mixed list of RingSectionItem and RingInfo in display order; getCount, getItem and
     * getItemViewType all read it.
     */
    private List<Object> displayItems = new ArrayList<Object>();
    /**
     * Time of the last progress-driven refresh on the elapsedRealtime clock, or 0 before the first
     * one.
     */
    private long lastRefreshMillis = 0;

    /**
     * One popup shared by all rows, so at most one "more" menu is open at a time; null when none
     * is showing.
     */
    private PopupWindow popupWindow;

    /**
     * The Activity is kept because click handlers use it to start screens, show toasts and set
     * ringtones.
     */
    public ResourceRingAdapter(Activity context) {
        activity = context;
        mInflater = LayoutInflater.from(context);
        statSource = RingStatistics.RingPage.pageHome;
    }

    /**
     * The stored lists change only when clear is true, but displayItems is always rebuilt from the
     * lists passed in, and the numbering in getView assumes both agree.
     */
    public void setRingLists(ArrayList<RingInfo> recommendList, ArrayList<RingInfo> hotList,
            ArrayList<RingInfo> newList, boolean clear) {

        // addAll copies the elements, so later changes to the caller's lists do not reach the
        // stored section lists.
        if (clear) {
            allRings.clear();
            recommendRings.clear();
            hotRings.clear();
            newRings.clear();
            recommendRings.addAll(recommendList);
            hotRings.addAll(hotList);
            newRings.addAll(newList);
            allRings.addAll(recommendList);
            allRings.addAll(hotList);
            allRings.addAll(newList);
        }

        // displayItems is emptied first, so if any of the three lists is empty the adapter ends up
        // with no rows. notifyDataSetChanged is called in either case.
        displayItems.clear();
        // With 3, 5 and 4 rings the flat list holds 3 + 5 + 4 + 6 = 18 rows: header 0, recommend
        // 1-3, load-more 4, header 5, hot 6-10, load-more 11, header 12, new 13-16, load-more 17.
        if (!CollectionUtils.isEmpty(recommendList) && !CollectionUtils.isEmpty(hotList) && !CollectionUtils.isEmpty(newList)) {
            // 推荐
            displayItems.add(new RingSectionItem(0, "", R.drawable.icon_ring_good_everyday));
            displayItems.addAll(recommendList);
            displayItems
                    .add(new RingSectionItem(1, "查看更多好铃声", 0));

            // 热门
            displayItems.add(new RingSectionItem(0, "", R.drawable.icon_ring_hot));
            displayItems.addAll(hotList);
            displayItems
                    .add(new RingSectionItem(1, "查看更多热门铃声", 1));

            // 最新
            displayItems.add(new RingSectionItem(0, "", R.drawable.icon_ring_new));
            displayItems.addAll(newList);
            displayItems.add(new RingSectionItem(1, "查看更多最新铃声",
                    2));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows include the three headers and three load-more rows, not only rings.
        return displayItems.size();
    }

    @Override
    public Object getItem(int position) {
        return displayItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever setRingLists rebuilds the list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three values getItemViewType returns (0, 1, 2), since the list view keeps
        // recycled views per type.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);

        if (item instanceof RingSectionItem) {
            // RingSectionItem.position holds the header/load-more marker set in setRingLists, not
            // a list position.
            return ((RingSectionItem) item).position == 0 ? 0 : 1;
        } else {
            return 2;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Object data = getItem(position);
        int type = getItemViewType(position);

        // Because types separate layouts, a recycled convertView here always carries a
        // ColourBarHolder tag.
        if (type == 0) {
            ColourBarHolder holder;
            if (convertView == null) {
                holder = new ColourBarHolder();
                convertView = this.mInflater.inflate(R.layout.item_ring_colour_bar, null);
                holder.colourBar = ((ImageView) convertView.findViewById(R.id.iv_colour_bar));
                convertView.setTag(holder);
            } else {
                holder = (ColourBarHolder) convertView.getTag();
            }
            bindColourBarItem(holder, (RingSectionItem) data);
        } else if (type == 1) {
            // Load-more rows keep no holder; bindLoadMoreItem looks its two views up on every
            // bind.
            if (convertView == null) {
                convertView = this.mInflater.inflate(R.layout.item_ring_load_more, null);
            }
            // Only the last row of the whole list, the final load-more, hides its block divider.
            boolean showBlockDivider = position == getCount() - 1 ? false : true;
            bindLoadMoreItem(convertView, (RingSectionItem) data, showBlockDivider);
        } else {
            RingInfo ringInfo = (RingInfo) data;
            final RingViewHolder holder;
            if (convertView == null) {
                holder = new RingViewHolder();
                convertView = this.mInflater.inflate(R.layout.item_ring_display, null);
                holder.indexText = ((TextView) convertView.findViewById(R.id.tv_index));
                holder.playIcon = ((ImageView) convertView.findViewById(R.id.iv_play));
                holder.favorIcon = ((ImageView) convertView.findViewById(R.id.iv_ring_favor));
                holder.titleText = ((TextView) convertView.findViewById(R.id.tv_ring_title));
                holder.introText = ((TextView) convertView.findViewById(R.id.tv_ring_intro));
                holder.durationText = ((TextView) convertView.findViewById(R.id.tv_ring_duration));
                holder.playTimesText = ((TextView) convertView.findViewById(R.id.tv_play_times));
                holder.callLayout = ((RelativeLayout) convertView.findViewById(R.id.rly_ring_call));
                holder.smsLayout = ((RelativeLayout) convertView.findViewById(R.id.rly_ring_sms));
                holder.clockLayout = ((RelativeLayout) convertView.findViewById(R.id.rly_ring_clock));
                holder.favorLayout = ((RelativeLayout) convertView.findViewById(R.id.rly_ring_favor));
                holder.moreLayout = ((RelativeLayout) convertView.findViewById(R.id.rly_ring_more));
                convertView.setTag(holder);
            } else {
                holder = (RingViewHolder) convertView.getTag();
            }
            // offsets skip the header and load-more rows of the preceding sections
            if (recommendRings.contains(ringInfo) && position <= recommendRings.size()) {
                // A recommend ring at position 1 is number 1, since only header 0 comes before it;
                // the bound stops the check once position passes the last recommend row.
                holder.indexText.setText(String.valueOf(position));
            } else if (hotRings.contains(ringInfo) && position <= recommendRings.size() + hotRings.size() + 2) {
                // With 3 recommend rings the first hot ring is at position 6 and shows 6 - 3 - 2 =
                // 1; the bound ends at the last hot row, 3 + 5 + 2 = 10 with 5 hot rings.
                holder.indexText.setText(String.valueOf(position - recommendRings.size() - 2));
            } else if (newRings.contains(ringInfo)) {
                // With 3 recommend and 5 hot rings the first new ring is at position 13 and shows
                // 13 - 3 - 5 - 4 = 1.
                holder.indexText.setText(String.valueOf(position - recommendRings.size() - hotRings.size() - 4));
            }
            bindRingItem(convertView, holder, ringInfo);
        }

        return convertView;
    }

    /**
     * The click listener is replaced on every bind so a recycled row opens the category of the
     * section it now shows.
     */
    private void bindLoadMoreItem(View view, final RingSectionItem itemInfo, boolean showBlockDivider) {
        TextView loadMore = (TextView) view.findViewById(R.id.tv_ring_load_more);
        View divider = view.findViewById(R.id.view_divider);

        if (showBlockDivider) {
            divider.setVisibility(View.VISIBLE);
        } else {
            divider.setVisibility(View.GONE);
        }

        loadMore.setText(itemInfo.title);
        loadMore.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // For load-more rows this field carries 0, 1 or 2 for the recommend, hot and new
                // sections, as set in setRingLists.
                int typeId = itemInfo.iconOrTypeId;
                UiHelper.startRingCategory(activity, typeId);
            }
        });
    }

    /**
     * For header rows the same field holds a drawable resource id.
     */
    private void bindColourBarItem(final ColourBarHolder holder, final RingSectionItem itemInfo) {
        holder.colourBar.setImageResource(itemInfo.iconOrTypeId);
    }

    /**
     * Every listener is set again on each bind, because the holder and its views are reused for
     * other rings and the closures capture this ring.
     */
    private void bindRingItem(View view, final RingViewHolder holder, final RingInfo info) {
        holder.titleText.setText(info.name);
        holder.introText.setText(info.intro);
        holder.durationText.setText(TimeUtils.formatDuration(info.seconds));
        holder.playTimesText.setText(StringUtils.formatCount(info.playCount));

        // Each action passes a flag value and a label; performRingAction picks the ringtone setter
        // and statistics call by exact match on that label.
        holder.callLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performRingAction(info, 1, "来电铃声");
            }
        });

        holder.smsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                performRingAction(info, 16, "短信铃声");
            }
        });

        holder.clockLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                performRingAction(info, 256, "闹钟铃声");
            }
        });

        holder.favorLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users are sent to login and the favourite state is left unchanged.
                if (!AccountManager.getInstance().isLogin()) {
                    UiHelper.startLogin(activity);
                    return;
                }
                if (info.isfavorite == 1) {
                    holder.favorIcon.setImageResource(R.drawable.icon_ring_not_favor_new);
                    RingFavorManager.getInstance().setFavorite(false, info.id);
                } else {
                    holder.favorIcon.setImageResource(R.drawable.icon_ring_favor_new);
                    RingFavorManager.getInstance().setFavorite(true, info.id);
                }
                // The favourite icon flips immediately, and info.isfavorite with it, so the icon
                // chosen on the next bind follows that field.
                info.isfavorite = (info.isfavorite != 1) ? 1 : 0;
            }
        });

        // While logged out the icon always shows not-favourite, whatever isfavorite holds.
        if (AccountManager.getInstance().isLogin()) {
            if (info.isfavorite == 1) {
                holder.favorIcon.setImageResource(R.drawable.icon_ring_favor_new);
            } else {
                holder.favorIcon.setImageResource(R.drawable.icon_ring_not_favor_new);
            }
        } else {
            holder.favorIcon.setImageResource(R.drawable.icon_ring_not_favor_new);
        }

        holder.moreLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View currView) {
                // A second tap on any row's more button while the popup is open closes it instead
                // of opening another.
                if (null != popupWindow && popupWindow.isShowing()) {
                    dismissPopup();
                } else {
                    final View popupView = mInflater.inflate(R.layout.dialog_ring_popupwindow, null);

                    RelativeLayout shareLayout = (RelativeLayout) popupView.findViewById(R.id.rly_share);
                    shareLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareUtils.shareRing(activity, info, false, true, true);
                            dismissPopup();
                        }
                    });

                    RelativeLayout downloadLayout = (RelativeLayout) popupView
                            .findViewById(R.id.rly_download);
                    downloadLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A ring counts as downloaded only when isRingDownloaded finds a
                            // database record, a SUCCESS state and an existing file; otherwise a
                            // toast is shown and the popup stays open.
                            if (isRingDownloaded(info)) {
                                UiHelper.showToast(activity, "已下载过该铃声！");
                            } else {
                                // Flag 0 is stored before a plain download, where ringtone actions
                                // store their own flag value.
                                info.flag = 0;
                                downloadRing(info);
                                dismissPopup();
                            }
                        }
                    });

                    RelativeLayout contactsLayout = (RelativeLayout) popupView
                            .findViewById(R.id.rly_contacts);
                    contactsLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            performRingAction(info, 4096, "联系人铃声");
                            dismissPopup();
                        }
                    });

                    RelativeLayout cancelLayout = (RelativeLayout) popupView.findViewById(R.id.rly_cancel);
                    cancelLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissPopup();
                        }
                    });

                    popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    // Focusable plus outside-touchable with a background drawable lets a touch
                    // outside the popup close it.
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                    popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.bg_ring_popup_more));
                    // The popup view has not been laid out yet, so it is measured explicitly to
                    // get a width for the offset.
                    popupView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                    // Shifting left by this amount lines the popup's right edge up with the
                    // button's right edge: a 300 px popup under a 100 px button moves 200 px left.
                    final int xOff = popupView.getMeasuredWidth() - currView.getWidth();
                    popupWindow.showAsDropDown(currView, -xOff, 0);
                }

            }
        });

        // Progress is drawn from the ring's current ResourceState every time the row binds.
        bindDownloadProgress(view, holder, info);

        view.findViewById(R.id.ly_ring).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the value of playing before the click; it is flipped only after play or
                // pause is issued.
                if (info.playing) {
                    AudioPlayer.getInstance().pause();
                } else {
                    AudioPlayer.getInstance().play(info.downUrl);
                    RingStatistics.getInstance().onPlay(info, RingStatistics.RingPage.pageHome);

                    // With playCountRecorded already 1, further plays leave playCount alone until
                    // a bind resets the counter.
                    if (playCountRecorded == 0) {
                        info.playCount++;
                        playCountRecorded++;
                    }
                }

                info.playing = !info.playing;
                info.everClick = true;

                // Only allRings is walked, so rings shown but not stored by a clearing
                // setRingLists call keep their play state; equals decides which entry is the
                // clicked ring.
                for (RingInfo ri : allRings) {
                    if (!ri.equals(info)) {
                        ri.playing = false;
                        ri.everClick = false;
                    }
                }
                // The rebind redraws the expanded settings bar and play icon for every row from
                // the updated fields.
                notifyDataSetChanged();
            }
        });

        // Bind order matters: binding any other ring resets the counter, so the next play click
        // bumps playCount again.
        if (selectedRingId != info.id) {
            playCountRecorded = 0;
        }
        // A clicked ring swaps its index number for the play icon and shows its settings bar; all
        // other rows are collapsed.
        if (info.everClick) {
            holder.indexText.setVisibility(View.GONE);
            holder.playIcon.setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_ring_setting).setVisibility(View.VISIBLE);
        } else {
            holder.indexText.setVisibility(View.VISIBLE);
            holder.playIcon.setVisibility(View.GONE);
            view.findViewById(R.id.ll_ring_setting).setVisibility(View.GONE);
        }
        // Unclicked rings keep whatever image the recycled playIcon had, but it is hidden by the
        // branch above.
        if (info.playing) {
            holder.playIcon.setImageResource(R.drawable.icon_ring_pause);
        } else if (info.everClick) {
            holder.playIcon.setImageResource(R.drawable.icon_ring_play);
        }
    }

    /**
     * Does nothing when no popup is showing; clearing the field lets the next more tap build a
     * fresh popup.
     */
    public void dismissPopup() {
        if (null != popupWindow && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * The ringtone is set only when the file is already downloaded; otherwise a download is
     * started with the flag stored on info, or a toast says one is under way.
     */
    private void performRingAction(RingInfo info, int flag, String performType) {
        // The state is dereferenced without a null check, so getResourceState must return an
        // object for every ring.
        ResourceState state = ResourceManager.getInstance().getResourceState(info);
        RingDbInfo ringDbInfo = RingDbHelper.getInstance().findByUrl(info.downUrl);

        // No database record means the ring was never downloaded, whatever the state says.
        if (ringDbInfo == null) {
            info.flag = flag;
            downloadRing(info);
        } else {
            // These states, or a missing file, mean there is nothing usable on disk, so the
            // download starts again.
            if (state.getState() == ResourceState.State.INIT || state.getState() == ResourceState.State.FILE_DELETE
                    || state.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE || state.getFile() == null) {
                info.flag = flag;
                downloadRing(info);
            } else {
                File downFile = state.getFile();
                // States such as an ongoing download fall to the else branch and only show the
                // downloading toast.
                if (state.getState() == ResourceState.State.SUCCESS && downFile != null && downFile.exists()) {
                    String path = downFile.getAbsolutePath();
                    // The four labels here must stay identical to the ones passed by the click
                    // handlers, or no setter runs.
                    if (performType.equals("来电铃声")) {
                        RingtoneSetter.getInstance().setCallRingtone(activity, path);
                    } else if (performType.equals("短信铃声")) {
                        RingtoneSetter.getInstance().setSmsRingtone(activity, path);
                    } else if (performType.equals("闹钟铃声")) {
                        RingtoneSetter.getInstance().setAlarmRingtone(activity, path);
                    } else if (performType.equals("联系人铃声")) {
                        UiHelper.startContactRingtone(activity, path, info);
                    }
                } else {
                    UiHelper.showToast(activity, "铃声下载中！");
                }
            }
        }

        // The action is counted in every branch above, including when only a download was started
        // or a toast shown.
        if (performType.equals("来电铃声")) {
            RingStatistics.getInstance().onSetCall(info, statSource);
        } else if (performType.equals("短信铃声")) {
            RingStatistics.getInstance().onSetSms(info, statSource);
        } else if (performType.equals("闹钟铃声")) {
            RingStatistics.getInstance().onSetBell(info, statSource);
        } else if (performType.equals("联系人铃声")) {
            RingStatistics.getInstance().onSetContact(info, statSource);
        }
    }

    /**
     * The download is counted before the settings check, so it is recorded even when nothing is
     * submitted.
     */
    private void downloadRing(RingInfo info) {
        RingStatistics.getInstance().onDownload(info, statSource);
        // With resource downloads disabled the request is silently skipped, with no toast.
        if (DownloadSettings.isResourceDownloadEnabled()) {
            ResourceRequest request = new ResourceRequest.Builder()
                    .setRingInfo(info)
                    .setErrorListener(new ResourceErrorListener() {

                        @Override
                        public void onError(RingInfo info) {
                            // This listener is the only place a failed download is reported to the
                            // user.
                            UiHelper.showErrorToast(activity, "当前没有网络，请稍后重试!");
                        }

                    }).build();
            ResourceManager.getInstance().submit(request);
        }
    }

    /**
     * Needs all three: a database record for the URL, a SUCCESS state and a file that exists on
     * disk.
     */
    private boolean isRingDownloaded(RingInfo info) {
        RingDbInfo ringDbInfo = RingDbHelper.getInstance().findByUrl(info.downUrl);

        if (ringDbInfo != null) {
            final ResourceState state = ResourceManager.getInstance().getResourceState(info);
            final File file = state.getFile();
            if (state.getState() == ResourceState.State.SUCCESS && file != null && file.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Picks between the intro text and the progress block from the download state; exactly one of
     * the two is visible after each branch.
     */
    public void bindDownloadProgress(final View view, final RingViewHolder holder, final RingInfo info) {
        final RelativeLayout rlyDownloadRing = (RelativeLayout) view.findViewById(R.id.rly_download_ring);
        final TextView progressSize = (TextView) view.findViewById(R.id.DownlistItemProgSize);
        final TextView progressPercent = (TextView) view.findViewById(R.id.DownlistItemPercent);
        final StateProgressBar progressBar = (StateProgressBar) view.findViewById(R.id.DownlistItemProgress);

        ResourceState state = ResourceManager.getInstance().getResourceState(info);

        // The error itself is told once, by the request's error listener.
        if (state.getState() == ResourceState.State.DOWNLOAD_ERROR) {
            holder.introText.setVisibility(View.VISIBLE);
            rlyDownloadRing.setVisibility(View.GONE);
        } else if ((state.getState() != ResourceState.State.WAITING && state.getState() != ResourceState.State.PREPARE && state
                .getState() != ResourceState.State.DOWNLOAD_START)) {
            if (state.getState() == ResourceState.State.READING) {
                holder.introText.setVisibility(View.GONE);
                rlyDownloadRing.setVisibility(View.VISIBLE);
                final String size = StringUtils.formatProgress((int) state.getProgress(),
                        (int) state.getTotal());
                // Progress 300 of total 1200 gives 0.25, shown as "25%" after the int cast drops
                // any fraction.
                final float progress = (float) state.getProgress() / state.getTotal();
                final String percent = (int) (progress * 100) + "%";

                progressSize.setText(size);
                progressPercent.setText(percent);
                progressBar.setMax((int) state.getTotal());
                progressBar.setProgress((int) state.getProgress());
                progressBar.setStopped(false);
            } else {
                holder.introText.setVisibility(View.VISIBLE);
                rlyDownloadRing.setVisibility(View.GONE);
            }
        } else if (state.getState() == ResourceState.State.WAITING || state.getState() == ResourceState.State.PREPARE
                || state.getState() == ResourceState.State.DOWNLOAD_START) {
            holder.introText.setVisibility(View.GONE);
            rlyDownloadRing.setVisibility(View.VISIBLE);
            // A total of 0 means no size yet, so the bar gets a placeholder maximum of 100 to
            // avoid an empty range.
            if (state.getTotal() == 0) {
                progressSize.setText("");
                progressPercent.setText("0%");
                progressBar.setMax(100);
                progressBar.setProgress(0);
                progressBar.setStopped(false);
            } else {
                final String size = StringUtils.formatProgress((int) state.getProgress(),
                        (int) state.getTotal());

                progressSize.setText(size);
                progressPercent.setText("0%");
                progressBar.setMax((int) state.getTotal());
                progressBar.setProgress(0);
                progressBar.setStopped(false);
            }
        }
    }

    /**
     * Only read in bindRingItem to decide when playCountRecorded is reset.
     */
    public void setSelectedRingId(int id) {
        selectedRingId = id;
    }

    /**
     * Refreshes the whole list rather than one row; the url and progress arguments are not read.
     */
    public void onDownloadProgress(String url, ProgressInfo progressInfo) {
        // Nothing sets the field back to 0, so only the very first progress event refreshes
        // unconditionally.
        if (lastRefreshMillis == 0) {
            notifyDataSetChanged();
            lastRefreshMillis = SystemClock.elapsedRealtime();
        } else {// 超过五秒才刷新整个界面
            final long curr = SystemClock.elapsedRealtime();
            // The elapsedRealtime clock is not affected by wall-clock changes; a refresh at 10,000
            // ms followed by an event at 14,000 ms is skipped, one at 15,001 ms refreshes.
            if (curr - lastRefreshMillis > 5000) {
                lastRefreshMillis = curr;
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Adding or removing a task changes ResourceState, which rows read on rebind, so a full
     * refresh is enough.
     */
    public void onRingTaskAdded(String url) {
        notifyDataSetChanged();
    }

    public void onRingTaskRemoved(String url) {
        notifyDataSetChanged();
    }

    public void onReload() {
        notifyDataSetChanged();
    }

    public void notifyChanged() {
        this.notifyDataSetChanged();
    }

    /**
     * Maps view ids from the three row layouts and the popup-free ring row to theme attributes for
     * brightness, text colour and background.
     */
    @Override
    public void applyTheme(ColorfulSetter setter) {
        setter.setBrightness(R.id.iv_colour_bar, R.attr.valBrightness)
                .setTextColor(R.id.tv_index, android.R.attr.textColorSecondary)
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
                .setBackgroundDrawable(R.id.rly_ring_more, R.attr.backgroundRing)
                .setBackgroundColor(R.id.block_split_top, R.attr.splitColor)
                .setBackgroundColor(R.id.block_split_bottom, R.attr.splitColor)
                .setBackgroundColor(R.id.view_divider, R.attr.splitColorDim)
                .setBackgroundColor(R.id.split_item, R.attr.splitColor)
                .setTextColor(R.id.DownlistItemPercent, android.R.attr.textColorSecondary)
                .setTextColor(R.id.DownlistItemProgSize, android.R.attr.textColorSecondary);
    }

    /**
     * Caches the ring row's child views so rebinds avoid repeated findViewById calls; stored in
     * the row's tag.
     */
    private static class RingViewHolder {
        public TextView indexText;
        public ImageView playIcon;
        public ImageView favorIcon;
        public TextView titleText;
        public TextView introText;
        public TextView durationText;
        public TextView playTimesText;
        public RelativeLayout callLayout;
        public RelativeLayout smsLayout;
        public RelativeLayout clockLayout;
        public RelativeLayout favorLayout;
        public RelativeLayout moreLayout;
    }

    /**
     * Holder for header rows, whose only view is the section image.
     */
    private static class ColourBarHolder {
        public ImageView colourBar;
    }
}
