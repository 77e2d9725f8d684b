/*
 * A footer view for a news detail page whose "more" control opens a list of more news based on the
 * given item's infoId.
 */
package com.welvavan.ui.area.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.module.news.News;

public class NewsDetailFooter extends LinearLayout {

    public NewsDetailFooter(final Context context, final News item) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.include_news_detail_footer, this);

        findViewById(R.id.tv_more).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item's infoId is read when the user taps, not when the footer is built.
                UiHelper.startMoreNews(context, item.infoId);
            }
        });
    }
}
