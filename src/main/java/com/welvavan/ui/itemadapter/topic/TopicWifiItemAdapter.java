package com.welvavan.ui.itemadapter.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.utils.TimeUtils;
import com.welvavan.utils.TopicSpanHelper;
import com.welvavan.utils.UtilsMenu;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.Themeable;
import com.simple.colorful.setter.ColorfulSetter;

import java.util.ArrayList;
import java.util.List;

/**
 * Topic rows for when pictures are loaded (wifi): the title, a line of the text, the topic's first
 * picture, the time and the comment count. The adapter shows the list it was given, so the owner
 * may fill that list and call notifyDataSetChanged.
 */
public class TopicWifiItemAdapter extends BaseAdapter implements Themeable {

    protected final Context context;
    protected final LayoutInflater inflater;
    protected final ArrayList<Object> data;
    /** Whether titles carry the topic's marks (精, 热, 新, score …). */
    private final boolean hitFlag;
    /** Compact rows show only the title, time and comment count. */
    private final boolean compact;
    /**
     * MENU_TOPIC_LIST ordinal of the list; under the active sort rows show the last active time.
     */
    private int sortType;
    /** Whether rows show the topic's first picture; the 2G adapters leave pictures out. */
    protected boolean showImages = true;

    public TopicWifiItemAdapter(Context context, ArrayList<Object> data) {
        this(context, data, true, false);
    }

    public TopicWifiItemAdapter(Context context, ArrayList<Object> data, boolean isHitFlag) {
        this(context, data, isHitFlag, false);
    }

    public TopicWifiItemAdapter(Context context, ArrayList<Object> data, boolean isHitFlag, boolean compact) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.data = data != null ? data : new ArrayList<Object>();
        this.hitFlag = isHitFlag;
        this.compact = compact;
    }

    /**
     * With refresh the rows are replaced, otherwise the topics are added to the end. A null list
     * adds nothing.
     */
    public void setData(List<?> topics, boolean refresh) {
        if (refresh) {
            data.clear();
        }
        if (topics != null) {
            data.addAll(topics);
        }
        notifyDataSetChanged();
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_topic_simple, parent, false);
        }
        TopicItem topic = (TopicItem) getItem(position);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView detail = (TextView) convertView.findViewById(R.id.detail);
        PaintView image = (PaintView) convertView.findViewById(R.id.topic_image);

        title.setText(hitFlag ? TopicSpanHelper.buildTopicTitle(context, topic) : topic.getTitle());
        detail.setVisibility(compact ? View.GONE : View.VISIBLE);
        detail.setText(topic.getDetail());
        if (showImages && !compact && !CollectionUtils.isEmpty(topic.getImages())) {
            image.setVisibility(View.VISIBLE);
            image.uri(ImageUrlUtils.toUri(topic.getImages().get(0)))
                    .scaleType(ImageView.ScaleType.CENTER_CROP)
                    .placeHolder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal
                            : R.drawable.place_holder_night_normal)
                    .load();
        } else {
            image.setVisibility(View.GONE);
        }
        long time = sortType == UtilsMenu.MENU_TOPIC_LIST.FILTER_ACTIVE_TIME.ordinal() && topic.activeTime > 0
                ? topic.activeTime : topic.getCreateTime();
        ((TextView) convertView.findViewById(R.id.timing)).setText(TimeUtils.formatTime(time));
        ((TextView) convertView.findViewById(R.id.comment_counts))
                .setText(String.format("%d评论", topic.getCommentCount()));
        return convertView;
    }

    @Override
    public void applyTheme(ColorfulSetter setter) {
        setter.setBackgroundDrawable(R.id.root_container, R.attr.listSelector)
                .setTextColor(R.id.title, android.R.attr.textColorPrimary)
                .setTextColor(R.id.detail, android.R.attr.textColorSecondary)
                .setTextColor(R.id.timing, R.attr.zoneSubcategoryHotColor)
                .setTextColor(R.id.comment_counts, R.attr.zoneSubcategoryHotColor)
                .setBackgroundColor(R.id.split_item, R.attr.splitColor)
                .setBrightness(R.id.topic_image, R.attr.valBrightness);
    }
}
