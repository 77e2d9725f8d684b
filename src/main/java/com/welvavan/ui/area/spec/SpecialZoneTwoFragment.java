/*
 * Shows one special zone as a pull-to-refresh list with a header holding the zone's title and
 * description, with the items laid out by SpecialZoneTwoAdapter. Requests go out through
 * SpecialZoneApi, and results come back asynchronously to recvCallback. recvCallback is registered
 * in onCreate and removed in onDestroy. Each result either replaces specialInfo or is merged into
 * it, and the adapter is then reloaded from the full article list. Pull-to-refresh asks again from
 * offset 0, and load-more asks from the offset stored in specialInfo. specialInfo and the zone id
 * are saved in the instance state, so a recreated view can skip the network.
 */
package com.welvavan.ui.area.spec;

import com.welvavan.bbs.R;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.area.spec.SpecialZoneApi;
import com.welvavan.module.area.spec.SpecialZoneInfoTwo;
import com.welvavan.ui.base.BaseFragment;
import com.welvavan.utils.LoadMoreHelper;

public class SpecialZoneTwoFragment extends BaseFragment {

    private static final String ID_KEY = "SPECIAL_ID";
    private static final String TITLE_KEY = "SPECIAL_TITLE";
    private static final String DESC_KEY = "SPECIAL_DESC";
    private static final String DATA_KEY = "SPECIAL_DATA";
    /**
     * Number of entries asked for in every request; the receive handler also compares against it
     * to tell a first page from a later one.
     */
    private static final int PAGE_SIZE = 40;

    private PullToRefreshListView listView;
    private TextView titleView;
    private TextView descView;
    private LoadMoreHelper loadMoreHelper;

    private SpecialZoneInfoTwo specialInfo;
    private SpecialZoneTwoAdapter adapter;
    private ViewGroup mContainer;
    private int specialId;

    public static SpecialZoneTwoFragment newInstance(int id, String title, String desc) {
        SpecialZoneTwoFragment theme = new SpecialZoneTwoFragment();
        Bundle myBundle = new Bundle();
        myBundle.putInt(ID_KEY, id);
        myBundle.putString(TITLE_KEY, title);
        myBundle.putString(DESC_KEY, desc);
        theme.setArguments(myBundle);
        return theme;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here must be paired with the removal in onDestroy, or the handler would
        // keep receiving events after the fragment is gone.
        EventNotifyCenter.add(ModuleEvents.class, recvCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(recvCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_special_zone_1, container, false);

        listView = (PullToRefreshListView) root.findViewById(R.id.listview);
        listView.getRefreshableView().setSelector(new ColorDrawable(getResources().getColor(R.color.transparent)));

        mContainer = (ViewGroup) root.findViewById(R.id.container);
        View headView = inflater.inflate(R.layout.layout_special_zone_head_1, null);

        titleView = (TextView) headView.findViewById(R.id.title);
        descView = (TextView) headView.findViewById(R.id.desc);

        // The header is added before setAdapter, so it sits above the grid rows as the list's
        // first item.
        listView.getRefreshableView().addHeaderView(headView);
        adapter = new SpecialZoneTwoAdapter(getActivity());
        listView.setAdapter(adapter);

        // A fresh fragment reads the id from its arguments and fetches the first page. A recreated
        // one takes the id from the saved state and redraws the saved data, fetching again only
        // when no data was saved.
        if (null == savedInstanceState) {
            Bundle data = getArguments();
            specialId = data.getInt(ID_KEY);
            SpecialZoneApi.getInstance().requestSpecialZone(specialId, 0, PAGE_SIZE);
        }
        else {
            specialId = savedInstanceState.getInt(ID_KEY);

            specialInfo = savedInstanceState.getParcelable(DATA_KEY);
            if (null == specialInfo) {
                SpecialZoneApi.getInstance().requestSpecialZone(specialId, 0, PAGE_SIZE);
            } else {
                adapter.setData(specialInfo.articlelist, true);

                titleView.setText(specialInfo.topic.name);
                descView.setText(specialInfo.topic.desc);
                setHeaderTitle(specialInfo.topic.name);
            }
        }

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Asks again from offset 0, so the reply takes the replace branch in the receive
                // handler and drops any appended pages.
                SpecialZoneApi.getInstance().requestSpecialZone(specialId, 0, PAGE_SIZE);
            }
        });

        loadMoreHelper = new LoadMoreHelper(listView.getRefreshableView());
        loadMoreHelper.setLoadMoreListener(new LoadMoreHelper.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (specialInfo != null) {
                    // Asks for the next page from the start value the last reply left in
                    // specialInfo; with no data yet, nothing is requested.
                    SpecialZoneApi.getInstance().requestSpecialZone(specialId, specialInfo.start, PAGE_SIZE);
                }
            }

            @Override
            public boolean hasMore() {
                // More pages exist only when the last reply reported more above 0. With no data at
                // all, it also ends the helper's loading state so it does not wait for a reply.
                if (specialInfo != null && specialInfo.more > 0) {
                    return true;
                }
                else if (specialInfo == null) {
                    loadMoreHelper.onLoadComplete();
                }

                return false;
            }
        });
        listView.setOnScrollListener(loadMoreHelper);

        return root;
    }

    private CallbackHandler recvCallback = new CallbackHandler() {

        // Both indicators are stopped before the success check, so a failed reply still ends the
        // refresh and load-more spinners.
        @EventNotifyCenter.MessageHandler(message = 519)
        public void onRecvSpecialZoneTwo(SpecialZoneInfoTwo info) {
            Logger.i(SpecialZoneTwoFragment.this, "onRecvSpecialZoneOne info = " + info);

            listView.onRefreshComplete();
            loadMoreHelper.onLoadComplete();
            if (adapter == null) {
                return;
            }

            if (info.isSucc()) {
                // a start beyond the first page means this is an appended page
                if (info.start > PAGE_SIZE) {
                    specialInfo.start = info.start;
                    specialInfo.more = info.more;
                    specialInfo.articlelist.addAll(info.articlelist);
                }
                else {
                    specialInfo = info;
                }
                titleView.setText(specialInfo.topic.name);

                descView.setText(specialInfo.topic.desc);
                // clear is true because specialInfo.articlelist already holds every page received
                // so far, so the adapter is rebuilt from the complete list.
                adapter.setData(specialInfo.articlelist, true);

                setHeaderTitle(specialInfo.topic.name);
            }

        }
    };

    /**
     * The title view is looked up in the hosting activity's layout, not in this fragment's views,
     * so it depends on the activity providing header_title.
     */
    private void setHeaderTitle(String title) {
        TextView txtView = (TextView) getActivity().findViewById(R.id.header_title);
        txtView.setText(title);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving specialInfo lets onCreateView redraw from it on recreation instead of requesting
        // the first page again.
        outState.putParcelable(DATA_KEY, specialInfo);
        outState.putInt(ID_KEY, specialId);
    }
}
