/*
 * Runs a search screen for downloadable game resources. Text typed in the title-bar box triggers a
 * fuzzy suggestion request once it reaches two characters, and submitting a key requests a paged
 * resource search. Replies arrive asynchronously through three event handlers that are registered
 * in onCreate and removed in onDestroy. Those handlers switch visibility between the hot-keyword
 * grid, the fuzzy list and the result list. The handlers and the UI share currentKey, which
 * filters out replies for outdated keys, and searchResult, which accumulates pages and holds the
 * offset used by load-more. Search keys are also tracked for analytics, so each key is reported as
 * downloaded or not, and the box hint cycles through server suggestions every five seconds.
 */
package com.welvavan.ui.game;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.controller.ControllerEvents;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.framework.FrameworkEvents;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.InputMethodUtils;
import com.welvavan.framework.base.utils.LocalPathUtils;
import com.welvavan.framework.base.utils.ProgressInfo;
import com.welvavan.http.base.HttpCallback;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.SearchHistoryManager;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.home.HomeModule;
import com.welvavan.module.home.HomeResourceRequester;
import com.welvavan.module.home.SearchInfo;
import com.welvavan.module.home.SearchKeyInfo;
import com.welvavan.module.topic.TopicModule;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.itemadapter.SearchHistoryAdapter;
import com.welvavan.ui.itemadapter.game.AbstractGameDownloadItemAdapter;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;
import com.welvavan.ui.itemadapter.game.GameFuzzySearchAdapter;
import com.welvavan.utils.ErrorMessageUtils;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.PanUrlVerifyTask;
import com.welvavan.utils.SkinUtils;
import com.welvavan.framework.base.widget.title.TitleBar;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.ColorfulSetter;
import com.simple.colorful.setter.HintColorSetter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Implements ReadyDownloadDialog so the download adapter can show the ready-download overlay and
 * the captcha panel in this screen. It implements FuzzyItemListener so taps on fuzzy-list words
 * start a full search here.
 */
public class ResourceSearchActivity extends HTBaseThemeActivity
    implements HttpCallback,
    AbstractGameDownloadItemAdapter.ReadyDownloadDialog,
    GameFuzzySearchAdapter.FuzzyItemListener
{
    /**
     * Used as the page size of every searchResource request and as the first-page threshold in
     * onRecvResourceInfo. For example, a reply with start 20 replaces the list, while a reply with
     * start 40 is appended to the stored result.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate when the activity is
     * recreated.
     */
    private static final String STATE_SEARCH_KEY = "resource_search_key";
    private static final String STATE_SEARCH_DATA = "resource_search_data";
    private static final String STATE_SEARCH_KEYWORDS = "resource_search_keywords";
    private static final String STATE_SEARCH_COLORS = "resource_search_colors";

    /**
     * 搜索建议词列表
     */
    public static final String EXTRA_SEARCH_SUGGEST = "EXTRA_SEARCH_SUGGEST";
    /**
     * 当前显示的建议词索引
     */
    public static final String EXTRA_CURRENT_SUGGEST = "EXTRA_CURRENT_SUGGEST";

    /**
     * The keyword container, the fuzzy list and this result list work as alternative panes. Every
     * code path that changes the view sets the visibility of all three together, so only one of
     * them is meant to be shown at a time.
     */
    private PullToRefreshListView resultListView;
    private ListView fuzzyListView;
    private ListView searchHistoryListView;
    private View searchHistoryLayout;
    private TextView clearHistoryButton;
    /**
     * Mirrors SearchHistoryManager's list. It is refreshed after each runSearch and emptied when
     * the user confirms clearing the history.
     */
    private SearchHistoryAdapter searchHistoryAdapter;
    private GameDownloadItemAdapter gameDownloadAdapter;
    private GameFuzzySearchAdapter fuzzySearchAdapter;
    /**
     * Installed as the result list's scroll listener. It asks hasMore and onLoadMore when the user
     * nears the end, and forwards scroll events on to scrollListener.
     */
    private LoadMoreHelper loadMoreHelper;

    /**
     * Overlay shown or hidden by the download adapter through setDialogVisible.
     */
    private View readyDownloadLayout;

    private TitleBar titleBar;
    private ImageButton backButton;
    private ImageView searchButton;
    private EditText searchEdit;
    private ImageView clearButton;

    private BaseLoadingLayout loadingLayout;

    /**
     * Added once as the result list header. Its children are swapped instead, because
     * emptyHeaderView goes in only for an empty first page and is removed at the start of every
     * search and every result reply.
     */
    private LinearLayout headerContainer;
    private View emptyHeaderView;
    /** 许愿分类信息（检查开关后获取，用于空结果页点击跳转） */
    private SimpleBaseInfo wishCategoryInfo;

    private View keywordContainer;

    /**
     * Captcha panel driven by showCaptcha. The confirm button sends the typed code together with
     * the stored patchInfo and patchCode.
     */
    private View patchLayout;
    private PaintView patchImage;
    private EditText patchInput;
    private Button patchConfirmButton;
    private Button patchCancelButton;

    /**
     * Same object as this. It lets anonymous listeners pass the activity as a Context and cast it
     * back to Activity.
     */
    private Context mContext;

    /**
     * Holds all pages loaded so far for currentKey. Its start field is the offset for the next
     * page, and more > 0 means further pages exist. Null means no page is held, so onLoadMore
     * starts at 0, hasMore returns false, and a late non-first page is discarded.
     */
    private SearchInfo searchResult;
    /**
     * Parallel lists: colour i belongs to keyword i, and the colour list may be shorter or empty,
     * in which case the slot keeps its theme colours.
     */
    private ArrayList<String> keywords = new ArrayList<>();
    private ArrayList<String> keywordColors = new ArrayList<>();
    /** 搜索建议词轮播列表 */
    private ArrayList<String> suggestList = new ArrayList<>();
    /** 当前显示的建议词索引 */
    private int suggestIndex = 0;
    /**
     * Main-thread handler that runs the hint rotation.
     */
    private Handler mHandler = new Handler();
    /**
     * Each run happens five seconds after rotateHint and advances the index cyclically. For
     * example, with three suggestions index 2 becomes (2+1)%3 = 0. Because rotateHint posts this
     * runnable again, the loop continues until onPause removes it or fewer than two suggestions
     * remain.
     */
    private Runnable suggestRotator = new Runnable() {
        @Override
        public void run() {
            if (!CollectionUtils.isEmpty(suggestList) && suggestList.size() > 1) {
                suggestIndex = (suggestIndex + 1) % suggestList.size();
                rotateHint();
            } else {
                mHandler.removeCallbacks(this);
            }
        }
    };
    /**
     * Key of the latest fuzzy or full search. Replies carrying another key are ignored, and the
     * key is set to an empty string when the box is cleared.
     */
    private String currentKey;
    /**
     * Key of the last result reply that was processed. Comparing against it makes the per-key
     * statistics fire once for a key rather than once per page.
     */
    private String lastSearchKey;
    /** 已搜索待统计的关键词，若用户未下载，则在退出搜索界面时上报最后一次搜索关键字 */
    private String noDownloadKey;
    /** 模糊搜索时输入的关键字，若用户有下载行为，则统计 */
    private String fuzzyDownloadKey;
    /** 已有下载统计的联想关键字，再次搜索该关键字时不再记为未下载 */
    private String pendingDownloadKey;
    /**
     * Verify data kept between showCaptcha and the captcha panel's buttons; cleared when the panel
     * is hidden.
     */
    private PanUrlVerifyTask.PanVerifyInfo patchInfo;
    private String patchCode;

    /**
     * Makes onResume open the soft keyboard only the first time; later resumes hide it.
     */
    private boolean firstResume = true;
    /**
     * Records whether the fuzzy list or the result list was last filled, so onResume restores that
     * pane.
     */
    private boolean fuzzyShowing = false;

    @SuppressLint("HandlerLeak")
    private CallbackHandler searchEventHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 540)
        public void onRecvResourceInfo(SearchInfo info, String key) {
            // Drops replies for a key the user has moved past. For example, typing "ab" then "abc"
            // sends two requests, and the reply for "ab" is ignored once currentKey is "abc". When
            // currentKey is empty, any reply passes.
            if (!CollectionUtils.isEmpty(currentKey)) {
                if (!currentKey.equals(key)) {
                    // 好多异步操作，回调后check a下
                    return;
                }
            }

            Logger.i(ResourceSearchActivity.this, "onRecvRecommendInfo info = " + info);

            // Only on the first reply for a new key is the previous key reported as undownloaded
            // and the new one made pending. That event also enables the no-matching report, so
            // later pages of the same key do not repeat either event.
            boolean needReportEmpty = false;
            if (!currentKey.equals(lastSearchKey)) {
                if (!CollectionUtils.isEmpty(noDownloadKey)) {
                    EventTracker.getInstance().trackEvent("search_key_no_download", noDownloadKey);
                }
                // A key already credited with a download from the fuzzy list is not tracked again.
                // For example, after a fuzzy-list download for "abc", onRecvKeyStatistics sets
                // pendingDownloadKey to "abc", and a full search for "abc" then clears both keys
                // instead of marking it undownloaded.
                if (currentKey.equals(pendingDownloadKey)) {
                    pendingDownloadKey = null;
                    noDownloadKey = null;
                } else {
                    pendingDownloadKey = null;
                    noDownloadKey = currentKey;
                }
                lastSearchKey = currentKey;
                needReportEmpty = true;
            }

            // A result reply means the result pane is current, so onResume will restore it instead
            // of the fuzzy list.
            fuzzyShowing = false;
            resultListView.onRefreshComplete();
            // Removed before the reply is inspected, so an empty-result header from an earlier key
            // cannot stay above new results.
            headerContainer.removeAllViews();
            if (gameDownloadAdapter != null && info != null && info.isSucc()) {
                // Load-more is told the page finished before the early return below, so it can
                // request pages again later.
                loadMoreHelper.onLoadComplete();
                // A later page cannot be appended when no first page is held, for example after an
                // empty reply or clear(), so that reply is dropped.
                if (info.start > PAGE_SIZE && searchResult == null) {
                    return;
                }

                keywordContainer.setVisibility(View.GONE);
                fuzzyListView.setVisibility(View.GONE);
                resultListView.setVisibility(View.VISIBLE);

                // A reply start of at most PAGE_SIZE is treated as a first page and replaces the
                // list; a larger start is appended.
                if (info.start <= PAGE_SIZE) {
                    // With no matching apps, the empty header and the server's recommendations are
                    // shown instead. The page tag is switched so that downloads from these rows
                    // are attributed to recommendations.
                    if (info.gameapps.size() == 0) {
                        headerContainer.addView(emptyHeaderView);
                        gameDownloadAdapter.setData(info.recommends, null, true);
                        gameDownloadAdapter.setGamePage("search_recommend");
                        reportNoResult();
                        if (needReportEmpty) {
                            EventTracker.getInstance().trackEvent("search_key_no_matching", lastSearchKey);
                        }
                        // The highlight is cleared because the recommended rows are not matches
                        // for the key.
                        gameDownloadAdapter.setHighlightKey("");
                        // An empty reply clears the stored result and its paging offset, so no
                        // further pages are requested for this key.
                        searchResult = null;
                        return;
                    }
                    searchResult = info;
                    // Reports no-matching when no returned title contains the key as an exact,
                    // case-sensitive substring. For example, key "abc" with titles that only
                    // contain "ABC" triggers the event, but only on the first reply for that key.
                    boolean hasMatchKey = false;
                    for (GameInfo gameInfo : searchResult.gameapps) {
                        if (gameInfo.getAppTitle().contains(currentKey)) {
                            hasMatchKey = true;
                            break;
                        }
                    }
                    if (needReportEmpty && !hasMatchKey) {
                        EventTracker.getInstance().trackEvent("search_key_no_matching", lastSearchKey);
                    }
                    gameDownloadAdapter.setHighlightKey(currentKey);
                    EventTracker.getInstance().trackEvent("click_app_search_show_result_page");
                } else {
                    // The next offset and the more flag are taken from this reply, and its apps
                    // are added to the stored list. The setData call below then receives the whole
                    // accumulated list.
                    searchResult.start = info.start;
                    searchResult.more = info.more;
                    searchResult.gameapps.addAll(info.gameapps);
                }
                gameDownloadAdapter.setData(searchResult.gameapps, null, true);
                loadingLayout.setVisibility(View.GONE);
            } else if (info != null) {
                loadMoreHelper.onLoadFailed();
                UiHelper.showToast(ResourceSearchActivity.this, ErrorMessageUtils.getErrorMessage(info.code, info.msg));
            } else {
                loadMoreHelper.onLoadFailed();
                loadingLayout.setVisibility(View.VISIBLE);
                loadingLayout.showErrorView();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 559)
        public void onFuzzySearch(SearchKeyInfo info, String key) {
            if (!CollectionUtils.isEmpty(currentKey)) {
                if (!currentKey.equals(key)) {
                    // 好多异步操作，回调后check a下
                    return;
                }
            }

            Logger.i(ResourceSearchActivity.this, "onRecvFuzzyInfo info = " + info);

            // The adapter gets a mixed list whose first element is the reply's result object,
            // followed by the suggested keyword strings. The key is remembered as fuzzyDownloadKey
            // so a download started from this list is credited to it.
            String fuzzySearchKey = currentKey;
            fuzzyShowing = true;
            if (fuzzySearchAdapter != null && info != null && info.isSucc()) {
                List<Object> data = new ArrayList<>();
                data.add(info.result);
                data.addAll(info.keywords);
                fuzzySearchAdapter.setData(true, data);
                fuzzyDownloadKey = fuzzySearchKey;
                fuzzySearchAdapter.setHighlightKey(fuzzySearchKey);
            } else {
                fuzzySearchAdapter.setData(true, null);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 546)
        public void onSearchKeyWord(boolean succ, List<String> keyword, List<String> colorslist) {
            if (succ) {
                loadingLayout.setVisibility(View.GONE);
                keywords.clear();
                keywordColors.clear();
                keywords.addAll(keyword);
                if (colorslist != null) {
                    keywordColors.addAll(colorslist);
                }

                showKeywords();
            } else {
                keywordContainer.setVisibility(View.GONE);
                fuzzyListView.setVisibility(View.GONE);
                resultListView.setVisibility(View.VISIBLE);

                loadingLayout.setVisibility(View.VISIBLE);
                loadingLayout.showErrorView();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 584)
        public void onRecvSearchSuggest(boolean succ, ArrayList<String> list, String errorMsg) {
            if (succ && !CollectionUtils.isEmpty(list)) {
                suggestList = list;
                suggestIndex = 0;
                rotateHint();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 1795)
        public void onRecvKeyStatistics(String key) {
            if (!CollectionUtils.isEmpty(key)) {
                if (!CollectionUtils.isEmpty(noDownloadKey) || !CollectionUtils.isEmpty(fuzzyDownloadKey)) {
                    if (CollectionUtils.isEmpty(noDownloadKey)) {
                        pendingDownloadKey = fuzzyDownloadKey;
                    }
                    EventTracker.getInstance().trackEvent("search_key_have_download", key);
                    fuzzyDownloadKey = null;
                    noDownloadKey = null;
                }
            }
        }

        /**
         * 检查“许愿分类开关”的回调：保存分类信息，用于空结果页点击跳转。
         * @param categoryId 分类 id，只处理 64
         * @param info 分类信息
         */
        @EventNotifyCenter.MessageHandler(message = 621)
        public void onRecvCheckCatagorySwitch(int categoryId, SimpleBaseInfo info) {
            if (64 == categoryId) {
                // Stored even when the reply reports failure; the empty-header click then shows
                // its message instead of opening the category.
                wishCategoryInfo = info;
            }
        }

        // These three handlers only redraw both adapters so their rows can show the new install
        // state of the reported app.
        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String packageName, long appId) {
            if (gameDownloadAdapter != null) {
                gameDownloadAdapter.notifyDataSetChanged();
            }
            if (fuzzySearchAdapter != null) {
                fuzzySearchAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String packageName, long appId) {
            if (gameDownloadAdapter != null) {
                gameDownloadAdapter.notifyDataSetChanged();
            }
            if (fuzzySearchAdapter != null) {
                fuzzySearchAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String packageName, long appId) {
            if (gameDownloadAdapter != null) {
                gameDownloadAdapter.notifyDataSetChanged();
            }
            if (fuzzySearchAdapter != null) {
                fuzzySearchAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Registered under FrameworkEvents. Each event is forwarded by url to both adapters, so
     * whichever adapter shows that download updates its row.
     */
    private CallbackHandler downloadEventHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 258)
        public void onProgress(String url, String path, ProgressInfo info) {
            if (gameDownloadAdapter != null) {
                gameDownloadAdapter.onProgress(url, info);
            }
            if (fuzzySearchAdapter != null) {
                fuzzySearchAdapter.onProgress(url, info);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onDownloadSucc(String url, String path) {
            if (gameDownloadAdapter != null) {
                gameDownloadAdapter.onDataChanged(url);
            }
            if (fuzzySearchAdapter != null) {
                fuzzySearchAdapter.onDataChanged(url);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadCancel(String url, String path) {
            Logger.i(this, "recv download cancel url = " + url);
            if (gameDownloadAdapter != null) {
                gameDownloadAdapter.onUrlUpdated(url);
            }
            if (fuzzySearchAdapter != null) {
                fuzzySearchAdapter.onUrlUpdated(url);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onDownloadError(String url, String path, Object ex) {
            if (gameDownloadAdapter != null) {
                gameDownloadAdapter.onUrlRemoved(url);
            }
            if (fuzzySearchAdapter != null) {
                fuzzySearchAdapter.onUrlRemoved(url);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 270)
        public void onReceiveNoopsycheDownload(boolean refresh) {
            // Only a visible list is redrawn for this event.
            if (gameDownloadAdapter != null && resultListView.getVisibility() == View.VISIBLE) {
                gameDownloadAdapter.notifyDataSetChanged();
            }
            if (fuzzySearchAdapter != null && fuzzyListView.getVisibility() == View.VISIBLE) {
                fuzzySearchAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Registered under ControllerEvents. Every handler here just redraws both adapters so rows
     * reflect the new task state.
     */
    private CallbackHandler orderEventHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            if (gameDownloadAdapter != null) {
                gameDownloadAdapter.notifyDataSetChanged();
            }
            if (fuzzySearchAdapter != null) {
                fuzzySearchAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onOrderCancel(String url) {
            if (gameDownloadAdapter != null) {
                gameDownloadAdapter.notifyDataSetChanged();
            }
            if (fuzzySearchAdapter != null) {
                fuzzySearchAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 518)
        public void onOrderFinish(String url) {
            if (gameDownloadAdapter != null) {
                gameDownloadAdapter.notifyDataSetChanged();
            }
            if (fuzzySearchAdapter != null) {
                fuzzySearchAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 515)
        public void onOrderErr(String url) {
            if (gameDownloadAdapter != null) {
                gameDownloadAdapter.notifyDataSetChanged();
            }
            if (fuzzySearchAdapter != null) {
                fuzzySearchAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (gameDownloadAdapter != null) {
                gameDownloadAdapter.notifyDataSetChanged();
            }
            if (fuzzySearchAdapter != null) {
                fuzzySearchAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            if (gameDownloadAdapter != null) {
                gameDownloadAdapter.notifyDataSetChanged();
            }
            if (fuzzySearchAdapter != null) {
                fuzzySearchAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            if (gameDownloadAdapter != null) {
                gameDownloadAdapter.notifyDataSetChanged();
            }
            if (fuzzySearchAdapter != null) {
                fuzzySearchAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String url) {
            if (gameDownloadAdapter != null) {
                gameDownloadAdapter.notifyDataSetChanged();
            }
            if (fuzzySearchAdapter != null) {
                fuzzySearchAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            if (gameDownloadAdapter != null) {
                gameDownloadAdapter.notifyDataSetChanged();
            }
            if (fuzzySearchAdapter != null) {
                fuzzySearchAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            if (gameDownloadAdapter != null) {
                gameDownloadAdapter.notifyDataSetChanged();
            }
            if (fuzzySearchAdapter != null) {
                fuzzySearchAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            if (gameDownloadAdapter != null) {
                gameDownloadAdapter.notifyDataSetChanged();
            }
            if (fuzzySearchAdapter != null) {
                fuzzySearchAdapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String url) {
            if (gameDownloadAdapter != null) {
                gameDownloadAdapter.notifyDataSetChanged();
            }
            if (fuzzySearchAdapter != null) {
                fuzzySearchAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The intent extras are read first, so the suggestion request further down is only made when
     * no list was passed in. initListViews must run before the pane and state code, because it
     * creates the two list views and gameDownloadAdapter that later lines use.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        // 接收传入的建议词轮播列表
        suggestList = getIntent().getStringArrayListExtra(EXTRA_SEARCH_SUGGEST);
        suggestIndex = getIntent().getIntExtra(EXTRA_CURRENT_SUGGEST, 0);

        EventNotifyCenter.add(ModuleEvents.class, searchEventHandler);
        EventNotifyCenter.add(FrameworkEvents.class, downloadEventHandler);
        EventNotifyCenter.add(ControllerEvents.class, orderEventHandler);
        setContentView(R.layout.activity_resource_search);
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setLeftLayout(R.layout.home_left_btn);
        titleBar.setRightLayout(R.layout.home_searchbar2);
        titleBar.findViewById(R.id.header_title).setVisibility(View.GONE);

        searchButton = (ImageView) titleBar.findViewById(R.id.imgSearch);
        searchButton.setVisibility(View.VISIBLE);
        searchButton.setOnClickListener(clickListener);

        backButton = (ImageButton) titleBar.findViewById(R.id.ImageButtonLeft);
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitleBack));
        backButton.setOnClickListener(clickListener);

        clearButton = (ImageView) findViewById(R.id.imgClear);
        clearButton.setOnClickListener(clickListener);

        searchEdit = (EditText) titleBar.findViewById(R.id.edtSearch);
        searchEdit.addTextChangedListener(searchTextWatcher);
        // The keyboard's search action behaves like the search button, except that it does not
        // change the page tag or track the submit event.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    submitSearch();
                    return true;
                }
                return false;
            }
        });

        initListViews();

        keywordContainer = findViewById(R.id.keyword_container);
        // On a fresh start this is still the initial empty list, so the result pane sits under the
        // loading view until onSearchKeyWord arrives.
        if (CollectionUtils.isEmpty(keywords)) {
            keywordContainer.setVisibility(View.GONE);
            fuzzyListView.setVisibility(View.GONE);
            resultListView.setVisibility(View.VISIBLE);
        } else {
            keywordContainer.setVisibility(View.VISIBLE);
            fuzzyListView.setVisibility(View.GONE);
            resultListView.setVisibility(View.GONE);
        }

        // Wires all twelve keyword slots that showKeywords fills; clickListener handles taps on
        // them by view id.
        findViewById(R.id.keyword_1).setOnClickListener(clickListener);
        findViewById(R.id.keyword_2).setOnClickListener(clickListener);
        findViewById(R.id.keyword_3).setOnClickListener(clickListener);
        findViewById(R.id.keyword_4).setOnClickListener(clickListener);
        findViewById(R.id.keyword_5).setOnClickListener(clickListener);
        findViewById(R.id.keyword_6).setOnClickListener(clickListener);
        findViewById(R.id.keyword_7).setOnClickListener(clickListener);
        findViewById(R.id.keyword_8).setOnClickListener(clickListener);
        findViewById(R.id.keyword_9).setOnClickListener(clickListener);
        findViewById(R.id.keyword_10).setOnClickListener(clickListener);
        findViewById(R.id.keyword_11).setOnClickListener(clickListener);
        findViewById(R.id.keyword_12).setOnClickListener(clickListener);

        // Restored state overrides the defaults. showKeywords picks the pane, and any saved result
        // is put back into the adapter without a new request.
        if (savedInstanceState != null) {
            searchResult = savedInstanceState.getParcelable(STATE_SEARCH_DATA);
            currentKey = savedInstanceState.getString(STATE_SEARCH_KEY);
            keywords = savedInstanceState.getStringArrayList(STATE_SEARCH_KEYWORDS);
            keywordColors = savedInstanceState.getStringArrayList(STATE_SEARCH_COLORS);

            showKeywords();

            if (searchResult != null) {
                gameDownloadAdapter.setData(searchResult.gameapps, null, true);
            }
        }

        readyDownloadLayout = findViewById(R.id.rly_readyDownload);
        readyDownloadLayout.setVisibility(View.GONE);
        // Lets the download adapter call setDialogVisible and showCaptcha on this activity.
        gameDownloadAdapter.setReadyDialog(this);

        patchLayout = findViewById(R.id.rly_patch);
        patchImage = (PaintView)findViewById(R.id.iv_patch);
        patchInput = (EditText)findViewById(R.id.tv_patch);
        patchConfirmButton = (Button)findViewById(R.id.btn_patch);
        patchCancelButton = (Button)findViewById(R.id.btn_patchcancle);

        patchImage.setOnClickListener(clickListener);
        patchConfirmButton.setOnClickListener(clickListener);
        patchCancelButton.setOnClickListener(clickListener);

        // load key words
        HomeModule.getInstance().requestSearchKeywords();
        // 仅在未传入建议词列表时，主动请求搜索建议词
        if (CollectionUtils.isEmpty(suggestList)) {
            HomeResourceRequester.getInstance().requestSearchSuggest();
        }

        // Starts as the loading view covering the panes. Its reload button calls reload(), which
        // chooses between refetching keywords and repeating the search.
        loadingLayout = (BaseLoadingLayout) findViewById(R.id.base_loading_layout);
        loadingLayout.setReloadListener(new BaseLoadingLayout.ReloadListener() {

            @Override
            public void onReload(View v) {
                reload();
            }
        });
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.showLoadingView();

        // 主动检查许愿分类开关，回调 onRecvCheckCatagorySwitch 保存 info
        TopicModule.getInstance().requestCheckCategorySwitch(64);

        // Applied once here, and again on theme changes through onThemeChanged and applyHlxTheme.
        refreshTitleBarStyle();
    }

    /**
     * 设置TitleBar皮肤
     * @param hlxTheme 皮肤
     */
    private void applyTitleBarTheme(HlxTheme hlxTheme) {
        String url = SkinUtils.getTitleBarImagePath(hlxTheme);
        if (!LocalPathUtils.exists(url)) {
            return;
        }
        Drawable drawable = Drawable.createFromPath(url);
        if (drawable == null) {
            titleBar.setBackgroundResource(ThemeUtils.getAttrResId(this, R.attr.backgroundTitleBar));
            return;
        }
        titleBar.setBackgroundDrawable(drawable);
        SkinUtils.applyDrawable(ResourceSearchActivity.this, titleBar.getBackground());
    }

    /**
     * With a skin enabled, the title bar uses the skin image and skin-tinted icons. Otherwise the
     * background colour, icons and button backgrounds come from theme attributes.
     */
    private void refreshTitleBarStyle() {
        if (SkinUtils.isThemeEnabled()) {
            final HlxTheme hlxTheme = SkinUtils.getCurrentTheme();
            applyTitleBarTheme(hlxTheme);

            backButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            SkinUtils.applySkinIcon(this, backButton, R.drawable.ic_nav_back);

            searchButton.setBackgroundResource(R.drawable.sl_title_bar_button);
            SkinUtils.applySkinIcon(this, searchButton, R.drawable.ic_main_search);
        } else {
            titleBar.setBackgroundColor(ThemeUtils.getColor(this, R.attr.backgroundTitleBar));
            backButton.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitleBack));
            backButton.setBackgroundResource(ThemeUtils.getAttrResId(this, R.attr.backgroundTitleBarButton));
            searchButton.setImageDrawable(ThemeUtils.getAttrDrawable(this, R.attr.drawableTitleSearch));
            searchButton.setBackgroundResource(ThemeUtils.getAttrResId(this, R.attr.backgroundTitleBarButton));
        }
    }

    /**
     * Builds the result header, both adapters, load-more paging and the search history section,
     * then sets the statistics origin. It must run before any code that touches fuzzyListView,
     * resultListView or the adapters.
     */
    private void initListViews() {
        headerContainer = new LinearLayout(this);

        emptyHeaderView = LayoutInflater.from(this).inflate(R.layout.header_resource_search_empty, null);

        fuzzyListView = (ListView) findViewById(R.id.fuzzy_list);
        // Receives the onKeywordClick callback through the FuzzyItemListener cast. Its own scroll
        // listener hides the keyboard when the user drags the list.
        fuzzySearchAdapter = new GameFuzzySearchAdapter(this, "search_0");
        fuzzySearchAdapter.setFuzzyListener((GameFuzzySearchAdapter.FuzzyItemListener) this);
        fuzzyListView.setAdapter(fuzzySearchAdapter);
        fuzzyListView.setOnScrollListener(scrollListener);

        resultListView = (PullToRefreshListView) findViewById(R.id.list);
        // Pull-to-refresh is disabled. The result handler still calls onRefreshComplete on every
        // reply.
        resultListView.setPullToRefreshEnabled(false);
        // The header is added before setAdapter, which ListView requires on older Android versions
        // for headers to appear.
        resultListView.getRefreshableView().addHeaderView(headerContainer);
        gameDownloadAdapter = new GameDownloadItemAdapter(this, "search_0");

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

            }
        });
        resultListView.setAdapter(gameDownloadAdapter);
        // Scroll events flow from the list to loadMoreHelper and then to scrollListener, so paging
        // and keyboard hiding both keep working.
        loadMoreHelper = new LoadMoreHelper(resultListView.getRefreshableView());
        loadMoreHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the page that starts at the stored offset, or at 0 when no result is
                // held. The reply goes through onRecvResourceInfo, which appends it.
                if (!CollectionUtils.isEmpty(currentKey)) {
                    try {
                        int start = searchResult == null ? 0 : searchResult.start;
                        HomeModule.getInstance().searchResource(currentKey, start, PAGE_SIZE);
                    } catch (UnsupportedEncodingException e) {
                        Logger.e(this, "search resource error2 = " + e + ", key = " + currentKey);
                    }
                }
            }

            @Override
            public boolean hasMore() {
                // With no key or no stored result, the helper is marked complete and told there is
                // nothing more. Otherwise the server's more flag decides.
                if (CollectionUtils.isEmpty(currentKey)) {
                    loadMoreHelper.onLoadComplete();
                    return false;
                } else if (searchResult == null) {
                    loadMoreHelper.onLoadComplete();
                    return false;
                } else {
                    return searchResult.more > 0;
                }
            }
        });
        loadMoreHelper.setOnScrollListener(scrollListener);
        resultListView.setOnScrollListener(loadMoreHelper);

        emptyHeaderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A failed category check shows its message instead. If no check reply has arrived
                // yet (null), the category is opened anyway, using the same id 64 that onCreate
                // checks.
                if (wishCategoryInfo != null && !wishCategoryInfo.isSucc()) {
                    UiHelper.showToast(mContext, wishCategoryInfo.msg);
                    return;
                }
                EventTracker.getInstance().trackEvent("enter_wish_category_from_resource_search");
                UiHelper.startCategory(mContext, 64L);
            }
        });

        searchHistoryLayout = findViewById(R.id.ll_search_history);
        searchHistoryListView = (ListView) findViewById(R.id.lv_search_history);
        searchHistoryAdapter = new SearchHistoryAdapter(mContext);
        searchHistoryListView.setAdapter(searchHistoryAdapter);
        searchHistoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The text watcher is detached while the box is filled, so showing the chosen key
                // does not also start a fuzzy search; it is reattached afterwards.
                currentKey = (String) parent.getAdapter().getItem(position);
                runSearch(currentKey);
                searchEdit.removeTextChangedListener(searchTextWatcher);
                searchEdit.setText(currentKey);
                searchEdit.setSelection(currentKey.length());
                clearButton.setVisibility(View.VISIBLE);
                searchEdit.addTextChangedListener(searchTextWatcher);
            }
        });

        clearHistoryButton = (TextView) findViewById(R.id.tv_search_history_clear);
        clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(mContext, ThemeUtils.getDialogTheme());
                LayoutInflater inflater = LayoutInflater.from(mContext);
                View dialogView = inflater.inflate(R.layout.include_dialog_two, null);
                dialogView.findViewById(R.id.tv_msg).setVisibility(View.GONE);
                TextView tvMsgCenter = (TextView) dialogView.findViewById(R.id.tv_msg_gravity_center);
                tvMsgCenter.setVisibility(View.VISIBLE);
                tvMsgCenter.setText(mContext.getString(R.string.clear_search_history_tip));
                dialog.setContentView(dialogView);
                // The dialog is shown only while the activity is not finishing. Confirming clears
                // the stored history and the adapter and hides the section; cancelling just closes
                // the dialog.
                if (!((Activity) mContext).isFinishing()) {
                    dialog.show();
                }

                dialogView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                dialogView.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        SearchHistoryManager.getInstance().clearHistory();
                        searchHistoryAdapter.clearData();
                        searchHistoryLayout.setVisibility(View.GONE);
                    }
                });
            }
        });

        // The history section starts hidden when nothing is stored; runSearch shows it once a key
        // has been added.
        List<String> searchHistoryList = SearchHistoryManager.getInstance().getHistoryList();
        if (CollectionUtils.isEmpty(searchHistoryList)) {
            searchHistoryLayout.setVisibility(View.GONE);
        } else {
            searchHistoryLayout.setVisibility(View.VISIBLE);
            searchHistoryAdapter.setData(searchHistoryList, true);
        }

        reportPageView();
    }

    private void reportPageView() {
        // Both adapters start with the "search" origin. reportNoResult later switches the result
        // adapter to "search_empty".
        gameDownloadAdapter.setOriginStatistics("search", "", "", "", "");
        fuzzySearchAdapter.setOriginStatistics("search", "", "", "", "");
    }

    /**
     * Retry path for the error view. Without keywords it refetches them. Otherwise an empty box
     * takes the current hint as the key, which is searched when it has at least two characters,
     * and keywords are refetched otherwise.
     */
    private void reload() {
        if (CollectionUtils.isEmpty(keywords)) {
            HomeModule.getInstance().requestSearchKeywords();// reload keywords
        } else {
            String hintStr = searchEdit.getHint().toString().trim();
            if (CollectionUtils.isEmpty(currentKey) && !CollectionUtils.isEmpty(hintStr)) {
                currentKey = hintStr;
                // The watcher is attached here, so for a hint of two or more characters this
                // setText also starts a fuzzy search before the full search request below.
                searchEdit.setText(hintStr);
                searchEdit.setSelection(hintStr.length());
            }

            if (!CollectionUtils.isEmpty(currentKey) && currentKey.length() >= 2) {
                try {
                    HomeModule.getInstance().searchResource(currentKey, 0, PAGE_SIZE);
                } catch (UnsupportedEncodingException ex) {
                }
            } else {
                HomeModule.getInstance().requestSearchKeywords();// reload keywords
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fuzzyShowing) {
            if (fuzzySearchAdapter != null) {
                fuzzySearchAdapter.notifyDataSetChanged();
                if (!fuzzySearchAdapter.isEmpty() && keywordContainer != null) {
                    keywordContainer.setVisibility(View.GONE);
                    fuzzyListView.setVisibility(View.VISIBLE);
                    resultListView.setVisibility(View.GONE);
                } else {
                    keywordContainer.setVisibility(View.VISIBLE);
                    fuzzyListView.setVisibility(View.GONE);
                    resultListView.setVisibility(View.GONE);
                }
            }
        } else {
            if (gameDownloadAdapter != null) {
                gameDownloadAdapter.notifyDataSetChanged();
                if (!gameDownloadAdapter.isEmpty() && keywordContainer != null) {
                    keywordContainer.setVisibility(View.GONE);
                    fuzzyListView.setVisibility(View.GONE);
                    resultListView.setVisibility(View.VISIBLE);
                } else {
                    keywordContainer.setVisibility(View.VISIBLE);
                    fuzzyListView.setVisibility(View.GONE);
                    resultListView.setVisibility(View.GONE);
                }
            }
        }

        // Restarts the hint rotation that onPause stopped.
        rotateHint();

        if (firstResume) {
            InputMethodUtils.showSoftInput(this, searchEdit);
            firstResume = false;
        } else {
            InputMethodUtils.hideSoftInput(this, searchEdit);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the self-reposting rotation so the handler does not keep running while the screen
        // is paused.
        mHandler.removeCallbacks(suggestRotator);
    }

    @Override
    public void onDestroy() {
        // Handlers are unregistered so no further replies reach this activity. A key that was
        // searched but never credited with a download is reported one last time.
        super.onDestroy();
        EventNotifyCenter.remove(searchEventHandler);
        EventNotifyCenter.remove(downloadEventHandler);
        EventNotifyCenter.remove(orderEventHandler);
        if (!CollectionUtils.isEmpty(noDownloadKey)) {
            EventTracker.getInstance().trackEvent("search_key_no_download", noDownloadKey);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The current result, including its offset and more flag, is saved with the key and
        // keyword lists and restored in onCreate.
        outState.putParcelable(STATE_SEARCH_DATA, searchResult);
        outState.putString(STATE_SEARCH_KEY, currentKey);
        outState.putStringArrayList(STATE_SEARCH_KEYWORDS, keywords);
        outState.putStringArrayList(STATE_SEARCH_COLORS, keywordColors);
    }

    /**
     * Emptying the box fires the watcher's empty-text branch, which resets currentKey, the result
     * adapter and the panes. Clearing searchResult also makes later pages be dropped and stops
     * load-more.
     */
    public void clear() {

        searchEdit.getEditableText().clear();
        searchEdit.getEditableText().clearSpans();
        searchEdit.setText("");

        gameDownloadAdapter.setData(null, null, true);
        fuzzySearchAdapter.clear();
        searchResult = null;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();

            // Dispatches by view id over the back, clear and search buttons, the twelve keyword
            // slots and the captcha controls.
            if (viewId == R.id.ImageButtonLeft) {
                finish();

            } else if (viewId == R.id.imgClear) {
                clear();

            } else if (viewId == R.id.imgSearch) {
                // The page tag is set even if submitSearch returned early because of a short or
                // empty key.
                submitSearch();
                gameDownloadAdapter.setGamePage("search_result");
                EventTracker.getInstance().trackEvent("click_app_search_submit");
            } else if (viewId == R.id.keyword_1 ||
                    viewId == R.id.keyword_2 ||
                    viewId == R.id.keyword_3 ||
                    viewId == R.id.keyword_4 ||
                    viewId == R.id.keyword_5 ||
                    viewId == R.id.keyword_6 ||
                    viewId == R.id.keyword_7 ||
                    viewId == R.id.keyword_8 ||
                    viewId == R.id.keyword_9 ||
                    viewId == R.id.keyword_10 ||
                    viewId == R.id.keyword_11 ||
                    viewId == R.id.keyword_12) {

                // The tapped slot's text is written into the box first, because submitSearch reads
                // the key from the box. The watcher is detached meanwhile, so no fuzzy search is
                // started; a one-character keyword still gets the length toast.
                TextView tv = (TextView) findViewById(viewId);
                currentKey = tv.getText().toString().trim();
                searchEdit.removeTextChangedListener(searchTextWatcher);
                searchEdit.setText(currentKey);
                searchEdit.setSelection(currentKey.length());
                clearButton.setVisibility(View.VISIBLE);
                keywordContainer.setVisibility(View.GONE);

                resultListView.setVisibility(View.VISIBLE);
                gameDownloadAdapter.setGamePage("search_key_word");
                submitSearch();
                searchEdit.addTextChangedListener(searchTextWatcher);

                EventTracker.getInstance().trackEvent("click_app_search_key_word_container");
            } else if (viewId == R.id.iv_patch) {
                // Tapping the captcha image asks the adapter for a new verify request using the
                // stored info.
                gameDownloadAdapter.startVerifyRequest(patchInfo);
            } else if (viewId == R.id.btn_patch) {
                // Sends the typed code with the stored info and code, then hides the panel
                // whatever the outcome.
                String codeinput = patchInput.getText().toString();
                gameDownloadAdapter.submitVerifyCode(patchInfo, codeinput, patchCode);
                patchLayout.setVisibility(View.GONE);
            } else if (viewId == R.id.btn_patchcancle) {
                patchLayout.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Hides the keyboard when the user starts dragging either list. The fuzzy list uses this
     * listener directly, and the result list reaches it through loadMoreHelper.
     */
    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    InputMethodUtils.hideSoftInput(ResourceSearchActivity.this, getWindow().getDecorView());
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };

    /**
     * Setting currentKey first ensures that only the reply for this exact text passes the stale
     * check in onFuzzySearch.
     */
    private void startFuzzySearch(String key) {
        currentKey = key;

        keywordContainer.setVisibility(View.GONE);
        resultListView.setVisibility(View.GONE);
        fuzzyListView.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);

        HomeModule.getInstance().fuzzySearch(currentKey);
    }

    /**
     * An empty box falls back to the current hint, but only when suggestions are loaded. A
     * one-character key is rejected with a toast. For example, "a" shows the toast, while an empty
     * box with a loaded hint puts the hint in the box and searches it.
     */
    private void submitSearch() {
        String key = searchEdit.getText().toString().trim();
        if (CollectionUtils.isEmpty(key)) {
            String hintStr = searchEdit.getHint().toString().trim();
            if (CollectionUtils.isEmpty(suggestList) || CollectionUtils.isEmpty(hintStr)) {
                return;
            }
            key = hintStr;
            // The watcher is attached here, so for a hint of two or more characters this also
            // starts a fuzzy search, and runSearch then switches back to the result pane.
            searchEdit.setText(key);
            searchEdit.setSelection(key.length());
            EventTracker.getInstance().trackEvent("click_app_search_key_word");
        } else if (key.length() < 2) {
            UiHelper.showToast(this, "搜索条件必须大于两个字符");
            EventTracker.getInstance().trackEvent("click_app_search_key_word_less_than_two_tip");
            return;
        }
        runSearch(key);
    }

    /**
     * Shows the result pane, clears the header and requests the first page from offset 0. The key
     * is recorded in history only if the request call did not throw, and the history section is
     * then shown.
     */
    private void runSearch(String key) {
        keywordContainer.setVisibility(View.GONE);
        fuzzyListView.setVisibility(View.GONE);
        resultListView.setVisibility(View.VISIBLE);
        headerContainer.removeAllViews();

        currentKey = key;
        try {
            InputMethodUtils.hideSoftInput(this, searchEdit);
            HomeModule.getInstance().searchResource(currentKey, 0, PAGE_SIZE);
            SearchHistoryManager.getInstance().addHistory(currentKey);
            // Show search history layout.
            List<String> searchHistoryList = SearchHistoryManager.getInstance().getHistoryList();
            if (!CollectionUtils.isEmpty(searchHistoryList)) {
                searchHistoryLayout.setVisibility(View.VISIBLE);
            }
            searchHistoryAdapter.setData(searchHistoryList, true);
        } catch (UnsupportedEncodingException e) {
            Logger.e(this, "search resource error = " + e + ", key = " + key);
        }
    }

    /**
     * Only afterTextChanged acts. Two or more characters start a new fuzzy search on every edit,
     * one character only shows the clear button, and empty text resets the screen.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString().trim();

            if (text.length() >= 2) {
                clearButton.setVisibility(View.VISIBLE);
                startFuzzySearch(text);
            } else if (text.length() > 1) {
                clearButton.setVisibility(View.VISIBLE);
            } else if (text.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.INVISIBLE);
                // With keywords loaded, the grid is shown. Otherwise keywords are requested again
                // and the error view is shown, so the user can retry.
                if (!CollectionUtils.isEmpty(keywords)) {
                    keywordContainer.setVisibility(View.VISIBLE);
                    fuzzyListView.setVisibility(View.GONE);
                    resultListView.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    HomeModule.getInstance().requestSearchKeywords();// reload keywords
                    keywordContainer.setVisibility(View.GONE);
                    fuzzyListView.setVisibility(View.GONE);
                    resultListView.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    loadingLayout.showErrorView();
                }
                // With currentKey empty, the handlers' stale-key check lets any reply through.
                currentKey = "";
                gameDownloadAdapter.setData(null, null, true);
            }
        }
    };

    @Override
    public void onKeywordClick(String fuzzyWord) {
        currentKey = fuzzyWord;
        if (!CollectionUtils.isEmpty(fuzzyWord)) {
            searchEdit.setText(fuzzyWord);
            searchEdit.setSelection(fuzzyWord.length());
            runSearch(fuzzyWord);
        }
    }

    public void onHttpStart(HttpResponse httpResponse) {
    }

    public void onHttpFailure(HttpResponse httpResponse) {
    }

    public void onHttpComplete(HttpResponse httpResponse) {
    }

    /**
     * Switches the result adapter's origin so that downloads from the recommendation rows are
     * counted as coming from an empty search, and records the empty-result events.
     */
    private void reportNoResult() {
        gameDownloadAdapter.setOriginStatistics("search_empty", "", "", "", "");
        Properties prop = EventTracker.createProperties("result_empty");
        EventTracker.getInstance().trackProperties(prop);
        EventTracker.getInstance().trackEvent("click_app_search_show_no_result_page");
    }

    private void rotateHint() {
        // Does nothing when there are no suggestions or the index is out of range, for example an
        // index from the intent that is larger than the list; no timer is posted then.
        if (CollectionUtils.isEmpty(suggestList) || suggestIndex >= suggestList.size()) return;
        String suggest = suggestList.get(suggestIndex);
        searchEdit.setHint(suggest);
        // Removing the pending post before posting again keeps a single rotator queued, however
        // often this method is called.
        mHandler.removeCallbacks(suggestRotator);
        mHandler.postDelayed(suggestRotator, 5000L);
    }

    /**
     * Fills at most twelve slots. Keywords beyond the twelfth are ignored, and unused slots are
     * hidden.
     */
    private void showKeywords() {
        if (CollectionUtils.isEmpty(keywords)) {
            keywordContainer.setVisibility(View.GONE);
            fuzzyListView.setVisibility(View.GONE);
            resultListView.setVisibility(View.VISIBLE);
        } else {
            keywordContainer.setVisibility(View.VISIBLE);
            resultListView.setVisibility(View.GONE);
            fuzzyListView.setVisibility(View.GONE);
            for (int idx = 0; idx < 12; idx++) {
                TextView keyTv = getKeywordView(idx);
                if (keywords.size() > idx) {
                    keyTv.setVisibility(View.VISIBLE);
                    keyTv.setText(keywords.get(idx));
                    // A slot is recoloured only when a colour exists at the same index; otherwise
                    // it keeps the colours set by applyTheme.
                    if (!CollectionUtils.isEmpty(keywordColors) && keywordColors.size() > idx) {
                        keyTv.setTextColor(getKeywordTextColor(keywordColors.get(idx)));
                        keyTv.setBackgroundDrawable(getKeywordBackground(keywordColors.get(idx)));
                    }
                } else {
                    keyTv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The server colour is lowercased and trimmed, then one of six known values selects a themed
     * text colour. Null or any other value falls back to the first one. For example, " #6DC144 "
     * becomes "#6dc144" and selects key_word_text_01.
     */
    private int getKeywordTextColor(String color) {
        int result;
        if (color == null) {
            result = ThemeUtils.getColor(this, R.attr.key_word_text_00);
        } else {
            switch (color.toLowerCase().trim()) {
                case "#616161": {
                    result = ThemeUtils.getColor(this, R.attr.key_word_text_00);
                    break;
                }
                case "#6dc144": {
                    result = ThemeUtils.getColor(this, R.attr.key_word_text_01);
                    break;
                }
                case "#f4a549": {
                    result = ThemeUtils.getColor(this, R.attr.key_word_text_02);
                    break;
                }
                case "#68a4ef": {
                    result = ThemeUtils.getColor(this, R.attr.key_word_text_03);
                    break;
                }
                case "#ff7a7a": {
                    result = ThemeUtils.getColor(this, R.attr.key_word_text_04);
                    break;
                }
                case "#d385fb": {
                    result = ThemeUtils.getColor(this, R.attr.key_word_text_05);
                    break;
                }
                default: {
                    result = ThemeUtils.getColor(this, R.attr.key_word_text_00);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Uses the same six-way mapping as getKeywordTextColor but returns the tag background
     * drawable, with null or unknown values again falling back to the first.
     */
    private Drawable getKeywordBackground(String color) {
        Drawable result;
        if (color == null) {
            result = ThemeUtils.getAttrDrawable(this, R.attr.key_word_bg_00);
        } else {
            switch (color.toLowerCase().trim()) {
                case "#616161": {
                    result = ThemeUtils.getAttrDrawable(this, R.attr.key_word_bg_00);
                    break;
                }
                case "#6dc144": {
                    result = ThemeUtils.getAttrDrawable(this, R.attr.key_word_bg_01);
                    break;
                }
                case "#f4a549": {
                    result = ThemeUtils.getAttrDrawable(this, R.attr.key_word_bg_02);
                    break;
                }
                case "#68a4ef": {
                    result = ThemeUtils.getAttrDrawable(this, R.attr.key_word_bg_03);
                    break;
                }
                case "#ff7a7a": {
                    result = ThemeUtils.getAttrDrawable(this, R.attr.key_word_bg_04);
                    break;
                }
                case "#d385fb": {
                    result = ThemeUtils.getAttrDrawable(this, R.attr.key_word_bg_05);
                    break;
                }
                default: {
                    result = ThemeUtils.getAttrDrawable(this, R.attr.key_word_bg_00);
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Maps slot index 0 to 11 onto keyword_1 to keyword_12; any other index returns null.
     */
    private TextView getKeywordView(int idx) {
        TextView view = null;
        switch (idx) {
            case 0:
                view = (TextView) findViewById(R.id.keyword_1);
                break;
            case 1:
                view = (TextView) findViewById(R.id.keyword_2);
                break;
            case 2:
                view = (TextView) findViewById(R.id.keyword_3);
                break;
            case 3:
                view = (TextView) findViewById(R.id.keyword_4);
                break;
            case 4:
                view = (TextView) findViewById(R.id.keyword_5);
                break;
            case 5:
                view = (TextView) findViewById(R.id.keyword_6);
                break;
            case 6:
                view = (TextView) findViewById(R.id.keyword_7);
                break;
            case 7:
                view = (TextView) findViewById(R.id.keyword_8);
                break;
            case 8:
                view = (TextView) findViewById(R.id.keyword_9);
                break;
            case 9:
                view = (TextView) findViewById(R.id.keyword_10);
                break;
            case 10:
                view = (TextView) findViewById(R.id.keyword_11);
                break;
            case 11:
                view = (TextView) findViewById(R.id.keyword_12);
                break;
        }
        return view;
    }

    @Override
    public void setDialogVisible(boolean show) {
        // The null check covers calls made before onCreate assigns the overlay view.
        if (this.readyDownloadLayout != null) {
            this.readyDownloadLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void showCaptcha(PanUrlVerifyTask.PanVerifyInfo info, String codeimg, String code, boolean show) {
        // Hiding drops the stored verify data, so a stale captcha cannot be submitted. Showing
        // stores the new data and loads the captcha image with a day or night placeholder.
        if (!show) {
            patchInfo = null;
            patchCode = null;
            patchLayout.setVisibility(View.GONE);
        } else {
            patchInfo = info;
            patchCode = code;
            patchLayout.setVisibility(View.VISIBLE);
            patchImage.load(Uri.parse(codeimg)).placeHolder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal : R.drawable.place_holder_night_normal).load();
        }
    }

    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);

        // Result rows are recoloured through the adapter by the setter. The calls below theme the
        // fixed views, the twelve keyword slots, the hint colour and the empty-result header.
        ColorfulSetter setter = new ColorfulSetter(resultListView.getRefreshableView());
        setter.setAdapter(gameDownloadAdapter);
        builder.addSetter(setter);

        builder
            // 主界面
            .setBackgroundColor(android.R.id.content, R.attr.backgroundDefault)

            // 普通状态标题栏状态
            .setImageDrawable(searchButton, R.attr.drawableTitleSearch)
            .setImageDrawable(backButton, R.attr.drawableTitleBack)
            .setBackgroundDrawable(searchButton, R.attr.backgroundTitleBarButton)
            .setBackgroundDrawable(backButton, R.attr.backgroundTitleBarButton)
            .setBackgroundColor(R.id.title_bar, R.attr.backgroundTitleBar)
            .setBackgroundDrawable(R.id.search_back, R.attr.drawableTitleBack)
            .setBackgroundDrawable(searchEdit, R.attr.backgroundSearchView)
            .setTextColor(R.id.tv_search_hot, android.R.attr.textColorPrimary)
            .setBackgroundColor(R.id.split_item, R.attr.splitColor)
            .setTextColor(R.id.keyword_1, android.R.attr.textColorSecondary)
            .setBackgroundDrawable(R.id.keyword_1, R.attr.backgroundkeywordTag)
            .setTextColor(R.id.keyword_2, android.R.attr.textColorSecondary)
            .setBackgroundDrawable(R.id.keyword_2, R.attr.backgroundkeywordTag)
            .setTextColor(R.id.keyword_3, android.R.attr.textColorSecondary)
            .setBackgroundDrawable(R.id.keyword_3, R.attr.backgroundkeywordTag)
            .setTextColor(R.id.keyword_4, android.R.attr.textColorSecondary)
            .setBackgroundDrawable(R.id.keyword_4, R.attr.backgroundkeywordTag)
            .setTextColor(R.id.keyword_5, android.R.attr.textColorSecondary)
            .setBackgroundDrawable(R.id.keyword_5, R.attr.backgroundkeywordTag)
            .setTextColor(R.id.keyword_6, android.R.attr.textColorSecondary)
            .setBackgroundDrawable(R.id.keyword_6, R.attr.backgroundkeywordTag)
            .setTextColor(R.id.keyword_7, android.R.attr.textColorSecondary)
            .setBackgroundDrawable(R.id.keyword_7, R.attr.backgroundkeywordTag)
            .setTextColor(R.id.keyword_8, android.R.attr.textColorSecondary)
            .setBackgroundDrawable(R.id.keyword_8, R.attr.backgroundkeywordTag)
            .setTextColor(R.id.keyword_9, android.R.attr.textColorSecondary)
            .setBackgroundDrawable(R.id.keyword_9, R.attr.backgroundkeywordTag)
            .setTextColor(R.id.keyword_10, android.R.attr.textColorSecondary)
            .setBackgroundDrawable(R.id.keyword_10, R.attr.backgroundkeywordTag)
            .setTextColor(R.id.keyword_11, android.R.attr.textColorSecondary)
            .setBackgroundDrawable(R.id.keyword_11, R.attr.backgroundkeywordTag)
            .setTextColor(R.id.keyword_12, android.R.attr.textColorSecondary)
            .setBackgroundDrawable(R.id.keyword_12, R.attr.backgroundkeywordTag)
            .addSetter(new HintColorSetter(searchEdit, android.R.attr.textColorHint))
            // 空结果页
            .setBackgroundColor(emptyHeaderView, R.attr.splitColorDim)
            .setImageDrawable((ImageView)emptyHeaderView.findViewById(R.id.iv_icon), R.attr.drawableSearchEmpty)
            .setTextColor((TextView)emptyHeaderView.findViewById(R.id.tv_empty_tip), R.attr.resource_search_empty_text_color)
            .setTextColor((TextView)emptyHeaderView.findViewById(R.id.tv_wish), R.attr.textColorGreen)
            .setBackgroundDrawable(emptyHeaderView.findViewById(R.id.tv_wish), R.attr.bgJumpWishWell);
    }

    @Override
    protected void onThemeChanged(int newTheme) {
        super.onThemeChanged(newTheme);
        if (gameDownloadAdapter != null) {
            gameDownloadAdapter.notifyDataSetChanged();
        }
        if (fuzzySearchAdapter != null) {
            fuzzySearchAdapter.notifyDataSetChanged();
        }
        refreshTitleBarStyle();
    }

    @Override
    protected void applyHlxTheme(ThemeBuilder builder, HlxTheme hlxTheme) {
        super.applyHlxTheme(builder, hlxTheme);
        // The title bar is refreshed only when a theme object is supplied.
        if (hlxTheme != null) {
            refreshTitleBarStyle();
        }
    }
}
