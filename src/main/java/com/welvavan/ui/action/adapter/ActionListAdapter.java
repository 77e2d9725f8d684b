/*
 * Feeds a list of activity rows from ActionInfo items. getView reuses recycled row views through a
 * ViewHolder, and bindView fills in each row's title, start date, cover image and status. Each row
 * gets a click listener that opens a screen chosen by the item's type in handleAction, then
 * records the click. updateData either replaces or extends the backing list. applyTheme gives the
 * theme framework the row background color and the cover brightness.
 */
package com.welvavan.ui.action.adapter;

import com.welvavan.bbs.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.data.action.ActionInfo;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.framework.base.utils.TimeUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.action.ActionManager;
import com.welvavan.widget.Constants;
import com.simple.colorful.Themeable;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.setter.ColorfulSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动页列表
 */
public class ActionListAdapter extends BaseAdapter implements Themeable {

    private static final String TAG = "ActionListAdapter";

    private Context mContext;
    private LayoutInflater mInflater;

    private List<ActionInfo> actionList = new ArrayList<>();

    public ActionListAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return actionList.size();
    }

    @Override
    public Object getItem(int position) {
        // The null case only covers an empty list; for a non-empty list, a position outside
        // 0..size-1 still throws from List.get.
        return actionList.size() == 0 ? null : actionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with an item after updateData reorders
        // or replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_action_list_info, null);

            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.coverView = (PaintView) convertView.findViewById(R.id.pv_action_item_cover);
            holder.statusView = (TextView) convertView.findViewById(R.id.tv_status);
            holder.firstItemView = convertView.findViewById(R.id.view_first_item_show);

            // Storing the holder in the tag lets recycled rows skip the findViewById lookups in
            // the else branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // info is final so the listener can capture it, and a new listener is set on every bind so
        // a recycled row never opens the item it showed before.
        final ActionInfo info = (ActionInfo) getItem(position);
        bindView(holder, info, position);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAction(info);
                EventTracker.getInstance().trackEvent("click_action_list_item");
                ActionManager.getInstance().recordActionClick("detail", info.id);
            }
        });

        return convertView;
    }

    /**
     * 处理 Action
     */
    private void handleAction(ActionInfo info) {
        // For game, news and topic, jump_mode carries a numeric id as text. If it does not parse,
        // the error is logged and no screen opens. A type matching none of the branches does
        // nothing.
        try {
            int type = info.type;
            if (type == Constants.ActionType.GAME.Value()) {

                UiHelper.startGameDetail(mContext, Long.parseLong(info.jump_mode));

            } else if (type == Constants.ActionType.NEWS.Value()) {

                UiHelper.startNewsDetail(mContext, Long.parseLong(info.jump_mode));

            } else if (type == Constants.ActionType.TOPIC.Value()) {

                boolean isVideoTopic = false;
                // A topic counts as a video topic when its voice collection is non-empty.
                if (!CollectionUtils.isEmpty(info.voice)) {
                    isVideoTopic = true;
                }

                UiHelper.startTopicDetail(mContext, Long.parseLong(info.jump_mode), isVideoTopic);

            } else if (type == Constants.ActionType.ACTION_DETAIL.Value() || type == Constants.ActionType.ADVERT.Value()) {

                // Action detail and advert items are opened by info.id, not by jump_mode.
                UiHelper.startActionDetail(mContext, info.id, false);
            }
        } catch (NumberFormatException e) {
            Logger.e(TAG, "action list data parse error is " + e);
        }
    }

    /**
     * 绑定视图和数据
     *
     * @param holder 视图
     * @param info 数据
     */
    private void bindView(ViewHolder holder, ActionInfo info, int position) {
        if (info != null) {

            // Both branches set visibility because a recycled row may carry the state from another
            // position; only row 0 hides this view.
            if (position == 0) {
                holder.firstItemView.setVisibility(View.GONE);
            } else {
                holder.firstItemView.setVisibility(View.VISIBLE);
            }

            holder.titleView.setText(info.title);
            // The date uses the "%d月%d日" pattern with the month and day that TimeUtils takes from
            // startTime.
            holder.timeView.setText(String.format("%d月%d日", TimeUtils.getMonth(info.startTime),
                    TimeUtils.getDay(info.startTime)));

            // The cover spans the screen width less 24dp, and its height is 5/12 of that. For
            // example, a 1080px screen at density 3 gives 1080 - 72 = 1008 wide and 1008 * 5 / 12
            // = 420 high. The integer division already drops any fraction before Math.floor runs.
            int width = DisplayUtils.getScreenWidth(mContext) - DisplayUtils.dpToPx(mContext, 24);
            int height = (int) Math.floor(width * 5 / 12);

            ViewGroup.LayoutParams params = holder.coverView.getLayoutParams();
            params.width = width;
            params.height = height;
            holder.coverView.setLayoutParams(params);

            // The placeholder drawable follows day or night mode while the picture URL loads.
            holder.coverView.placeHolder(
                    ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                    .setUri(ImageUrlUtils.parseUrl(info.picture_url)).load();

            // Status 1 shows the join text in the secondary text color. Status 2 and every other
            // value show the ended text in the ended color, and unexpected values are also logged.
            if (info.activityStatus == 1) {

                holder.statusView.setText(mContext.getResources().getString(R.string.action_join_in));
                holder.statusView.setTextColor(ThemeUtils.getColor(mContext, R.attr.normalTextColorSecondary));

            } else if (info.activityStatus == 2) {

                holder.statusView.setText(mContext.getResources().getString(R.string.action_ended));
                holder.statusView.setTextColor(ThemeUtils.getColor(mContext, R.attr.item_action_status_ended));

            } else {

                holder.statusView.setText(mContext.getResources().getString(R.string.action_ended));
                holder.statusView.setTextColor(ThemeUtils.getColor(mContext, R.attr.item_action_status_ended));
                Logger.i(TAG, "action status is error " + info.activityStatus);

            }
        }
    }

    /**
     * With clear true the list is replaced, and with false the items are appended. data must not
     * be null, since addAll would throw.
     */
    public void updateData(List<ActionInfo> data, boolean clear) {

        if (clear) {
            actionList.clear();
        }
        actionList.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public void applyTheme(ColorfulSetter setter) {
        // Colors are applied by view id inside the rows: the content background and the cover
        // brightness both come from theme attributes.
        setter.setBackgroundColor(R.id.rly_action_content_view, R.attr.item_action_list_bg)
                .setBrightness(R.id.pv_action_item_cover, R.attr.valBrightness);
    }

    private static class ViewHolder {
        TextView titleView;
        TextView timeView;
        PaintView coverView;
        TextView statusView;
        View firstItemView;
    }
}
