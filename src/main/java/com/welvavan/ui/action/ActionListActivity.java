/*
 * Lists the forum's actions and records them as seen once a list arrives. onCreate registers the
 * callback with EventNotifyCenter and only then asks ActionManager for the list under REQUEST_TAG;
 * the answer comes back as message 1545. The handler fills the adapter, raises the stored newest
 * start time and sends event 1550 with 0. onDestroy removes the callback again.
 */
package com.welvavan.ui.action;

import android.os.Bundle;
import android.widget.ListView;

import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.ColorfulSetter;
import com.welvavan.bbs.R;
import com.welvavan.data.action.ActionInfo;
import com.welvavan.data.action.ActionListInfo;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.action.ActionManager;
import com.welvavan.ui.action.adapter.ActionListAdapter;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.AppPreferences;

/**
 * The forum's actions (events). Once they are shown they count as seen: the newest start time is
 * kept, and the forum tab's count of new actions goes back to 0 (event 1550).
 */
public class ActionListActivity extends HTBaseActivity {

    /**
     * Message 1545 carries the tag of the request it answers, so replies to other requests for
     * action lists are dropped.
     */
    private static final int REQUEST_TAG = 0x0112;

    private ListView listView;
    private ActionListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_list);
        setTitleText(getString(R.string.action_list_title));
        listView = (ListView) findViewById(R.id.list);
        adapter = new ActionListAdapter(this);
        listView.setAdapter(adapter);
        // Registered before the request is sent, so even a quick reply finds the handler.
        EventNotifyCenter.add(ModuleEvents.class, callback);
        ActionManager.getInstance().requestActionList(REQUEST_TAG, 0, 100);
    }

    @Override
    protected void onDestroy() {
        // Without this the notify center would keep calling into a destroyed screen.
        EventNotifyCenter.remove(callback);
        super.onDestroy();
    }

    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);
        ColorfulSetter setter = new ColorfulSetter(listView);
        setter.setAdapter(adapter);
        builder.addSetter(setter);
    }

    private final CallbackHandler callback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1545)
        public void onReceiveActionListInfo(int tag, boolean success, ActionListInfo result) {
            // A reply with another tag, a failure or no list changes nothing: the adapter, the
            // stored time and the forum tab's count stay as they were.
            if (tag != REQUEST_TAG || !success || result.list == null) {
                return;
            }
            adapter.updateData(result.list, true);
            // Starts from the stored value, so the time can only rise. With 1000 stored and start
            // times 900 and 1200, 1200 is saved; an empty list keeps 1000.
            long latest = AppPreferences.getInstance().getPreviousActionStartTime();
            for (ActionInfo action : result.list) {
                latest = Math.max(latest, action.startTime);
            }
            AppPreferences.getInstance().setPreviousActionStartTime(latest);
            EventNotifyCenter.notifyEvent(ModuleEvents.class, 1550, 0L);
        }
    };
}
