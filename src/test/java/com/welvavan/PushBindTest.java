/*
 * Checks that a push registration stores its cloud id and binds the device once, and that a later
 * login binds the user. A registration broadcast is sent twice, and the test waits for
 * CloudManager to report the device bound. After logging in, the test builds HlxService from the
 * intent the home screen started, since it would not otherwise run, and waits for the user
 * binding. binds counts matching entries in the server's JSON store under its lock. restore strips
 * this test's entries and logs out, so later tests start from the same store and no session.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.welvavan.data.AccountManager;
import com.welvavan.mipush.MiPushMessageReceiver;
import com.welvavan.service.CloudManager;
import com.welvavan.service.HlxService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Device and push binding: the push client's cloud id is stored, the device bound once, then the logged-in user. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class PushBindTest {

    private static final String CLOUD_ID = "cloud-h15-test";

    /**
     * Counts entries in the named store list whose field equals value, holding the same lock as
     * restore. For example, two cloudBinds entries with cloudId CLOUD_ID give 2. Every entry must
     * carry the field, because get(field) is read without a null check.
     */
    private static int binds(String list, String field, String value) {
        int n = 0;
        synchronized (TestApp.server().store) {
            for (JsonElement e : TestApp.server().store.getAsJsonArray(list)) {
                n += value.equals(e.getAsJsonObject().get(field).getAsString()) ? 1 : 0;
            }
        }
        return n;
    }

    @After
    public void restore() {
        synchronized (TestApp.server().store) {
            for (String list : new String[] {"cloudBinds", "deviceBinds"}) {
                JsonArray binds = TestApp.server().store.getAsJsonArray(list);
                // Walks from the end, so removing index i does not shift the entries still to be
                // checked.
                for (int i = binds.size() - 1; i >= 0; i--) {
                    JsonElement cloud = binds.get(i).getAsJsonObject().get("cloudId");
                    // Entries with no cloudId at all are removed as well as those for CLOUD_ID.
                    if (cloud == null || CLOUD_ID.equals(cloud.getAsString())) {
                        binds.remove(i);
                    }
                }
            }
        }
        // Logging out keeps the user login of this test from reaching other test classes.
        AccountManager.getInstance().logout();
    }

    @Test
    public void cloudIdIsStoredTheDeviceBoundOnceAndThenTheLoggedInUser() {
        Application app = RuntimeEnvironment.getApplication();
        AppRunner.startHome();

        // The push client hands over its cloud id twice, the second time while the bind is pending.
        Intent registered = new Intent(MiPushMessageReceiver.ACTION).putExtra("reg_id", CLOUD_ID);
        app.sendBroadcast(registered);
        app.sendBroadcast(registered);
        // Runs the queued broadcasts on the main looper, so the receiver has handled both before
        // the id is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CLOUD_ID, CloudManager.getInstance().getCloudId());
        assertTrue(AppRunner.waitFor(() -> CloudManager.getInstance().isDeviceBound(CLOUD_ID), 10000));
        // The count must be exactly 1: the second registration, arriving while the first bind is
        // pending, must not add another entry.
        assertEquals("the device is bound once", 1, binds("cloudBinds", "cloudId", CLOUD_ID));

        // Logged in, the home screen's background service re-checks the binding and binds the user.
        NewsTest.logIn();
        Intent service = null;
        // Drains every started service intent and keeps the last one aimed at HlxService; any
        // other started service is skipped.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (HlxService.class.getName().equals(i.getComponent().getClassName())) {
                service = i;
            }
        }
        assertNotNull("the home screen starts the background service", service);
        // Robolectric does not run a started service by itself, so the test creates it with the
        // captured intent and delivers one start command with flags 0 and start id 1.
        Robolectric.buildService(HlxService.class, service).create().startCommand(0, 1);
        assertTrue(AppRunner.waitFor(() -> CloudManager.getInstance().isUserBound(), 10000));
        // The id is compared as the string "1" because binds reads the field with getAsString.
        assertEquals("the user is bound", 1, binds("deviceBinds", "userID", "1"));
    }
}
