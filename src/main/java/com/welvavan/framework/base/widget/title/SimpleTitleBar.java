/*
 * Builds a title bar with an icon slot on the left and right and a center slot that shows either
 * text or an image, on top of TitleBar, which inflates and places the three slot views. Each
 * constructor runs the base constructor first, which reads the styled attributes, fills
 * backgroundRes and creates the inflater. It then swaps in this class's own slot layouts, hides
 * all three slots and sets a background color. A slot stays hidden until one of the setters shows
 * it, and the center setters switch between text and image so only one of them is visible.
 */
package com.welvavan.framework.base.widget.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.framework.ResIds;

public class SimpleTitleBar extends TitleBar {

	private TextView titleText;
	private ImageView titleImage;

	public SimpleTitleBar(Context context) {
		super(context);
		initViews();
		applyBackground();
	}

	public SimpleTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
		applyBackground();
	}

	public SimpleTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
		applyBackground();
	}

	private void initViews() {
		// This runs after the base constructor because the inflater is created there; any slot
		// views the base inflated from XML attributes are replaced, since each base setter removes
		// the previous view before adding the new one.
		setLeftLayout(ResIds.layout.layout_simple_title_left);
		setCenterLayout(ResIds.layout.layout_simple_title_center);
		setRightLayout(ResIds.layout.layout_simple_title_right);
		// All three slots start GONE, so a fresh bar shows only its background until a setter
		// makes a slot visible.
		leftView.setVisibility(View.GONE);
		rightView.setVisibility(View.GONE);
		centerView.setVisibility(View.GONE);

		// These references belong to the center view set just above; if the center view is later
		// replaced, they keep pointing at the old, detached view.
		titleText = (TextView) centerView.findViewById(ResIds.id.simple_title_center_text);
		titleImage = (ImageView) centerView.findViewById(ResIds.id.simple_title_center_image);
	}

	private void applyBackground() {
		// backgroundRes is -1 when the attribute is absent, so this falls back to the default
		// color; when it is present, it is read as a color resource and replaces the background
		// the base already applied.
		if (backgroundRes > 0) {
			setBackgroundColor(getResources().getColor(backgroundRes));
		} else {
			setBackgroundColor(getResources().getColor(ResIds.color.title_default_color));
		}
	}

	/**
	 * The listener is attached to the whole left container view rather than only to the image, so
	 * the full slot area responds to clicks.
	 */
	public void setLeftButton(int resId, OnClickListener onClickLeftListener) {
		leftView.setVisibility(View.VISIBLE);
		ImageView img = ((ImageView) leftView.findViewById(ResIds.id.simple_title_left));
		img.setImageResource(resId);
		leftView.setOnClickListener(onClickLeftListener);
	}

	/**
	 * Only the icon changes and the slot is shown; any listener set earlier by setLeftButton stays
	 * attached.
	 */
	public void setLeftImage(int imgId) {
		leftView.setVisibility(View.VISIBLE);
		ImageView img = ((ImageView) leftView.findViewById(ResIds.id.simple_title_left));
		img.setImageResource(imgId);
	}

	public void setRightButton(int resId, OnClickListener onClickRightListener) {
		rightView.setVisibility(View.VISIBLE);
		ImageView img = ((ImageView) rightView.findViewById(ResIds.id.simple_title_right));
		img.setImageResource(resId);
		rightView.setOnClickListener(onClickRightListener);
	}

	public void setRightImage(int imgId) {
		rightView.setVisibility(View.VISIBLE);
		ImageView img = ((ImageView) rightView.findViewById(ResIds.id.simple_title_right));
		img.setImageResource(imgId);
	}

	/**
	 * The text color is always reset to the white color resource, overriding a color set earlier
	 * by setTitleTextWithColor.
	 */
	public void setTitleText(String text) {
		centerView.setVisibility(View.VISIBLE);

		titleText.setVisibility(View.VISIBLE);
		titleImage.setVisibility(View.GONE);
		titleText.setTextColor(getResources().getColor(ResIds.color.white));
		titleText.setText(text);
	}
	/**
	 * color is a resolved color value passed straight to setTextColor, not a resource id.
	 */
	public void setTitleTextWithColor(String text, int color) {
		centerView.setVisibility(View.VISIBLE);
		
		titleText.setVisibility(View.VISIBLE);
		titleImage.setVisibility(View.GONE);
		titleText.setTextColor(color);
		titleText.setText(text);
	}

	/**
	 * Showing the image hides the title text, so the center slot never shows both.
	 */
	public void setTitleImage(int drwableId) {
		centerView.setVisibility(View.VISIBLE);

		titleImage.setVisibility(View.VISIBLE);
		titleText.setVisibility(View.GONE);
		titleImage.setImageResource(drwableId);
	}
}
