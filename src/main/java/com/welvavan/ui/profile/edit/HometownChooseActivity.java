/*
 * Lets the user find a city by typing. Each edit of the search field sends a search through
 * ProfileManager, and the answer arrives later as event 1291 on the registered handler, which
 * fills the list. Tapping a row copies the city's province, name and id into a Hometown returned
 * to the caller. The handler is added to EventNotifyCenter in onCreate and removed in onDestroy,
 * so search answers only reach the adapter while the screen exists.
 */
package com.welvavan.ui.profile.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.welvavan.bbs.R;
import com.welvavan.data.profile.edit.BeenPlace;
import com.welvavan.data.profile.edit.Hometown;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.ui.itemadapter.profile.edit.CitySearchAdapter;

/**
 * Picks the hometown by searching its city; the picked one comes back under USER_HOMETOWN with
 * RESULT_OK.
 */
public class HometownChooseActivity extends HTBaseActivity {
    /** Tells this screen's searches from the places screen's (event 1291). */
    private static final int REQUEST_TAG = 87;

    /**
     * Set in onCreate. The handler only touches it after a search sent by the text watcher, and by
     * then it has been created.
     */
    private CitySearchAdapter adapter;

    private final CallbackHandler handler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1291)
        public void onRecvSearchCityResult(int tag, boolean succ, BeenPlace info) {
            // Ignores answers carrying another tag, failed searches and missing payloads. Only
            // this screen's successful answers change the rows.
            if (tag == REQUEST_TAG && succ && info != null) {
                adapter.updateData(info.citys, true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hometown_choose);
        setTitleText(getIntent().getStringExtra("title"));
        EventNotifyCenter.add(ModuleEvents.class, handler);
        adapter = new CitySearchAdapter(this);
        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row's position indexes the adapter's current rows, so the chosen city is the
                // one shown at the time of the tap.
                BeenPlace.CityItem city = adapter.getItem(position);
                Hometown hometown = new Hometown();
                hometown.province = city.province;
                hometown.city = city.name;
                hometown.cityId = city.cityId;
                setResult(RESULT_OK, new Intent().putExtra("USER_HOMETOWN", hometown));
                finish();
            }
        });
        ((EditText) findViewById(R.id.edt_city)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so a field holding only spaces counts as empty and clears the list
                // instead of searching.
                String keyword = s.toString().trim();
                if (keyword.isEmpty()) {
                    adapter.clear();
                } else {
                    // Each change of the text sends a new request tagged REQUEST_TAG, and its
                    // answer comes back through event 1291 to the handler above.
                    ProfileManager.getInstance().searchCities(REQUEST_TAG, keyword, 0, 20);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler, so later 1291 events no longer reach this closed screen's
        // adapter.
        EventNotifyCenter.remove(handler);
    }
}
