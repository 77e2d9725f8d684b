/*
 * Shows a paged sign-in ranking for one category in a pull-to-refresh list, plus a bottom bar with
 * the logged-in user's own rank. onCreate reads the category id from the arguments or from saved
 * state. onCreateView builds the views, registers rankingCallback with EventNotifyCenter, shows
 * the loading state and asks TopicModule for the first page. Each result arrives later as message
 * 1552 and updates the shared signInfo paging state. loadMore reads that state as its next offset,
 * and the scroll helper's hasMore check reads it too. The callback is unregistered in onDestroy.
 */
package com.welvavan.ui.bbs;

import com.welvavan.bbs.R;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.UiHelper;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.AccountManager;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.topic.SignInRanking;
import com.welvavan.module.topic.SignInRankingInfo;
import com.welvavan.module.topic.TopicModule;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.itemadapter.category.SignInRankItemAdapter;
import com.welvavan.utils.RoleUtils;
import com.welvavan.utils.StringUtils;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.widget.textview.EmojiTextView;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.setter.ColorfulSetter;
import com.simple.colorful.builder.ThemeBuilder;

public class SignInRankingFragment extends BaseLoadingFragment implements AdapterView.OnItemClickListener {

    private static final String CAT_ID_KEY = "CAT_ID";
    public static final int PAGE_SIZE = 50;

    /**
     * Category whose ranking is requested; it is kept in the arguments and in saved state so it
     * survives re-creation.
     */
    private long catId;
    private Activity activity;
    private PullToRefreshListView listView;
    private RelativeLayout bottomBar;

    /**
     * Shared paging state: only start and more are copied from responses, and loadMore and hasMore
     * read them back.
     */
    private SignInRankingInfo signInfo = new SignInRankingInfo();

    private SignInRankingFragment.RankingViewHolder holder;
    private SignInRankItemAdapter adapter;
    protected LoadMoreHelper loadMoreListener;

    private TextView hintView;

    /**
     * Receives ranking results from TopicModule; it must be registered before reload() is called
     * so the first response is not missed.
     */
    private CallbackHandler rankingCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1552)
        public void onRecvDarenList(boolean success, SignInRankingInfo rankingInfo) {
            // Ends the pull-to-refresh indicator on both success and failure, so a failed pull
            // does not leave the spinner running.
            listView.onRefreshComplete();
            if (success) {
                signInfo.start = rankingInfo.start;
                signInfo.more = rankingInfo.more;
                // 首页，进行界面更新,首先要判断数据情况，是否为空？
                if (rankingInfo.start <= SignInRankingFragment.PAGE_SIZE) {
                    // A start of at most PAGE_SIZE marks the first page, because start is sent
                    // back by loadMore as the next offset. For example, start 50 after the request
                    // at offset 0 counts as the first page, while 100 counts as a later page,
                    // passed to updateData with false.
                    if (CollectionUtils.isEmpty(rankingInfo.sign)) {
                        showEmptyHint();
                    } else {
                        adapter.updateData(rankingInfo.sign, true);
                        // The user's own entry is only shown for the first page, so loading later
                        // pages leaves the bottom bar as it was.
                        showMyself(rankingInfo.userDaren);
                    }
                } else {
                    // 非首页，只刷新数据即可
                    adapter.updateData(rankingInfo.sign, false);
                }
                loadMoreListener.onLoadComplete();
                showContent();
            } else {
                // Still in the loading state means the first load failed, so the full failure
                // layout is shown. Otherwise a refresh or load-more failed over visible content,
                // so only the helper is told and a toast appears.
                if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                    showLoadFailed();
                } else {
                    loadMoreListener.onLoadFailed();
                    String msg = getString(R.string.loading_failed_please_retry);
                    if (rankingInfo != null
                        && CollectionUtils.isNotEmpty(rankingInfo.msg)) {
                        // A server message, when present, replaces the generic retry text.
                        msg = ErrorMessageUtils.getErrorMessage(rankingInfo.code, rankingInfo.msg);
                    }
                    UiHelper.showToast(activity, msg);
                }
            }
        }
    };


    @Override
    public void onCreate(@Nullable Bundle state) {
        super.onCreate(state);

        activity = this.getActivity();
        // A null state means first creation, where the id comes from the arguments set by
        // newInstance.
        if (state == null) {
            catId = this.getArguments().getLong(CAT_ID_KEY);
        } else {
            catId = state.getLong(CAT_ID_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle state) {
        View view = inflater.inflate(R.layout.fragment_sign_in_ranking, container, false);
        initViews(view);
        setupList();
        EventNotifyCenter.add(ModuleEvents.class, rankingCallback);
        showLoading();
        reload();

        return view;
    }

    private void initViews(View view) {
        listView = (PullToRefreshListView) view.findViewById(R.id.sign_in_list);
        bottomBar = (RelativeLayout) view.findViewById(R.id.sign_in_rl_bottom_bar);
        hintView = (TextView) view.findViewById(R.id.sign_in_tv_hint);
        bindHolder(view);
    }

    private void setupList() {
        // The inherited title bar is hidden for this screen.
        mTitleBar.setVisibility(View.GONE);
        // The adapter starts with the empty list of a fresh SignInRankingInfo; rows come from
        // later updateData calls.
        adapter = new SignInRankItemAdapter(activity, signInfo.sign);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pulling down restarts from offset 0, like the initial load.
                reload();
            }
        });

        loadMoreListener = new LoadMoreHelper(listView.getRefreshableView());
        loadMoreListener.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMore();
            }

            @Override
            public boolean hasMore() {
                // more is copied from every successful response, so paging stops once the server
                // reports none left.
                return signInfo.more > 0;
            }
        });
        // The helper is set as the scroll listener, which is how reaching the list end triggers
        // onLoadMore.
        listView.setOnScrollListener(loadMoreListener);
        listView.setOnItemClickListener(this);
    }

    /**
     * Use this rather than the constructor so the category id is stored in the arguments and
     * restored by onCreate.
     */
    public static SignInRankingFragment newInstance(long catId) {
        Bundle arguments = new Bundle();
        arguments.putLong(CAT_ID_KEY, catId);

        SignInRankingFragment fragment = new SignInRankingFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        state.putLong(CAT_ID_KEY, catId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the add in onCreateView; without it the handler would keep receiving events
        // after the fragment is gone.
        EventNotifyCenter.remove(rankingCallback);
    }

    /**
     * Looks up the bottom-bar views once so showMyself can fill them on every first-page result.
     */
    private void bindHolder(View view) {
        holder = new RankingViewHolder();
        holder.seqText = (TextView) view.findViewById(R.id.sign_in_tv_seq);
        holder.seqIcon = (ImageView) view.findViewById(R.id.sign_in_iv_seq);
        holder.nickText = (EmojiTextView) view.findViewById(R.id.sign_in_nick);
        holder.avatarView = (PaintView) view.findViewById(R.id.sign_in_avatar);
        holder.ageText = (TextView) view.findViewById(R.id.sign_in_user_age);
        holder.sexAgeLayout = view.findViewById(R.id.sign_in_rl_sex_age);
        holder.honorFlag = view.findViewById(R.id.sign_in_honor_flag);
        holder.roleIcon = (ImageView) view.findViewById(R.id.sign_in_iv_role);
        holder.weekTotalText = (TextView) view.findViewById(R.id.sign_in_weektotal);
        holder.genderMark = (ImageView) view.findViewById(R.id.sign_in_userlist_gender_mark);
        holder.honorText = (TextView) view.findViewById(R.id.sign_in_tv_honor);
    }

    /**
     * 显示自己的签到信息
     */
    private void showMyself(@Nullable SignInRanking myself) {

        // The bar is hidden when no one is logged in or the response has no entry for the user.
        if (!AccountManager.getInstance().isLogin() || myself == null) {
            bottomBar.setVisibility(View.GONE);
            return;
        }

        bottomBar.setVisibility(View.VISIBLE);

        // 展示名次
        long seq = myself.seq;
        setSeq(seq);

        // 显示头像和昵称
        UserBaseInfo user = myself.user;
        fillNickAndAvatar(user);

        // 显示性别和年龄标签
        fillGender(user);

        // 显示身份标签
        fillIdentity(user);

        // 显示角色标签
        RoleUtils.setRoleIcon(holder.roleIcon, user.role);

        // 设置签到天数
        setWeekTotal(myself.weektotal);

    }

    private void setSeq(long seq) {

        // Ranks 1 to 3 use a medal image at index seq - 1 (rank 2 gives rankIcons[1]) with empty
        // text. Higher ranks show the number, and the icon is made invisible, not gone, so the
        // layout keeps its space. Zero or negative shows the no-ranking text.
        if (seq > 0) {
            if (seq <= 3) {
                holder.seqText.setText("");
                holder.seqIcon.setVisibility(View.VISIBLE);
                int imageOffset = (int) (seq - 1);
                holder.seqIcon.setImageResource(SignInRankItemAdapter.rankIcons[imageOffset]);
            } else {
                holder.seqText.setText(String.valueOf(seq));
                holder.seqIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            holder.seqText.setText(getString(R.string.no_ranking));
            holder.seqIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void fillNickAndAvatar(UserBaseInfo user) {
        String nickname = StringUtils.formatNick(user.nick);
        holder.nickText.setText(nickname);
        // The nickname colour depends on both role and gender, through RoleUtils.
        holder.nickText.setTextColor(RoleUtils.getNickColor(activity, user.role, user.gender));

        // The avatar is loaded circular, with a placeholder that matches the current day or night
        // theme.
        holder.avatarView.setUri(ImageUrlUtils.getImageUrl(user.avatar), Config.NetFormat.FORMAT_80)
                .circle()
                .placeHolder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal)
                .load();
    }

    /**
     * 签到天数
     */
    private void setWeekTotal(long value) {
        int color = ThemeUtils.getColor(activity, R.attr.textColorGreen);
        String day = String.valueOf(value);

        String prefixID = "签到";
        String supfixID = "天";
        SpannableStringBuilder spannable = new SpannableStringBuilder(prefixID);

        // Only the number is coloured. With the two-character prefix and value 5, start is 2 and
        // end is 3, so just "5" in "签到5天" is green. EXCLUSIVE_EXCLUSIVE keeps text added at either
        // edge from taking the colour.
        int start = spannable.length();
        int end = start + day.length();
        spannable.append(day).append(supfixID);
        spannable.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.weekTotalText.setText(spannable);
    }


    /**
     * 性别和年龄
     */
    private void fillGender(UserBaseInfo user) {
        holder.ageText.setText(String.valueOf(user.age));
        // Gender 1 selects the female style; every other value, including unknown ones, gets the
        // male style.
        if (user.gender == 1) {
            holder.sexAgeLayout.setBackgroundResource(R.drawable.bg_gender_female);
            holder.genderMark.setImageResource(R.drawable.user_female);
        } else {
            holder.sexAgeLayout.setBackgroundResource(R.drawable.bg_gender_male);
            holder.genderMark.setImageResource(R.drawable.user_male);
        }
    }

    /**
     * 身份标签
     */
    private void fillIdentity(UserBaseInfo user) {
        // An identity colour of 0 means the user has no identity tag, so the flag is hidden.
        if (user.getIdentityColor() != 0) {
            holder.honorText.setText(user.getIdentityTitle());
            holder.honorFlag.setVisibility(View.VISIBLE);
            // mutate() gives this view its own drawable state, so recolouring it does not change
            // other views that share the same background resource.
            GradientDrawable bgShape = (GradientDrawable) holder.honorFlag.getBackground().mutate();
            bgShape.setColor(user.getIdentityColor());
        } else {
            holder.honorFlag.setVisibility(View.GONE);
        }
    }

    private void showEmptyHint() {
        hintView.setVisibility(View.VISIBLE);
        // Pull-to-refresh is turned off once the first page is empty, so the hint stays until the
        // fragment is rebuilt.
        listView.setPullToRefreshEnabled(false);
    }

    public void reload() {
        // Always asks for the first page at offset 0.
        TopicModule.getInstance().requestSignInRanking(catId, 0, SignInRankingFragment.PAGE_SIZE);
    }

    public void loadMore() {
        // Continues from the start value of the last successful response.
        TopicModule.getInstance().requestSignInRanking(catId, signInfo.start, SignInRankingFragment.PAGE_SIZE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item is read through the view's own adapter, which may wrap the list adapter; rows
        // without data give null and are ignored.
        SignInRanking data = (SignInRanking) adapterView.getAdapter().getItem(position);
        if (data != null) {
            UiHelper.startProfile(activity, data.user.getUserID());
        }
    }

    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);

        // applyTheme can run before setupList has created the adapter; in that case the list and
        // bottom-bar setters are skipped.
        if (adapter != null) {
            ColorfulSetter setter = new ColorfulSetter(listView.getRefreshableView());
            setter.setAdapter(adapter);

            // The list rows are themed through the adapter setter, and the bottom-bar views are
            // themed by id, since they sit outside the list.
            builder.addSetter(setter)
                    .setBackgroundColor(R.id.sign_in_divider, R.attr.backgroundDarenBottomDivider)
                    .setBackgroundColor(R.id.sign_in_rl_bottom_bar, R.attr.backgroundDarenBottomBar)
                    .setBackgroundDrawable(R.id.sign_in_rl_bottom_bar, R.attr.listSelector)
                    .setTextColor(R.id.sign_in_weektotal, R.attr.textColorGreen)
                    .setTextColor(R.id.sign_in_tv_seq, android.R.attr.textColorPrimary)
                    .setBrightness(R.id.sign_in_avatar, R.attr.valBrightness);
        }
    }

    @Override
    protected void onThemeChanged(int event) {
        super.onThemeChanged(event);

        if (adapter != null) {
            // Redraws the rows so they are bound again with the new theme's colours.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onReload() {
        super.onReload();
        // A retry from the base loading layout starts over from the first page.
        reload();
    }

    /**
     * Holds the user's own row in the bottom bar, separate from the list rows that the adapter
     * manages.
     */
    class RankingViewHolder {
        TextView seqText;
        ImageView seqIcon;
        EmojiTextView nickText;
        PaintView avatarView;
        TextView ageText;
        View sexAgeLayout;
        View honorFlag;
        ImageView roleIcon;
        TextView weekTotalText;
        ImageView genderMark;
        TextView honorText;
    }

}
