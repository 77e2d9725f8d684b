/*
 * Lists the package names of the games in the parallel space. onCreate sets up an empty list and
 * reads the apps on an AsyncExecutor thread, then posts them back to the main thread. There
 * showApps fills the adapter and shows or hides the empty notice. Tapping a row hands its package
 * name to ParallelGameLauncherActivity.
 */
package com.welvavan.ui.parallel;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.welvavan.bbs.R;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.module.parallel.ParallelGameManager;
import com.welvavan.module.parallel.VirtualAppInfo;
import com.welvavan.ui.base.HTBaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The games installed in the parallel (virtual app) space, under the title extra. A tap starts
 * the game.
 */
public class ParallelGameMgrActivity extends HTBaseActivity {

    /**
     * Bound to the main looper, so showApps, which touches views, runs on the UI thread after the
     * background read.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ArrayAdapter<String> adapter;
    private TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        String title = getIntent().getStringExtra("title");
        setTitleText(title == null ? "" : title);

        ListView list = (ListView) findViewById(R.id.list);
        emptyText = (TextView) findViewById(R.id.empty_text);
        // Starts empty, so the list stays blank until the background read posts its result.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Always uses space 0 and lets the launcher close itself after starting the game.
                ParallelGameLauncherActivity.start(ParallelGameMgrActivity.this, adapter.getItem(position), 0, false);
            }
        });

        // The list comes from the download database, so it is read off the main thread.
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor's thread; only the posted runnable touches the views.
                final List<VirtualAppInfo> apps = ParallelGameManager.getVirtualApps();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showApps(apps);
                    }
                });
            }
        });
    }

    private void showApps(List<VirtualAppInfo> apps) {
        // The read may finish after the screen began closing; the views are then left alone.
        if (isFinishing()) {
            return;
        }
        // Clearing first keeps a repeated call from doubling the rows.
        adapter.clear();
        for (VirtualAppInfo app : apps) {
            adapter.add(app.packageName);
        }
        // The text is set on every call but shown only when no app was found.
        emptyText.setText("还没有安装游戏");
        emptyText.setVisibility(apps.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
