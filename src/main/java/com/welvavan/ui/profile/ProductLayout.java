/*
 * Shows credit-exchange products in a three-column grid inside a loading layout. Both constructors
 * call init, which inflates the content and attaches one ProductAdapter. bindData then stores the
 * user's credits and replaces the adapter's list, which redraws the grid. Each cell's size is
 * computed from the screen width, and each cell's tag and click read the shared credits field.
 * getView hands activity to DisplayUtils and UiHelper, so setActivity should be called before the
 * grid lays out its cells.
 */
package com.welvavan.ui.profile;

import com.welvavan.bbs.R;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.data.AccountManager;
import com.welvavan.data.profile.ProductItmInfo;
import com.welvavan.data.profile.ProductListInfo;
import com.welvavan.data.profile.UserCredits;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.widget.listview.GridViewNotScroll;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of credit-exchange products. Each cell shows an exchange tag only when the user is logged
 * in and has at least the credits the item costs.
 */
public class ProductLayout extends BaseLoadingLayout {
	private Activity activity;
	private ProductAdapter adapter;
	
	/**
	 * Set only by a bindData that carries a user, so a bind without one keeps the earlier value;
	 * it starts at 0.
	 */
	private long credits = 0;

	public ProductLayout(Context context) {
		super(context);
		init();
	}

	public ProductLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public void setActivity(Activity context) {
		this.activity = context;
	}

	public void init() {
		addView(LayoutInflater.from(getContext()).inflate(
				R.layout.include_video_detail_drama, this, false));
		GridViewNotScroll gridView = (GridViewNotScroll) findViewById(R.id.gridview);
		adapter = new ProductAdapter();
		gridView.setAdapter(adapter);
	}

	public void bindData(ProductListInfo data) {
		UserCredits user = data.getUser();
		if(user!=null){
			credits = user.getCredits();
		}
		adapter.updateProducts(data.getProducts());
	}

	private class ProductAdapter extends BaseAdapter {
		private List<ProductItmInfo> products = new ArrayList<>();

		@Override
		public Object getItem(int position) {
			return getProduct(position);
		}

		@Override
		public int getCount() {
			return products.size();
		}

		public ProductItmInfo getProduct(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ProductItmInfo info = getProduct(position);

			ViewHolder holder;
			// Child views are inflated and looked up only for a fresh row. A recycled row reuses
			// the holder stored in its tag, so every field below must be set again on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.item_credit_gift, parent, false);
				holder = new ViewHolder();
				holder.thumbView = (PaintView) convertView.findViewById(R.id.img_gift);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.creditsView = (TextView) convertView.findViewById(R.id.credits);
				holder.exchangeTagView = (TextView) convertView.findViewById(R.id.tv_exchange_tag);
				holder.container = (LinearLayout) convertView.findViewById(R.id.ll_container);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// the last of every three columns gets a right margin
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.container.getLayoutParams();
			params.rightMargin = position % 3 == 2 ? DisplayUtils.dipToPx(activity, 10) : 0;

			// The screen width minus 24dp is split evenly across three columns. For example, a
			// 1080px screen at density 3 gives (1080 - 72) / 3 = 336px wide and (int)(336 * 1.1) =
			// 369px high.
			int width = (DisplayUtils.getScreenWidth(activity) - DisplayUtils.dipToPx(activity, 24)) / 3;
			holder.thumbView.setLayoutParams(new RelativeLayout.LayoutParams(width, (int) (width * 1.1)));
			UiHelper.loadImage(holder.thumbView, info.getThumb());
			holder.titleView.setText(info.getName());
			// Exactly enough credits also shows the tag.
			if (AccountManager.getInstance().isLogin() && credits >= info.getCredits()) {
				holder.exchangeTagView.setVisibility(VISIBLE);
			} else {
				holder.exchangeTagView.setVisibility(GONE);
			}
			holder.creditsView.setText(String.valueOf(info.getCredits()));

			// credits is read when the cell is tapped, so the latest bindData value is passed.
			// info stays the item bound in this getView call.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					UiHelper.openProduct(activity, info, credits);
				}
			});
			return convertView;
		}

		/**
		 * The list is replaced, not appended to. data must be non-null, since the list is cleared
		 * before addAll runs.
		 */
		public void updateProducts(List<ProductItmInfo> data) {
			products.clear();
			products.addAll(data);
			notifyDataSetChanged();
		}

		class ViewHolder {
			PaintView thumbView;
			TextView titleView;
			TextView exchangeTagView;
			TextView creditsView;
			LinearLayout container;
		}
	}
}
