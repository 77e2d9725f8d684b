/*
 * Shows a pull-to-refresh list of selected topics for category 84, fetched page by page, and a
 * title bar with a message button and badge. Every page is requested through TopicModule with a
 * start cursor. notifyHandler receives each response, stores it in the shared topic holder and
 * passes the accumulated posts to the adapter. Pulling to refresh and onReload ask for the page at
 * "0", which replaces the list. LoadMoreHelper, installed as the scroll listener, checks hasMore
 * and then loads from the saved cursor, which appends. Receivers registered in onCreate and
 * removed in onDestroy keep the message badge current.
 */
package com.welvavan.ui.home;

import com.welvavan.bbs.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.EventTracker;
import com.welvavan.HTApplication;
import com.welvavan.UiHelper;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.module.topic.TopicModule;
import com.welvavan.service.BroadcastRegistry;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.bbs.SelectionCategoryAdapter;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.SkinUtils;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.Themeable;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.ColorfulSetter;

/**
 * 版块精选
 *
 */
public class SelectionFragment extends BaseLoadingFragment {

    /**
     * Sent with every list request, both for the first page and for the following pages.
     */
    private static final int PAGE_SIZE = 20;

    private Context mContext;

    private SelectionCategoryAdapter categoryAdapter;

    private PullToRefreshListView listView;

    private LoadMoreHelper loadMoreHelper;

    /**
     * Paging state shared by the listeners and the response handler. start is the cursor for the
     * next page, more above 0 means there are further pages, and posts is the accumulated list the
     * adapter shows. Only successful responses change it.
     */
    private BbsTopic topic = new BbsTopic();

    private MsgTipReceiver msgTipReceiver;
    private ClearMsgReceiver clearMsgReceiver;
    private TextView titleText;
    private ImageButton msgButton;
    private View mView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Captured once in onCreate; the adapter, item clicks and toasts use it.
        mContext = getActivity();

        EventNotifyCenter.add(ModuleEvents.class, notifyHandler);
        msgTipReceiver = new MsgTipReceiver();
        clearMsgReceiver = new ClearMsgReceiver();
        BroadcastRegistry.registerMsgTipReceiver(msgTipReceiver);
        BroadcastRegistry.registerClearMsgReceiver(clearMsgReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_topic_list, container, false);
        initViews(mView);
        setupAdapter();
        setupListeners();

        // The view starts in the loading state; the response handler switches it to content on
        // success, or to failed if it is still loading.
        showLoading();
        return mView;
    }

    @Override
    protected void initTitleBar(TitleBar head) {
        super.initTitleBar(head);
        mTitleBar.setLeftLayout(R.layout.home_left_btn);
        mTitleBar.setRightLayout(R.layout.home_right_btn);

        titleText = (TextView) head.findViewById(R.id.header_title);
        msgButton = (ImageButton) mTitleBar.findViewById(R.id.img_msg);
        msgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.startMessageCenter(getActivity(), HTApplication.getMsgCounts());
                reportMessageCenterEnter();
            }
        });
        mTitleBar.findViewById(R.id.sys_header_flright_img).setVisibility(View.GONE);
    }

    private void initViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.list);
        categoryAdapter = new SelectionCategoryAdapter(mContext);
        // Wraps the inner ListView of the pull-to-refresh view; setupListeners installs it as the
        // scroll listener.
        loadMoreHelper = new LoadMoreHelper(listView.getRefreshableView());
    }

    private void setupAdapter() {
        listView.setAdapter(categoryAdapter);
        updateMsgCount();
    }

    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                // Null items and items that are not a TopicItem are ignored.
                if (item == null) {
                    return;
                }
                if (item instanceof TopicItem) {
                    TopicItem topic = (TopicItem) item;
                    boolean isVideoTopic = false;
                    // A topic with a non-empty voice list is opened as a video topic.
                    if (!CollectionUtils.isEmpty(topic.getVoice())) {
                        isVideoTopic = true;
                    }
                    UiHelper.startTopicDetail(mContext, topic.getPostID(), isVideoTopic);
                }
            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();
            }
        });

        loadMoreHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Continues from the stored cursor. It falls back to "0" when there is none yet,
                // and the handler treats "0" as a first page, so the posts are replaced rather
                // than appended.
                String start = "0";
                if (topic != null && topic.start != null)
                    start = topic.start;
                loadTopics(start);
            }

            @Override
            public boolean hasMore() {
                // Ends the load-more state and reports no more pages when there is no topic
                // holder; otherwise a more value above 0 allows another page.
                if (topic == null) {
                    loadMoreHelper.onLoadComplete();
                    return false;
                }

                return topic.more > 0;
            }
        });
        listView.setOnScrollListener(loadMoreHelper);
    }

    private void reload() {
        // Always asks from "0", so the response replaces the current posts instead of adding to
        // them.
        TopicModule.getInstance().requestFloorSelectionList(true, 84, "0", PAGE_SIZE);
    }

    private void loadTopics(String start) {
        TopicModule.getInstance().requestFloorSelectionList(true, 84, start, PAGE_SIZE);
    }

    @Override
    protected void onReload() {
        super.onReload();
        reload();
    }

    private CallbackHandler notifyHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 9617)
        public void onRecvFloorSelectionInfo(boolean isHomePage, int categoryId, String start, boolean success, BbsTopic response) {
            // Both indicators are stopped before the filter below, so they also end when the
            // response belongs to another category or is not a home-page request.
            listView.onRefreshComplete();
            loadMoreHelper.onLoadComplete();

            // Keeps only home-page responses for category 84, the one reload and loadTopics ask
            // for.
            if (categoryId != 84 || !isHomePage) {
                return;
            }

            if (success && response != null && response.isSucc()) {
                topic.start = response.start;
                topic.more = response.more;
                // A start of null or "0" replaces the list, and any other start appends. For
                // example, after two pages of 20, a refresh response with 20 posts leaves 20
                // posts, not 60.
                if (start == null || start.equals("0")) {
                    topic.posts.clear();
                    topic.posts.addAll(response.posts);
                } else {
                    topic.posts.addAll(response.posts);
                }

                // The adapter is given the same posts list object on every update.
                categoryAdapter.setData(topic.posts , true);
                showContent();
            } else {
                // The failure page is shown only while still in the initial loading state. A
                // failure after content is shown only raises a toast, with the server message or a
                // fixed retry text, and keeps the list.
                if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                    showLoadFailed();
                }
                if (response != null)
                    UiHelper.showToast(mContext, response.msg);
                else {
                    UiHelper.showToast(mContext, "请求失败，请重试！");
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(notifyHandler);

        if (msgTipReceiver != null){
            BroadcastRegistry.unregisterReceiver(msgTipReceiver);
            msgTipReceiver = null;
        }

        if (clearMsgReceiver != null){
            BroadcastRegistry.unregisterReceiver(clearMsgReceiver);
            clearMsgReceiver = null;
        }
    }

    protected class MsgTipReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            updateMsgCount();
        }
    }

    protected class ClearMsgReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            hideMsgCount();
        }
    }

    private void reportMessageCenterEnter() {
        MsgCounts msgCounts = HTApplication.getMsgCounts();
        if (msgCounts == null || (msgCounts.getSys() + msgCounts.getReply()) <= 0) {
            EventTracker.getInstance().trackEvent("enter_message_center_with_no_notification_and_red_tip");
        } else {
            EventTracker.getInstance().trackEvent("enter_message_center_by_notification_and_red_tip");
        }
    }

    @Override
    protected void onUpdateTitleBarTheme() {
        super.onUpdateTitleBarTheme();

        if (ThemeUtils.isDayMode() && SkinUtils.isThemeEnabled()) {
            msgButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            SkinUtils.applySkinIcon(getActivity(), msgButton, R.drawable.ic_title_msg);
            titleText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.header_icon), null, null, null);
            SkinUtils.applySkinDrawable(getActivity(), titleText.getCompoundDrawables()[0]);

        } else {
            msgButton.setImageDrawable(ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitleMsg));
            msgButton.setBackgroundResource(ThemeUtils.getAttrResId(getActivity(), R.attr.backgroundTitleBarButton));
            titleText.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawableTitleLogo), null, null, null);
        }
    }

    /**
     * Same badge rule as the home tab: hidden at 0 or less, the number up to 99, "99+" above that.
     * Nothing happens before onCreateView sets mView.
     */
    protected void updateMsgCount() {
        if (mView != null){
            MsgCounts msgCounts = HTApplication.getMsgCounts();
            long totalCount = msgCounts == null ? 0 : msgCounts.getAll();
            TextView txtMsg = (TextView) mView.findViewById(R.id.tv_msg);
            if (totalCount > 0) {
                txtMsg.setVisibility(View.VISIBLE);
                if (totalCount > 99) {
                    txtMsg.setText("99+");
                } else {
                    txtMsg.setText(String.valueOf(msgCounts.getAll()));
                }
            } else {
                txtMsg.setVisibility(View.GONE);
            }
        }
    }

    protected void hideMsgCount() {
        if (mView != null)
            ((TextView) mView.findViewById(R.id.tv_msg)).setVisibility(View.GONE);
    }

    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);
        // The list view gets a theme setter only when the adapter implements Themeable.
        if (categoryAdapter != null && categoryAdapter instanceof Themeable) {
            ColorfulSetter setter = new ColorfulSetter(listView.getRefreshableView());
            setter.setAdapter(categoryAdapter);
            builder.addSetter(setter);
        }

        // Uses mView, so this relies on onCreateView having run.
        builder.setBackgroundColor(mView.findViewById(R.id.root_view), R.attr.backgroundDefault)
                .setBackgroundColor(mTitleBar, R.attr.backgroundTitleBar)
                .setTextColor(titleText, R.attr.textColorTitleBarWhite)
                .setCompoundDrawable(titleText, R.attr.drawableTitleLogo, 1)
                .setBackgroundDrawable(mTitleBar.findViewById(R.id.img_msg), R.attr.backgroundTitleBarButton)
                .setImageDrawable((ImageView) mTitleBar.findViewById(R.id.img_msg), R.attr.drawableTitleMsg);
    }

    @Override
    protected void onThemeChanged(int mode) {
        super.onThemeChanged(mode);
        // Redraws the rows and re-runs the skin logic of the title bar for the new mode.
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }
        onUpdateTitleBarTheme();
    }
}
