/*
 * Searches cities by keyword and hands the chosen one back to the place list screen. Typing two or
 * more trimmed characters, the search button, or the keyboard search action sets keyword and
 * requests the first page of 20 results from ProfileManager. Results arrive asynchronously in
 * notifyHandler as event 1291 and are filtered by requestTag. searchResult holds the merged pages,
 * and its start offset drives each next-page request made through LoadMoreHelper. Tapping a row
 * sends event 1292 with true and the city name, which BeenPlaceActivity's handler adds, then
 * closes this screen.
 */
package com.welvavan.ui.profile.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.data.profile.edit.BeenPlace;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.LocalPathUtils;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.itemadapter.profile.edit.CitySearchAdapter;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.SkinUtils;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;

/**
 * 个人资料之选择去过的地方
 */
public class BeenPlaceSearchActivity extends HTBaseThemeActivity
{
    private final String TAG = "BeenPlaceSearchActivity";
    /**
     * This page size is used for both first-page and next-page requests. It is also the boundary
     * that onRecvSearchCityResult uses to tell a first page from a later one.
     */
    private final int PAGE_SIZE = 20;
    /**
     * Passed with each search and compared with the tag in the result event, so results carrying a
     * different tag are ignored here.
     */
    private final int requestTag = 86;

    private Context mContext;
    private TextView emptyTipView;
    private TitleBar titleBar;
    private EditText searchEdit;
    private ImageView clearButton;
    private ImageButton backButton;
    private ImageView searchButton;

    private ListView listView;
    private CitySearchAdapter adapter;
    private LoadMoreHelper loadMoreListener;

    private String keyword;
    /**
     * Null before the first result and after clear or an emptied box; onLoadMore, hasMore and the
     * append branch all test it.
     */
    private BeenPlace searchResult;

    private View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();
            if (id == R.id.ImageButtonLeft) {
                finish();
            } else if (id == R.id.imgClear) {
                clear();
            } else if (id == R.id.imgSearch) {
                doSearch();
            }
        }
    };

    private CallbackHandler notifyHandler = new CallbackHandler()
    {
        @EventNotifyCenter.MessageHandler(message = 1291)
        public void onRecvSearchCityResult(int tag, boolean succ, BeenPlace info)
        {
            if (requestTag == tag) {
                // Called before any other check, so the loading state ends on success, on failure
                // and for dropped pages alike.
                loadMoreListener.onLoadComplete();
                if (succ && info != null) {
                    // The first page is requested at offset 0. A returned start of 20 or less
                    // replaces the results, and one above 20, such as 40, is appended.
                    if (info.start > PAGE_SIZE) {
                        // The search was reset while a later page was in flight, so this page is
                        // dropped instead of being appended to nothing.
                        if (searchResult == null) {
                            return;
                        }
                        searchResult.start = info.start;
                        searchResult.more = info.more;
                        searchResult.citys.addAll(info.citys);
                        // searchResult keeps the merged list, while the adapter is given only this
                        // page's cities.
                        adapter.updateData(info.citys, false);
                    } else {
                        searchResult = info;
                        adapter.updateData(info.citys, true);
                        if (CollectionUtils.isEmpty(info.citys)) {
                            emptyTipView.setVisibility(View.VISIBLE);
                        } else {
                            emptyTipView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // A failure can show both the server's message and the network toast, one
                    // after the other.
                    if (info != null) {
                        UiHelper.showToast(mContext, info.msg);
                    }
                    if (!NetworkUtils.isConnected(mContext)) {
                        UiHelper.showToast(mContext, "网络异常，请检查网络再试试");
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_school_search);
        mContext = this;

        EventNotifyCenter.add(ModuleEvents.class, notifyHandler);

        initTitleBar();
        initListView();
        initListeners();
        initAdapter();
    }

    private void initTitleBar()
    {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setLeftLayout(R.layout.home_left_btn);
        titleBar.setRightLayout(R.layout.home_searchbar2);
        // Hiding the title text leaves the title bar to the back button and the search bar.
        titleBar.findViewById(R.id.header_title).setVisibility(View.GONE);

        searchButton = titleBar.findViewById(R.id.imgSearch);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(clickListener);

        backButton = titleBar.findViewById(R.id.ImageButtonLeft);
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitleBack));
        backButton.setOnClickListener(clickListener);


        clearButton = findViewById(R.id.imgClear);
        clearButton.setOnClickListener(clickListener);

        searchEdit = titleBar.findViewById(R.id.edtSearch);
        searchEdit.setHint("搜索城市");
        searchEdit.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {
                // For example, "成都" (two characters) searches at once, "成" shows only the clear
                // button, and empty text resets. Each edit at two or more characters sends a new
                // first-page request.
                String key = s.toString().trim();
                if (key.length() >= 2) {
                    clearButton.setVisibility(View.VISIBLE);
                    startSearch(key);
                } else if (key.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    // Resetting keyword and searchResult stops load-more paging and empties the
                    // list.
                    keyword = "";
                    searchResult = null;
                    adapter.clear();
                }
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                boolean sent = false;
                // Only the search action is consumed; any other action returns false so the
                // editor's default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    sent = true;
                }
                return sent;
            }
        });
    }

    private void initListView()
    {
        listView = findViewById(R.id.lv_fuzzy_list);
        emptyTipView = findViewById(R.id.tv_no_resource_tip);
        // The helper wraps the list and becomes its scroll listener in initListeners.
        loadMoreListener = new LoadMoreHelper(listView);
    }

    private void initListeners()
    {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The row comes from the parent's adapter and is cast to BeenPlace.CityItem; a
                // null row does nothing.
                BeenPlace.CityItem city = (BeenPlace.CityItem) parent.getAdapter().getItem(position);
                if (city != null) {
                    // The true flag and name line up with onRecvAddCity's isAdd and city
                    // parameters; that screen applies the duplicate and limit checks.
                    EventNotifyCenter.notifyEvent(ModuleEvents.class,
                        1292, true, city.name);
                    finish();
                }
            }
        });

        loadMoreListener.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener()
        {
            @Override
            public void onLoadMore()
            {
                // No paging happens without a keyword and a first result to take the offset from.
                if (!CollectionUtils.isEmpty(keyword) && searchResult != null) {
                    requestNextPage();
                }
            }

            @Override
            public boolean hasMore()
            {
                loadMoreListener.onLoadComplete();
                // More pages exist only when the latest merged result reports more above 0, and
                // never before any result.
                return searchResult != null && searchResult.more > 0;
            }
        });
        listView.setOnScrollListener(loadMoreListener);
    }

    private void initAdapter()
    {
        adapter = new CitySearchAdapter(mContext);
        listView.setAdapter(adapter);
        // This runs after initTitleBar, so titleBar, backButton and searchButton already exist.
        applyTheme();
    }

    private void requestFirstPage()
    {
        ProfileManager.getInstance().searchCities(requestTag, keyword, 0, PAGE_SIZE);
    }

    private void requestNextPage()
    {
        // The offset comes from the merged result's start, so callers must have checked that
        // searchResult is non-null.
        ProfileManager.getInstance().searchCities(requestTag, keyword, searchResult.start, PAGE_SIZE);
    }

    public void clear()
    {
        // setText("") also fires afterTextChanged with empty text, which runs the same reset that
        // follows.
        searchEdit.getEditableText().clear();
        searchEdit.getEditableText().clearSpans();
        searchEdit.setText("");

        keyword = "";
        searchResult = null;
        adapter.clear();
    }

    private void startSearch(String key)
    {
        keyword = key;
        requestFirstPage();
    }

    private void doSearch()
    {
        keyword = searchEdit.getText().toString().trim();
        // The same two-character minimum applies as when typing; shorter input shows a toast and
        // sends nothing, though keyword is overwritten either way.
        if (keyword.length() < 2) {
            UiHelper.showToast(this, "搜索条件必须大于两个字符");
        } else {
            requestFirstPage();
        }
    }

    private void applyTheme()
    {
        // A skinned theme uses the theme's title bar image and skin icons; otherwise colours and
        // drawables come from theme attributes.
        if (SkinUtils.isThemeEnabled()) {
            HlxTheme hlxTheme = SkinUtils.getCurrentTheme();

            loadThemeBackground(hlxTheme);
            backButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            SkinUtils.applySkinIcon(this, backButton, R.drawable.ic_nav_back);
            searchButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            SkinUtils.applySkinIcon(this, searchButton, R.drawable.ic_main_search);
        }else{
            titleBar.setBackgroundColor(ThemeUtils.getColor(this, R.attr.backgroundTitleBar));
            backButton.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitleBack));
            backButton.setBackgroundResource(ThemeUtils.getAttrResId(this, R.attr.backgroundTitleBarButton));
            searchButton.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitleSearch));
            searchButton.setBackgroundResource(ThemeUtils.getAttrResId(this, R.attr.backgroundTitleBarButton));
        }
    }

    private void loadThemeBackground(HlxTheme hlxTheme)
    {
        String path = SkinUtils.getTitleBarImagePath(hlxTheme);
        // A missing file leaves the title bar background unchanged, and a file that cannot be
        // decoded falls back to the attribute background.
        if (LocalPathUtils.exists(path)) {
            Drawable drawable = Drawable.createFromPath(path);
            if (drawable == null) {
                titleBar.setBackgroundResource(ThemeUtils.getAttrResId(this, R.attr.backgroundTitleBar));
            } else {
                titleBar.setBackgroundDrawable(drawable);
                SkinUtils.applyDrawable(mContext, titleBar.getBackground());
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Removed after super.onDestroy; from then on, search results are no longer delivered
        // here.
        EventNotifyCenter.remove(notifyHandler);
    }

    @Override
    protected void onThemeChanged(int themeId)
    {
        super.onThemeChanged(themeId);
        applyTheme();
    }

    @Override
    protected void applyTheme(ThemeBuilder builder)
    {
        super.applyTheme(builder);
    }

    @Override
    protected void applyHlxTheme(ThemeBuilder builder, HlxTheme theme)
    {
        super.applyHlxTheme(builder, theme);
        // The skin is reapplied only when a theme object is given.
        if (theme != null) {
            applyTheme();
        }
    }
}
