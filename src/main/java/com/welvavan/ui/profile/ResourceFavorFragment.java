/*
 * Lists a user's favorited game resources with download controls, fetching them page by page from
 * HomeModule. The user id comes from the fragment arguments or from saved state. Requests go out
 * on first view, on pull-to-refresh, on reload and when scrolling near the end. Replies arrive
 * asynchronously through EventNotifyCenter handlers that are registered in onCreate and removed in
 * onDestroy. The reply handler replaces or appends to the cached ResourceInfo, feeds the adapter
 * and toggles the empty tip; download and task events only repaint rows. The fragment also acts as
 * the adapter's ReadyDownloadDialog, showing a ready-download panel and a captcha panel whose
 * buttons hand the typed code back to the adapter.
 */
package com.welvavan.ui.profile;

import com.welvavan.bbs.R;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.UiHelper;
import com.welvavan.controller.ControllerEvents;
import com.welvavan.data.AccountManager;
import com.welvavan.framework.FrameworkEvents;
import com.welvavan.framework.base.image.PaintView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ProgressInfo;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.home.HomeModule;
import com.welvavan.module.home.ResourceInfo;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.base.BaseLoadingLayout;
import com.welvavan.ui.itemadapter.game.AbstractGameDownloadItemAdapter.ReadyDownloadDialog;
import com.welvavan.ui.itemadapter.game.GameDownloadItemAdapter;
import com.welvavan.utils.LoadMoreHelper;
import com.welvavan.utils.PanUrlVerifyTask.PanVerifyInfo;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.ColorfulSetter;

public class ResourceFavorFragment extends BaseLoadingFragment implements ReadyDownloadDialog {
    private static final String USER_ID_KEY = "USER_ID";
    /**
     * Page size sent with every request, and also the threshold that decides whether a reply
     * replaces the cache or is appended to it.
     */
    private static final int PAGE_SIZE = 20;

    private View rootView;
    private PullToRefreshListView listView;
    private TextView emptyTip;
    private GameDownloadItemAdapter adapter;

    private View readyDownloadView;
    private LoadMoreHelper scrollHandler;
    /**
     * Results accumulated across pages; null until the first successful reply. Its start field is
     * the offset used for the next request.
     */
    private ResourceInfo resourceInfo;

    private long userId;

    private View patchPanel;
    private PaintView patchImage;
    private EditText patchInput;
    private Button patchButton, patchCancelButton;

    /**
     * Captcha info and code are stored by showCaptcha and read back when the user refreshes the
     * image or submits.
     */
    private PanVerifyInfo patchInfo;
    private String patchCode;

    private CallbackHandler resourceInfoCallback = new CallbackHandler() {

        @SuppressWarnings("unused")
        @EventNotifyCenter.MessageHandler(message = 542)
        public void onRecvResourceInfo(ResourceInfo info, long id) {
            // Every registered handler receives the same broadcast, so replies for a different
            // user are ignored here.
            if (id != userId) {
                return;
            }

            Logger.i(ResourceFavorFragment.this, "onRecvResourceInfo info = " + info);

            // Stops the pull-to-refresh spinner on every reply for this user, whether it succeeded
            // or not.
            listView.onRefreshComplete();

            // The adapter is null until onCreateView has run, so a reply that arrives before the
            // view exists counts as a failure.
            if (adapter == null || info == null || !info.isSucc()) {
                // While the first load still shows the loading state, a failure switches to the
                // failed page, which offers a reload. Otherwise the failure came from a refresh or
                // a load-more, so the current list stays on screen and a toast is shown.
                if (getLoadingState() == BaseLoadingLayout.STATE_LOADING) {
                    showLoadFailed();
                } else {
                    scrollHandler.onLoadFailed();
                    UiHelper.showToast(getActivity(), "数据请求失败，请下拉刷新重试");
                }
                return;
            }

            showContent();

            scrollHandler.onLoadComplete();

            // The reply's start is the offset for the next page. For example, a first reply with
            // start 20 is not greater than PAGE_SIZE, so it replaces the cache. A following reply
            // with start 40 then appends its gameapps and updates start and more. Only gameapps
            // are appended; postList keeps the first page's value.
            if (info.start > PAGE_SIZE) {
                resourceInfo.start = info.start;
                resourceInfo.more = info.more;
                resourceInfo.gameapps.addAll(info.gameapps);
            } else {
                resourceInfo = info;
            }

            // The whole accumulated list is passed each time, not just the newest page.
            adapter.setData(resourceInfo.gameapps, resourceInfo.postList, true);

            if (adapter.getCount() == 0) {
                emptyTip.setVisibility(View.VISIBLE);
                Drawable topDrawable = ThemeUtils.getAttrDrawable(getActivity(),
                    R.attr.drawable_no_favor_info);
                emptyTip.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
                // The empty-list wording depends on whether the list belongs to the signed-in
                // account.
                if (userId == AccountManager.getInstance().getUserid()) {
                    emptyTip.setText(R.string.my_game_favor_list_empty);
                } else {
                    emptyTip.setText(R.string.ta_game_favor_list_empty);
                }
            } else {
                emptyTip.setVisibility(View.GONE);
            }
        }

        // Install state changes only need the rows repainted; the package and id arguments are not
        // used by these three handlers.
        @SuppressWarnings("unused")
        @EventNotifyCenter.MessageHandler(message = 2049)
        public void onVirtualAppInstallComplete(String pkg, long id) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @SuppressWarnings("unused")
        @EventNotifyCenter.MessageHandler(message = 2050)
        public void onVirtualAppInstallFailed(String pkg, long id) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @SuppressWarnings("unused")
        @EventNotifyCenter.MessageHandler(message = 2051)
        public void onVirtualAppInstalling(String pkg, long id) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Download progress and outcome events, routed to the adapter by url so that it can update the
     * matching row.
     */
    private CallbackHandler downloadCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onProgress(String url, String path, ProgressInfo progressInfo) {
            if (adapter != null) {
                adapter.onProgress(url, progressInfo);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onDownloadSucc(String url, String path) {
            if (adapter != null) {
                adapter.onDataChanged(url);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 259)
        public void onDownloadCancel(String url, String path) {
            Logger.i(this, "recv download cancel url = " + url);
            if (adapter != null) {
                adapter.onUrlUpdated(url);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onDownloadError(String url, String path, Object obj) {
            if (adapter != null) {
                adapter.onUrlRemoved(url);
            }
        }
    };

    /**
     * Task and unzip state changes. Each of these repaints the whole list rather than a single
     * row.
     */
    private CallbackHandler taskCallback = new CallbackHandler() {

        @EventNotifyCenter.MessageHandler(message = 3858)
        public void onRefresh() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 258)
        public void onFinish(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onTaskPrepare(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onTaskWaiting(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 260)
        public void onUnzipStart(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 261)
        public void onUnzipProgress(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 262)
        public void onUnzipComplete(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @EventNotifyCenter.MessageHandler(message = 263)
        public void onDownloadComplete(String url) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The id is stored in the arguments so that a recreated fragment shows the same user.
     */
    public static ResourceFavorFragment newInstance(long id) {
        ResourceFavorFragment fragment = new ResourceFavorFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(USER_ID_KEY, id);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(this, "resource favor create");
        // Handlers are registered before the view exists, which is why each one checks the adapter
        // for null.
        EventNotifyCenter.add(ModuleEvents.class, resourceInfoCallback);
        EventNotifyCenter.add(FrameworkEvents.class, downloadCallback);
        EventNotifyCenter.add(ControllerEvents.class, taskCallback);

        // After recreation the saved value wins over the arguments; it is the value
        // onSaveInstanceState writes.
        if (savedInstanceState == null) {
            userId = getArguments().getLong(USER_ID_KEY, 0);
        } else {
            userId = savedInstanceState.getLong(USER_ID_KEY, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repaints the rows on return, in case download state changed while the fragment was
        // paused.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(this, "resource favor detroy");
        EventNotifyCenter.remove(resourceInfoCallback);
        EventNotifyCenter.remove(downloadCallback);
        EventNotifyCenter.remove(taskCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        rootView = inflater
            .inflate(R.layout.include_resource_game_recommend, container, false);
        listView = (PullToRefreshListView) rootView.findViewById(R.id.game_listview);
        emptyTip = (TextView) rootView.findViewById(R.id.tv_no_resource_tip);
        // A new adapter is made each time the view is created. The cached resourceInfo is not
        // reapplied here; the request at the end of this method refills the list.
        adapter = new GameDownloadItemAdapter(getActivity(), "favorite_0");
        adapter.setOriginStatistics("collection", "", "", "", "");
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @SuppressWarnings("unused")
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh always restarts at offset 0, so its reply takes the replace branch
                // rather than appending.
                HomeModule.getInstance().requestFavorList(0, PAGE_SIZE, userId);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressWarnings("unused")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        listView.setAdapter(adapter);

        // Watches scrolling on the inner ListView and asks hasMore before calling onLoadMore.
        scrollHandler = new LoadMoreHelper(listView.getRefreshableView());
        scrollHandler.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @SuppressWarnings("unused")
            @Override
            public boolean hasMore() {
                // With no data yet, the helper is reset and no further page is requested.
                if (resourceInfo == null) {
                    scrollHandler.onLoadComplete();
                    return false;
                } else if (resourceInfo.more > 0) {
                    return true;
                }
                return false;
            }

            @Override
            public void onLoadMore() {
                // Continues from the offset reported by the last successful reply.
                int start = resourceInfo == null ? 0 : resourceInfo.start;
                HomeModule.getInstance().requestFavorList(start, PAGE_SIZE, userId);
            }
        });
        listView.setOnScrollListener(scrollHandler);

        readyDownloadView = rootView.findViewById(R.id.rly_readyDownload);
        readyDownloadView.setVisibility(View.GONE);
        // Lets the adapter open and close this fragment's ready-download and captcha panels.
        adapter.setReadyDialog(this);

        patchPanel = rootView.findViewById(R.id.rly_patch);
        patchImage = (PaintView) rootView.findViewById(R.id.iv_patch);
        patchInput = (EditText) rootView.findViewById(R.id.tv_patch);
        patchButton = (Button) rootView.findViewById(R.id.btn_patch);
        patchCancelButton = (Button) rootView.findViewById(R.id.btn_patchcancle);

        patchImage.setOnClickListener(patchClickListener);
        patchButton.setOnClickListener(patchClickListener);
        patchCancelButton.setOnClickListener(patchClickListener);

        // Initial request. The loading state shown next is what the reply handler checks to decide
        // how to report a failure.
        HomeModule.getInstance().requestFavorList(0, PAGE_SIZE, userId);
        showLoading();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(USER_ID_KEY, userId);
    }

    @Override
    public void setDialogVisible(boolean flag) {
        if (readyDownloadView != null) {
            if (flag) {
                readyDownloadView.setVisibility(View.VISIBLE);
            } else {
                readyDownloadView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showCaptcha(PanVerifyInfo info, String url, String code, boolean show) {
        if (!show) {
            patchInfo = null;
            patchCode = null;
            patchPanel.setVisibility(View.GONE);
        } else {
            patchInfo = info;
            patchCode = code;
            patchPanel.setVisibility(View.VISIBLE);
            patchImage.setUri(Uri.parse(url))
                .placeHolder(ThemeUtils.isDayMode() ? R.drawable.place_holder_normal
                    : R.drawable.place_holder_night_normal)
                .load();
        }
    }

    /**
     * Tapping the image asks the adapter for a fresh captcha. Submit sends the typed text together
     * with the stored info and code, then hides the panel; cancel only hides it.
     */
    private View.OnClickListener patchClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_patch) {
                adapter.startVerifyRequest(patchInfo);
            } else if (v.getId() == R.id.btn_patch) {
                String resultCode = patchInput.getText().toString();
                adapter.submitVerifyCode(patchInfo, resultCode, patchCode);
                patchPanel.setVisibility(View.GONE);
            } else if (v.getId() == R.id.btn_patchcancle) {
                patchPanel.setVisibility(View.GONE);
            }
        }
    };

    @SuppressWarnings("unused")
    @Override
    protected void onReload() {
        super.onReload();
        HomeModule.getInstance().requestFavorList(0, PAGE_SIZE, userId);
    }

    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);
        // The list setter is added only once the view and adapter exist; a theme applied earlier
        // restyles only the empty tip.
        if (adapter != null && listView != null) {
            ColorfulSetter setter = new ColorfulSetter(listView.getRefreshableView());
            setter.setAdapter(adapter);
            builder.addSetter(setter);
        }

        builder.setTextColor(R.id.tv_no_resource_tip, android.R.attr
            .textColorTertiary).setCompoundDrawable(R.id.tv_no_resource_tip,
            R.attr.drawable_no_favor_info, 0);
    }

    @Override
    protected void onThemeChanged(int newMode) {
        super.onThemeChanged(newMode);
    }
}
