/*
 * Shows game category rows in a list. setItems either replaces or extends the held items and then
 * redraws the list. getView inflates a row view once and keeps its four child views in a holder
 * stored as the view's tag. It then fills the image, title, description and count from the item at
 * that position.
 */
package com.welvavan.ui.area.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.module.area.detail.GameCategoryInfo;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private Context context;
	private List<GameCategoryInfo.GameCategoryItemInfo> items = new ArrayList<>();

	public CategoryAdapter(Context context) {
		this.context = context;
	}

	/**
	 * When bDirty is true the old items are cleared first, so the list is replaced; when false the
	 * new items are appended after the existing ones. data must not be null because addAll reads
	 * it.
	 */
	public void setItems(List<GameCategoryInfo.GameCategoryItemInfo> data, boolean bDirty) {
		if (bDirty) {
			items.clear();
		}

		items.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	public GameCategoryInfo.GameCategoryItemInfo getCategoryItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers look rows up by position through getCategoryItem.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return getCategoryItem(position);
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view already carries its holder in the tag, so findViewById runs only when a
		// row view is first inflated.
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(R.layout.item_game_category, parent, false);
			holder = new ViewHolder();
			holder.hotDotCount = (TextView) contentView.findViewById(R.id.hot_dot_count);
			holder.desc = (TextView) contentView.findViewById(R.id.desc);
			holder.title = (TextView) contentView.findViewById(R.id.title);
			holder.image = (PaintView) contentView.findViewById(R.id.image);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}

		GameCategoryInfo.GameCategoryItemInfo item = getCategoryItem(position);
		// The third argument is 5 dp converted to pixels for the screen density of this context.
		UiHelper.displayImage(holder.image, item.logo, UiHelper.dipToPx(context, 5));
		holder.desc.setText(item.desc);
		holder.title.setText(item.name);
		// The count is turned into a String because TextView.setText with an int would treat it as
		// a string resource id.
		holder.hotDotCount.setText(String.valueOf(item.count));

		return contentView;
	}

	private static class ViewHolder {

		private TextView hotDotCount;
		private TextView desc;
		private TextView title;
		private PaintView image;
	}
}
