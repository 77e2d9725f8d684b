/*
 * Shows the articles of one topic as a pull-to-refresh list backed by SpecialZoneThreeItemAdapter,
 * loading them from SpecialZoneApi in pages of PAGE_SIZE. Requests go out on first creation, on
 * pull-to-refresh from offset 0, and from the last reply's start when LoadMoreHelper reports the
 * list end. Every reply comes back through callbackHandler, which is registered with
 * EventNotifyCenter between onCreate and onDestroy. The handler replaces or extends itemData and
 * passes the whole article list to the adapter. itemData is saved with the instance state so a
 * recreated view can redraw without a request.
 */
package com.welvavan.ui.area.spec;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.area.spec.SpecialZoneApi;
import com.welvavan.module.area.spec.SpecialZoneInfoOne.SpecialZoneInfoItemOne;
import com.welvavan.module.area.spec.SpecialZoneInfoThreeItemInfo;
import com.welvavan.ui.base.BaseFragment;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.LoadMoreHelper.LoadMoreListener;

public class SpecialZoneThreeItemFragment extends BaseFragment
{
	public static final String ITEM_FLAG_KEY = "item_flag";
	public static final String ITEM_DATA_KEY = "ITEM_DATA";
	public static final String ITEM_INFO_KEY = "ITEM_INFO";
	
	private static final int PAGE_SIZE = 40;
	
	private PullToRefreshListView listView;
	private ViewGroup mContainer;
	
	private int itemFlag;
	/**
	 * Articles received so far, plus the start and more values of the latest page; null until the
	 * first successful reply.
	 */
	private SpecialZoneInfoThreeItemInfo itemData;
	private SpecialZoneInfoItemOne item;
	
	private LoadMoreHelper scrollListener;
	private SpecialZoneThreeItemAdapter adapter;
	
	/**
	 * Stores the zone id under ITEM_FLAG_KEY and the topic entry under ITEM_INFO_KEY; requests use
	 * the topic entry's id, not the zone id.
	 */
	public static SpecialZoneThreeItemFragment newInstance(int id, SpecialZoneInfoItemOne info)
	{
		SpecialZoneThreeItemFragment fragment = new SpecialZoneThreeItemFragment();
		
		Bundle bundle = new Bundle();
		bundle.putInt(ITEM_FLAG_KEY, id);
		bundle.putParcelable(ITEM_INFO_KEY, info);
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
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
		View view = inflater.inflate(R.layout.fragment_special_zone_1, container, false);
		listView = (PullToRefreshListView) view.findViewById(R.id.listview);
		listView.getRefreshableView().setSelector(new ColorDrawable(getResources().getColor(R.color.transparent)));
		mContainer = (ViewGroup) view.findViewById(R.id.container);
		
		adapter = new SpecialZoneThreeItemAdapter(getActivity());
		listView.setAdapter(adapter);
		
		// A fresh creation always requests the first page; a recreation shows the saved articles
		// when present and otherwise requests again.
		if(savedInstanceState == null)
		{
			this.itemFlag = getArguments().getInt(ITEM_FLAG_KEY);
			this.item = getArguments().getParcelable(ITEM_INFO_KEY);
			SpecialZoneApi.getInstance().requestArticles(item.id, 0, PAGE_SIZE);
		}
		else
		{
			this.itemFlag = savedInstanceState.getInt(ITEM_FLAG_KEY);
			this.itemData = savedInstanceState.getParcelable(ITEM_DATA_KEY);
			this.item = savedInstanceState.getParcelable(ITEM_INFO_KEY);
			
			if(itemData != null)
			{
				adapter.setData(itemData.articlelist, true);
			}
			else
			{
				SpecialZoneApi.getInstance().requestArticles(item.id, 0, PAGE_SIZE);
			}
		}
		
		listView.setOnRefreshListener(new OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Refresh asks for offset 0, like the first load.
				if(item != null)
				{
					SpecialZoneApi.getInstance().requestArticles(item.id, 0, PAGE_SIZE);
				}
			}
		});
		
		scrollListener = new LoadMoreHelper(listView.getRefreshableView());
		scrollListener.setLoadMoreListener(new LoadMoreListener()
		{
			@Override
			public void onLoadMore()
			{
				// Nothing is requested before the first page has arrived, since the next offset
				// comes from itemData.start.
				if(itemData == null || item == null)
				{
					return;
				}
				
				SpecialZoneApi.getInstance().requestArticles(item.id, itemData.start, PAGE_SIZE);
			}
			
			@Override
			public boolean hasMore()
			{
				// Without data, the helper's loading state is cleared and no further pages are
				// reported; otherwise a positive more value from the last reply decides.
				if(itemData == null)
				{
					scrollListener.onLoadComplete();
				}
				else if(itemData.more > 0)
				{
					return true;
				}
				
				return false;
			}
		});
		
		listView.setOnScrollListener(scrollListener);
		return view;
	}
	
	
	private CallbackHandler callbackHandler = new CallbackHandler()
	{
		@EventNotifyCenter.MessageHandler(message = 520)
		public void onRecvSpecialZoneThree(SpecialZoneInfoThreeItemInfo info, int id)
		{
			Logger.i(SpecialZoneThreeItemFragment.this, "onRecvSpecialZoneThree info = " + info + ", id = " + id);
			
			// Every open page fragment receives every reply, so only replies whose id matches this
			// fragment's topic are used.
			if(id == item.id)
			{
				// Both indicators stop for any matching reply, successful or not, so a failed
				// request does not leave the list spinning.
				listView.onRefreshComplete();
				scrollListener.onLoadComplete();
				
				if(adapter != null && info.isSucc())
				{
					// A start beyond the first page means this is a further page to append
					if(info.start > PAGE_SIZE)
					{
						// With PAGE_SIZE 40, a reply with start 80 is appended here, while one
						// with start 40 or less replaces itemData below.
						itemData.start = info.start;
						itemData.more = info.more;
						itemData.articlelist.addAll(info.articlelist);
					}
					else
					{
						itemData = info;
					}
					
					// The full merged list is passed with clear set, so the adapter regroups from
					// scratch and each appended article appears once.
					adapter.setData(itemData.articlelist, true);
				}
			}
		}
	};
	
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		
		// itemData may be null here, in which case recreation requests the first page again.
		outState.putParcelable(ITEM_DATA_KEY, itemData);
		outState.putInt(ITEM_FLAG_KEY, itemFlag);
		outState.putParcelable(ITEM_INFO_KEY, item);
	}
}
