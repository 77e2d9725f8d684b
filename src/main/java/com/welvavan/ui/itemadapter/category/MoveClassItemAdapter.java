package com.welvavan.ui.itemadapter.category;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.bbs.AppResources;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DeviceUtils;
import com.simple.colorful.Themeable;
import com.simple.colorful.setter.ColorfulSetter;

import java.util.ArrayList;

/**
 * Adapter for a list that mixes tag header rows and category rows. Every item must be a
 * TopicCategory, because getView casts it without checking.
 */
public class MoveClassItemAdapter extends ArrayAdapter<Object> implements Themeable {

	private final static int TYPE_TAG = 1;

	private Context ctx;
	
	private boolean clickEnabled = true;

	public MoveClassItemAdapter(Context context, ArrayList<Object> data, boolean clickEnabled) {
		super(context, AppResources.LayoutIds.listitem_moveclass, AppResources.IdRes.title, data);
		ctx = context;
		this.clickEnabled = clickEnabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates listitem_moveclass or reuses convertView. A reused row keeps the
		// visibility of its last binding, so each bind method sets the sections it needs
		// explicitly.
		View view = super.getView(position, convertView, parent);

		final TopicCategory data = (TopicCategory) getItem(position);

		// A type of 1 marks a tag header row. Any other type is bound as a category row.
		if (TYPE_TAG == data.type) {

			bindTagItem(view, data);

		} else {

			bindCategoryItem(view, data);
		}
		return view;
	}

	private void bindTagItem(View view, final TopicCategory data) {

		view.findViewById(AppResources.IdRes.rly_tag).setVisibility(View.VISIBLE);
		view.findViewById(AppResources.IdRes.split_class_tag).setVisibility(View.VISIBLE);
		view.findViewById(AppResources.IdRes.rly_class).setVisibility(View.GONE);
		view.findViewById(AppResources.IdRes.split_class).setVisibility(View.GONE);

		TextView title = (TextView) view.findViewById(AppResources.IdRes.tag_title);
		title.setText(data.title);
	}

	private void bindCategoryItem(View view, final TopicCategory data) {

		// A row with categoryID 0 or getType() 3 is collapsed. The return skips all text, icon and
		// click binding for it.
		if ((0 == data.categoryID) || (3 == data.getType())) {
			view.findViewById(AppResources.IdRes.rly_tag).setVisibility(View.GONE);
			view.findViewById(AppResources.IdRes.split_class_tag).setVisibility(View.GONE);
			view.findViewById(AppResources.IdRes.rly_class).setVisibility(View.GONE);
			return;
		}

		view.findViewById(AppResources.IdRes.rly_tag).setVisibility(View.GONE);
		view.findViewById(AppResources.IdRes.split_class_tag).setVisibility(View.GONE);
		view.findViewById(AppResources.IdRes.rly_class).setVisibility(View.VISIBLE);
		view.findViewById(AppResources.IdRes.split_class).setVisibility(View.VISIBLE);

		TextView title = (TextView) view.findViewById(AppResources.IdRes.title);
		title.setText(data.title);

		TextView description = (TextView) view.findViewById(AppResources.IdRes.description);
		description.setText(data.description);

		PaintView icon = (PaintView) view.findViewById(AppResources.IdRes.icon);
		
		// The icon is loaded with corners rounded to 6dp, converted to pixels for this device.
		UiHelper.loadRoundedImage(icon, data.icon, 
                UiHelper.dipToPx(ctx, 6));
		
		ImageView iv_tu = (ImageView) view.findViewById(AppResources.IdRes.iv_tu);
		
		// The iv_tu marker is shown only when isGood is exactly 1.
		if(data.isGood == 1)
		{
			iv_tu.setVisibility(View.VISIBLE);
		}
		else
		{ 
			iv_tu.setVisibility(View.GONE);
		}
		
		// When clicks are enabled, btn_info is hidden and the whole class section becomes the
		// click target.
		if(clickEnabled){
			Button btn_info = (Button) view.findViewById(AppResources.IdRes.btn_info);
			btn_info.setVisibility(View.GONE);
			view.findViewById(AppResources.IdRes.rly_class).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A category with more than one tag opens the tagged category screen, but only
					// on a supported device. Otherwise the plain category screen opens.
					if(CollectionUtils.size(data.tags) > 1 && DeviceUtils.isDeviceSupported()){
						UiHelper.startTopicCategoryWithTags(ctx, data.categoryID);
					}else{
						UiHelper.startTopicCategory(ctx, data.categoryID);
					}
				}
			});
		}
		
	}

	@Override
	public void applyTheme(ColorfulSetter setter) {

		setter.withBackgroundColor(AppResources.IdRes.rly_tag, AppResources.AttrRes.backgroundDim)
				.withTextColor(AppResources.IdRes.title, android.R.attr.textColorPrimary)
				.withTextColor(AppResources.IdRes.tag_title, android.R.attr.textColorSecondary)
				.withTextColor(AppResources.IdRes.description, android.R.attr.textColorSecondary)
				.withImageBrightness(AppResources.IdRes.icon, AppResources.AttrRes.valBrightness)
				.withImageBrightness(AppResources.IdRes.iv_tu, AppResources.AttrRes.valBrightness)
				.withBackgroundColor(AppResources.IdRes.split_class_tag, AppResources.AttrRes.splitColorDim)
				.withBackgroundColor(AppResources.IdRes.split_class, AppResources.AttrRes.splitColor);
	}
}
