/*
 * Feeds a list view of download rows: setItems flattens section tags, games waiting for Wi-Fi,
 * stored records without an order, running orders and finished orders into one row list, and
 * getView binds each row with a tag layout or an item layout. An order row gets its details from
 * the first record in localTasks whose contains() accepts the order URL, so setLocalTasks should
 * be filled before order rows can show more than a file name. For a matched record, its resource
 * state picks the visible panel, the progress figures and the action button's label and colour.
 * Clicks start, resume or redo downloads through GameActionHandler, open detail or transfer
 * screens, or delete records and files and then drop them from the shared lists. The one app id in
 * selectedAppIds marks the row whose settings panel is expanded, and every rebind reads it.
 */
package com.welvavan.ui.download;

import android.app.Activity;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.controller.stream.channel.StreamPaths;
import com.welvavan.controller.stream.core.StreamManager;
import com.welvavan.controller.stream.order.FileType;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.db.ResDbManager;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.DownloadListener;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ActivityHelper;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.LocalPathUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.area.TagInfo;
import com.welvavan.module.game.GameManager;
import com.welvavan.parallel.VirtualEnvironment;
import com.welvavan.parallel.client.core.ParallelCore;
import com.welvavan.resource.ResourceCallback;
import com.welvavan.resource.ResourceManager;
import com.welvavan.resource.ResourceRequest;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.ResourceState.State;
import com.welvavan.resource.TaskOrders;
import com.welvavan.ui.game.GameActionHandler;
import com.welvavan.ui.parallel.ParallelGameLauncherActivity;
import com.welvavan.ui.parallel.PluginLoadingActivity;
import com.welvavan.ui.settings.SettingsConfig;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.DownloadErrorUtils;
import com.welvavan.utils.PluginConfig;
import com.welvavan.utils.StringUtils;
import com.welvavan.widget.dialog.standard.ChoiceDialog;
import com.welvavan.widget.dialog.standard.ChoiceDialog.ChoiceListener;
import com.welvavan.widget.progressbar.StateProgressBar;
import com.welvavan.widget.textview.EmojiTextView;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.Themeable;
import com.simple.colorful.setter.ColorfulSetter;
import com.system.translate.dao.SelectRecode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Also implements Themeable, so applyTheme maps the row view ids to theme attributes when the
 * colour scheme changes.
 */
public class DownloadOrderAdapter extends BaseAdapter implements Themeable {

    /**
     * Log tag passed to Logger in deleteTask and in the space-shortage callback.
     */
    private static final String  TAG           = "DownloadTaskItemAdapter";
    private LayoutInflater       mInflater     = null;
    /**
     * Screen width minus 5 dp of spacing on each side, worked out once in the constructor. For
     * example, a 1080 px screen at density 3 gives 15 px spacing and a width of 1080 - 30 = 1050
     * px.
     */
    private int                  contentWidth 	;
    /**
     * Cover size in pixels for video rows: 65 x 85 dp converted in the constructor. bindOrder
     * applies it when isVideoFile is true.
     */
    private int                  coverWidth 	;
    private int                  coverHeight 	;
    /**
     * Square 56 dp cover used for every other row and restored by resetOrderFields, so a recycled
     * video row does not keep the tall cover.
     */
    private int                  smallCoverWidth 	;
    private int                  smallCoverHeight 	;
    private Activity             activity;
    private GameActionHandler    actionHandler;
    /**
     * Holds at most one app id, because each row click handler clears the set before adding. Rows
     * whose app id is present show the up arrow and the expanded download settings panel.
     */
    private HashSet<Long>        selectedAppIds   = new HashSet<Long>();
    /**
     * Filled just before deleteTasks runs, either by deleteSelected or by an order row's delete
     * dialog, and emptied again at the end of deleteTasks.
     */
    private HashSet<ResDbInfo>   pendingDeletes   = new HashSet<ResDbInfo>();
    /**
     * Rows in display order, mixing TagInfo, GameInfo, ResDbInfo and Order objects.
     * getItemViewType and getView dispatch on the runtime class.
     */
    private List<Object>         items            = new ArrayList<Object>();
    /**
     * Stored records used to look up an order's details by URL. Replaced as a whole by
     * setLocalTasks and shrunk by deleteTasks.
     */
    private List<ResDbInfo>      localTasks       = new ArrayList<ResDbInfo>();
    /**
     * Union of the running and finished orders, kept so deleteTasks can find the order that
     * belongs to a deleted record whichever section it is in.
     */
    private List<Order>          allOrders   	    = new ArrayList<Order>();
    private List<Order>          downloadingOrders = new ArrayList<Order>();
    private List<Order>          finishedOrders   = new ArrayList<Order>();
	/**
	 * Stored records that have no order yet. These rows show as paused, and their count feeds the
	 * running tag's total.
	 */
	private List<ResDbInfo>      emptyDownloadTasks   = new ArrayList<ResDbInfo>();
    /**
     * One listener shared by every action button. It branches on the tag set during binding: a
     * ResDbInfo from bindResDbInfo, or an Order from bindOrder.
     */
    private OnClickListener      actionClickListener  = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object instanceof ResDbInfo) {
                ResDbInfo resInfo = (ResDbInfo) object;
                // A record row has no order to resolve, so it is converted to GameInfo and handed
                // straight to the action handler.
                actionHandler.handleDownload(ResDbInfo.getInfo(resInfo), false);
            } else if (object instanceof Order) {
                Order order = (Order) object;
                ResDbInfo data = null;
                // Repeats bindOrder's lookup: the first record whose contains() accepts the order
                // URL. With no match the click does nothing.
                for (ResDbInfo info : localTasks) {
                    if (info.contains(order.getUrl())) {
                        data = info;
                        break;
                    }
                }
                if (data != null) {
                    GameInfo gameInfo = ResDbInfo.getInfo(data);
                    // If launchPluginIfNeeded starts the app in the parallel environment, no
                    // download action is taken and no click event is tracked.
                    if (!launchPluginIfNeeded(gameInfo)) {
                        actionHandler.handleDownload(gameInfo, false);
                        // The event is chosen from gameInfo.resume as it stands after
                        // handleDownload returns.
                        if (gameInfo.resume) {
                            reportPauseClick();
                        } else {
                            reportDownloadClick();
                        }
                    }
                }
            }
        }
    };

    /**
     * Needs an Activity, not just a Context: it is used for dialogs, theme lookups and starting
     * screens from the row click handlers.
     */
    public DownloadOrderAdapter(Activity context) {
        this.activity = context;
        this.mInflater = LayoutInflater.from(context);
        this.actionHandler = new GameActionHandler(context);
		int w_spacing =  DisplayUtils.dipToPx(context, 5);
        int w_screen = DisplayUtils.getScreenWidth(context);
        // The spacing is counted twice, once for each side of the row.
        contentWidth = w_screen - w_spacing * 2;
        coverWidth = DisplayUtils.dipToPx(context, 65);
        coverHeight = DisplayUtils.dipToPx(context, 85);
		smallCoverWidth = DisplayUtils.dipToPx(context, 56);
        smallCoverHeight = DisplayUtils.dipToPx(context, 56);
    }



	/**
	 * Rebuilds the row list from scratch on every call. When clear is false, the stored order and
	 * record lists keep their old entries and the new ones are appended. items then holds the
	 * passed infos and record list, but the accumulated running and finished order lists.
	 */
	public void setItems(List<GameInfo> infos,List<ResDbInfo> emptyDownloadTasks, List<Order> downloadingOrders,
			List<Order> finishOrders, boolean clear) {
		if (clear) {
			allOrders.clear();
			this.emptyDownloadTasks.clear();
			this.downloadingOrders.clear();
			this.finishedOrders.clear();
		}
		items.clear();
        TagInfo tagInfo1 = new TagInfo("进行中");
        TagInfo tagInfo2 = new TagInfo("已完成");
		// When nothing is running or waiting, the running tag is left out and the finished tag
		// becomes row 0. If finishOrders is empty as well, items stays empty and getCount returns
		// 0.
		if (CollectionUtils.isEmpty(infos) && CollectionUtils.isEmpty(emptyDownloadTasks) && CollectionUtils.isEmpty(downloadingOrders)) {
			if (!CollectionUtils.isEmpty(finishOrders)) {
				this.finishedOrders.addAll(finishOrders);
				allOrders.addAll(finishOrders);
				items.add(0, tagInfo2);
				items.addAll(1, this.finishedOrders);
			}
		} else {
			// Order of rows: running tag, waiting games, records without an order, running orders,
			// then the finished tag and finished orders. For example, 2 waiting games, no records,
			// 1 running order and 3 finished orders give 1 + 2 + 1 + 1 + 3 = 8 rows.
			items.add(0,tagInfo1);
			if (!CollectionUtils.isEmpty(infos)) {
				items.addAll(infos);
			}
			if (!CollectionUtils.isEmpty(emptyDownloadTasks)) {
				this.emptyDownloadTasks.addAll(emptyDownloadTasks);
				items.addAll(emptyDownloadTasks);
			}
			if (!CollectionUtils.isEmpty(downloadingOrders)) {
				this.downloadingOrders.addAll(downloadingOrders);
				allOrders.addAll(downloadingOrders);
				items.addAll(this.downloadingOrders);
			}
			if (!CollectionUtils.isEmpty(finishOrders)) {
				this.finishedOrders.addAll(finishOrders);
				allOrders.addAll(finishOrders);
				// The finished tag is appended only when there are finished orders, so a
				// running-only list ends with the last running row.
				items.add(tagInfo2);
				items.addAll(this.finishedOrders);
			}
		}
		notifyDataSetChanged();
	}

    /**
     * Replaces the lookup records and rebinds, so order rows pick up their details. dbInfos must
     * not be null, because ArrayList.addAll throws on a null collection.
     */
    public void setLocalTasks(List<ResDbInfo> dbInfos) {
        this.localTasks.clear();
        this.localTasks.addAll(dbInfos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

	@Override
	public int getViewTypeCount() {
		// Two view types, 0 for tag rows and 1 for item rows. ListView only hands getView a
		// recycled view of the same type, which is what makes the holder casts in getView hold.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		Object o = getItem(position);
		if (o instanceof TagInfo) {
			return 0;
		}
		return 1;
	}

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids shift whenever a row is removed.
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object data = getItem(position);
		int type = getItemViewType(position);
		if(type ==0){
			TagInfo tagInfo = (TagInfo) data;
			TagViewHolder holder;
			if(convertView == null){
				holder = new TagViewHolder();
				// Inflated without a parent, so the layout's root layout parameters are not
				// applied from the list.
				convertView = mInflater.inflate(R.layout.item_download_task_tag,null);
				holder.typeText = (TextView) convertView.findViewById(R.id.tv_downtype);
				holder.countText = (TextView) convertView.findViewById(R.id.tv_task_count);
				holder.clearRecordLayout = (LinearLayout) convertView.findViewById(R.id.ll_clear_record);
				convertView.setTag(holder);
			}else{
				holder = (TagViewHolder) convertView.getTag();
			}
			bindTagView(holder,tagInfo);
		}else if (type == 1){
			ItemViewHolder holder;
			if (convertView == null) {
				holder = new ItemViewHolder();
				convertView = mInflater.inflate(R.layout.listitem_down_task, null);
				holder.avatarView = (PaintView) convertView.findViewById(R.id.avatar);
				holder.nickText = (EmojiTextView) convertView.findViewById(R.id.nick);
				holder.clearTypeText = (TextView) convertView.findViewById(R.id.tv_movie_clear);
				holder.sizeText = (TextView) convertView.findViewById(R.id.size);
				holder.versionText = (TextView) convertView.findViewById(R.id.tv_version);
				holder.categoryText = (TextView) convertView.findViewById(R.id.tv_movie_category);
				holder.actorText = (TextView) convertView.findViewById(R.id.tv_movie_actor);
				holder.progressSizeText = (TextView) convertView.findViewById(R.id.DownlistItemProgSize);
				holder.stateText = (TextView) convertView.findViewById(R.id.DownlistItemState);
				holder.progressBar = (StateProgressBar) convertView.findViewById(R.id.DownlistItemProgress);
				holder.actionButton = (Button) convertView.findViewById(R.id.btn_download);
				holder.wifiDownloadText = (TextView) convertView.findViewById(R.id.tv_wifi_noopsyche_download);
				holder.gameDescLayout = (LinearLayout) convertView.findViewById(R.id.ll_game_desc);
				holder.movieDescLayout = (LinearLayout) convertView.findViewById(R.id.ll_movie_desc);
				holder.progressLayout = (RelativeLayout) convertView.findViewById(R.id.rly_progress);
				holder.downloadSettingLayout = (LinearLayout) convertView.findViewById(R.id.ll_game_download_setting);
				holder.arrowIcon = (ImageView) convertView.findViewById(R.id.iv_arrow);
				holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.ll_download_game_detail);
				holder.reloadLayout = (LinearLayout) convertView.findViewById(R.id.ll_download_game_reload);
				holder.deleteLayout = (LinearLayout) convertView.findViewById(R.id.ll_download_game_delete);
				holder.transferLayout = (LinearLayout) convertView.findViewById(R.id.ll_game_transfer);
				convertView.setTag(holder);
			} else {
				holder = (ItemViewHolder) convertView.getTag();
			}

			if(data instanceof Order){
				final Order order = (Order) data;
				bindOrder(convertView,holder,order);
			}else if(data instanceof GameInfo){
				final GameInfo info = (GameInfo) data;
				bindGameInfo(convertView,holder,info);
			} else if (data instanceof ResDbInfo) {
				final ResDbInfo resInfo = (ResDbInfo) data;
				bindResDbInfo(convertView,holder,resInfo);
			}
		}
		return convertView;
	}

    /**
     * Tag rows show a section title and a count. Only the finished tag gets the clear-records
     * link.
     */
    private void bindTagView(TagViewHolder holder,TagInfo tagInfo){
        holder.typeText.setText(tagInfo.getType());
		if (tagInfo.getType().equals("进行中")) {
			holder.clearRecordLayout.setVisibility(View.GONE);
			if (!CollectionUtils.isEmpty(GameManager.getInstance().getWaitingTasks()) || !CollectionUtils.isEmpty(emptyDownloadTasks) || !CollectionUtils.isEmpty(downloadingOrders)) {
				// The running count is waiting games plus running orders plus records without an
				// order. For example, 2 waiting, 1 order and 3 records give "(6)".
				int size = GameManager.getInstance().getWaitingCount() + downloadingOrders.size() + emptyDownloadTasks.size();
				holder.countText.setText("(" + size + ")");
			}
		} else {
			// The clear link and the count appear only when there are finished orders. Otherwise
			// the count text is blanked.
			if (tagInfo.getType().equals("已完成") && !CollectionUtils.isEmpty(finishedOrders)) {
				holder.clearRecordLayout.setVisibility(View.VISIBLE);
				holder.countText.setText("(" + finishedOrders.size() + ")");
			} else {
				holder.clearRecordLayout.setVisibility(View.GONE);
				holder.countText.setText("");
			}
	        // The listener is attached to every non-running tag row. Confirming calls
	        // deleteSelected, which removes every finished order's record together with its files.
	        holder.clearRecordLayout.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                final ChoiceDialog dialog = new ChoiceDialog(activity);
	                dialog.setTitleVisible(false);
	                dialog.setMessage(activity.getString(R.string.clear_download_record));
	                dialog.setLeftChoiceText(activity.getString(R.string.cancel));
	                dialog.setRightChoiceText(activity.getString(R.string.confirm));
	                dialog.setRightChoiceColor(ThemeUtils.getColor(activity, R.attr.textColorGreen));
	                dialog.setCallback(new ChoiceListener() {
	                    @Override
	                    public void onLeftChoice() {
	                        dialog.dismiss();
	                    }

	                    @Override
	                    public void onCenterChoice() {
	                    }

	                    @Override
	                    public void onRightChoice() {
	                        dialog.dismiss();
	                        deleteSelected();
	                    }
	                });
	                dialog.showDialog();
	            }
	        });
		}
    }
    /**
     * Rows for games that wait for Wi-Fi: the Wi-Fi prompt replaces the action button, and the
     * state text reads as waiting for Wi-Fi.
     */
    private void bindGameInfo(View v,ItemViewHolder holder,GameInfo info){
		holder.wifiDownloadText.setVisibility(View.VISIBLE);
		holder.actionButton.setVisibility(View.INVISIBLE);
		UiHelper.displayImage(holder.avatarView, info.applogo, DisplayUtils.dpToPx(activity, 5));
	    holder.clearTypeText.setVisibility(View.GONE);
		resetOrderFields(holder);
		holder.nickText.setText(StringUtils.ellipsize(info.getAppTitle(), 10));
		holder.stateText.setText(R.string.download_waiting_wifi);
		// The stored record, the existing order and the resource state are looked up by app id or
		// game. The record may be null, and deleteTask then does nothing.
		final ResDbInfo resDbInfo = ResDbManager.getInstance().queryByAppId(info.appid);
		final Order order = TaskOrders.findOrderForGame(info);
		final ResourceState state = ResourceManager.getInstance().getResourceState(info);
		// The figures from the resource state are used only when an order exists and its total is
		// known. The bar is then drawn stopped.
		if (order != null && state.getTotal() > 0) {
			holder.progressSizeText.setText(StringUtils.formatProgress(state.getProgress(), state.getTotal()));
			Pair<Integer, Integer> pair = StringUtils.getProgressPair(state.getProgress(), state.getTotal());
			holder.progressBar.setMax(pair.second);
			holder.progressBar.setProgress(pair.first);
			holder.progressBar.setStopped(true);
			holder.reloadLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Redownload first deletes the record and its files, then takes the game out
					// of GameManager's waiting list before starting a fresh download.
					deleteTask(resDbInfo, true);
					GameManager.getInstance().remove(info);
					actionHandler.handleDownload(info, false);
					reportRedownloadClick();
				}
			});
			holder.deleteLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final int color = ThemeUtils.getColor(activity, R.attr.textColorGreen);
					final ChoiceDialog dialog = new ChoiceDialog(activity);
					dialog.setTitleText("温馨提示");
					dialog.setTitleColor(color);
					dialog.setMessage(activity.getResources().getString(R.string.remove_download_task_tip));
					dialog.setLeftChoiceText("取消");
					dialog.setLeftChoiceColor(color);
					dialog.setRightChoiceText("确定");
					dialog.setRightChoiceColor(color);
					// The dialog's extra checkbox starts checked, and its value becomes the
					// isDelFile argument of deleteTask.
					dialog.showAdditionalChoice();
					dialog.setAdditionalChecked(true);
					dialog.setAdditionalChoiceText("同时删除本地文件");
					dialog.setCallback(new ChoiceListener() {
						@Override
						public void onLeftChoice() {
							dialog.dismiss();
						}

						@Override
						public void onCenterChoice() {
						}

						@Override
						public void onRightChoice() {
							deleteTask(resDbInfo, dialog.isAdditionalChecked());
							GameManager.getInstance().remove(info);
							// After removing the task, DownloadListener event 270, keyed to this
							// activity, is posted, and this adapter rebinds its rows.
							EventNotifyCenter.notifyEvent(DownloadListener.class, 270, ActivityHelper.getActivityKey(activity));
							notifyDataSetChanged();
							dialog.dismiss();
						}
					});
					dialog.showDialog();

					reportDeleteClick();
				}
			});
		} else {
			// Without an order or a known total, only the catalogue size is known, so progress
			// reads as zero. For example, appsize 12 gives "0MB/12MB" and a bar of 0 out of 100.
			holder.progressSizeText.setText("0MB/" + info.appsize + "MB");
			holder.progressBar.setMax(100);
			holder.progressBar.setProgress(0);
			holder.reloadLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GameManager.getInstance().remove(info);
					EventNotifyCenter.notifyEvent(DownloadListener.class, 270, ActivityHelper.getActivityKey(activity));
					actionHandler.handleDownload(info, false);
					reportRedownloadClick();
				}
			});
			holder.deleteLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String message = activity.getResources().getString(R.string.remove_download_task_tip);
					showRemoveConfirm(message, new ChoiceListener() {
						@Override
						public void onLeftChoice() {
						}

						@Override
						public void onCenterChoice() {
						}

						@Override
						public void onRightChoice() {
							// This path deletes only the stored record, not files, since no order
							// has been resolved for the game.
							ResDbManager.getInstance().deleteByAppId(info.appid);
							GameManager.getInstance().remove(info);
							EventNotifyCenter.notifyEvent(DownloadListener.class, 270,
									ActivityHelper.getActivityKey(activity));
						}
					});
				}
			});
		}
		// The progress size text is hidden for waiting-for-Wi-Fi rows in both branches above.
		holder.progressSizeText.setVisibility(View.INVISIBLE);
		holder.arrowIcon.setImageDrawable(ThemeUtils.getAttrDrawable(activity, selectedAppIds.contains(info.appid) ? R.attr.backgroundArrowUp : R.attr.backgroundArrowDown));
		// The settings panel is expanded only for the single selected app id.
		holder.downloadSettingLayout.setVisibility(selectedAppIds.contains(info.appid) ? View.VISIBLE : View.GONE);
		holder.transferLayout.setVisibility(View.GONE);
		holder.detailLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UiHelper.startGameDetail(activity, info.appid);
				reportDetailClick();
			}

		});

        holder.wifiDownloadText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                GameManager.getInstance().handleWifiDownload(activity,info);
            }
        });
		// The whole game area toggles expansion. Clicking the expanded row collapses it, and
		// clicking another row makes it the only expanded one. notifyDataSetChanged rebinds all
		// rows so the other arrows flip back.
		v.findViewById(R.id.ly_game).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (selectedAppIds.contains(info.appid)) {
					selectedAppIds.clear();
				} else {
					selectedAppIds.clear();
					selectedAppIds.add(info.appid);
				}
				notifyDataSetChanged();
			}
		});
	}
	/**
	 * Rows for stored records without an order: they always show paused with zero progress, and
	 * the action button carries the record so actionClickListener starts the download from it.
	 */
	private void bindResDbInfo(View v,ItemViewHolder holder,ResDbInfo info){
		holder.wifiDownloadText.setVisibility(View.GONE);
		holder.actionButton.setVisibility(View.VISIBLE);
		holder.progressSizeText.setVisibility(View.VISIBLE);
		UiHelper.displayImage(holder.avatarView, info.applogo, DisplayUtils.dpToPx(activity, 5));
	  	holder.clearTypeText.setVisibility(View.GONE);
		resetOrderFields(holder);
		holder.nickText.setText(StringUtils.ellipsize(info.apptitle, 10));
		holder.stateText.setText(R.string.download_paused);
		holder.progressSizeText.setText("0MB/" + info.appsize + "MB");
		holder.progressBar.setMax(100);
		holder.progressBar.setProgress(0);
		holder.actionButton.setTag(info);
		holder.actionButton.setOnClickListener(actionClickListener);
		// The arrow and settings panel mirror selectedAppIds, as in the other bind methods.
		if (selectedAppIds.contains(info.appid)) {
			holder.arrowIcon.setImageDrawable(ThemeUtils.getAttrDrawable(activity, R.attr.backgroundArrowUp));
			holder.downloadSettingLayout.setVisibility(View.VISIBLE);
		} else {
			holder.arrowIcon.setImageDrawable(ThemeUtils.getAttrDrawable(activity, R.attr.backgroundArrowDown));
			holder.downloadSettingLayout.setVisibility(View.GONE);
		}
		holder.transferLayout.setVisibility(View.GONE);
		holder.detailLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UiHelper.startGameDetail(activity, info.appid);
				reportDetailClick();
			}
		});
		holder.reloadLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the order rows, redownload here deletes nothing first, since no files
				// have been fetched for this record.
				GameInfo gameInfo = ResDbInfo.getInfo(info);
				actionHandler.handleDownload(gameInfo, false);
				reportRedownloadClick();
			}
		});
		holder.deleteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = activity.getResources().getString(R.string.remove_download_task_tip);
				showRemoveConfirm(message, new ChoiceListener() {
					@Override
					public void onLeftChoice() {
					}

					@Override
					public void onCenterChoice() {
					}

					@Override
					public void onRightChoice() {
						ResDbManager.getInstance().deleteByAppId(info.appid);
						// The record leaves both the record list, which changes the running tag's
						// count, and the row list. The row disappears without a new setItems call.
						emptyDownloadTasks.remove(info);
						items.remove(info);
						notifyDataSetChanged();
					}
				});
			}
		});
		v.findViewById(R.id.ly_game).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (selectedAppIds.contains(info.appid)) {
					selectedAppIds.clear();
				} else {
					selectedAppIds.clear();
					selectedAppIds.add(info.appid);
				}
				notifyDataSetChanged();
			}
		});
	}
	/**
	 * Rows for stream orders. Details come from the first stored record whose contains() accepts
	 * the order URL; with no match the row shows the file name and no actions.
	 */
	private void bindOrder(View v,ItemViewHolder holder,Order order){
		holder.wifiDownloadText.setVisibility(View.GONE);
		holder.actionButton.setVisibility(View.VISIBLE);
		holder.progressSizeText.setVisibility(View.VISIBLE);
		ResDbInfo data = null;
		for (ResDbInfo info : localTasks) {
			if (info.contains(order.getUrl())) {
				data = info;
				break;
			}
		}
		if (data != null) {
			holder.wifiDownloadText.setVisibility(View.GONE);
			UiHelper.displayImage(holder.avatarView, data.applogo, DisplayUtils.dpToPx(activity, 5));
			final GameInfo gameInfo = ResDbInfo.getInfo(data);
		// Video rows get the tall cover and a quality badge. Other rows get the small square
		// cover, set here again because the view may be recycled.
		if (isVideoFile(gameInfo)) {
			holder.clearTypeText.setVisibility(View.VISIBLE);
			bindClearType(holder.clearTypeText, gameInfo);
			RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) holder.avatarView.getLayoutParams();
			para.height = coverHeight;
			para.width = coverWidth;
			holder.avatarView.setLayoutParams(para);
		} else {
			holder.clearTypeText.setVisibility(View.GONE);
			RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) holder.avatarView.getLayoutParams();
			para.height = smallCoverHeight;
			para.width = smallCoverWidth;
			holder.avatarView.setLayoutParams(para);
		}
			holder.nickText.setText(StringUtils.ellipsize(data.apptitle, 10));
			holder.sizeText.setText(data.appsize + " MB");
			holder.versionText.setText("版本：" + StringUtils.ellipsize(data.appversion, 12));
			holder.categoryText.setText(data.system);
			holder.actorText.setText(gameInfo.shortdesc);
			final ResDbInfo dbInfo = data;
		// The button carries the order, not the record, so actionClickListener repeats the URL
		// lookup and can try a plugin launch first.
		holder.actionButton.setTag(order);
		holder.actionButton.setOnClickListener(actionClickListener);
			holder.detailLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UiHelper.startGameDetail(activity, dbInfo.appid);
					reportDetailClick();
				}
			});
			holder.reloadLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Redownload removes the record, the order and the downloaded directory before
					// asking the handler to start again.
					deleteTask(dbInfo, true);
				actionHandler.handleDownload(gameInfo, false);
					reportRedownloadClick();
				}
			});
			holder.deleteLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					final int color = ThemeUtils.getColor(activity, R.attr.textColorGreen);
					final ChoiceDialog dialog = new ChoiceDialog(activity);
					dialog.setTitleText("温馨提示");
					dialog.setTitleColor(color);
					dialog.setMessage(activity.getResources().getString(R.string.remove_download_task_tip));
					dialog.setLeftChoiceText("取消");
					dialog.setLeftChoiceColor(color);
					dialog.setRightChoiceText("确定");
					dialog.setRightChoiceColor(color);
					dialog.showAdditionalChoice();
					dialog.setAdditionalChoiceText("同时删除本地文件");
					dialog.setAdditionalChecked(true);
					dialog.setCallback(new ChoiceListener() {
						@Override
						public void onLeftChoice() {
							dialog.dismiss();
						}

						@Override
						public void onCenterChoice() {
						}

						@Override
						public void onRightChoice() {
							// The single record goes through pendingDeletes, so deleteTasks also
							// drops the matching order from the row and section lists.
							pendingDeletes.clear();
							pendingDeletes.add(dbInfo);
							deleteTasks(dialog.isAdditionalChecked());
							dialog.dismiss();
						}
					});
					dialog.showDialog();
					reportDeleteClick();
				}
			});
			// Transfer works only on a file that still exists on disk. It fills a SelectRecode
			// with the file's name, size, path and a type code chosen from the order's FileType,
			// then opens the transfer screen.
			holder.transferLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ResourceState state = ResourceManager.getInstance().getResourceState(gameInfo);
					File existFile = state.getFile();
					if (existFile != null && existFile.exists()) {
						SelectRecode recode = new SelectRecode();
						if (order.getFileType() == FileType.HPK) {
							// HPK files get the ".hpk" suffix on the title. Other types send the
							// bare title.
							recode.setFileName(dbInfo.apptitle + ".hpk");
						} else {
							recode.setFileName(dbInfo.apptitle);
						}
						recode.setFileSize(existFile.length());
						recode.setStoragePath(existFile.getAbsolutePath());
						// Package-style types also pass the package name. File types with no
						// branch below leave the record's type unset.
						if (order.getFileType() == FileType.APK_OR_RPK || order.getFileType() == FileType.HPK) {
							recode.setFileType(1);
							recode.setApkPkgName(dbInfo.packname);
						} else if (order.getFileType() == FileType.RMVB || order.getFileType() == FileType.MP4) {
							recode.setFileType(4);
						} else if (order.getFileType() == FileType.GBA){
							recode.setFileType(13);
						} else if (order.getFileType() == FileType.GBC){
							recode.setFileType(14);
						} else if (order.getFileType() == FileType.NDS){
							recode.setFileType(15);
						} else if (order.getFileType() == FileType.NES){
							recode.setFileType(16);
						} else if (order.getFileType() == FileType.SFC){
							recode.setFileType(17);
						} else if (order.getFileType() == FileType.SMD){
							recode.setFileType(18);
						} else if (order.getFileType() == FileType.N64){
							recode.setFileType(19);
						} else if (order.getFileType() == FileType.NGP){
							recode.setFileType(20);
						} else if (order.getFileType() == FileType.MAME){
							recode.setFileType(21);
						} else if (order.getFileType() == FileType.MAME4Droid){
							recode.setFileType(22);
						} else if (order.getFileType() == FileType.ARCADE){
							recode.setFileType(23);
						} else if (order.getFileType() == FileType.ISO || order.getFileType() == FileType.CSO || order.getFileType() == FileType.ZIP) {
							recode.setFileType(6);
						}
						// Each transfer record from this screen passes 5 as its source position.
						recode.setFromFilePosition(5);
						UiHelper.startTransfer(activity, recode);
					} else {
						UiHelper.showToast(activity, "文件不存在，请确认文件是否被删除");
					}
				}
			});
			// Panels and the action button come from the record's resource state, and only when
			// downloads are enabled in settings.
			bindDbInfo(holder, dbInfo);
		holder.arrowIcon.setImageDrawable(ThemeUtils.getAttrDrawable(activity, selectedAppIds.contains(dbInfo.appid) ? R.attr.backgroundArrowUp : R.attr.backgroundArrowDown));
		holder.downloadSettingLayout.setVisibility(selectedAppIds.contains(dbInfo.appid) ? View.VISIBLE : View.GONE);
			v.findViewById(R.id.ly_game).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					if (selectedAppIds.contains(dbInfo.appid)) {
						selectedAppIds.clear();
					} else {
						selectedAppIds.clear();
						selectedAppIds.add(dbInfo.appid);
					}
					notifyDataSetChanged();
				}
			});
		} else {
			// Without a matching record, only the last path segment of the order's file is shown.
			// For example, a path ending in "games/x.zip" shows "x.zip". There is no action button
			// and no settings panel.
			holder.nickText.setText(new File(order.getPath()).getName());
			resetOrderFields(holder);
			holder.clearTypeText.setVisibility(View.GONE);
			holder.actionButton.setVisibility(View.INVISIBLE);
			holder.downloadSettingLayout.setVisibility(View.GONE);
			showGameDescLayout(holder);
		}
	}

    /**
     * Each report method sends one fixed event name to EventTracker for a button on this screen.
     */
    private void reportDownloadClick() {
        EventTracker.getInstance().trackEvent("click_download_manager_game_item_download");
    }

    private void reportPauseClick() {
        EventTracker.getInstance().trackEvent("click_download_manager_game_item_pause");
    }

    private void reportInstallClick() {
        EventTracker.getInstance().trackEvent("click_download_manager_game_item_install");
    }

    private void reportRedownloadClick() {
        EventTracker.getInstance().trackEvent("click_download_manager_game_item_afresh_download");
    }

    private void reportDetailClick() {
        EventTracker.getInstance().trackEvent("click_download_manager_game_item_detail");
    }

    private void reportDeleteClick() {
        EventTracker.getInstance().trackEvent("click_download_manager_game_item_delete");
    }

    /**
     * Clears the text fields that only matched order rows fill, and restores the small square
     * cover. actorText is not touched.
     */
    private void resetOrderFields(ItemViewHolder holder) {
        holder.sizeText.setText("");
        holder.versionText.setText("");
        holder.categoryText.setText("");
        RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) holder.avatarView.getLayoutParams();
        para.height = smallCoverHeight;
        para.width = smallCoverWidth;
        holder.avatarView.setLayoutParams(para);
    }

    /**
     * Wraps the caller's listener so the dialog is dismissed after any choice. Callers therefore
     * only act on the choice, and a null listener just closes the dialog.
     */
    private void showRemoveConfirm(String message, final ChoiceListener listener) {
        final int color = ThemeUtils.getColor(activity, R.attr.textColorGreen);
        final ChoiceDialog dialog = new ChoiceDialog(activity);
        dialog.setTitleText("温馨提示");
        dialog.setTitleColor(color);
        dialog.setMessage(message);
        dialog.setLeftChoiceText("取消");
        dialog.setLeftChoiceColor(color);
        dialog.setRightChoiceText("确定");
        dialog.setRightChoiceColor(color);
        dialog.setCallback(new ChoiceListener() {
            @Override
            public void onLeftChoice() {
                if (listener != null) {
                    listener.onLeftChoice();
                }
                dialog.dismiss();
            }

            @Override
            public void onCenterChoice() {
                if (listener != null) {
                    listener.onCenterChoice();
                }
                dialog.dismiss();
            }

            @Override
            public void onRightChoice() {
                if (listener != null) {
                    listener.onRightChoice();
                }
                dialog.dismiss();
            }
        });
        dialog.showDialog();
    }

    /**
     * downFileType values 1 and 2 count as video. They switch on the tall cover, the quality badge
     * and the movie description panel.
     */
    private boolean isVideoFile(GameInfo gameInfo) {
        return gameInfo.downFileType == 1
                || gameInfo.downFileType == 2;
    }

    /**
     * The first quality label found inside appversion decides the badge text and background,
     * checked in the order hd, sd, td. If none is found, the text and background are left as they
     * were.
     */
    private void bindClearType(TextView clearType, GameInfo gameInfo) {
        clearType.setVisibility(View.VISIBLE);
        String version = gameInfo.appversion;
        if (version.contains(activity.getString(R.string.movie_taste_hd))) {
            clearType.setText(R.string.movie_taste_hd);
            clearType.setBackgroundResource(R.drawable.bg_movie_type_gao_qing);
        } else if (version.contains(activity.getString(R.string.movie_taste_sd))) {
            clearType.setText(R.string.movie_taste_sd);
            clearType.setBackgroundResource(R.drawable.bg_movie_type_bd);
        } else if (version.contains(activity.getString(R.string.movie_taste_td))) {
            clearType.setText(R.string.movie_taste_td);
            clearType.setBackgroundResource(R.drawable.bg_movie_type_ts);
        }
    }

    /**
     * Converts the record to GameInfo. The state binding is skipped entirely when downloads are
     * disabled in settings.
     */
    public void bindDbInfo(ItemViewHolder holder, ResDbInfo dbInfo) {
        final GameInfo gameInfo = ResDbInfo.getInfo(dbInfo);
        if (SettingsConfig.isDownloadEnabled()) {
            bindGameState(holder, gameInfo);
        }
    }

    /**
     * Maps the resource state to one of three panels, the progress figures and the button label,
     * colour and clickability. Some branches then let bindActionState override the label from
     * install status.
     */
    private void bindGameState(ItemViewHolder holder, GameInfo gameInfo) {
        ResourceState state = ResourceManager.getInstance().getResourceState(gameInfo);
        // The status text defaults to the connecting string. It becomes formatted progress as soon
        // as the total size is known.
        String percent = activity.getString(R.string.connecting);
        // Transfer hidden and reload shown are the defaults. Branches that end on Open hide
        // reload, and finished or unzip-ready states show transfer.
        holder.transferLayout.setVisibility(View.GONE);
        holder.reloadLayout.setVisibility(View.VISIBLE);
        if (state.getTotal() > 0) {
            percent = StringUtils.formatProgress(state.getProgress(), state.getTotal());
        }
        if (state.getState() == State.INIT) {
            showGameDescLayout(holder);
            styleButtonByState(holder.actionButton, R.string.download, true);
            bindActionState(holder, state, gameInfo);
        } else if (state.getState() == State.WAITING || state.getState() == State.PREPARE
                || state.getState() == State.DOWNLOAD_START || state.getState() == State.CONNECTING) {
            showProgressLayout(holder);
            styleButtonByState(holder.actionButton, R.string.waiting, false);
            // With no total yet, the bar is drawn as 0 out of 100. With a total, the real progress
            // and total are used, whether or not progress has started.
            if (state.getTotal() == 0) {
                updateProgress(holder, percent, R.string.waiting, 0, 100, false);
            } else if (state.getProgress() == 0) {
                updateProgress(holder, percent, R.string.waiting, state.getProgress(), state.getTotal(), false);
            } else {
                updateProgress(holder, percent, R.string.waiting, state.getProgress(), state.getTotal(), false);
            }
        } else if (state.getState() == State.CONNECTING_FAILURE) {
            showProgressLayout(holder);
            styleButtonByState(holder.actionButton, R.string.waiting, false);
            if (state.getTotal() > 0) {
                updateProgress(holder, percent, R.string.download_network_connecting_failure, state.getProgress(), state.getTotal(), false);
            } else {
                // A failed connection before the size is known shows an empty progress text and an
                // empty bar.
                updateProgress(holder, "", R.string.download_network_connecting_failure, 0, 100, false);
            }
        } else if (state.getState() == State.FILE_DELETE || state.getState() == State.FILE_DELETE_DOWNLOAD_COMPLETE) {
            showGameDescLayout(holder);
            // Checks in turn for a normal install, a parallel-environment install, and a record
            // with reserve2 equal to 1 whose version is current. Each of these gives Open or
            // Upgrade. Only when none applies does the row offer Download and mark the file as
            // deleted.
            if (AndroidApkPackage.isInstalled(activity, gameInfo.packname)) {
                if (AndroidApkPackage.isUpdatable(activity, gameInfo.packname, gameInfo.versionCode)) {
                    styleButtonByState(holder.actionButton, R.string.upgrade, true);
                } else {
                    holder.reloadLayout.setVisibility(View.GONE);
                    styleButtonByState(holder.actionButton, R.string.open, true);
                }
            } else if (ParallelCore.getInstance().isAppInstalled(gameInfo.packname)) {
                if (ParallelCore.getInstance().needsUpdate(gameInfo.packname, gameInfo.versionCode)) {
                    styleButtonByState(holder.actionButton, R.string.upgrade, true);
                } else {
                    holder.reloadLayout.setVisibility(View.GONE);
                    styleButtonByState(holder.actionButton, R.string.open, true);
                }
            } else {
                ResDbInfo dbInfo = ResDbManager.getInstance().queryByAppId(gameInfo.appid);
                if (dbInfo != null && dbInfo.reserve2 == 1
                        && !ParallelCore.getInstance().needsUpdate(gameInfo.packname, gameInfo.versionCode)) {
                    holder.reloadLayout.setVisibility(View.GONE);
                    styleButtonByState(holder.actionButton, R.string.open, true);
                } else {
                    styleButtonByState(holder.actionButton, R.string.download, true);
                    holder.sizeText.setText(R.string.file_deleted);
                }
            }
        } else if (state.getState() == State.DOWNLOAD_ERROR) {
            showProgressLayout(holder);
            // The error code is turned into a string resource, and the bar is drawn stopped at the
            // last known progress.
            int status = DownloadErrorUtils.getErrorStringRes(state.getError());
            updateProgress(holder, "", status, state.getProgress(), state.getTotal(), true);
            styleButtonByState(holder.actionButton, R.string.resume, true);
        } else if (state.getState() == State.DOWNLOAD_PAUSE) {
            showProgressLayout(holder);
            styleButtonByState(holder.actionButton, R.string.resume, true);
            updateProgress(holder, percent, R.string.download_paused, state.getProgress(), state.getTotal(), true);
        }else if (state.getState() == State.UNZIP_NOT_START) {
            showGameDescLayout(holder);
            styleButtonByState(holder.actionButton, R.string.unzipAndInstall, true);
            bindActionState(holder, state, gameInfo);
            holder.transferLayout.setVisibility(View.VISIBLE);
        } else if (state.getState() == State.UNZIP_START) {
            showGameDescLayout(holder);
            styleButtonByState(holder.actionButton, R.string.download_unzip_starting, false);
        } else if (state.getState() == State.UNZIP_PROGRESSING) {
            showGameDescLayout(holder);
            // The unzip percentage is the unzipped amount over the unzip total. For example, 30 of
            // 120 gives 0.25, shown as 25 on a grey, unclickable button.
            float progress = (float) state.getUnzipProgress() / state.getUnzipTotal();
            String txt = String.format(activity.getString(R.string.unzip_percent_2), (int) (100.0f * progress));
            styleButtonText(holder.actionButton, txt, false);
        }  else if (state.getState() == State.INSTALLING_TO_VIRTUAL_APP) {
            showGameDescLayout(holder);
            styleButtonByState(holder.actionButton, R.string.installing, false);
        } else if (state.getState() == State.READ_SUCCESS) {
            showProgressLayout(holder);
            styleButtonByState(holder.actionButton, R.string.waiting, false);
            updateProgress(holder, percent, R.string.download_read_success, state.getProgress(), state.getTotal(), false);
        } else if (state.getState() == State.SUCCESS) {
            // downFileType 0 or 5 offers Install. Any other type offers Open with reload hidden,
            // and video types show the movie panel instead of the game panel.
            if (gameInfo.downFileType == 0 || gameInfo.downFileType == 5) {
                styleButtonByState(holder.actionButton, R.string.install, true);
            } else {
                holder.reloadLayout.setVisibility(View.GONE);
                styleButtonByState(holder.actionButton, R.string.open, true);
            }
            if (isVideoFile(gameInfo)) {
                showMovieDescLayout(holder);
            } else {
                showGameDescLayout(holder);
            }

            holder.transferLayout.setVisibility(View.VISIBLE);
            bindActionState(holder, state, gameInfo);
        } else {
            // Any state not listed above counts as downloading: with a known total the button
            // pauses, otherwise the row shows an empty waiting bar.
            if (state.getTotal() > 0) {
                showProgressLayout(holder);
                styleButtonByState(holder.actionButton, R.string.pause, true);
                updateProgress(holder, percent, R.string.downloading, state.getProgress(), state.getTotal(), false);
            } else {
                showProgressLayout(holder);
                styleButtonByState(holder.actionButton, R.string.waiting, false);
                updateProgress(holder, percent, R.string.waiting, 0, 100, false);
            }
        }
    }

    /**
     * Overrides the label chosen by the caller from install status. A missing file on an app that
     * is not installed first sets Download. A normal install then wins with Open or Upgrade, and
     * after that the parallel-environment checks apply.
     */
    private void bindActionState(ItemViewHolder holder, ResourceState state, GameInfo gameInfo) {
        File existFile = state.getFile();
        if (existFile != null && !existFile.exists() && !AndroidApkPackage.isInstalled(activity, gameInfo.packname)
                && !ParallelCore.getInstance().isAppInstalled(gameInfo.packname)) {
            styleButtonByState(holder.actionButton, R.string.download, true);
        }

        // This check runs after the missing-file check, so an app installed on the device shows
        // Open or Upgrade even when its downloaded file is gone.
        if (AndroidApkPackage.isInstalled(activity, gameInfo.packname)) {
            if (AndroidApkPackage.isUpdatable(activity, gameInfo.packname, gameInfo.versionCode)) {
                styleButtonByState(holder.actionButton, R.string.upgrade, true);
            } else {
                styleButtonByState(holder.actionButton, R.string.open, true);
            }
        } else if (VirtualEnvironment.isSupported()) {
            // An app in open mode 1 with no shell that is already installed in the parallel
            // environment can be opened directly.
            if (gameInfo.openMode == 1
                    && gameInfo.gameShell == null
                    && ParallelCore.getInstance().isAppInstalled(gameInfo.packname)) {
                styleButtonByState(holder.actionButton, R.string.open, true);
            } else if (GameInfo.isVirtualApp(gameInfo)) {
                // A virtual app needs both its own parallel install and its shell installed on the
                // device before it can be opened or upgraded.
                if (ParallelCore.getInstance().isAppInstalled(gameInfo.packname) &&
                        AndroidApkPackage.isInstalled(activity, gameInfo.gameShell.packname)) {
                    if (ParallelCore.getInstance().needsUpdate(gameInfo.packname, gameInfo.versionCode)) {
                        styleButtonByState(holder.actionButton, R.string.upgrade, true);
                    } else {
                        styleButtonByState(holder.actionButton, R.string.open, true);
                    }
                } else {
                    ResDbInfo dbInfo = ResDbManager.getInstance().queryByAppId(gameInfo.appid);
                    // Failing that, a record with reserve2 equal to 1, a current version and an
                    // installed shell still offers Open. Otherwise the caller's label stands.
                    if (dbInfo != null && dbInfo.reserve2 == 1
                            && !ParallelCore.getInstance().needsUpdate(gameInfo.packname, gameInfo.versionCode)
                            && AndroidApkPackage.isInstalled(activity, gameInfo.gameShell.packname)) {
                        styleButtonByState(holder.actionButton, R.string.open, true);
                    }
                }
            }
        }
    }

    /**
     * Each of the three show methods leaves exactly one of the game, movie and progress panels
     * visible.
     */
    private void showProgressLayout(ItemViewHolder holder) {
        holder.gameDescLayout.setVisibility(View.GONE);
        holder.movieDescLayout.setVisibility(View.GONE);
        holder.progressLayout.setVisibility(View.VISIBLE);
    }

    private void showGameDescLayout(ItemViewHolder holder) {
        holder.gameDescLayout.setVisibility(View.VISIBLE);
        holder.movieDescLayout.setVisibility(View.GONE);
        holder.progressLayout.setVisibility(View.GONE);
    }

    private void showMovieDescLayout(ItemViewHolder holder) {
        holder.gameDescLayout.setVisibility(View.GONE);
        holder.movieDescLayout.setVisibility(View.VISIBLE);
        holder.progressLayout.setVisibility(View.GONE);
    }

    /**
     * getProgressPair turns the long progress and max into the int pair that the bar takes. stop
     * draws the bar in its stopped look, as for paused or failed downloads.
     */
    private void updateProgress(ItemViewHolder holder, String percent, int stateStr, long progress, long max, boolean stop) {
        Pair<Integer, Integer> pair = StringUtils.getProgressPair(progress, max);
        holder.progressSizeText.setText(percent);
        holder.stateText.setText(stateStr);
        holder.progressBar.setMax(pair.second);
        holder.progressBar.setProgress(pair.first);
        holder.progressBar.setStopped(stop);
    }

    /**
     * Free-text labels, such as the unzip percentage, always use the grey style whatever the
     * clickable flag.
     */
    private void styleButtonText(Button button, String txt, boolean clickable) {
        button.setText(txt);
        button.setClickable(clickable);
        button.setBackgroundDrawable(ThemeUtils.getAttrDrawable(activity, R.attr.drawableDownButtonGrey));
        button.setTextColor(ThemeUtils.getColorStateList(activity, R.attr.colorDownButtonGrey));
    }

    /**
     * Unclickable buttons are grey. Clickable ones are grey for Download, Pause and Waiting, green
     * for Open, and red for Resume, Upgrade, Install and Unzip-and-install. Any other label keeps
     * the green default.
     */
    private void styleButtonByState(Button button, int txt, boolean clickable) {
        button.setText(txt);
        button.setClickable(clickable);
        int drawableAttr = R.attr.drawableDownButtonGreen;
        int colorAttr = R.attr.colorDownButtonGreen;
        if (clickable) {
            if (txt == R.string.download || txt == R.string.pause || txt == R.string.waiting) {
                drawableAttr = R.attr.drawableDownButtonGrey;
                colorAttr = R.attr.colorDownButtonGrey;
            } else if (txt == R.string.open) {
                drawableAttr = R.attr.drawableDownButtonGreen;
                colorAttr = R.attr.colorDownButtonGreen;
            } else if (txt == R.string.resume || txt == R.string.upgrade || txt == R.string.install || txt == R.string.unzipAndInstall) {
                drawableAttr = R.attr.drawableDownButtonRed;
                colorAttr = R.attr.colorDownButtonRed;
            }
        } else {
            drawableAttr = R.attr.drawableDownButtonGrey;
            colorAttr = R.attr.colorDownButtonGrey;
        }
        button.setBackgroundDrawable(ThemeUtils.getAttrDrawable(activity, drawableAttr));
        button.setTextColor(ThemeUtils.getColorStateList(activity, colorAttr));
    }

    /**
     * Collects every stored record whose URL matches any finished order. The HashSet keeps a
     * record that matches two orders only once. All of them are then deleted together with their
     * files.
     */
    private void deleteSelected() {
        pendingDeletes.clear();
        for (Order order : finishedOrders) {
            for (ResDbInfo info : localTasks) {
                if (info.contains(order.getUrl())) {
                    pendingDeletes.add(info);
                }
            }
        }
        deleteTasks(true);
    }

    /**
     * Deletes each pending record, drops it from localTasks, and removes the first order whose URL
     * the record matches from allOrders, the rows and its section list. If none matches, null is
     * passed to the removals.
     */
    public void deleteTasks(boolean isDelFile) {
        for (ResDbInfo deleteItem : pendingDeletes) {
            // Record and files go first, then the record leaves the lookup list so later order
            // rows no longer match it.
            deleteTask(deleteItem, isDelFile);
            localTasks.remove(deleteItem);
            Order order = null;
            for (Order info : allOrders) {
                if (deleteItem.contains(info.getUrl())) {
                    order = info;
                    break;
                }
            }
            allOrders.remove(order);
            items.remove(order);
            finishedOrders.remove(order);
            downloadingOrders.remove(order);
            // Rebinds after each record, so the list updates as each one is removed.
            notifyDataSetChanged();
        }
        pendingDeletes.clear();
    }

    /**
     * Does nothing for a null record. The order is found from the record, and its download
     * directory is deleted only when isDelFile is set and the order has a URL. A failed directory
     * deletion is only logged, and the order removal and record deletion still go ahead.
     */
    private void deleteTask(ResDbInfo dbInfo, boolean isDelFile) {
        if (dbInfo != null) {
            Logger.v(TAG, "delete file ever download");
            Order order = TaskOrders.findOrderForDbInfo(dbInfo);
            if (order != null && order.getUrl() != null && isDelFile) {
                String dir = StreamPaths.getDownloadDir(order.getUrl());
                try {
                    LocalPathUtils.deleteDirectory(new File(dir));
                } catch (IOException e) {
                    Logger.e(TAG, "deleteTask delete directory failed: " + e.getLocalizedMessage());
                }
            }
            StreamManager.getInstance().removeOrder(order, isDelFile);
            ResDbManager.getInstance().deleteByAppId(dbInfo.appid);
        }
    }

    /**
     * Ids from both the tag layout and the item layout are listed, so one setter covers either row
     * type.
     */
    @Override
    public void applyTheme(ColorfulSetter setter) {
        setter.setBackgroundColor(R.id.item_split, R.attr.splitColor);
        setter.setBrightness(R.id.avatar, R.attr.valBrightness);
        setter.setTextColor(R.id.tv_downtype, android.R.attr.textColorSecondary);
        setter.setTextColor(R.id.tv_task_count, android.R.attr.textColorSecondary);
        setter.setTextColor(R.id.tv_clear_record, R.attr.textColorGreen);
        setter.setBackgroundDrawable(R.id.rly_crack, R.attr.listSelector);
        setter.setTextColor(R.id.nick, android.R.attr.textColorPrimary);
        setter.setTextColor(R.id.tv_movie_clear, android.R.attr.textColorSecondary);
        setter.setTextColor(R.id.DownlistItemState, android.R.attr.textColorSecondary);
        setter.setTextColor(R.id.DownlistItemProgSize, android.R.attr.textColorSecondary);
        setter.setTextColor(R.id.tv_detail, android.R.attr.textColorSecondary);
        setter.setTextColor(R.id.tv_re_download, android.R.attr.textColorSecondary);
        setter.setTextColor(R.id.tv_transfer, android.R.attr.textColorSecondary);
        setter.setTextColor(R.id.tv_delete, android.R.attr.textColorSecondary);
        setter.setBackgroundDrawable(R.id.ll_download_game_detail, R.attr.listSelector);
        setter.setBackgroundDrawable(R.id.ll_download_game_reload, R.attr.listSelector);
        setter.setBackgroundDrawable(R.id.ll_game_transfer, R.attr.listSelector);
        setter.setBackgroundDrawable(R.id.ll_download_game_delete, R.attr.listSelector);
        setter.setBackgroundColor(R.id.ll_game_download_setting, R.attr.splitColorDim);
    }

    /**
     * Views of a tag row, looked up once at inflation and stored as the row's tag.
     */
    private static class TagViewHolder{
        public TextView typeText;
        public TextView countText;
        public LinearLayout clearRecordLayout;
    }

    /**
     * Views of an item row, shared by game, record and order rows. Each bind method sets the
     * subset it relies on.
     */
    private static class ItemViewHolder {

		public PaintView avatarView;
		public EmojiTextView nickText;        // 游戏名字
		public TextView clearTypeText;         // 画质
		public TextView sizeText;
		public TextView versionText;
		public TextView categoryText;
		public TextView actorText;
		public TextView progressSizeText;
		public TextView stateText;
		public StateProgressBar progressBar;
		public Button actionButton;
		public TextView wifiDownloadText;
		public LinearLayout gameDescLayout;
		public LinearLayout movieDescLayout;
		public RelativeLayout progressLayout;
		public LinearLayout downloadSettingLayout;
		public ImageView arrowIcon;
		public LinearLayout detailLayout;
		public LinearLayout reloadLayout;
		public LinearLayout deleteLayout;
		public LinearLayout transferLayout;
    }

    /**
     * Receives results of a resource request for one game and turns them into install, toast or
     * dialog actions on this screen.
     */
    private class DownloadCallback extends ResourceCallback {

        private GameInfo gameInfo;

        private DownloadCallback(GameInfo info) {
            this.gameInfo = info;
        }

        @Override
        public void onFileReady(GameInfo info, File file) {
            // When the file is ready it is installed straight away, and the install event is
            // tracked.
            actionHandler.installFile(activity, file, info);
            reportInstallClick();
        }

        @Override
        public void onNetworkUnavailable(GameInfo info) {
            UiHelper.showToast(activity, "当前没有网络，请稍后重试!");
        }

        @Override
        public void onSpaceNotEnough(GameInfo info, long needSpace, long availableSpace) {
            Logger.w(TAG, "手机空间不足，无法下载  need space: " + needSpace + "  availableSpace  :" + availableSpace);
            UiHelper.showToast(activity, "空间不足了，请清理空间再下载");
            // Clears the action handler's busy flag so the user can try again after freeing space.
            actionHandler.setBusy(false);
        }

        @Override
        public void onNoWifi(GameInfo info, String msg) {
            final ChoiceDialog dialog = new ChoiceDialog(activity);
            dialog.setTitleText("温馨提示");
            dialog.setMessage(activity.getString(R.string.no_wifi_confirm_download));
            dialog.setLeftChoiceText("取消");
            dialog.setRightChoiceText("确定");
            dialog.setRightChoiceColor(ThemeUtils.getColor(activity, R.attr.textColorGreen));
            dialog.setLeftChoiceColor(ThemeUtils.getColor(activity, R.attr.textColorGreen));
            dialog.setCallback(new ChoiceListener() {
                @Override
                public void onLeftChoice() {
                    dialog.dismiss();
                }

                @Override
                public void onCenterChoice() {
                }

                @Override
                public void onRightChoice() {
                    dialog.dismiss();
                    // After the user accepts a non-Wi-Fi download, the same game is submitted
                    // again with the network, space, plugin and Wi-Fi checks turned off, and a new
                    // callback of this class is attached.
                    ResourceRequest request = ResourceRequest.Builder.create()
                            .setGameInfo(gameInfo)
                            .setCheckNetwork(false)
                            .setCheckSpace(false)
                            .setCheckPlugin(false)
                            .setCheckWifi(false)
                            .setCallback(new DownloadCallback(gameInfo))
                            .build();
                    ResourceManager.getInstance().submit(request);
                }
            });
            dialog.showDialog();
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
            dialog.setCallback(new ChoiceListener() {
                @Override
                public void onLeftChoice() {
                    dialog.dismiss();
                }

                @Override
                public void onCenterChoice() {
                }

                @Override
                public void onRightChoice() {
                    dialog.dismiss();
                    // Confirming installs the plugin package from the path PluginConfig gives.
                    UiHelper.installApk(PluginConfig.getApkPath());
                }
            });
            dialog.showDialog();
        }
    }

    /**
     * Returns true after starting the game in the parallel environment. That happens only when the
     * environment is supported and the game uses open mode 1, has no shell, is installed there and
     * needs no update. The first load of a package goes through PluginLoadingActivity, and later
     * loads go straight to the launcher.
     */
    private boolean launchPluginIfNeeded(GameInfo info) {
        if (VirtualEnvironment.isSupported() && info.openMode == 1
                && info.gameShell == null && ParallelCore.getInstance().isAppInstalled(info.packname)
                && !ParallelCore.getInstance().needsUpdate(info.packname, info.versionCode)) {
            if (AppPreferences.getInstance().isFirstLoadPlugin(info.packname)) {
                PluginLoadingActivity.start(ApplicationHolder.getInstance().getAppContext(), info.packname, 0);
            } else {
                ParallelGameLauncherActivity.start(ApplicationHolder.getInstance().getAppContext(), info.packname, 0, false);
            }
            return true;
        }
        return false;
    }
}
