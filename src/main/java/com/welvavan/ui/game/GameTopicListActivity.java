/*
 * Shows a paged table of topics: onCreate binds the adapter to the base class's data list,
 * registers this activity as the request's callback, and fetches the first 20 from offset 0.
 * reload always restarts at offset 0, while loadMore runs the request with whatever start and
 * count it currently holds.
 */
package com.welvavan.ui.game;

import com.welvavan.bbs.R;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.welvavan.http.game.TopicListRequest;
import com.welvavan.ui.base.HTBaseTableActivity;
import com.welvavan.ui.itemadapter.game.ResourceTopicAdapter;

/**
 * 专题列表
 */
public class GameTopicListActivity extends HTBaseTableActivity implements View.OnClickListener {
	
	private TopicListRequest topicListTask = new TopicListRequest();
	private ResourceTopicAdapter topicAdapter = null;
	private String title;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.include_crack_page);
		
		title = "专题列表";
		setupTitle(title);
		
		topicAdapter = new ResourceTopicAdapter(this, getDataList());
		super.initTable(R.id.list, topicAdapter);
		
		// Registered before reload runs below, so the first response reaches this activity.
		topicListTask.setCallback(this);
		topicListTask.setStart("0");
		topicListTask.setCount(20);
		
		showLoading();
		reload();	//initload
	}
	
	private void setupTitle(String title) {
		setTitleText(title);
		headerLeftView.setVisibility(View.GONE);
		titleRightButton.setVisibility(View.GONE);
	}

	@Override
	public void reload() {
		// Resetting the start makes a reload after paging fetch the first page again.
		topicListTask.setStart("0");
		topicListTask.setCount(20);
		topicListTask.execute();
	}

	@Override
	public void loadMore() {
		topicListTask.execute();
	}
	
	/**
	 * Tapping a topic row does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onClick(View v) {
	}

}
