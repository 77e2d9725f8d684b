/*
 * Shows a paged ranking list for one category and, in a bottom bar, the logged-in user's own
 * entry. Requests go to TopicModule with a start offset and PAGE_SIZE, and replies come back
 * through darenListCallback, which is registered with EventNotifyCenter in onCreateView and
 * removed in onDestroyView. Each successful reply copies start and more into darenInfo: start is
 * the offset the next loadMore asks from, and more decides whether LoadMoreHelper may load again.
 * First display, pull-to-refresh and the loading layout's retry all call reload, which asks from
 * offset 0.
 */
package com.welvavan.ui.bbs;

import com.welvavan.bbs.R;
import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.welvavan.data.AccountManager;
import com.welvavan.data.UserBaseInfo;
import com.welvavan.data.category.Daren;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.ImageUrlUtils;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.topic.DarenInfo;
import com.welvavan.module.topic.TopicModule;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.itemadapter.category.DarenItemAdapter;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.RoleUtils;
import com.welvavan.utils.StringUtils;
import com.welvavan.widget.textview.EmojiTextView;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.ColorfulSetter;

public class CategoryDarenFragment extends BaseLoadingFragment implements AdapterView.OnItemClickListener
{
    public static final int PAGE_SIZE = 50;
    /**
     * Used as the key for both the fragment arguments and the saved state; it differs from the
     * host activity's key.
     */
    public static final String CAT_ID_KEY = "CAT_ID";

    private PullToRefreshListView listView;
    private RelativeLayout bottomBar;
    private TextView emptyHint;
    private DarenItemAdapter adapter;
    protected LoadMoreHelper scrollListener;
    private Activity activity;

    /**
     * Holds the bottom bar views that show the user's own entry, not the list rows.
     */
    private ViewHolder viewHolder;

    private long catId;
    /**
     * Its daren list is handed to the adapter in setupList; start and more are overwritten by each
     * successful reply.
     */
    private DarenInfo darenInfo = new DarenInfo();

    public static CategoryDarenFragment newInstance(long catId)
    {
        CategoryDarenFragment fragment = new CategoryDarenFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(CAT_ID_KEY, catId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are read only on a fresh start; after recreation the saved state supplies the
        // ID.
        if(savedInstanceState == null)
        {
            catId = getArguments().getLong(CAT_ID_KEY, 0);
        }
        else
        {
            catId = savedInstanceState.getLong(CAT_ID_KEY, 0);
        }

        // Cached here so that the adapter, the toasts and the profile launch can use it once the
        // views exist.
        activity = getActivity();
    }

    private CallbackHandler darenListCallback = new CallbackHandler()
    {
        // Runs for the event with message id 608, which carries a success flag and the reply.
        @EventNotifyCenter.MessageHandler(message = 608)
        public void onRecvDarenList(boolean succ, DarenInfo info)
        {
            // The refresh indicator is stopped on success and on failure alike.
            listView.onRefreshComplete();
            if(succ)
            {
                darenInfo.start = info.start;
                darenInfo.more = info.more;

                // first page: replace the list and show the user's own ranking
                if(info.start <= PAGE_SIZE)
                {
                    // By this test a reply whose start is 50 replaces the list, while one whose
                    // start is 100 goes to the else branch and is added to what is already shown.
                    if(CollectionUtils.isEmpty(info.daren))
                    {
                        // An empty first page shows the hint and turns off pull-to-refresh;
                        // showContent still runs below.
                        showEmptyHint();
                    }
                    else
                    {
                        adapter.setData(info.daren, true);
                        bindMyself(info.userDaren);
                    }
                }
                else
                {
                    adapter.setData(info.daren, false);
                }

                scrollListener.onLoadComplete();

                showContent();
            }
            else
            {
                // A failure while the first load is still in the loading state shows the full-page
                // failure view; a failed refresh or load-more leaves the list in place and shows a
                // toast instead.
                if(getLoadingState() == BaseLoadingLayout.STATE_LOADING)
                {
                    showLoadFailed();
                }
                else
                {
                    scrollListener.onLoadFailed();

                    String msg = getString(R.string.loading_failed_please_retry);
                    // info can be null on failure, so the server message is used only when it is
                    // present.
                    if(info != null && CollectionUtils.isNotEmpty(info.msg))
                    {
                        msg = ErrorMessageUtils.getErrorMessage(info.code, info.msg);
                    }

                    UiHelper.showToast(activity, msg);
                }
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_category_daren, container, false);
        initViews(view);
        setupList();

        // The handler is registered before reload so the reply to the first request is not missed.
        // It is removed in onDestroyView.
        EventNotifyCenter.add(ModuleEvents.class, darenListCallback);

        // The loading state is set before the request so that a failed first reply takes the
        // showLoadFailed branch.
        showLoading();
        reload();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        outState.putLong(CAT_ID_KEY, catId);
    }

    private void initViews(View view)
    {
        listView = (PullToRefreshListView) view.findViewById(R.id.daren_list);
        bottomBar = (RelativeLayout) view.findViewById(R.id.daren_rl_bottom_bar);
        emptyHint = (TextView) view.findViewById(R.id.daren_tv_hint);
        initViewHolder(view);
    }

    private void setupList()
    {
        // The base layout's title bar is hidden; the header comes from the host activity.
        mTitleBar.setVisibility(View.GONE);
        adapter = new DarenItemAdapter(activity, darenInfo.daren);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                reload();
            }
        });

        // The helper watches scrolling of the inner ListView and calls onLoadMore only while
        // hasMore is true.
        scrollListener = new LoadMoreHelper(listView.getRefreshableView());
        scrollListener.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                loadMore();
            }

            @Override
            public boolean hasMore()
            {
                // A reply with more equal to 0 stops further paging until reload brings a new
                // value.
                return darenInfo.more > 0;
            }
        });
        listView.setOnScrollListener(scrollListener);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Matches the add in onCreateView, so a destroyed view gets no further replies.
        EventNotifyCenter.remove(darenListCallback);
    }

    private void initViewHolder(View view)
    {
        viewHolder = new ViewHolder();
        viewHolder.seqText = (TextView) view.findViewById(R.id.daren_tv_seq);
        viewHolder.seqIcon = (ImageView) view.findViewById(R.id.daren_iv_seq);
        viewHolder.nick = (EmojiTextView) view.findViewById(R.id.daren_nick);
        viewHolder.avatar = (PaintView) view.findViewById(R.id.daren_avatar);
        viewHolder.ageText = (TextView) view.findViewById(R.id.daren_user_age);
        viewHolder.sexAgeBar = view.findViewById(R.id.daren_rl_sex_age);
        viewHolder.honorFlag = view.findViewById(R.id.daren_honor_flag);
        viewHolder.roleIcon = (ImageView) view.findViewById(R.id.daren_iv_role);
        viewHolder.weekTotalText = (TextView) view.findViewById(R.id.daren_weektotal);
        viewHolder.genderMark = (ImageView) view.findViewById(R.id.daren_userlist_gender_mark);
        viewHolder.honorText = (TextView)view.findViewById(R.id.daren_tv_honor);
    }

    private void bindMyself(@Nullable Daren myself)
    {
        // The bar is hidden when no user is logged in or the reply has no entry for that user.
        if (!AccountManager.getInstance().isLogin() || null == myself)
        {
            bottomBar.setVisibility(View.GONE);
            return;
        }

        bottomBar.setVisibility(View.VISIBLE);
        long seq = myself.getSeq();
        setSeq(seq);
        UserBaseInfo user = myself.getDaren();
        bindNick(user);
        bindGender(user);
        bindHonor(user);

        RoleUtils.setRoleIcon(viewHolder.roleIcon, user.role);
        // The weekly total is shown as a plain number.
        String weekTotal = String.valueOf(myself.getWeektotal());
        viewHolder.weekTotalText.setText(weekTotal);
    }

    private void setSeq(long seq)
    {
        // For example, seq 2 gives imageOffset 1 and shows seqIcons[1], seq 7 shows the text "7",
        // and seq 0 or below shows the no-ranking text.
        if(seq > 0)
        {
            // the top three ranks are shown as icons instead of numbers
            if(seq <= 3)
            {
                viewHolder.seqText.setText("");
                viewHolder.seqIcon.setVisibility(View.VISIBLE);
                // This assumes seqIcons has at least three entries, since seq ranges over 1 to 3
                // here.
                int imageOffset = (int)(seq - 1);
                viewHolder.seqIcon.setImageResource(DarenItemAdapter.seqIcons[imageOffset]);
            }
            else
            {
                viewHolder.seqText.setText(String.valueOf(seq));
                viewHolder.seqIcon.setVisibility(View.INVISIBLE);
            }
        }
        else
        {
            viewHolder.seqText.setText(getString(R.string.no_ranking));
            viewHolder.seqIcon.setVisibility(View.INVISIBLE);
        }
    }

    private void bindNick(UserBaseInfo user)
    {
        String nickname = StringUtils.formatNick(user.nick);
        viewHolder.nick.setText(nickname);
        viewHolder.nick.setTextColor(RoleUtils.getNickColor(activity, user.role, user.gender));

        // The placeholder is chosen by day or night mode when the avatar is bound.
        viewHolder.avatar.load(ImageUrlUtils.getImageUrl(user.avatar), Config.NetFormat.FORMAT_80).circle().placeHolder(
                        ThemeUtils.isDayMode() ?
                                R.drawable.place_holder_normal :
                                R.drawable.place_holder_night_normal)
                .load();
    }

    private void bindGender(UserBaseInfo user)
    {
        viewHolder.ageText.setText(String.valueOf(user.age));
        // Gender 1 gets the female style; every other value gets the male style.
        if(user.gender == 1)
        {
            viewHolder.sexAgeBar.setBackgroundResource(R.drawable.bg_gender_female);
            viewHolder.genderMark.setImageResource(R.drawable.user_female);
        }
        else
        {
            viewHolder.sexAgeBar.setBackgroundResource(R.drawable.bg_gender_male);
            viewHolder.genderMark.setImageResource(R.drawable.user_male);
        }
    }

    private void bindHonor(UserBaseInfo user)
    {
        // An identity color of 0 means the user has no honor title, so the flag is hidden.
        if(user.getIdentityColor() != 0)
        {
            viewHolder.honorText.setText(user.getIdentityTitle());
            viewHolder.honorFlag.setVisibility(View.VISIBLE);
            // The background must be a GradientDrawable; mutate gives this view its own drawable
            // state, so the color change does not spread to other views that share the same
            // drawable.
            GradientDrawable bgShape = (GradientDrawable) viewHolder.honorFlag.getBackground().mutate();
            bgShape.setColor(user.getIdentityColor());
        }
        else
        {
            viewHolder.honorFlag.setVisibility(View.GONE);
        }
    }

    public void reload()
    {
        // Offset 0 asks for the first page, whose reply replaces the list.
        TopicModule.getInstance().requestDarenList(catId, 0, PAGE_SIZE);
    }

    public void loadMore()
    {
        // Continues from the start value stored by the last successful reply.
        TopicModule.getInstance().requestDarenList(catId, darenInfo.start, PAGE_SIZE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The item is taken from the parent's adapter so that the position counts any header rows
        // the pull-to-refresh list adds.
        Daren data = (Daren) parent.getAdapter().getItem(position);
        if(data != null)
        {
            UiHelper.startProfile(activity, data.getDaren().getUserID());
        }
    }

    private void showEmptyHint()
    {
        emptyHint.setVisibility(View.VISIBLE);
        // Pull-to-refresh stays off after an empty first page.
        listView.setPullToRefreshEnabled(false);
    }

    @Override
    protected void applyTheme(ThemeBuilder builder)
    {
        super.applyTheme(builder);

        // The adapter is null until onCreateView has run, and theming is skipped then.
        if(adapter != null)
        {
            ColorfulSetter listViewSetter = new ColorfulSetter(listView.getRefreshableView());
            listViewSetter.setAdapter(adapter);
            // The list setter makes the adapter's rows follow the theme along with the bottom bar
            // views.
            builder.addSetter(listViewSetter)
                    .setBackgroundColor(R.id.daren_divider, R.attr.backgroundDarenBottomDivider)
                    .setBackgroundColor(R.id.daren_rl_bottom_bar, R.attr.backgroundDarenBottomBar)
                    .setBackgroundDrawable(R.id.daren_rl_bottom_bar, R.attr.listSelector)
                    .setTextColor(R.id.daren_weektotal, R.attr.textColorGreen)
                    .setTextColor(R.id.daren_tv_seq, android.R.attr.textColorPrimary)
                    .setCompoundDrawable(R.id.daren_weektotal, R.attr.drawableHuluDaren, 2)
                    .setBrightness(R.id.daren_avatar, R.attr.valBrightness);
        }
    }

    @Override
    protected void onThemeChanged(int themeId)
    {
        super.onThemeChanged(themeId);

        if(adapter != null)
        {
            // Visible rows are redrawn so they pick up the new theme colors.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onReload()
    {
        super.onReload();
        // The retry from the failure view sends a fresh first-page request.
        reload();
    }

    static class ViewHolder
    {
        TextView seqText;
        ImageView seqIcon;
        EmojiTextView nick;
        PaintView avatar;
        TextView ageText;
        View sexAgeBar;
        View honorFlag;
        ImageView roleIcon;
        TextView weekTotalText;
        ImageView genderMark;
        TextView honorText;
    }

}
