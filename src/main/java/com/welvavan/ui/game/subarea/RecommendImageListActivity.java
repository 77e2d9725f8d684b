/*
 * Shows a pull-to-refresh list of recommended images for one module id, paged in blocks of
 * PAGE_SIZE through TopicModule. Every request carries TAG and a start offset string; the answer
 * comes back as event 670 to callbackHandler, which is registered in onCreate and removed in
 * onDestroy. Pull-to-refresh and onReload ask again from "0", and LoadMoreHelper calls loadMore
 * while the last answer reports more pages. The handler keeps one RecommendImageInfo: it replaces
 * it when the answer is for "0" and appends to it otherwise, then pushes the images and total to
 * the adapter.
 */
package com.welvavan.ui.game.subarea;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.game.subarea.RecommendImageInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.topic.TopicModule;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseLoadingActivity;
import com.welvavan.ui.game.subarea.adapter.RecommendImageListAdapter;
import com.welvavan.utils.LoadMoreHelper;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.Themeable;
import com.simple.colorful.setter.ColorfulSetter;

public class RecommendImageListActivity extends HTBaseLoadingActivity {

    public static final String EXTRA_BACK_TITLE = "EXTRA_BACK_TITLE";

    public static final String EXTRA_MODULE_ID = "EXTRA_MODULE_ID";

    public static final String EXTRA_SUBAREA_NAME = "EXTRA_SUBAREA_NAME";

    public static final String EXTRA_GAME_ID = "EXTRA_GAME_ID";

    private final static String TAG = "RecommendImageListActivity";

    private Context mContext;

    private final int PAGE_SIZE = 45;

    private long moduleId;

    private String subareaName;

    private String gameId;

    private PullToRefreshListView listView;

    private RecommendImageListAdapter adapter;

    private LoadMoreHelper scrollHelper;

    private RecommendImageInfo imageInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.include_default_pulllist);

        // Registered before reload sends the first request, so the handler is in place for that
        // request's answer.
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);

        mContext = this;

        // A recreated activity takes its ids from the saved bundle, and a first launch takes them
        // from the intent; a missing module id becomes 0 in both cases.
        if (savedInstanceState == null) {
            moduleId = getIntent().getLongExtra(EXTRA_MODULE_ID, 0);
            subareaName = getIntent().getStringExtra(EXTRA_SUBAREA_NAME);
            gameId = getIntent().getStringExtra(EXTRA_GAME_ID);
        } else {
            moduleId = savedInstanceState.getLong(EXTRA_MODULE_ID, 0);
            subareaName = savedInstanceState.getString(EXTRA_SUBAREA_NAME);
            gameId = savedInstanceState.getString(EXTRA_GAME_ID);
        }

        // The back title is not saved in onSaveInstanceState, so it is always read from the
        // intent, and a null title shows as empty text.
        setupBackTitle(getIntent().getStringExtra(EXTRA_BACK_TITLE));

        // Order matters: initViews creates listView, adapter and scrollHelper, which setListeners
        // and setupAdapter use, and the adapter needs moduleId, which is read above.
        initViews();

        setListeners();

        setupAdapter();

        reload();

        // The screen starts in the loading state; the event handler checks for that state to
        // decide between showing content or the failure screen.
        showLoading();
    }

    private void setupBackTitle(String backTitle) {
        headerActionView.setVisibility(View.GONE);
        setTitleText(backTitle == null ? "" : backTitle);
    }

    private void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.list);
        adapter = new RecommendImageListAdapter(mContext, moduleId);
        // LoadMoreHelper wraps the inner ListView and, set as the scroll listener below, decides
        // when to call onLoadMore.
        scrollHelper = new LoadMoreHelper(listView.getRefreshableView());
    }

    private void setListeners() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });
        scrollHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public boolean hasMore() {
                // Returns false while imageInfo is still null, which is the case before the first
                // successful answer, and afterwards follows the more field of the latest answer.
                return imageInfo != null && imageInfo.more > 0;
            }
        });
        listView.setOnScrollListener(scrollHelper);
    }

    private void setupAdapter() {
        listView.setAdapter(adapter);
        adapter.setSubareaInfo(subareaName, gameId);
    }

    private void reload() {
        // A start of "0" marks a first page; the handler uses the returned lastStart of "0" to
        // replace the kept data instead of appending to it.
        TopicModule.getInstance().requestRecommendImageList(TAG, moduleId, "0", PAGE_SIZE);
    }

    private void loadMore() {
        // Continues from the start value of the last merged answer, so the server decides the next
        // offset.
        TopicModule.getInstance().requestRecommendImageList(TAG, moduleId, imageInfo.start, PAGE_SIZE);
    }

    @Override
    protected void onReload() {
        // Retry from the base loading screen starts again from the first page.
        super.onReload();
        reload();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_MODULE_ID, moduleId);
        outState.putString(EXTRA_SUBAREA_NAME, subareaName);
        outState.putString(EXTRA_GAME_ID, gameId);
    }

    @Override
    protected void onThemeChanged(int currentTheme) {
        super.onThemeChanged(currentTheme);
        if (adapter != null) {
            // Rebinds the visible rows so they are drawn with the new theme.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);

        // The list view gets a theme setter only when the adapter implements Themeable.
        if (adapter != null && adapter instanceof Themeable) {
            ColorfulSetter setter = new ColorfulSetter(listView.getRefreshableView());
            setter.setAdapter((Themeable) adapter);
            builder.addSetter(setter);
        }

        builder.setBackgroundColor(R.id.container, R.attr.normalBgPrimary);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Without this removal the handler could still receive event 670 after the activity is
        // gone.
        EventNotifyCenter.remove(callbackHandler);
    }

    /**
     * Event 670 is also handled by the detail activity; each handler compares the tag with its own
     * TAG so it ignores requests it did not send.
     */
    private CallbackHandler callbackHandler = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 670)
        public void onRecvRecommendTopicListInfo(String tag, boolean succ,
                RecommendImageInfo info, String lastStart) {
            // Both indicators are stopped before the tag check, so any event 670, even one for
            // another sender, ends the refresh and load-more state.
            listView.onRefreshComplete();
            scrollHelper.onLoadComplete();

            if (TAG.equals(tag)) {
                if (succ) {

                    // Example: the first answer for "0" becomes imageInfo; if it carried start
                    // "45", the next loadMore sends "45", the answer's lastStart is "45", and its
                    // images are appended while start and more move to the new values.
                    if (!lastStart.equals("0")) {
                        imageInfo.images.addAll(info.images);
                        imageInfo.start = info.start;
                        imageInfo.more = info.more;
                    } else {
                        imageInfo = info;
                    }
                    adapter.setData(imageInfo.images, true);
                    // The total is always taken from the newest answer, whether it replaced or
                    // extended the list.
                    adapter.setTotalCount(info.total);

                    // The screen state is switched only while getLoadingState() returns
                    // STATE_LOADING. Otherwise a result just updates the data or shows a toast.
                    if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                        showContent();
                    }
                } else {
                    // A failure only switches to the failure screen during the initial load; once
                    // content is shown, it just shows a toast.
                    if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                        showLoadFailed();
                    }
                    // Uses the answer's message when one came back, otherwise a fixed retry
                    // message.
                    String msg = "";
                    if (info != null)
                        msg = info.msg;
                    if (CollectionUtils.isEmpty(msg)) {
                        msg = "加载失败，请重试！";
                    }
                    UiHelper.showToast(mContext, msg);
                }
            }
        }
    };

}
