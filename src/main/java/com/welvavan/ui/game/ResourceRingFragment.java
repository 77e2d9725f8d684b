/*
 * Loads the ring hub's index in one HTTP request and hands its three sections to
 * ResourceRingAdapter, which draws the sections and their rows. The request runs on
 * ExecutorProvider's executor; success and failure both end in show, which hops to the UI thread
 * and picks between content and the failed view. While the view exists, two event handlers forward
 * download progress, end of download and newly queued tasks to the same adapter. onDestroyView
 * unregisters them and dismisses the adapter's popup.
 */
package com.welvavan.ui.game;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.controller.ControllerEvents;
import com.welvavan.framework.DownloadEvents;
import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.ProgressInfo;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.module.ServerUrls;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.ui.base.BaseLoadingFragment;
import com.welvavan.ui.itemadapter.game.ResourceRingAdapter;

import java.util.ArrayList;

/**
 * The rings tab of the resource hub: the recommended, hot and new rings, each section with a
 * header image and a row opening its full list (ResourceRingAdapter); 本地铃声 above them opens
 * the rings on the device.
 */
public class ResourceRingFragment extends BaseLoadingFragment {

    /**
     * Created per view in onCreateView; both event handlers call into it, which is why they are
     * registered only between onCreateView and onDestroyView.
     */
    private ResourceRingAdapter ringAdapter;

    /** The rings home page: the three sections. */
    private static class RingIndex extends SimpleBaseInfo {
        /**
         * show treats any of the three lists being null as a failed load; an empty list is
         * accepted.
         */
        ArrayList<RingInfo> recommendlist;
        ArrayList<RingInfo> hotlist;
        ArrayList<RingInfo> newlist;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.include_resource_ring, container, false);
        root.findViewById(R.id.tv_load).setVisibility(View.GONE);
        root.findViewById(R.id.tv_local_rings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.startLocalRings(getActivity());
            }
        });
        ringAdapter = new ResourceRingAdapter(getActivity());
        ((PullToRefreshListView) root.findViewById(R.id.game_listview)).setAdapter(ringAdapter);
        // Paired with the removals in onDestroyView, so neither handler reaches an adapter whose
        // view is gone.
        EventNotifyCenter.add(DownloadEvents.class, downloadCallback);
        EventNotifyCenter.add(ControllerEvents.class, controllerCallback);
        // Calling showLoading after request is fine: the reply reaches the view only through a
        // runOnUiThread post, which cannot run before this UI-thread method returns.
        request();
        showLoading();
        return root;
    }

    @Override
    public void onDestroyView() {
        EventNotifyCenter.remove(downloadCallback);
        EventNotifyCenter.remove(controllerCallback);
        // The adapter's popup is dismissed before super tears the view down.
        ringAdapter.dismissPopup();
        super.onDestroyView();
    }

    @Override
    protected void onReload() {
        super.onReload();
        // There is no paging here; a reload repeats the single index request.
        request();
    }

    /**
     * Both outcomes go to show, failure as null, so one place decides what the screen shows; the
     * subscriber's callbacks run on the executor, not the UI thread.
     */
    private void request() {
        HttpDataSourceFactory.createDataSource(HttpRequestFactory.getInstance().setPath(ServerUrls.RingRecommendIndexUrl)
                .build(), RingIndex.class)
                .subscribe(new DataSourceSubscriber<RingIndex>() {
                    @Override
                    protected void onSuccess(DataSourceResult<RingIndex> dataSource) {
                        show(dataSource.getResult());
                    }

                    @Override
                    protected void onFailure(DataSourceResult<RingIndex> dataSource) {
                        show(null);
                    }
                }, ExecutorProvider.getExecutor());
    }

    private void show(final RingIndex index) {
        // The reply can land after the fragment has left its activity; then there is nowhere to
        // show it and it is dropped.
        if (getActivity() == null) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No reply, a reply the server marks failed, or any missing list all give the
                // failed view.
                if (index == null || !index.isSucc() || index.recommendlist == null || index.hotlist == null
                        || index.newlist == null) {
                    showLoadFailed();
                    return;
                }
                showContent();
                ringAdapter.setRingLists(index.recommendlist, index.hotlist, index.newlist, true);
            }
        });
    }

    private CallbackHandler downloadCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 258)
        public void onProgress(String url, String file, ProgressInfo info) {
            // Download events carry the URL, and the adapter is told by URL which task moved.
            ringAdapter.onDownloadProgress(url, info);
        }

        @EventNotifyCenter.MessageHandler(message = 256)
        public void onDownloadSucc(String url, String file) {
            // Success and error are handled alike: either way the task is over and the adapter is
            // told it was removed.
            ringAdapter.onRingTaskRemoved(url);
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onDownloadError(String url, String file, Object error) {
            ringAdapter.onRingTaskRemoved(url);
        }
    };

    private CallbackHandler controllerCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 513)
        public void onQueued(Object order) {
            // The queued order object is not looked at; the adapter is only told, with null, that
            // a task was added.
            ringAdapter.onRingTaskAdded(null);
        }
    };
}
