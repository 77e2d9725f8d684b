/*
 * Hosts a game area's detail screen. It reads a spec item from the launching intent and puts the
 * item's area name in the title bar. A pager then shows four fragments, each created with that
 * same item. The tab strip is bound to the pager and takes its labels from getPageTitle. Back and
 * Home key presses save the reading history before the default key handling runs.
 */
package com.welvavan.ui.area.detail;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.module.area.GameSpecInfo;
import com.welvavan.ui.base.BaseActivity;
import com.welvavan.ui.base.BaseFragment;
import com.welvavan.ui.home.ReadHistoryManager;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

public class GameStrategyActivity extends BaseActivity {

	/**
	 * This is the intent extra that launches the activity, and the pager fragments reuse it as the
	 * key in their argument bundles.
	 */
	public static final String GAME_SPEC_KEY = "game_spec";

	private TitleBar titleBar;
	private PagerSlidingTabStrip tabStrip;
	private ViewPager mPager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_spec_detail);

		final GameSpecInfo.GameSpecItemInfo info = getIntent().getParcelableExtra(GAME_SPEC_KEY);
		// Without the extra, only the layout is set, and the title, pager and tabs are never set
		// up.
		if (info == null) {
			return;
		}

		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setLeftLayout(R.layout.layout_title_game_spec);
		TextView title = (TextView) titleBar.findViewById(R.id.header_title);
		title.setText(info.areaName);

		View back = titleBar.findViewById(R.id.rl_header_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mPager = (ViewPager) findViewById(R.id.view_pager);
		// With four pages, a limit of 3 on each side keeps every created page alive, so a fragment
		// keeps its loaded list while the user switches tabs.
		mPager.setOffscreenPageLimit(3);
		mPager.setAdapter(new PagerSelectedAdapter(getSupportFragmentManager()) {

			@Override
			public PagerFragment getItem(int position) {
				BaseFragment fragment = null;
				// Positions 0 to 3 match getCount; any other position leaves fragment null.
				switch (position) {
					case 0:
						fragment = RecommandFragment.newInstance(info);
						break;
					case 1:
						fragment = CategoryFragment.newInstance(info);
						break;
					case 2:
						fragment = SpecFragment.newInstance(info);
						break;
					case 3:
						fragment = ToolsFragment.newInstance(info);
						break;
				}
				return fragment;
			}

			@Override
			public int getCount() {
				return 4;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				// Each title lines up with the fragment at the same position in getItem.
				CharSequence result;
				switch (position) {
					case 0:
						result = "推荐";
						break;
					case 1:
						result = "分类";
						break;
					case 2:
						result = "专题";
						break;
					case 3:
						result = "工具";
						break;
					default:
						// Positions outside 0 to 3 fall back to the base adapter's title.
						result = super.getPageTitle(position);
						break;
				}
				return result;
			}
		});

		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
		tabStrip.setTextColor(getResources().getColor(R.color.text_color));
		// setTextSize receives pixels, so 15 dp is converted for the current density first.
		tabStrip.setTextSize(DisplayUtils.dipToPx(this, 15));
		tabStrip.setIndicatorColor(getResources().getColor(R.color.text_color_green));
		tabStrip.setShouldExpand(true);
		tabStrip.setUnderlineColor(getResources().getColor(R.color.white));
		tabStrip.setSelectedTextBold(true);
		tabStrip.setViewPager(mPager);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_HOME:
				// Both keys run the same save, and the event still reaches the default handling
				// afterwards, so Back still closes the activity.
				ReadHistoryManager.getInstance().save();
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
