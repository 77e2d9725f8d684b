/*
 * Shows a pull-to-refresh list of theme styles for one category id, fetched PAGE_SIZE (20) at a
 * time through ProfileManager. Results arrive on message 783 and are matched by category: a
 * response whose start exceeds PAGE_SIZE is appended to the held list, and any other response
 * replaces it. The held ThemeListInfo survives recreation through the host context when it
 * implements ThemeListCache, so a restored fragment can skip its first request. A footer tip is
 * shown only when no more pages remain and more than one page is loaded; successful purchases mark
 * the matching style as owned.
 */
package com.welvavan.ui.theme;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.theme.ThemeListInfo;
import com.welvavan.data.theme.ThemeStyle;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.BaseThemeFragment;
import com.welvavan.ui.itemadapter.theme.ThemeAdapter;
import com.welvavan.utils.SkinUtils;
import com.welvavan.utils.LoadMoreHelper;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.ColorfulSetter;

/**
 * 空间风格推荐fragment
 */
public class ThemeDressFragment extends BaseThemeFragment
{
    private static final String TYPE_ID_KEY = "TYPE_ID";
    private static final int PAGE_SIZE = 20; // 分页加载数目

    private long typeId; // 风格类别ID
    private View footView;
    /**
     * Keeps addFooterView and removeFooterView balanced, so the footer is never added twice or
     * removed when absent.
     */
    private boolean footViewAdded = false; // 是否添加过更多

    private Context mContext;
    private BaseLoadingLayout loadingLayout;
    private PullToRefreshListView listView;
    // 风格布局相关
    private ThemeAdapter adapter;
    /**
     * Holds the offset for the next page (start), the more flag, the loaded styles and the
     * obtained ids. It is replaced or extended by onRecvSpaceStyleList.
     */
    private ThemeListInfo themeListInfo;
    private LoadMoreHelper scrollListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // A fresh instance reads the category from its arguments, defaulting to 0. A recreated one
        // reads it from the saved state and tries the host's cache.
        if (savedInstanceState == null)
        {
            typeId = getArguments().getLong(TYPE_ID_KEY, 0);
        } else
        {
            typeId = savedInstanceState.getLong(TYPE_ID_KEY);
            // A host that does not implement the cache leaves themeListInfo null, and loadData
            // then fetches the first page.
            if (mContext instanceof ThemeListCache)
            {
                themeListInfo = ((ThemeListCache) mContext).getThemeList(typeId);
            }
        }
        // Added here and removed in onDestroy.
        EventNotifyCenter.add(ModuleEvents.class, callbackHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.activity_space_recommend, null);
        footView = inflater.inflate(R.layout.layout_foot_view_toast, null);
        initFootView();

        initLoading(rootView);
        initListView(rootView);
        // Must follow initLoading and initListView, because loadData uses loadingLayout, listView
        // and adapter.
        loadData();
        return rootView;
    }

    /**
     * @param sort 类别
     */
    public static ThemeDressFragment newInstance(long sort)
    {
        ThemeDressFragment fragment = new ThemeDressFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(TYPE_ID_KEY, sort);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putLong(TYPE_ID_KEY, typeId);
        // Only non-empty lists are cached; an empty or missing list would be reloaded by loadData
        // anyway.
        if (mContext instanceof ThemeListCache && themeListInfo != null && CollectionUtils.isNotEmpty(themeListInfo.list))
        {
            ((ThemeListCache) mContext).saveThemeList(typeId, themeListInfo);
        }
    }

    private void initLoading(View rootView)
    {
        loadingLayout = (BaseLoadingLayout) rootView.findViewById(R.id.loading_layout);
        loadingLayout.setReloadListener(new BaseLoadingLayout.ReloadListener()
        {
            @Override
            public void onReload(View view)
            {
                reload();
            }
        });
        loadingLayout.showLoadingView();
    }

    private void initListView(View rootView)
    {
        listView = (PullToRefreshListView) rootView.findViewById(R.id.listview);
        adapter = new ThemeAdapter(mContext);
        // 设置当前风格皮肤
        int selectId = SkinUtils.getThemeDressUpId();
        adapter.setSelectId(selectId);
        listView.getRefreshableView().setSelector(R.color.transparent);
        listView.setAdapter(adapter);
        // 这里设置风格展示部分的高宽比
        listView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Three items per row, each 12 dp narrower than a third of the screen, at 1.5
                // times that height. On a 1080 px screen where 12 dp is 36 px this gives 360 - 36
                // = 324 wide and 486 high.
                int width = DisplayUtils.getScreenWidth(mContext) / 3 - DisplayUtils.dpToPx(mContext, 12);
                int height = (int) (1.5 * width);
                adapter.setItemHeight(height);
                // Runs only once; the listener is removed through the API-appropriate method,
                // because removeOnGlobalLayoutListener exists only from Jelly Bean on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    listView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else
                {
                    listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                reload();

            }
        });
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
                // With no list held, the load-more state is ended and no more pages are reported;
                // otherwise a positive more flag means another page exists.
                boolean b;
                if (themeListInfo == null)
                {
                    scrollListener.onLoadComplete();
                    b = false;
                } else
                {
                    b = themeListInfo.more > 0;
                }
                return b;
            }
        });
        listView.setOnScrollListener(scrollListener);
    }

    /**
     * 初始话时加载数据
     */
    private void loadData()
    {
        if (themeListInfo != null && CollectionUtils.isNotEmpty(themeListInfo.list))
        {
            // Same footer rule as the response handler. For example, 35 restored styles with more
            // at 0 add the footer, while 15 styles do not.
            if (themeListInfo.more <= 0 && !footViewAdded && CollectionUtils.size(themeListInfo.list) > PAGE_SIZE)
            {
                footViewAdded = true;
                listView.getRefreshableView().addFooterView(footView);
            }
            adapter.setThemeList(themeListInfo.list, true, themeListInfo.obtainedIds);
            loadingLayout.showContentView();
        } else
        {
            // A missing or empty cached list falls back to requesting the first page.
            reload();
        }
    }

    private void initFootView()
    {
        TextView tv = (TextView) footView.findViewById(R.id.tv_foot_view_tip);
        String tip = mContext.getResources().getString(R.string.theme_center_foot_tip);
        tv.setText(tip);
    }

    //  重新加载
    private void reload()
    {
        // 传进的类别在这里发请求
        ProfileManager.getInstance().requestThemeList(typeId, 0, PAGE_SIZE);
    }

    // 上拉加载更多调用
    private void loadMore()
    {
        // The next page starts at the held start offset, or at 0 when nothing has loaded yet.
        ProfileManager.getInstance().requestThemeList(typeId, themeListInfo == null ? 0 : themeListInfo.start, PAGE_SIZE);
    }

    @Override
    protected void applyTheme(ThemeBuilder builder)
    {
        super.applyTheme(builder);

        // Registering the adapter with the setter lets list rows be recolored along with the rest
        // of the fragment when the theme changes.
        ColorfulSetter setter = new ColorfulSetter(listView.getRefreshableView());
        setter.setAdapter(adapter);
        builder.addSetter(setter)
                .setBackgroundColor(android.R.id.content, R.attr.backgroundDefault);
    }

    @Override
    protected void onThemeIdChanged(int themeId)
    {
        super.onThemeIdChanged(themeId);
        adapter.setSelectId(SkinUtils.getThemeDressUpId());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventNotifyCenter.remove(callbackHandler);
    }

    private CallbackHandler callbackHandler = new CallbackHandler()
    {
        @EventNotifyCenter.MessageHandler(message = 783)
        public void onRecvSpaceStyleList(boolean flag, long typeId, ThemeListInfo themeListInfo)
        {
            // Every fragment instance receives this event, so only responses for this fragment's
            // category are handled.
            if (typeId == ThemeDressFragment.this.typeId)
            {
                // Both the pull-to-refresh and load-more indicators are ended before the flag is
                // checked, so they also stop on failure.
                listView.onRefreshComplete();
                scrollListener.onLoadComplete();
                if (flag)
                {
                    // With PAGE_SIZE 20, a response carrying start 20 replaces the list, while one
                    // carrying start 40 is appended with its start and more values.
                    if (themeListInfo.start > PAGE_SIZE)
                    {
                        ThemeDressFragment.this.themeListInfo.start = themeListInfo.start;
                        ThemeDressFragment.this.themeListInfo.more = themeListInfo.more;
                        ThemeDressFragment.this.themeListInfo.list.addAll(themeListInfo.list);
                    } else
                    {
                        ThemeDressFragment.this.themeListInfo = themeListInfo;
                    }

                    // The footer appears once no more pages remain and more than one page is
                    // loaded, and it is removed again when a later response reports more pages.
                    if (ThemeDressFragment.this.themeListInfo.more <= 0)
                    {
                        if (!footViewAdded && CollectionUtils.size(ThemeDressFragment.this.themeListInfo.list) > PAGE_SIZE)
                        {
                            footViewAdded = true;
                            listView.getRefreshableView().addFooterView(footView);
                        }
                    } else if (footViewAdded)
                    {
                        footViewAdded = false;
                        listView.getRefreshableView().removeFooterView(footView);
                    }

                    adapter.setThemeList(ThemeDressFragment.this.themeListInfo.list, true, ThemeDressFragment.this.themeListInfo.obtainedIds);
                    loadingLayout.showContentView();
                } else
                {
                    // When the retry count is 0, the full error view is shown with the response
                    // message when there is one. Otherwise the existing view stays and only a
                    // toast appears, using the response message or a retry string.
                    if (loadingLayout.getRetryCount() == 0)
                    {
                        loadingLayout.showErrorView();
                        if (themeListInfo != null)
                        {
                            UiHelper.showToast(mContext, themeListInfo.msg);
                        }

                    } else
                    {
                        UiHelper.showToast(mContext, themeListInfo != null ?
                                themeListInfo.msg : getResources().getString(R.string.loading_failed_please_retry));
                    }
                }
            }
        }

        @EventNotifyCenter.MessageHandler(message = 781)
        public void onBuyTheme(boolean flag, int themeId, SimpleBaseInfo descriptor)
        {
            // Not filtered by category. The first style with a matching id in the held list is
            // marked owned, and the adapter is not notified here.
            if (flag && themeListInfo != null)
            {
                for (int i = 0; i < themeListInfo.list.size(); i++)
                {
                    ThemeStyle style = themeListInfo.list.get(i);
                    if (style.id == themeId)
                    {
                        style.isuse = 1;
                        break;
                    }
                }
            }
        }
    };

    /**
     * 缓存
     */
    public interface ThemeListCache
    {
        /**
         * Implemented by the host context to keep each category's list across fragment recreation,
         * keyed by the category id.
         */
        void saveThemeList(long style, ThemeListInfo list);

        ThemeListInfo getThemeList(long style);
    }
}
