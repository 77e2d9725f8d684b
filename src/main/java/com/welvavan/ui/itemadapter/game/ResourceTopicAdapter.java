/*
 * Shows topic cards in a list: each row has a cover image sized from the screen width, a title and
 * an HTML-formatted description. A tap on a row opens the topic's detail page and logs a tracking
 * event. Rows come either through setData, which replaces them, or through a list handed to the
 * constructor and filled by its owner. One shared click listener serves every row by reading the
 * topic from the container's tag, and applyTheme tells the theming library which views to restyle.
 */
package com.welvavan.ui.itemadapter.game;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.module.topic.ResourceTopicDetail;
import com.simple.colorful.Themeable;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.setter.ColorfulSetter;

import java.util.ArrayList;
import java.util.List;

public class ResourceTopicAdapter extends BaseAdapter implements Themeable {
    private Context mContext;
    private List<ResourceTopicDetail> topicList = new ArrayList<>();
    /**
     * Cover height in pixels, computed once per adapter and applied to each newly inflated row.
     */
    private int height = 0;

    public ResourceTopicAdapter(Context context) {

        mContext = context;
        int screenWidth = DisplayUtils.getScreenWidth(mContext);
        // A quarter of the screen width less 12dp: on a 1080px screen where 12dp is 36px, (1080 -
        // 36) / 4 = 261px.
        height = (screenWidth - DisplayUtils.dipToPx(mContext, 12)) / 4;
    }

    /**
     * Shows the given list itself: the owner fills it and calls notifyDataSetChanged.
     */
    public ResourceTopicAdapter(Context context, List<ResourceTopicDetail> data) {
        this(context);
        topicList = data;
    }

    public void setData(List<ResourceTopicDetail> data) {

        // Rows are replaced only when CollectionUtils.isEmpty reports false; otherwise the current
        // rows stay. When the list came from the second constructor, clear and addAll act on the
        // owner's own list.
        if (!CollectionUtils.isEmpty(data)) {
            topicList.clear();
            topicList.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {

        return topicList.size();
    }

    public ResourceTopicDetail getTopicDetail(int position) {

        // A position past the end gives null instead of throwing; getView does not check for null,
        // so it relies on positions staying below getCount.
        if (position < topicList.size()) {
            return topicList.get(position);
        }
        return null;
    }

    @Override
    public Object getItem(int i) {

        return getTopicDetail(i);
    }

    @Override
    public long getItemId(int position) {

        // Every row reports the same id, 0.
        return 0;
    }

    @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TopicViewHolder viewHolder;
                if (convertView == null) {
                    // The cover height is set once, when the row is created, and recycled rows
                    // keep it.
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_resource_topic, null, false);
                    viewHolder = new TopicViewHolder();
                    viewHolder.containerView = convertView.findViewById(R.id.LyContainer);
                    viewHolder.topicImage = (PaintView) convertView.findViewById(R.id.ImageviewTopic);
                    viewHolder.topicImage.getLayoutParams().height = height;
                    viewHolder.titleView = (TextView) convertView.findViewById(R.id.TextviewTitle);
                    viewHolder.contentView = (TextView) convertView.findViewById(R.id.TextviewContent);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (TopicViewHolder) convertView.getTag();
                }
                ResourceTopicDetail detailLeft = getTopicDetail(position);
                UiHelper.displayImage(viewHolder.topicImage, detailLeft.topiclogo, 0.0F);
                viewHolder.titleView.setText(detailLeft.topictitle);
                // topicdesc is parsed as HTML, so its tags render as styled text instead of
                // showing literally.
                viewHolder.contentView.setText(Html.fromHtml(detailLeft.topicdesc));
                // The same listener is set on every row, and the topic is stored in the
                // container's tag right after so the listener can tell the rows apart.
                viewHolder.containerView.setOnClickListener(onItemClickListener);
                viewHolder.containerView.setTag(detailLeft);
                return convertView;
            }

            private void loadTopicImage(String url, PaintView imageView) {
                imageView.placeHolder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal);
                imageView.load(android.net.Uri.parse(String.format("%s_280x0.jpeg", url)));
            }

            private View.OnClickListener onItemClickListener = new View.OnClickListener() {
                @Override
            public void onClick(View v) {
                // The tag set in getView supplies the topic id and title that are passed to the
                // detail screen.
                ResourceTopicDetail data = (ResourceTopicDetail) v.getTag();
                UiHelper.startTopicDetail(mContext, data.topicid, data.topictitle);
                EventTracker.getInstance().trackEvent("click_game_page_tab_special_item_detail");
            }
    };

        @Override
    public void applyTheme(ColorfulSetter setter) {
        // Maps the cover's brightness and the container's selector background to theme attributes,
        // so a theme change restyles these views.
        setter.setBrightness(R.id.ImageviewTopic, R.attr.valBrightness)
                .setBackgroundDrawable(R.id.LyContainer, R.attr.listSelector);
    }

    /**
     * Stored as each row's tag by getView.
     */
    private class TopicViewHolder {
        private View containerView;
        private PaintView topicImage;
        private TextView titleView;
        private TextView contentView;
    }
}
