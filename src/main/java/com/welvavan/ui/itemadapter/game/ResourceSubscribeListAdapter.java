/*
 * Backs a list of game reservation rows: setData fills or extends an internal list of
 * SubscribeInfo, and getView binds each entry to a recycled row with an icon, category tag,
 * publish time, title and reserve button. The button's look follows bookStatus. After a login
 * check, a tap on it either opens a phone-entry dialog that sends a reservation request or sends a
 * status request. Neither path changes an entry here; the owner calls setSubscribeStatus to flip
 * an entry and refresh the rows.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.module.game.SubscribeInfo;
import com.welvavan.module.home.HomeResourceRequester;
import com.welvavan.utils.CategoryColors;
import com.welvavan.widget.dialog.ResourceSubscribeDialog;
import com.simple.colorful.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class ResourceSubscribeListAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * The adapter owns this list: setData copies the given entries into it, so later changes to
     * the caller's list do not show here.
     */
    private List<SubscribeInfo> subscribeList = new ArrayList<>();


    public ResourceSubscribeListAdapter(Context context) {

        mContext = context;
    }

    public void setData(List<SubscribeInfo> dataList, boolean clear) {

        // With clear false the new entries are appended after the current ones, as for a further
        // page; with true they replace them.
        if (clear) {
            subscribeList.clear();
        }
        subscribeList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * 设置订阅状态
     *
     * @param appId     应用id
     * @param subscribe true, 已订阅;false,取消订阅
     */
    public void setSubscribeStatus(long appId, boolean subscribe) {

        // Only the first entry with a matching appId is updated, and a refresh is requested only
        // then; an unknown appId leaves the list and the screen unchanged.
        for (SubscribeInfo info : subscribeList) {
            if (info.appId == appId) {
                info.bookStatus = (subscribe ? 1 : 0);
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public int getCount() {

        return subscribeList.size();
    }

    public SubscribeInfo getSubscribeInfo(int position) {

        return subscribeList.get(position);
    }

    @Override
    public Object getItem(int position) {

        return getSubscribeInfo(position);
    }

    @Override
    public long getItemId(int position) {

        // The row id is just the position, so it does not stay with an entry when setData inserts
        // or removes entries before it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Rows are recycled: a new row is inflated and its child views looked up once, then the
        // ViewHolder is kept as the view's tag so later binds skip findViewById.
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_resource_subscribe_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            viewHolder.categoryView = (TextView) convertView.findViewById(R.id.tv_category);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.iconView = (PaintView) convertView.findViewById(R.id.iv_icon);
            viewHolder.subscribeButton = (Button) convertView.findViewById(R.id.btn_subscribe);
            viewHolder.rootView = convertView.findViewById(R.id.rly_root);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final SubscribeInfo info = getSubscribeInfo(position);

        // The placeholder and error images are picked for day or night from the theme in effect at
        // bind time; the icon is cropped and given a 12dp corner radius.
        viewHolder.iconView.setUri(ImageUrlUtils.toUri(info.appLogo)).scaleType(ImageView.ScaleType.CENTER_CROP)
                .placeHolder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .errorHolder(ThemeUtils.isDayMode() ? R.drawable.err_holder_normal : R.drawable.err_holder_night_normal)
                .fadeDuration(150).radius(UiHelper.dipToPx(mContext, 12)).load();
        // Visibility is set in both branches because a recycled row may still carry the state of
        // the entry it showed before.
        if (CollectionUtils.isNotEmpty(info.categoryName)) {
            viewHolder.categoryView.setVisibility(View.VISIBLE);
            viewHolder.categoryView.setTextColor(CategoryColors.getTextColor(info.categoryName, mContext));
            viewHolder.categoryView.setBackgroundDrawable(CategoryColors.getBackground(info.categoryName, mContext));
            viewHolder.categoryView.setText(info.categoryName);
        } else {
            viewHolder.categoryView.setVisibility(View.GONE);
        }
        // Only 0 counts as not reserved; any other value shows the reserved text with the button
        // selected.
        if (info.bookStatus == 0) {
            viewHolder.subscribeButton.setText("预约");
            viewHolder.subscribeButton.setSelected(false);
        } else {
            viewHolder.subscribeButton.setText("已预约");
            viewHolder.subscribeButton.setSelected(true);
        }
        viewHolder.timeView.setText(info.publishDate);
        viewHolder.titleView.setText(info.title);
        // Listeners are replaced on every bind, so the captured info always belongs to the current
        // position and not to the entry a recycled row held earlier.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                UiHelper.startGameDetail(mContext, info.appId);
            }
        });
        viewHolder.subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A user who is not logged in is sent to the login screen and nothing else
                // happens, so the tap must be repeated after signing in.
                if (!AccountManager.getInstance().isLogin()) {
                    UiHelper.startLogin(mContext);
                    return;
                }
                // Neither branch changes bookStatus here, so the button keeps its look until
                // setSubscribeStatus is called.
                if (info.bookStatus == 0) {
                    //预约
                    showSubscribeDialog(info);
                } else {
                    HomeResourceRequester.getInstance().requestSubscribeStatus(info.appId);
                }
            }
        });
        return convertView;
    }

    /**
     * The dialog gives two ways to reserve: a submitted phone number is sent with the request,
     * while onNotify sends an empty string in its place.
     */
    private void showSubscribeDialog(final SubscribeInfo info) {

        ResourceSubscribeDialog subscribeDialog = new ResourceSubscribeDialog(mContext);
        subscribeDialog.showDialog();
        subscribeDialog.setCallback(new ResourceSubscribeDialog.SubscribeListener() {
            @Override
            public void onPhoneSubmit(String phoneNum) {

                HomeResourceRequester.getInstance().requestSubscribe(info.appId, phoneNum);
            }

            @Override
            public void onNotify() {

                HomeResourceRequester.getInstance().requestSubscribe(info.appId, "");
            }
        });
    }

    /**
     * Stored in each row's tag by getView; it holds the child views that every bind writes to.
     */
    private static class ViewHolder {

        PaintView iconView;
        View rootView;
        TextView titleView;
        TextView timeView;
        TextView categoryView;
        Button subscribeButton;
    }

}
