/*
 * Shows the message centre list, fetched 20 items at a time and appended as the user scrolls to
 * the bottom. Opening the screen first clears the app's message counts, refreshes the count
 * broadcast and cancels the message notification. loadPage, guarded by loading and hasMore,
 * requests the page at nextStart. showPage runs on the UI thread, appends the page, takes the next
 * offset from the server and keeps hasMore from its more flag. A failed page stops all further
 * paging.
 */
package com.welvavan.ui.profile;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.welvavan.HTApplication;
import com.welvavan.bbs.R;
import com.welvavan.data.message.SysMsgItem;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.module.ServerUrls;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.service.BroadcastRegistry;
import com.welvavan.service.NotificationHelper;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.message.SysMsgItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Message centre: the replies, mentions and system messages, newest first, a page at a time as
 * the list is scrolled to its end. Opening it clears the unread counts, so the badges hide.
 */
public class MessageHistoryActivity extends HTBaseActivity {

    /**
     * Shape of one page response: datas holds the items, start is the offset to request next, and
     * more is 1 when another page exists.
     */
    static class MessagePage extends SimpleBaseInfo {
        List<SysMsgItem> datas;
        int start;
        int more;
    }

    private final List<SysMsgItem> messages = new ArrayList<>();
    private SysMsgItemAdapter adapter;
    /**
     * nextStart, hasMore and loading form the paging state shared by loadPage and showPage.
     */
    private int nextStart = 0;
    private boolean hasMore = true;
    private boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_history);
        setTitleText(getString(R.string.message_center));
        adapter = new SysMsgItemAdapter(this);
        ListView list = (ListView) findViewById(R.id.message_list);
        list.setAdapter(adapter);
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                // This fires whenever the last row is visible, repeatedly and during layout too,
                // so the loading guard in loadPage is what keeps requests from stacking; total > 0
                // skips the empty list, so the first page comes from onCreate.
                if (total > 0 && first + visible >= total) {
                    loadPage();
                }
            }
        });

        // The counts are cleared before the first page loads, so the badges hide as soon as the
        // screen opens.
        HTApplication.setMsgCounts(null);
        BroadcastRegistry.refreshMsgCount();
        NotificationHelper.getInstance().cancelMessageNotification();
        loadPage();
    }

    private void loadPage() {
        if (loading || !hasMore) {
            return;
        }
        // Set before the request and cleared only in showPage, which both the success and the
        // failure paths reach.
        loading = true;
        HttpRequest request = HttpRequestFactory.getInstance().setPath(ServerUrls.MessageNewListUrl)
                .addParameterValue("start", String.valueOf(nextStart))
                .addParameterValue("count", "20")
                .build();
        HttpDataSourceFactory.createDataSource(request, MessagePage.class).subscribe(
                new DataSourceSubscriber<MessagePage>() {
                    @Override
                    protected void onSuccess(DataSourceResult<MessagePage> result) {
                        final MessagePage page = result.getResult();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPage(page);
                            }
                        });
                    }

                    @Override
                    protected void onFailure(DataSourceResult<MessagePage> result) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showPage(null);
                            }
                        });
                    }
                }, ExecutorProvider.getExecutor());
    }

    private void showPage(MessagePage page) {
        loading = false;
        // A page counts only when it is present, marked as a success and carries a datas list;
        // anything else takes the else branch.
        if (page != null && page.isSucc() && page.datas != null) {
            messages.addAll(page.datas);
            // The next offset comes from the server's start field, not from counting items; for
            // example, a reply with start 40 and more 1 makes the next request ask for start 40.
            nextStart = page.start;
            hasMore = page.more == 1;
            adapter.setMessages(messages);
        } else {
            // Any failure sets hasMore to false, so scrolling requests nothing more until the
            // screen is opened again.
            hasMore = false;
        }
        // The empty view follows the whole accumulated list, not just the latest page.
        findViewById(R.id.message_empty).setVisibility(messages.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
