/*
 * Builds the pinned-topic row from include_bbs_title and opens the bound topic on a tap. setTopic
 * stores the topic that the click handler reads later, and buildTheme hands the row's views and
 * theme attributes to the builder, so the day/night switch repaints them.
 */
package com.welvavan.ui.bbs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.simple.colorful.ThemeAware;
import com.simple.colorful.builder.ThemeBuilder;

/**
 * The topic pinned above the forum boards: a mark and its title. A tap opens the topic.
 */
public class BbsTitle extends LinearLayout implements ThemeAware {

    private final ImageView markView;
    private final TextView titleView;
    private TopicItem topic;

    public BbsTitle(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.include_bbs_title, this, true);
        markView = (ImageView) findViewById(R.id.iv_pinned_mark);
        titleView = (TextView) findViewById(R.id.tv_pinned_title);
        // A tap before setTopic does nothing, because topic is still null then.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topic != null) {
                    // The second argument is true only when the topic's voice list is non-empty;
                    // it is handed to startTopicDetail as it is.
                    UiHelper.startTopicDetail(getContext(), topic.getPostID(),
                            !CollectionUtils.isEmpty(topic.getVoice()));
                }
            }
        });
    }

    /**
     * The topic must not be null, since getTitle is called on it at once; it replaces any earlier
     * topic for later taps.
     */
    public void setTopic(TopicItem topic) {
        this.topic = topic;
        titleView.setText(topic.getTitle());
    }

    @Override
    public ThemeBuilder buildTheme(ThemeBuilder builder) {
        // Each setter names a theme attribute rather than a fixed colour, so the builder can apply
        // the value of whichever mode is current; the split line is looked up in the inflated
        // layout.
        return builder.setBackgroundDrawable(this, R.attr.listSelector)
                .setImageDrawable(markView, R.attr.drawableTopicHot)
                .setTextColor(titleView, android.R.attr.textColorPrimary)
                .setBackgroundColor(findViewById(R.id.split_pinned), R.attr.splitColor);
    }

    /**
     * Everything it shows is repainted by the setters given in buildTheme.
     */
    @Override
    public void applyTheme() {
    }
}
