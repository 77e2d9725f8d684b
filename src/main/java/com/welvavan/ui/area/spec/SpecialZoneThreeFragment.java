/*
 * Shows one special zone as a header (title and description) above a tab strip and pager, with one
 * page per entry of the zone's topic list. When there is no saved data, tabs are requested from
 * SpecialZoneApi by zone id. The reply arrives later through callbackHandler, which is registered
 * with EventNotifyCenter in onCreate and removed in onDestroy. The reply, or a restored copy from
 * saved state, builds a new PagerAdapter that creates one SpecialZoneThreeItemFragment per topic
 * and passes the zone id along.
 */
package com.welvavan.ui.area.spec;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.framework.base.widget.pager.SelectedViewPager;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.area.spec.SpecialZoneApi;
import com.welvavan.module.area.spec.SpecialZoneInfoOne;
import com.welvavan.module.area.spec.SpecialZoneInfoOne.SpecialZoneInfoItemOne;
import com.welvavan.ui.base.BaseFragment;
import com.welvavan.widget.viewpager.PagerSlidingTabStrip;

public class SpecialZoneThreeFragment extends BaseFragment
{
	/**
	 * KEY_ID is read from both the creation arguments and saved state; KEY_DATA holds the loaded
	 * zone info only in saved state.
	 */
	private static final String KEY_ID = "SPECIAL_ID";
	private static final String KEY_DATA = "SPECIAL_DATA";
	private static final String KEY_TITLE = "SPECIAL_TITLE";
	private static final String KEY_DESC = "SPECIAL_DESC";
	
	private TextView titleView;
	private TextView descView;
	private SelectedViewPager viewPager;
	private PagerSlidingTabStrip tabStrip;
	
	private int specialId;
	/**
	 * Last successful tab response, kept so onSaveInstanceState can persist it and a recreated
	 * view can skip the request.
	 */
	private SpecialZoneInfoOne zoneInfo;
	private PagerAdapter pagerAdapter;
	
	public static SpecialZoneThreeFragment newInstance(int id, String title, String desc)
	{
		SpecialZoneThreeFragment fragment = new SpecialZoneThreeFragment();
		
		Bundle bundle = new Bundle();
		bundle.putInt(KEY_ID, id);
		bundle.putString(KEY_TITLE, title);
		bundle.putString(KEY_DESC, desc);
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Registration spans onCreate to onDestroy, pairing with the remove call there.
		EventNotifyCenter.add(ModuleEvents.class, callbackHandler);
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		EventNotifyCenter.remove(callbackHandler);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_special_zone_3, container, false);
		
		this.titleView = (TextView) view.findViewById(R.id.title);
		this.descView = (TextView) view.findViewById(R.id.desc);
		this.tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.sliding_tab);
		this.viewPager = (SelectedViewPager) view.findViewById(R.id.view_pager);
		
		
		tabStrip.setTextColor(getResources().getColor(R.color.text_color));
		// Converts 15 dp to pixels for the current screen density before using it as the tab text
		// size.
		tabStrip.setTextSize(DisplayUtils.dipToPx(getActivity(), 15));
		tabStrip.setIndicatorColor(getResources().getColor(R.color.text_color_green));
		tabStrip.setShouldExpand(true);
		tabStrip.setUnderlineColor(getResources().getColor(R.color.white));
		tabStrip.setTextAllCaps(true);
		
		
		// A null bundle means a fresh creation, so the id comes from the arguments and tabs are
		// always fetched; on recreation the saved id and data are reused, and the request is
		// repeated only when no response had been stored.
		if(savedInstanceState == null)
		{
			this.specialId = getArguments().getInt(KEY_ID);
			SpecialZoneApi.getInstance().requestTabs(specialId);
		}
		else
		{
			this.specialId = savedInstanceState.getInt(KEY_ID);
			this.zoneInfo = savedInstanceState.getParcelable(KEY_DATA);
			
			if(this.zoneInfo == null)
			{
				SpecialZoneApi.getInstance().requestTabs(specialId);
			}
			else
			{
				// Rebuilds the pager from the restored data the same way onRecvTabs does from a
				// live response.
				pagerAdapter = new PagerAdapter(getChildFragmentManager(), zoneInfo);
				viewPager.setAdapter(pagerAdapter);
				tabStrip.setViewPager(viewPager);
				
				titleView.setText(zoneInfo.topic.name);
				descView.setText(zoneInfo.topic.desc);
				
				setHeaderTitle(zoneInfo.topic.name);
			}
		}
		
		return view;
	}

	/**
	 * Writes into the host activity's header view, so the activity layout must contain
	 * R.id.header_title and the fragment must be attached.
	 */
	private void setHeaderTitle(String titleStr) 
	{
		TextView title = (TextView) getActivity().findViewById(R.id.header_title);
		title.setText(titleStr);
	}
	
	private CallbackHandler callbackHandler = new CallbackHandler()
	{
		// Called by EventNotifyCenter for the message number in the annotation; a null or
		// unsuccessful reply leaves the current pages and texts as they were, and nothing is
		// retried.
		@EventNotifyCenter.MessageHandler(message = 523)
		public void onRecvTabs(SpecialZoneInfoOne info)
		{
			Logger.i(SpecialZoneThreeFragment.this, "onRecvTabs info = " + info);
			
			if(info != null && info.isSucc())
			{
				zoneInfo = info;
				// A fresh adapter replaces any earlier pages, and setViewPager is called after
				// setAdapter so the tab strip builds its tabs from the new adapter's titles.
				pagerAdapter = new PagerAdapter(getChildFragmentManager(), info);
				viewPager.setAdapter(pagerAdapter);
				tabStrip.setViewPager(viewPager);
				
				titleView.setText(zoneInfo.topic.name);
				descView.setText(zoneInfo.topic.desc);
				
				setHeaderTitle(zoneInfo.topic.name);
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		
		outState.putInt(KEY_ID, specialId);
		// zoneInfo is null here if no successful reply came, which makes onCreateView request the
		// tabs again on recreation.
		outState.putParcelable(KEY_DATA, zoneInfo);
	}
	
	/**
	 * Non-static so getItem can pass the outer specialId to each page; its own zoneInfo field
	 * holds the response it was built with.
	 */
	private class PagerAdapter  extends PagerSelectedAdapter
	{
		private SpecialZoneInfoOne zoneInfo;

		public PagerAdapter(FragmentManager fm, SpecialZoneInfoOne info) 
		{
			super(fm);
			this.zoneInfo = info;
		}

		@Override
		public PagerFragment getItem(int position) 
		{
			// Positions run from 0 to getCount() - 1, so three topics give positions 0, 1 and 2
			// and three item fragments.
			return SpecialZoneThreeItemFragment.newInstance(specialId, zoneInfo.topiclist.get(position));
		}

		@Override
		public int getCount() {
			// A null response yields zero pages, so the pager has no positions to request.
			return zoneInfo == null ? 0 : zoneInfo.topiclist.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) 
		{
			SpecialZoneInfoItemOne item = zoneInfo.topiclist.get(position);
			return item.name;
		}
	}
}
