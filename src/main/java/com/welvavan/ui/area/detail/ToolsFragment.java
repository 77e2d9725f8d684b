/*
 * Shows a pull-to-refresh list of tool entries loaded through AreaDetailManager.loadTools.
 * onCreateView either starts a load or restores the last response from saved state, and every pull
 * asks for the full list again. Responses arrive at toolsSpecHandler, which is registered with
 * EventNotifyCenter between onCreate and onDestroy. It stores the result in toolsInfo and replaces
 * the adapter's contents with it.
 */
package com.welvavan.ui.area.detail;

import com.welvavan.bbs.R;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.area.GameSpecInfo;
import com.welvavan.module.area.detail.AreaDetailManager;
import com.welvavan.module.area.detail.GameToolsInfo;
import com.welvavan.ui.base.BaseFragment;

public class ToolsFragment extends BaseFragment
{
    /**
     * Key used to save and restore the last tools response across recreation.
     */
    private static final String INFO_KEY = "GAME_SPEC_INFO";

    public static ToolsFragment newInstance(GameSpecInfo.GameSpecItemInfo info) {
        ToolsFragment instance = new ToolsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("game_spec", info);
        instance.setArguments(bundle);
        return instance;
    }

    private PullToRefreshListView listView;

    private ToolsAdapter toolsAdapter;

    /**
     * Last successful response; onSaveInstanceState saves it so a recreated view can show it
     * without a request.
     */
    private GameToolsInfo toolsInfo;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so the handler gets responses for the
        // fragment's whole life rather than only while a view exists.
        EventNotifyCenter.add(ModuleEvents.class, toolsSpecHandler);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        EventNotifyCenter.remove(toolsSpecHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_game_tools, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.game_listview);
        toolsAdapter = new ToolsAdapter(getActivity());
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView)
            {
                AreaDetailManager.getInstance().loadTools();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // item clicks are ignored
            }
        });

        listView.setAdapter(toolsAdapter);

        // A fresh start requests the list and shows the refresh indicator; with saved state only
        // the stored response is shown and nothing is loaded.
        if (savedInstanceState == null) {
            AreaDetailManager.getInstance().loadTools();
            listView.setRefreshing();
        } else {
            toolsInfo = savedInstanceState.getParcelable(INFO_KEY);
            if (toolsInfo != null) {
                toolsAdapter.updateData(toolsInfo.data, true);
            }
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable(INFO_KEY, toolsInfo);
    }

    private CallbackHandler toolsSpecHandler = new CallbackHandler(){

        @EventNotifyCenter.MessageHandler(message = 517)
        public void onRecvToolsSpec(GameToolsInfo info)
        {
            Logger.i(ToolsFragment.this, "onRecvToolsSpec info = " + info);
            // The indicator stops before the result is checked, so it stops even for a response
            // that is then ignored.
            listView.onRefreshComplete();
            // A nonzero code leaves both toolsInfo and the list unchanged; otherwise the whole
            // list is replaced, never appended to.
            if (toolsAdapter == null ||
                    info.code != 0) {
                return;
            }
            toolsInfo = info;
            toolsAdapter.updateData(toolsInfo.data, true);
        }
    };
}
