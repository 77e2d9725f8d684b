/*
 * Lists the device's contacts sorted by display name and, on a tap, makes the file in the "path"
 * extra that contact's ringtone, then closes. The contacts cursor feeds the list adapter directly,
 * so it has to stay open while the list can scroll. It is kept in mCursor so that onDestroy can
 * close it.
 */
package com.welvavan.ui.area.ring;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import com.welvavan.audio.RingtoneSetter;
import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;

/**
 * Picks a contact and makes the ring file (extra "path") that contact's ringtone.
 */
public class ContactRingActivity extends HTBaseActivity {

    private Cursor mCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ring_category);
        setTitleText(getString(R.string.ring_contact_title));
        final String path = getIntent().getStringExtra("path");
        // SimpleCursorAdapter needs an _id column, so _ID is part of the projection even though
        // only the name is shown.
        Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, null, null,
                ContactsContract.Contacts.DISPLAY_NAME);
        mCursor = cursor;
        ListView listView = (ListView) findViewById(R.id.listview_ring);
        listView.setAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
                new String[]{ContactsContract.Contacts.DISPLAY_NAME}, new int[]{android.R.id.text1}, 0));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id given to onItemClick comes from the cursor's _id column, which is the
                // contact's _ID, so it is passed on as the contact to change.
                RingtoneSetter.getInstance().setContactRingtone(ContactRingActivity.this, id, path);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // ContentResolver.query may return null, so the cursor is closed only when there is one.
        if (mCursor != null) {
            mCursor.close();
        }
        super.onDestroy();
    }
}
