/*
 * Binds a list of topic categories in which each element is either a tag header or a category row,
 * sharing one item layout and switching between the two by toggling the visibility of its tag and
 * category blocks. getView lets ArrayAdapter inflate or recycle the row, then picks bindTagItem or
 * bindCategoryItem from the item's type field. Category rows, when clicks are enabled, open one of
 * two category screens depending on tag count and device memory. applyTheme maps the layout's view
 * ids to theme attributes so the row can be recolored.
 */
package com.welvavan.ui.itemadapter.category;

import com.welvavan.bbs.R;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.data.category.TopicCategory;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DeviceUtils;
import com.simple.colorful.Themeable;
import com.simple.colorful.setter.ColorfulSetter;

import java.util.ArrayList;

public class MoveClassItemAdapter extends ArrayAdapter<Object> implements Themeable {

	private final static int TYPE_TAG = 1;

	private Context ctx;
	
	/**
	 * Fixed at construction; when false, category rows get no click listener from this adapter and
	 * btn_info is left as the layout has it.
	 */
	private boolean clickEnabled = true;

	public MoveClassItemAdapter(Context context, ArrayList<Object> data, boolean clickEnabled) {
		super(context, R.layout.listitem_moveclass, R.id.title, data);
		ctx = context;
		this.clickEnabled = clickEnabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ArrayAdapter inflates or reuses the row and puts the item's toString() into R.id.title;
		// bindCategoryItem later overwrites that text with data.title.
		View view = super.getView(position, convertView, parent);

		// Items are declared as Object but every element must be a TopicCategory, or this cast
		// throws.
		final TopicCategory data = (TopicCategory) getItem(position);

		if (TYPE_TAG == data.type) {

			bindTagItem(view, data);

		} else {

			bindCategoryItem(view, data);
		}
		return view;
	}

	private void bindTagItem(View view, final TopicCategory data) {

		// All four blocks are set explicitly in each branch because recycled rows keep the
		// visibility left by the previous item.
		view.findViewById(R.id.rly_tag).setVisibility(View.VISIBLE);
		view.findViewById(R.id.split_class_tag).setVisibility(View.VISIBLE);
		view.findViewById(R.id.rly_class).setVisibility(View.GONE);
		view.findViewById(R.id.split_class).setVisibility(View.GONE);

		TextView title = (TextView) view.findViewById(R.id.tag_title);
		title.setText(data.title);
	}

	private void bindCategoryItem(View view, final TopicCategory data) {

		// Rows with categoryID 0 or getType() equal to 3 collapse to nothing visible, returning
		// before any text, image or listener is bound.
		if ((0 == data.categoryID) || (3 == data.getType())) {
			view.findViewById(R.id.rly_tag).setVisibility(View.GONE);
			view.findViewById(R.id.split_class_tag).setVisibility(View.GONE);
			view.findViewById(R.id.rly_class).setVisibility(View.GONE);
			view.findViewById(R.id.split_class).setVisibility(View.GONE);
			return;
		}

		view.findViewById(R.id.rly_tag).setVisibility(View.GONE);
		view.findViewById(R.id.split_class_tag).setVisibility(View.GONE);
		view.findViewById(R.id.rly_class).setVisibility(View.VISIBLE);
		view.findViewById(R.id.split_class).setVisibility(View.VISIBLE);

		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText(data.title);

		TextView description = (TextView) view.findViewById(R.id.description);
		description.setText(data.description);

		PaintView icon = (PaintView) view.findViewById(R.id.icon);
		
		UiHelper.displayImage(icon, data.icon, 
                UiHelper.dipToPx(ctx, 6));
		
		ImageView iv_tu = (ImageView) view.findViewById(R.id.iv_tu);
		
		// Only isGood equal to 1 shows the iv_tu badge; any other value hides it.
		if(data.isGood == 1)
		{
			iv_tu.setVisibility(View.VISIBLE);
		}
		else
		{ 
			iv_tu.setVisibility(View.GONE);
		}
		
		if(clickEnabled){
			Button btn_info = (Button) view.findViewById(R.id.btn_info);
			btn_info.setVisibility(View.GONE);
			view.findViewById(R.id.rly_class).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Example: two or more tags on a device not flagged low-memory opens
					// startCategory; one tag, or any low-memory device, opens startTopicCategory.
					if(CollectionUtils.size(data.tags) > 1 && !DeviceUtils.isLowMemoryDevice()){
						UiHelper.startCategory(ctx, data.categoryID);
					}else{
						UiHelper.startTopicCategory(ctx, data.categoryID);
					}
				}
			});
		}
		
	}

	@Override
	public void applyTheme(ColorfulSetter setter) {

		setter.setBackgroundColor(R.id.rly_tag, R.attr.backgroundDim)
				.setTextColor(R.id.title, android.R.attr.textColorPrimary)
				.setTextColor(R.id.tag_title, android.R.attr.textColorSecondary)
				.setTextColor(R.id.description, android.R.attr.textColorSecondary)
				.setBrightness(R.id.icon, R.attr.valBrightness)
				.setBrightness(R.id.iv_tu, R.attr.valBrightness)
				.setBackgroundColor(R.id.split_class_tag, R.attr.splitColorDim)
				.setBackgroundColor(R.id.split_class, R.attr.splitColor);
	}
}
