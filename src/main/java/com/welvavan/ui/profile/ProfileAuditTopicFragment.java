/*
 * Lists a user's topics with pull-to-refresh and paging, and opens an audit detail screen when a
 * row is tapped. Requests go out through ProfileManager.loadTopics, and results arrive later at
 * the callback, which is registered in onCreateView and removed in onDestroyView. auditTopics
 * holds the paging cursor, the more flag and the posts list the adapter is built over. The
 * handlers change that list in place and then notify the adapter. A reload asks from "0", while
 * loadMore continues from the start value of the last successful page.
 */
package com.welvavan.ui.profile;

import com.welvavan.bbs.R;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.UiHelper;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.TopicSpanHelper;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.Themeable;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.ColorfulSetter;

import java.util.ArrayList;

public class ProfileAuditTopicFragment  extends BaseLoadingFragment {
	private static final int PAGE_SIZE = 20;
	
	private static final String ARG_USER_ID_KEY = "ARG_USER_ID";

	/**
	 * Read from the arguments in onCreate, and stays 0 if the fragment was created without them,
	 * so newInstance is the way to create it.
	 */
	private long userId;
	
	private PullToRefreshListView listView;
	private TextView emptyView;
	private BaseAdapter adapter;
	protected LoadMoreHelper scrollHelper;

	private View rootView;

	private BbsTopic auditTopics = new BbsTopic();

	public static ProfileAuditTopicFragment newInstance(long userId) {
		ProfileAuditTopicFragment fragment = new ProfileAuditTopicFragment();
		Bundle args = new Bundle();
		args.putLong(ARG_USER_ID_KEY, userId);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			userId = getArguments().getLong(ARG_USER_ID_KEY);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.include_default_pulllist, container, false);
		listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
		emptyView = (TextView) rootView.findViewById(R.id.tv_no_resource_tip);
		initListView();
		
		EventNotifyCenter.add(ModuleEvents.class, callback);
		reload();

		setLoadingMode(true);
		showContent();

		return rootView;
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventNotifyCenter.remove(callback);
	}

	private void initListView() {
		// The adapter receives auditTopics.posts. The handlers below edit that same list and call
		// notifyDataSetChanged instead of building a new adapter.
		adapter = TopicSpanHelper.createCompactTopicAdapter(getActivity(), (ArrayList) auditTopics.posts);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				reload();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				TopicItem data = (TopicItem)parent.getAdapter().getItem(pos);
				UiHelper.startAuditTopicDetail(getActivity(), data.getPostID(), data.getStatus());
			}
		});
		scrollHelper = new LoadMoreHelper(listView.getRefreshableView());
		scrollHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadMore();
			}

			@Override
			public boolean hasMore() {
				boolean v;
				if (auditTopics == null) {
					scrollHelper.onLoadComplete();
					v = false;
				} else {
					// Paging continues only while the last successful response reported a positive
					// more value.
					v = auditTopics.more > 0 ? true : false;
				}
				return v;
			}
		});
		listView.setOnScrollListener(scrollHelper);
	}

	private void loadMore() {
		// Continues from the start cursor copied from the previous successful response.
		ProfileManager.getInstance().loadTopics(auditTopics.start, PAGE_SIZE, userId);
	}

	private void reload() {
		ProfileManager.getInstance().loadTopics("0", PAGE_SIZE, userId);
	}
	
	@Override
	protected void onReload() {
		super.onReload();
		reload();
	}

	private CallbackHandler callback = new CallbackHandler() {

		// Runs for every load result. On success it copies the cursor and more flag, then replaces
		// or appends the posts. On failure it shows a full-page error only when nothing is listed
		// yet; otherwise it keeps the rows and shows a toast.
		@EventNotifyCenter.MessageHandler(message = 610)
		public void onRecvAuditTopicList(boolean succ, String category, BbsTopic info){
			listView.onRefreshComplete();
			if (succ && adapter != null && info != null && info.isSucc()) {
				showContent();
				scrollHelper.onLoadComplete();

				auditTopics.start = info.start;
				auditTopics.more = info.more;
				// A null or "0" category replaces the list, as for the first page that reload
				// requests; any other value appends the page after the existing rows.
				if (category == null || category.equals("0")) {
					auditTopics.posts.clear();
					auditTopics.posts.addAll(info.posts);
				} else {
					auditTopics.posts.addAll(info.posts);
				}

				adapter.notifyDataSetChanged();
				// An empty result after a successful load shows the themed empty tip instead of an
				// error.
				if(adapter.getCount()==0){
					emptyView.setVisibility(View.VISIBLE);
					Drawable img = ThemeUtils.getAttrDrawable(getActivity(),
							R.attr.drawable_topic_audit_list_empty);
					emptyView.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
					emptyView.setText(R.string.my_topic_audit_list_empty);
				} else {
					emptyView.setVisibility(View.GONE);
				}
			} else {
				if (auditTopics.posts.isEmpty()) {
					showLoadFailed();
				} else {
					scrollHelper.onLoadFailed();
					String error;
					if(info==null){
						error=getResources().getString(R.string.loading_failed_please_retry);
					}else {
						// Uses the message carried by the response when one arrived.
						error = info.msg;
					}
					UiHelper.showToast(getActivity(),error);
				}
			}
		}
		
		@EventNotifyCenter.MessageHandler(message = 619)
		public void onRecTopicDeleteCallback(boolean success, long delposts){
			if (success) {
				int delIndex;
				delIndex = -1;
				for (int i=0; i<auditTopics.posts.size(); i++) {
					TopicItem topic = auditTopics.posts.get(i);
					if (topic.getPostID() == delposts) {
						delIndex = i;
						break;
					}
				}
				if (delIndex >= 0) {
					auditTopics.posts.remove(delIndex);
					adapter.notifyDataSetChanged();
					if(adapter.getCount()==0){
						emptyView.setVisibility(View.VISIBLE);
						Drawable img = ThemeUtils.getAttrDrawable(getActivity(),
								R.attr.drawable_topic_audit_list_empty);
						emptyView.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
						emptyView.setText(R.string.my_topic_audit_list_empty);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				}
			}
		}
	};

	@Override
	protected void applyTheme(ThemeBuilder builder) {
		super.applyTheme(builder);
		// Only a Themeable adapter can have its rows recoloured by the builder; otherwise only the
		// empty tip is themed.
		if (adapter != null && adapter instanceof Themeable) {
			ColorfulSetter setter = new ColorfulSetter(listView.getRefreshableView());
			setter.setAdapter((Themeable) adapter);
			builder.addSetter(setter);
		}
		builder.setTextColor(R.id.tv_no_resource_tip, android.R.attr.textColorTertiary)
				.setCompoundDrawable(R.id.tv_no_resource_tip,
						R.attr.drawable_topic_audit_list_empty,
						0);
	}

	@Override
	protected void onThemeChanged(int theme) {
		super.onThemeChanged(theme);
		// Rebinds the visible rows so they redraw with the new theme.
		adapter.notifyDataSetChanged();
	}
}
