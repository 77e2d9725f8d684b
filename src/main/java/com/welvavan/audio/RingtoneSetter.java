/*
 * Turns a file path into a file Uri and stores it in one of two places. For a ringtone type, it
 * goes to the system default for that type through RingtoneManager. For a contact, it goes into
 * that contact's custom ringtone column through the contacts provider. Each call then shows a
 * toast. The three type setters differ only in the RingtoneManager type constant and the toast
 * text they pass to set.
 */
package com.welvavan.audio;

import android.content.ContentValues;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;

import com.welvavan.UiHelper;

import java.io.File;

/**
 * Makes a ring file the phone's ringtone for calls, SMS (notifications) or the alarm, or one
 * contact's ringtone.
 */
public class RingtoneSetter {

    private static RingtoneSetter instance;

    /**
     * Creates the single instance on first use; synchronized so two threads calling first at once
     * cannot build two.
     */
    public static synchronized RingtoneSetter getInstance() {
        if (instance == null) {
            instance = new RingtoneSetter();
        }
        return instance;
    }

    public void setCallRingtone(Context context, String path) {
        set(context, RingtoneManager.TYPE_RINGTONE, path, "已设为来电铃声");
    }

    public void setSmsRingtone(Context context, String path) {
        set(context, RingtoneManager.TYPE_NOTIFICATION, path, "已设为短信铃声");
    }

    public void setAlarmRingtone(Context context, String path) {
        set(context, RingtoneManager.TYPE_ALARM, path, "已设为闹钟铃声");
    }

    /**
     * Sets the ring as the ringtone of the contact with this id.
     */
    public void setContactRingtone(Context context, long contactId, String path) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, Uri.fromFile(new File(path)).toString());
        // Only the row whose _ID equals contactId, passed as a bound selection argument, is
        // changed; the toast is shown whether or not a row matched.
        context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values,
                ContactsContract.Contacts._ID + "=?", new String[]{String.valueOf(contactId)});
        UiHelper.showToast(context, "已设为联系人铃声");
    }

    private void set(Context context, int type, String path, String done) {
        RingtoneManager.setActualDefaultRingtoneUri(context, type, Uri.fromFile(new File(path)));
        UiHelper.showToast(context, done);
    }
}
