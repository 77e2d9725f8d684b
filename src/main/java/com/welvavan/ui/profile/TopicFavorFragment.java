/*
 * Shows a paged list of topics the given user has favorited, and lets the owner pick some or all
 * of them and cancel those favorites. List pages are requested through ProfileManager, and
 * cancellations through TopicModule. Both answers arrive later through the callback handler, which
 * is registered in onCreateView and removed in onDestroyView. Replies are matched to this fragment
 * by user id and a per-instance tag. Edit mode starts with a long press and shows the footer. The
 * select-all checkbox, the allSelected flag and the adapter's checked set must be kept in step by
 * every handler that touches selection.
 */
package com.welvavan.ui.profile;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.AccountManager;
import com.welvavan.data.topic.TopicItem;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.module.topic.TopicModule;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.profile.TopicFavorAbsItemAdapter;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.TopicSpanHelper;
import com.simple.colorful.Themeable;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.ColorfulSetter;
import com.welvavan.widget.dialog.standard.ChoiceDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class TopicFavorFragment extends BaseLoadingFragment implements View.OnClickListener {

    /**
     * Bundle key under which newInstance stores the profile owner's user id and onCreate reads it
     * back.
     */
    private static final String userIdArgKey = "ARG_USER_ID";
    /**
     * Number of topics asked for per request; onCancelFavor also uses it to decide when to refetch
     * the first page.
     */
    private static final int PAGE_SIZE = 20;
    private View rootView;
    private PullToRefreshListView listView;
    private TopicFavorAbsItemAdapter favorAdapter;
    /**
     * Set when the select-all box is ticked. It can stay true after the box is cleared by
     * unchecking a row, and onClick then treats that state as select-all minus the unchecked rows.
     */
    private boolean allSelected;

    private long userId;
    /**
     * True when the shown profile is the logged-in account; the adapter gets it, and cancel
     * results are handled only when it is true.
     */
    private boolean isOwnProfile;

    private RelativeLayout editFooter;
    private TextView cancelFavorButton;
    private CheckBox selectAllCheckBox;
    private CheckedTextView selectAllText;

    private TextView emptyTipView;

    /**
     * Holds every loaded post plus the paging cursor (start) and the more counter from the last
     * successful reply; the adapter shares its posts list.
     */
    private BbsTopic topicData = new BbsTopic();
    /**
     * Timestamp string made once per instance, sent with each list request so replies meant for
     * another fragment are ignored.
     */
    private String mTag;

    /**
     * Drives infinite scrolling; as the list's scroll listener it calls loadMoreTopics when
     * hasMore reports more pages.
     */
    protected LoadMoreHelper loadMoreHelper;

    /**
     * Factory that stores the user id in the arguments, so onCreate reads it back when the
     * fragment is recreated.
     */
    public static TopicFavorFragment newInstance(long userId) {
        TopicFavorFragment fragment = new TopicFavorFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(userIdArgKey, userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getLong(userIdArgKey);
        }
        mTag = String.valueOf(System.currentTimeMillis());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_topic_favor, container, false);
        initViews();
        // The handler must be registered before reload() so the first-page reply can be delivered
        // here.
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);
        setLoadingMode(true);
        // Starts the first-page request; showContent() then shows the list area while the reply is
        // pending.
        reload();
        showContent();
        return rootView;
    }

    /**
     * Leaves edit mode on a back-key press when the footer is visible. It clears the footer, the
     * select-all state and every row check, and returns true so the press is consumed; otherwise
     * it returns false.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (editFooter != null && editFooter.getVisibility() == View.VISIBLE) {
                editFooter.setVisibility(View.GONE);
                allSelected = false;
                selectAllCheckBox.setChecked(false);
                selectAllText.setChecked(false);
                favorAdapter.setEditMode(false);
                favorAdapter.uncheckAll();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    private void initViews() {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.list);
        emptyTipView = (TextView) rootView.findViewById(R.id.tv_no_resource_tip);
        selectAllCheckBox = (CheckBox) rootView.findViewById(R.id.cb_select_all);
        selectAllText = (CheckedTextView) rootView.findViewById(R.id.ctv_select_all);
        editFooter = (RelativeLayout) rootView.findViewById(R.id.rly_topic_footer);
        cancelFavorButton = (TextView) rootView.findViewById(R.id.tv_cancel_favor);
        cancelFavorButton.setOnClickListener(this);
        selectAllCheckBox.setOnClickListener(this);
        initListView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventNotifyCenter.remove(callbackHandler);
    }

    private void initListView() {
        // Compares the argument id with the logged-in account id; this must run after onCreate has
        // read the arguments.
        isOwnProfile = userId == AccountManager.getInstance().getUserid();
        favorAdapter = TopicSpanHelper.createFavorAdapter(getActivity(), (ArrayList) topicData.posts, isOwnProfile);
        listView.setAdapter(favorAdapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                reload();

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In edit mode a tap toggles that row's check instead of opening the topic.
                if (favorAdapter.isEditMode() && favorAdapter.isCheckable()) {
                    // the list's first row is the pull-to-refresh header
                    boolean flag = favorAdapter.toggleChecked(position - 1);
                    // Unchecking a row while select-all is ticked clears the box. When no
                    // unchecked ids remain and allSelected is still set, the box is ticked again.
                    if (selectAllCheckBox.isChecked() && !flag) {
                        selectAllCheckBox.setChecked(false);
                        selectAllText.setChecked(false);
                    } else if (favorAdapter.getUncheckedIds().size() == 0 && allSelected) {
                        selectAllCheckBox.setChecked(true);
                        selectAllText.setChecked(true);
                    }
                } else {
                    // Outside edit mode the tap opens the topic detail; the category title is
                    // copied onto the item first when a category is present.
                    TopicItem data = (TopicItem) parent.getAdapter().getItem(position);
                    if (data != null) {
                        if (data.getCategory() != null) {
                            data.setCategoryName(data.getCategory().getTitle());
                        }

                        // A topic counts as a video topic whenever its voice collection is
                        // non-empty.
                        boolean hasVideoTopic = false;
                        if (!CollectionUtils.isEmpty(data.getVoice())) {
                            hasVideoTopic = true;
                        }
                        UiHelper.startTopicDetail(getActivity(), data.getPostID(), hasVideoTopic);

                        if (data.getCategory() != null) {
                            EventTracker.getInstance().trackCategory(data.getCategory().getCategoryID());
                        } else {
                            // Topics without a category are tracked under category id 0.
                            EventTracker.getInstance().trackCategory(0L);
                        }

                        EventTracker.getInstance().trackEvent("click_personal_favor_tab_topic_item");
                    }
                }
            }
        });
        // A long press on a checkable list enters edit mode and checks the pressed row. It returns
        // true so the press does not also fire a click; when already in edit mode it only consumes
        // the press.
        listView.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean handled = false;
                if (favorAdapter.isCheckable()) {
                    if (!favorAdapter.isEditMode()) {
                        editFooter.setVisibility(View.VISIBLE);
                        favorAdapter.toggleChecked(position - 1);
                        favorAdapter.setEditMode(true);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        loadMoreHelper = new LoadMoreHelper(listView.getRefreshableView());
        loadMoreHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreTopics();
            }

            @Override
            public boolean hasMore() {
                if (topicData == null) {
                    loadMoreHelper.onLoadComplete();
                    return false;
                } else {
                    return topicData.more > 0;
                }
            }
        });
        listView.setOnScrollListener(loadMoreHelper);
    }

    private void loadMoreTopics() {
        // Continues from the cursor stored by the last successful reply.
        ProfileManager.getInstance().requestFavorTopicList(topicData.start, PAGE_SIZE, userId, mTag);
    }

    private void reload() {
        // Always asks for the first page with start "0", which the reply handler treats as a full
        // replace.
        ProfileManager.getInstance().requestFavorTopicList("0", PAGE_SIZE, userId, mTag);
    }

    @Override
    protected void onReload() {
        super.onReload();
        reload();
    }

    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);
        if (favorAdapter != null) {
            ColorfulSetter listViewColorfulSetter = new ColorfulSetter(listView.getRefreshableView());
            listViewColorfulSetter.setAdapter((Themeable) favorAdapter);
            builder.addSetter(listViewColorfulSetter);
        }

        builder
                .setTextColor(R.id.tv_no_resource_tip, android.R.attr.textColorTertiary)
                .setCompoundDrawable(R.id.tv_no_resource_tip, R.attr.drawable_no_favor_info, 0)
                .setBackgroundDrawable(R.id.tv_cancel_favor, R.attr.bg_topic_favor_footer_text)
                .setBackgroundDrawable(R.id.rly_topic_footer, R.attr.bg_topic_favor_footer)
                .setButtonDrawable(R.id.cb_select_all, R.attr.bg_resource_favor)
                .setTextColor(R.id.ctv_select_all, R.attr.text_topic_favor_select);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancel_favor) {
            final int handleType;
            // Picks the cancel mode. Type 1 cancels the checked rows. Type 2 is chosen when the
            // select-all box is ticked. Type 3 applies when allSelected is set but the box was
            // cleared, and it sends the unchecked ids instead.
            if (selectAllCheckBox.isChecked() || allSelected) {
                //全选
                if (selectAllCheckBox.isChecked()) {
                    handleType = 2;
                } else {
                    // With nothing checked and no further pages (more == 0), there is nothing to
                    // cancel, so only the tip is shown.
                    if (favorAdapter.getCheckedIds().size() == 0 && topicData.more == 0) {
                        UiHelper.showTipToast(getActivity(), getString(R.string.never_select_topic));
                        return;
                    }
                    handleType = 3;
                }
            } else {
                if (favorAdapter.getCheckedIds().size() == 0) {
                    UiHelper.showTipToast(getActivity(), getString(R.string.never_select_topic));
                    return;
                }
                handleType = 1;
            }

            final ChoiceDialog dialog = new ChoiceDialog(getActivity());
            dialog.setTitleVisible(false);
            dialog.setRightChoiceText(getActivity().getString(R.string.cancel));
            dialog.setLeftChoiceText(getActivity().getString(R.string.confirm));
            dialog.setRightChoiceColor(ThemeUtils.getColor(getActivity(), R.attr.textColorGreen));
            dialog.setLeftChoiceColor(ThemeUtils.getColor(getActivity(), R.attr.dialog_topic_favor_confirm));
            // The left (confirm) choice sends the request for the chosen mode. Type 1 sends the
            // checked ids, type 2 sends "-1", and type 3 sends the unchecked ids through the
            // alternate call.
            dialog.setCallback(new ChoiceDialog.ChoiceListener() {
                @Override
                public void onLeftChoice() {
                    switch (handleType) {
                        case 1:
                            Set<Long> selectedIds = favorAdapter.getCheckedIds();
                            String ids = joinIds(selectedIds);
                            TopicModule.getInstance().requestTopicsInfoByIds(ids);
                            break;
                        case 2:
                            TopicModule.getInstance().requestTopicsInfoByIds(String.valueOf(-1));
                            break;
                        case 3:
                            Set<Long> otherIds = favorAdapter.getUncheckedIds();
                            String alterIds = joinIds(otherIds);
                            TopicModule.getInstance().requestTopicsInfoByIdsAlt(alterIds);
                            break;
                    }
                    // The button stays disabled until onCancelFavor re-enables it, so a second
                    // request cannot be sent while one is pending.
                    cancelFavorButton.setClickable(false);
                    dialog.dismiss();
                }

                @Override
                public void onCenterChoice() {

                }

                @Override
                public void onRightChoice() {
                    dialog.dismiss();
                }
            });
            // The confirmation text matches the mode chosen above.
            switch (handleType) {
                case 1:
                    dialog.setMessage(getString(R.string.topic_favor_delete_selected));
                    break;
                case 2:
                    dialog.setMessage(getString(R.string.topic_favor_delete_all));
                    break;
                case 3:
                    dialog.setMessage(getString(R.string.topic_favor_delete_contain_other_page));
                    break;

            }
            dialog.showDialog();

        } else if (id == R.id.cb_select_all) {
            // Ticking select-all checks every loaded row and sets allSelected so later pages
            // arrive checked; clearing the box does the reverse.
            if (selectAllCheckBox.isChecked()) {
                allSelected = true;
                favorAdapter.checkAll();
                selectAllText.setChecked(true);
            } else {
                allSelected = false;
                favorAdapter.uncheckAll();
                selectAllText.setChecked(false);
            }
            favorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Joins ids with commas in the set's iteration order, for example {3, 7} gives "3,7". It
     * returns null for an empty set rather than an empty string.
     */
    public String joinIds(Set<Long> sets) {
        Iterator<Long> iterator = sets.iterator();
        StringBuilder stringBuilder = new StringBuilder();
        while (iterator.hasNext()) {
            stringBuilder.append(iterator.next());
            stringBuilder.append(",");
        }
        // Drops the trailing comma left by the loop.
        return stringBuilder.toString().length() == 0 ? null : stringBuilder.toString().substring(0, stringBuilder.toString().length() - 1);
    }

    @SuppressLint("HandlerLeak")
    private CallbackHandler callbackHandler = new CallbackHandler() {
        // Receives list replies; the start value is the cursor that was sent, so "0" marks a reply
        // to reload().
        @EventNotifyCenter.MessageHandler(message = 615)
        public void onRecvFavorTopicList(boolean succ, String start, BbsTopic info, long uid, String tag) {
            // Replies for another user or another fragment instance are ignored entirely.
            if (uid == userId && tag.equals(mTag)) {
                listView.onRefreshComplete();
                // On success the stored cursor and more counter are replaced before the posts are
                // merged.
                if (succ && favorAdapter != null && info != null && info.isSucc()) {
                    showContent();
                    loadMoreHelper.onLoadComplete();
                    topicData.start = info.start;
                    topicData.more = info.more;
                    int oldCount = topicData.posts.size();
                    // A non-first page is appended. A first page (start null or "0") replaces the
                    // list, and only then is the empty tip shown or hidden.
                    if (start != null && !start.equals("0")) {
                        topicData.posts.addAll(info.posts);
                    } else {
                        topicData.posts.clear();
                        topicData.posts.addAll(info.posts);
                        if (CollectionUtils.isEmpty(topicData.posts)) {
                            emptyTipView.setVisibility(View.VISIBLE);
                            Drawable drawable = ThemeUtils.getAttrDrawable(getActivity(), R.attr.drawable_no_favor_info);
                            emptyTipView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                            if (userId == AccountManager.getInstance().getUserid()) {
                                emptyTipView.setText(R.string.my_topic_favor_list_empty);
                            } else {
                                emptyTipView.setText(R.string.ta_topic_favor_list_empty);
                            }
                        } else {
                            emptyTipView.setVisibility(View.GONE);
                        }
                    }

                    // While select-all is active, each row appended by this page is toggled so new
                    // pages follow select-all. For example, 20 loaded plus 20 new toggles indexes
                    // 20 to 39.
                    if (allSelected && !"0".equals(start)) {
                        for (int i = oldCount; i < topicData.posts.size(); i++) {
                            favorAdapter.toggleChecked(i);
                        }
                    }

                    favorAdapter.notifyDataSetChanged();
                } else {
                    // A failure with nothing shown switches to the full load-failed view.
                    // Otherwise the load-more footer reports failure and a toast shows the server
                    // message, or a generic retry text when no info came back.
                    if (favorAdapter.getCount() == 0) {
                        showLoadFailed();
                    } else {
                        loadMoreHelper.onLoadFailed();
                        String msg;
                        if (info == null) {
                            msg = getResources().getString(R.string.loading_failed_please_retry);
                        } else {
                            msg = info.msg;
                        }
                        UiHelper.showErrorToast(getActivity(), msg);
                    }

                }
            }
        }

        // Receives the cancel result, but acts only on the owner's own profile.
        @EventNotifyCenter.MessageHandler(message = 634)
        public void onCancelFavor(boolean cancelSuccess, SimpleBaseInfo info) {
            if (isOwnProfile) {
                if (cancelSuccess) {
                    favorAdapter.removeCheckedItems();
                    // Checked rows are removed locally. If fewer than PAGE_SIZE remain, the first
                    // page is refetched; for example, 20 rows minus 5 removed leaves 15, which
                    // triggers reload().
                    if (favorAdapter.getCount() < PAGE_SIZE) {
                        //数量不足，刷新一页
                        reload();
                    }
                    editFooter.setVisibility(View.GONE);
                    selectAllCheckBox.setChecked(false);
                    selectAllText.setChecked(false);
                    allSelected = false;
                } else {
                    String msg = getString(R.string.cancel_favor_failed);
                    if (info != null && CollectionUtils.isNotEmpty(info.msg)) {
                        msg = info.msg;
                    }
                    UiHelper.showErrorToast(getActivity(), msg);
                }
                // Re-enabled after success or failure, undoing the disable done when the cancel
                // was confirmed.
                cancelFavorButton.setClickable(true);
            }
        }
    };

}
