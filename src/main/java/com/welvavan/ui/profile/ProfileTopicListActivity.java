/*
 * Shows a user's topics on a paged screen, titled as the signed-in user's own topics or as another
 * user's. The target id comes from the "userid" intent extra and is compared with the signed-in
 * account to set isOtherUser. That flag then decides the page count, the offscreen limit and
 * whether the tab strip is shown. Own profiles get two pages, approved topics and topics under
 * audit, with a tracking event on each tab switch; other users get only the approved page and no
 * tabs.
 */
package com.welvavan.ui.profile;

import com.welvavan.bbs.R;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.welvavan.EventTracker;
import com.welvavan.data.AccountManager;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;

public class ProfileTopicListActivity extends HTBaseActivity {
	private PagerSlidingTabStrip slidingTabStrip;
	private ViewPager viewPager;
	/**
	 * True when the viewed user differs from the signed-in account; set once in onCreate and read
	 * later by the adapter callbacks.
	 */
	private boolean isOtherUser;
	private long userid = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_topic_list);
		headerExtraView.setVisibility(View.GONE);

		// A missing extra yields 0, which is then compared against the signed-in id like any other
		// value.
		userid = getIntent().getLongExtra("userid", 0);
		isOtherUser = (userid != AccountManager.getInstance().getUserid());
		setTitleText( !isOtherUser ? getResources().getString(R.string.my_topics) :
				getResources().getString(R.string.his_topics) );

		viewPager = (ViewPager) findViewById(R.id.view_pager);
		// When both pages exist, this keeps the second page alive beside the first; with a single
		// page there is nothing else to keep.
		viewPager.setOffscreenPageLimit(isOtherUser ? 0 : 1);
		viewPager.setAdapter(new PagerSelectedAdapter(getSupportFragmentManager()) {
			@Override
			public PagerFragment getItem(int position) {
				// Positions past 1 leave this null, which is harmless only because getCount never
				// exceeds 2.
				BaseLoadingFragment fragment = null;
				switch (position) {
					case 0:
						fragment = ProfileTopicFragment.newInstance(userid);
						break;
					case 1:
						fragment = ProfileAuditTopicFragment.newInstance(userid);
						break;
				}
				return fragment;
			}

			@Override
			public int getCount() {
				// Other users get only the approved page, so position 1 is never requested for
				// them.
				return isOtherUser ? 1 : 2;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				CharSequence title = null;
				switch (position) {
					case 0:
						title = getResources().getString(R.string.audit_ok);
						break;
					case 1:
						title = getResources().getString(R.string.audit_list);
						break;
					default:
						title = super.getPageTitle(position);
						break;
				}
				return title;
			}
		});
		setupPageListener();

		slidingTabStrip = (PagerSlidingTabStrip) findViewById(R.id.sliding_tab);
		// The strip is bound to the pager only for the own-profile case, because a single page
		// needs no tabs.
		if (!isOtherUser) {
			slidingTabStrip.setVisibility(View.VISIBLE);
			slidingTabStrip.setTextSize(DisplayUtils.dpToPx(this, 15));
			slidingTabStrip.setShouldExpand(true);
			slidingTabStrip.setTabBackground(getResources().getColor(R.color.transparent));
			slidingTabStrip.setTextAllCaps(true);
			slidingTabStrip.setViewPager(viewPager);

			slidingTabStrip.setTextColor(ThemeUtils.getColor(this, android.R.attr.textColorSecondary));
			slidingTabStrip.setIndicatorColor(ThemeUtils.getColor(this, R.attr.textColorGreen));
			slidingTabStrip.setDividerColor(ThemeUtils.getColor(this, R.attr.splitColor));
		} else {
			slidingTabStrip.setVisibility(View.GONE);
		}
	}

	private void setupPageListener() {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Any position other than 0 can only be the audit page, since the pager holds at
				// most two pages.
				if (position == 0) {
					EventTracker.getInstance().trackEvent("click_personal_topic_tab_passed");
				} else {
					EventTracker.getInstance().trackEvent("click_personal_topic_tab_under_audit");
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void applyTheme(ThemeBuilder builder) {
		super.applyTheme(builder);
		builder.setBackgroundColor(android.R.id.content, R.attr.backgroundDefault);
	}

	@Override
	protected void onThemeChanged(int newMode) {
		super.onThemeChanged(newMode);
		// The strip is looked up in onCreate, so a theme change before that point is skipped.
		if (slidingTabStrip != null) {
			slidingTabStrip.notifyThemeChanged();
		}
	}
}
