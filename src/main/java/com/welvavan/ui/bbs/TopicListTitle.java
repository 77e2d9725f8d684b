package com.welvavan.ui.bbs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.data.category.TopicCategory;
import com.simple.colorful.ThemeAware;
import com.simple.colorful.builder.ThemeBuilder;

/**
 * Header of a board's topic list: the board's name and description, its follow button, and the
 * rankings, sign-in and search buttons (ids rly_header, ic_add_class, btn_daren, btn_signin,
 * tv_signin, btn_search), which TopicListFragment wires.
 */
public class TopicListTitle extends LinearLayout implements ThemeAware {
    private final TextView titleText;
    private final TextView descText;

    public TopicListTitle(Context context) {
        this(context, null);
    }

    public TopicListTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_topic_list_title, this, true);
        titleText = (TextView) findViewById(R.id.tv_board_title);
        descText = (TextView) findViewById(R.id.tv_board_desc);
    }

    public void setTopicCategory(TopicCategory category) {
        titleText.setText(category.getTitle());
        descText.setText(category.description);
    }

    @Override
    public ThemeBuilder buildTheme(ThemeBuilder builder) {
        return builder.setTextColor(titleText, android.R.attr.textColorPrimary)
                .setTextColor(descText, android.R.attr.textColorSecondary)
                .setTextColor(R.id.ic_add_class, R.attr.textColorGreen);
    }

    @Override
    public void applyTheme() {
        // The setters given in buildTheme repaint everything.
    }
}
