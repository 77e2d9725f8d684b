package com.welvavan.ui.game;

import com.welvavan.bbs.R;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.module.topic.ResourceTopicDetail;
import com.welvavan.widget.textview.EmojiTextView;
import com.simple.colorful.ThemeUtils;

/**
 * 专题详情 - 顶部图片与简介
 */
public class GameTopicDetailTitle extends LinearLayout {

	/**
	 * Topic detail header: a photo half as tall as the screen width, plus an optional HTML brief.
	 */
	public GameTopicDetailTitle(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.include_crack_topic_detail_top, this);
	}

	/**
	 * Shows the topic's photo, half as tall as the screen width (a 1080px screen gives a 540px high
	 * photo), and its HTML brief. The description must not be null; when it is blank the brief keeps
	 * its layout-defined visibility. Any click handler is removed from the header and the brief.
	 */
	public void bindTopic(ResourceTopicDetail data) {
		View v = findViewById(R.id.topic_top);
		v.setVisibility(View.VISIBLE);
		v.setOnClickListener(null);

		int screen_width = DisplayUtils.getScreenWidth(getContext());
		int height = (int) (screen_width * 0.5);

		PaintView photo = (PaintView) findViewById(R.id.photo);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) photo.getLayoutParams();
		lp.height = height;
		photo.setUri(ImageUrlUtils.parseUrl(data.topiclogo))
			.placeHolder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
			.load();

		if (data.topicdesc.trim().length() > 0) {
			v = findViewById(R.id.rly_brief);
			v.setVisibility(View.VISIBLE);
			v.setOnClickListener(null);

			EmojiTextView content = (EmojiTextView) findViewById(R.id.content);
	    	content.setText(Html.fromHtml(data.topicdesc));
		}
	}
}
