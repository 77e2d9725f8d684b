/*
 * Shows one game area's categories in a pull-to-refresh list. The spec item passed in the
 * arguments supplies the id for AreaDetailManager.loadCategory. The result arrives later as
 * message 522 through the callback, which is registered in onCreate and removed in onDestroy. That
 * callback ends the refresh spinner and, on success, replaces the adapter contents. The last
 * successful result and the spec item are saved in onSaveInstanceState and read back in
 * onCreateView, so a recreated fragment shows them without loading again.
 */
package com.welvavan.ui.area.detail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.area.GameSpecInfo;
import com.welvavan.module.area.detail.AreaDetailManager;
import com.welvavan.module.area.detail.GameCategoryInfo;
import com.welvavan.ui.base.BaseFragment;

public class CategoryFragment extends BaseFragment {

	private static final String CATEGORY_DATA_KEY = "GAME_CATEGORY_DATA";
	private static final String CATEGORY_INFO_KEY = "GAME_CATEGORY_INFO";

	private PullToRefreshListView listView;
	private CategoryAdapter adapter;
	private GameCategoryInfo categoryInfo;
	private GameSpecInfo.GameSpecItemInfo specItem;

	/**
	 * The item is stored under the activity's GAME_SPEC_KEY, and onCreateView reads it back from
	 * there.
	 */
	public static CategoryFragment newInstance(GameSpecInfo.GameSpecItemInfo item) {
		CategoryFragment fragment = new CategoryFragment();
		Bundle args = new Bundle();
		args.putParcelable(GameStrategyActivity.GAME_SPEC_KEY, item);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The registration lasts from onCreate to onDestroy, so it spans any view recreation in
		// between.
		EventNotifyCenter.add(ModuleEvents.class, callback);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventNotifyCenter.remove(callback);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_game_category, container, false);

		listView = (PullToRefreshListView) view.findViewById(R.id.game_listview);
		adapter = new CategoryAdapter(getActivity());
		listView.setAdapter(adapter);
		// The selector goes on the inner ListView returned by getRefreshableView, not on the
		// pull-to-refresh wrapper.
		listView.getRefreshableView().setSelector(getResources().getDrawable(R.drawable.bglistitem_selector_topic));

		Bundle args = getArguments();
		if (args != null) {
			specItem = (GameSpecInfo.GameSpecItemInfo) args.getParcelable(GameStrategyActivity.GAME_SPEC_KEY);
		}

		// Only a fresh creation sends a request. After recreation the saved result is shown, and
		// no request is made until the user pulls to refresh.
		if (savedInstanceState == null) {
			if (specItem != null) {
				AreaDetailManager.getInstance().loadCategory(specItem.id);
				// This shows the spinner until onRecvCategory calls onRefreshComplete.
				listView.setRefreshing();
			}
		} else {
			categoryInfo = savedInstanceState.getParcelable(CATEGORY_DATA_KEY);
			// The saved spec item replaces the one just read from the arguments.
			specItem = savedInstanceState.getParcelable(CATEGORY_INFO_KEY);
			if (categoryInfo != null) {
				// Passing true replaces the adapter's rows rather than appending to them.
				adapter.setItems(categoryInfo.categorylist, true);
			}
		}

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull refresh sends the same request again, and its result comes back through
				// the same callback.
				if (specItem != null) {
					AreaDetailManager.getInstance().loadCategory(specItem.id);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter != null) {
					// the list's first row is the pull-to-refresh header
					GameCategoryInfo.GameCategoryItemInfo item = adapter.getCategoryItem(position - 1);
					if (item != null) {
						// The category screen is opened with both the id and the display name of
						// the tapped row.
						UiHelper.startCategoryActivity(getActivity(), item.id, item.name);
					}
				}
			}
		});

		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// categoryInfo is still null if no load has succeeded yet, which is why the restore path
		// checks it before use.
		outState.putParcelable(CATEGORY_DATA_KEY, categoryInfo);
		outState.putParcelable(CATEGORY_INFO_KEY, specItem);
	}

	private CallbackHandler callback = new CallbackHandler() {

		// EventNotifyCenter invokes this for message 522 and passes the loaded GameCategoryInfo.
		@EventNotifyCenter.MessageHandler(message = 522)
		public void onRecvCategory(GameCategoryInfo info) {
			Logger.i(CategoryFragment.this, "onRecvCategory info = " + info);
			// The spinner is stopped before the success check, so it also ends on a failed load.
			listView.onRefreshComplete();
			if (adapter == null) {
				return;
			}

			// On failure the previous rows and the saved categoryInfo stay unchanged.
			if (info.isSucc()) {
				categoryInfo = info;
				adapter.setItems(categoryInfo.categorylist, true);
			}
		}
	};
}
