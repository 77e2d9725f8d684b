/*
 * Shows space categories as tabs, with one SpaceRecommendFragment page per category. Creating the
 * view styles the tab strip, shows the loading state, registers a callback and asks ProfileManager
 * for the category list. The pager is built only when a reply arrives with a non-empty list;
 * otherwise the failed state lets onReload ask again. The context saved in onAttach is used for
 * all styling, and the callback is removed in onDestroy.
 */
package com.welvavan.ui.profile;

import com.welvavan.bbs.R;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvavan.EventTracker;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.widget.PagerSlidingIndicator;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.module.profile.SpaceCategory;
import com.welvavan.module.profile.SpaceCategoryList;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;

import java.util.List;

public class SpaceCategoryFragment extends BaseLoadingFragment {
	/**
	 * Set in onAttach, which runs before onCreateView, so initViews can already use it.
	 */
	private Context mContext;
	private PagerSlidingTabStrip slidingTabStrip;
	private SelectedViewPager viewPager;
	private PagerAdapter pagerAdapter;
	/**
	 * Null until a successful reply arrives; setupPager reads its list.
	 */
	private SpaceCategoryList categoryList;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.include_viewpager_with_tabstrip, null);
		initViews(view);
		showLoading();
		// Registered before the request is sent, so the reply cannot arrive before anything is
		// listening.
		EventNotifyCenter.add(ModuleEvents.class, topicListCallback);
		loadCategories();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventNotifyCenter.remove(topicListCallback);
		EventTracker.getInstance().trackEvent("click_profile_background_back");
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	private void initViews(View view) {
		slidingTabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.sliding_tab);
		viewPager = (SelectedViewPager) view.findViewById(R.id.pager);

		slidingTabStrip.setTextSize(DisplayUtils.dpToPx(mContext, 14));
		slidingTabStrip.setSelectedTextSizeProvider(new PagerSlidingIndicator.SelectedTextSizeProvider() {
			@Override
			public int getSelectedTextSize() {
				// Same size as the unselected text, so selecting a tab does not change its text
				// size.
				return DisplayUtils.dpToPx(mContext, 14);
			}
		});
		slidingTabStrip.setTextAllCaps(false);
		slidingTabStrip.setShouldExpand(true);
		slidingTabStrip.setIndicatorColor(ThemeUtils.getColor(mContext, R.attr.textColorTertiaryGreen));
		slidingTabStrip.setTextColor(ThemeUtils.getColor(mContext, R.attr.topic_list_sliding_text));
		slidingTabStrip.setTabBackground(mContext.getResources().getColor(R.color.transparent));
		slidingTabStrip.setUnderlineColor(ThemeUtils.getColor(mContext, R.attr.splitColor));
		// Converts 0.5dp to pixels and truncates the result to int: at density 3.0 this gives 1.5,
		// stored as 1; at density 1.0 it gives 0.5, stored as 0.
		slidingTabStrip.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				0.5f, mContext.getResources().getDisplayMetrics()));
		slidingTabStrip.setShouldExpand(true);
		slidingTabStrip.setIndicatorHeight(DisplayUtils.dpToPx(mContext, 2));
		slidingTabStrip.setTabPaddingLeftRight(DisplayUtils.dpToPx(mContext, 20));
	}

	/*---------------------------------------------------------------
	 	配置ViewPager
	 */
	private void setupPager() {
		// The adapter holds the reply's list directly, so the page count and the titles follow
		// that list.
		pagerAdapter = new PagerAdapter(getChildFragmentManager(), categoryList.list);
		viewPager.setAdapter(pagerAdapter);
		// Selecting a tab forwards its position to the pager.
		slidingTabStrip.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				viewPager.setCurrentItem(position);
			}
		});
		slidingTabStrip.setViewPager(viewPager);
	}

	/*---------------------------------------------------------------
	 	加载类别
	 */
	private void loadCategories() {
		ProfileManager.getInstance().requestCategories();
	}

	/*---------------------------------------------------------------
	 	加载类别
	 */
	@Override
	protected void onReload() {
		super.onReload();
		ProfileManager.getInstance().requestCategories();
	}

	@Override
	protected void applyTheme(ThemeBuilder builder) {
		super.applyTheme(builder);
		builder.setBackgroundColor(android.R.id.content, R.attr.backgroundDefault)
				.setBackgroundColor(slidingTabStrip, R.attr.backgroundDarenSlidingTab);
	}

	@Override
	protected void onThemeChanged(int newMode) {
		super.onThemeChanged(newMode);
		// The adapter exists only after categories have loaded, so a theme change before that does
		// nothing here.
		if (pagerAdapter != null) {
			pagerAdapter.notifyDataSetChanged();
		}
	}

	private class PagerAdapter extends PagerSelectedAdapter {
		private List<SpaceCategory> tags;

		public PagerAdapter(FragmentManager fm, List<SpaceCategory> list) {
			super(fm);
			tags = list;
		}

		@Override
		public PagerFragment getItem(int position) {
			// Each page is created for the category at its position and receives that category's
			// id.
			long tagId = tags.get(position).id;
			return SpaceRecommendFragment.newInstance(tagId);
		}

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return tags.get(position).typeName;
		}
	}

	@SuppressLint("HandlerLeak")
	private CallbackHandler topicListCallback = new CallbackHandler() {
		@SuppressWarnings("unused")
        @EventNotifyCenter.MessageHandler(message = 787)
		public void onRecvTopicList(boolean success, SpaceCategoryList list) {
			// A successful reply with an empty list is also treated as a failure, so the failed
			// state is shown instead of an empty pager.
			if (success && CollectionUtils.isNotEmpty(list.list)) {
				categoryList = list;
				setupPager();
				showContent();
			} else {
				showLoadFailed();
			}
		}
	};
}
