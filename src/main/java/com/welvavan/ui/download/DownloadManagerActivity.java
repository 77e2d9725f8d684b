/*
 * Builds the download manager's two lists from local stores and refreshes them on events. reload()
 * merges stored records, Wi-Fi waiting games and cached orders into four sections of
 * DownloadOrderAdapter. reloadUpgrades() groups stored upgrade rows by package for
 * UpgradeOrderAdapter. Four CallbackHandlers are registered in onCreate and removed in onDestroy.
 * Each one either rebuilds a list or only redraws both adapters.
 */
package com.welvavan.ui.download;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.welvavan.bbs.R;
import com.welvavan.controller.ControllerEvents;
import com.welvavan.controller.record.cache.RecordCacheManager;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.db.ResDbManager;
import com.welvavan.db.UpgradeDbManager;
import com.welvavan.framework.DownloadListener;
import com.welvavan.framework.FrameworkEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.notification.EventNotifyCenter.MessageHandler;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.UpgradeDbInfo;
import com.welvavan.module.game.GameManager;
import com.welvavan.module.game.UpgradeModule;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.TaskOrders;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The download manager: games waiting for Wi-Fi, download records without an order, downloads
 * in progress, then the finished ones (DownloadOrderAdapter). The sections are rebuilt whenever
 * a download starts, ends, fails or is removed, and redrawn while one progresses. Below them, the
 * upgrades of installed apps (UpgradeOrderAdapter): the installed apps are checked against the
 * server on opening, one row per package, ignored ones in their own section.
 */
public class DownloadManagerActivity extends com.welvavan.ui.base.HTBaseActivity {

    private DownloadOrderAdapter adapter;
    private UpgradeOrderAdapter upgradeAdapter;
    /**
     * Starts true; the upgrade adapter's toggle changes it, and each reloadUpgrades passes it on.
     */
    private boolean hideIgnored = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        setTitleText(getString(R.string.download_manager_title));
        adapter = new DownloadOrderAdapter(this);
        ((ListView) findViewById(R.id.list_download_task)).setAdapter(adapter);
        upgradeAdapter = new UpgradeOrderAdapter(this, "download_manager");
        upgradeAdapter.setToggleListener(new UpgradeOrderAdapter.IgnoreToggleListener() {
            @Override
            public void onIgnoreToggle(boolean hide) {
                hideIgnored = hide;
                reloadUpgrades();
            }
        });
        ((ListView) findViewById(R.id.list_upgrade_task)).setAdapter(upgradeAdapter);
        // Registered before checkUpgrades starts, so an event 772 sent for that check reaches
        // reloadUpgrades.
        EventNotifyCenter.add(ModuleEvents.class, upgradeCallback);
        // The stored upgrades are shown at once, before the server check answers.
        reloadUpgrades();
        UpgradeModule.checkUpgrades(this);
        EventNotifyCenter.add(ControllerEvents.class, orderCallback);
        EventNotifyCenter.add(DownloadListener.class, listCallback);
        EventNotifyCenter.add(FrameworkEvents.class, wifiCallback);
        reload();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(orderCallback);
        EventNotifyCenter.remove(listCallback);
        EventNotifyCenter.remove(wifiCallback);
        EventNotifyCenter.remove(upgradeCallback);
    }

    /**
     * One row per package (its picked version first), with all its versions in the relative map;
     * the list is hidden while there are no upgrades.
     */
    private void reloadUpgrades() {
        // Only the first row read for a package picks its section, by its ignore flag; later rows
        // of that package go only into relative. Example: A v1 (ignore 0), A v2 (ignore 1), B v1
        // (ignore 1) gives shown [A v1], ignored [B v1], and relative A→[v1, v2], B→[v1].
        List<UpgradeDbInfo> shown = new ArrayList<>();
        List<UpgradeDbInfo> ignored = new ArrayList<>();
        Map<String, List<UpgradeDbInfo>> relative = new HashMap<>();
        for (UpgradeDbInfo info : UpgradeDbManager.getInstance().queryAll()) {
            List<UpgradeDbInfo> versions = relative.get(info.packname);
            if (versions == null) {
                versions = new ArrayList<>();
                relative.put(info.packname, versions);
                (info.ignore == 1 ? ignored : shown).add(info);
            }
            versions.add(info);
        }
        upgradeAdapter.updateData(shown, ignored, relative, hideIgnored);
        // The count is read after updateData, so it reflects the current hideIgnored.
        findViewById(R.id.list_upgrade_task).setVisibility(upgradeAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
    }

    private void reload() {
        List<ResDbInfo> records = ResDbManager.getInstance().queryAllResources();
        List<GameInfo> waiting = GameManager.getInstance().getWaitingTasks();
        List<ResDbInfo> withoutOrder = new ArrayList<>();
        for (ResDbInfo record : records) {
            // Records without an order go in their own section, except games waiting for Wi-Fi,
            // which are already in the waiting list.
            if (TaskOrders.findOrderForDbInfo(record) == null && !GameManager.getInstance().isWaitingWifi(record)) {
                withoutOrder.add(record);
            }
        }
        // Copied so that sorting leaves the cache's collection as it is.
        List<Order> orders = new ArrayList<>(RecordCacheManager.getInstance().getAll());
        Collections.sort(orders, new Comparator<Order>() {
            @Override
            public int compare(Order a, Order b) {
                // The ids are compared as strings, so "100" sorts before "99".
                return a.getTaskId().compareTo(b.getTaskId());
            }
        });
        List<Order> downloading = new ArrayList<>();
        List<Order> finished = new ArrayList<>();
        for (Order order : orders) {
            // games only: a game's task id is its app id (rings and themes have other ids)
            if (!order.getTaskId().matches("\\d+")) {
                continue;
            }
            // Only these three states count as finished. Paused, failed and every other state go
            // to the downloading section.
            if (order.getState() == ResourceState.State.SUCCESS || order.getState() == ResourceState.State.UNZIP_NOT_START
                    || order.getState() == ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE) {
                finished.add(order);
            } else {
                downloading.add(order);
            }
        }
        // The adapter receives all records, including those already shown through an order.
        adapter.setLocalTasks(records);
        adapter.setItems(waiting, withoutOrder, downloading, finished, true);
        // The upgrade rows are redrawn as well, without being rebuilt from the database.
        upgradeAdapter.notifyDataSetChanged();
    }

    private CallbackHandler orderCallback = new CallbackHandler() {
        @MessageHandler(message = 513)
        public void onOrderPrepare(Order order) {
            reload();
        }

        @MessageHandler(message = 515)
        public void onOrderErr(String url) {
            reload();
        }

        @MessageHandler(message = 517)
        public void onOrderCancel(String url) {
            reload();
        }

        @MessageHandler(message = 518)
        public void onOrderFinish(String url) {
            reload();
        }

        @MessageHandler(message = 262)
        public void onUnzipComplete(String path) {
            reload();
        }

        // Progress only redraws both lists. reload() queries the stores again, so it runs only
        // when the set of tasks changes.
        @MessageHandler(message = 3858)
        public void onRefresh() {
            adapter.notifyDataSetChanged();
            upgradeAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Message numbers are scoped to their event class, so this 270 on DownloadListener and the 270
     * on FrameworkEvents below are separate events.
     */
    private CallbackHandler listCallback = new CallbackHandler() {
        @MessageHandler(message = 270)
        public void onWaitingChanged(String activityKey) {
            reload();
        }
    };

    private CallbackHandler upgradeCallback = new CallbackHandler() {
        @MessageHandler(message = 772)
        public void onReloadUpgrade() {
            reloadUpgrades();
        }
    };

    private CallbackHandler wifiCallback = new CallbackHandler() {
        @MessageHandler(message = 270)
        public void onReceiveNoopsycheDownload(boolean isWifi) {
            reload();
        }
    };
}
