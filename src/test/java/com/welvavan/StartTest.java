/*
 * Checks app start-up under TestApp, which saves the StubServer's hosts before
 * HTApplication.onCreate runs. The first test confirms four things: ServerUrls point at those
 * hosts, the download database and MultiDex are ready, start-up requests reached the server, and
 * the splash forwards launcher extras to ToolHomeActivity on tab 0. The other tests cover
 * AppStart's rootFlag path, WaitingActivity forwarding to its target, and how the ServerUrls
 * setters and loadSavedHosts interact. The host test puts GameHost back at the end because
 * ServerUrls is static and outlives each test.
 */
package com.welvavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.welvavan.gametools.ui.MainActivity.AppStart;
import com.welvavan.module.ServerUrls;
import com.welvavan.ui.home.ToolHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The start: application setup, the splash, the root launch, the waiting screen and the host setting. */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class StartTest {

    @Test
    public void startSetsUpTheAppAndTheSplashOpensHomeOnTheFirstTab() {
        Application app = RuntimeEnvironment.getApplication();
        StubServer server = TestApp.server();
        // The URLs start with the StubServer hosts because TestApp stored them as saved hosts
        // before super.onCreate.
        assertTrue(ServerUrls.GameRecommendUrl.startsWith(server.host("tools")));
        assertTrue(ServerUrls.NewsDiscoveryListUrl.startsWith(server.host("news")));
        assertTrue(app.getDatabasePath(HTApplication.toolDownloadDb).exists());
        assertTrue(HTApplication.isMultiDexReady());
        // These requests are sent asynchronously during start-up, so they are polled rather than
        // checked once.
        assertTrue("start-up requests reach the stand-in", AppRunner.waitFor(() ->
                server.requests.contains("/api/get/v1")
                        && server.requests.contains("/tools/cdn/config")
                        && server.requests.contains("/tools/game/virtual/switch/ANDROID/3.6"), 10000));

        // The from extra given to the launcher must survive the splash into the home intent, and
        // currentIdx 0 selects the first tab.
        Intent next = AppRunner.followSplash(AppRunner.launcherIntent().putExtra("from", "launcher"));
        assertEquals(ToolHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("currentIdx", -1));
        assertEquals("launcher", next.getStringExtra("from"));
    }

    @Test
    public void rootFlagZeroStartsTheServiceAndFinishes() {
        // With rootFlag 0, creating AppStart starts a service and finishes the activity at once.
        Intent launch = AppRunner.launcherIntent().putExtra("rootFlag", 0);
        ActivityController<AppStart> start = Robolectric.buildActivity(AppStart.class, launch).create();
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull(service);
        assertTrue(start.get().isFinishing());
    }

    @Test
    public void waitingScreenStartsItsTargetOnceMultiDexIsReady() {
        // WaitingActivity starts the class named under TARGET_KEY and passes on other extras such
        // as currentIdx 2.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WaitingActivity.class)
                .putExtra(WaitingActivity.TARGET_KEY, ToolHomeActivity.class.getName())
                .putExtra("currentIdx", 2);
        WaitingActivity waiting = Robolectric.buildActivity(WaitingActivity.class, intent).setup().get();
        Intent next = shadowOf(waiting).getNextStartedActivity();
        assertEquals(ToolHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("currentIdx", -1));
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void hostSettersRebuildTheUrlsAndSavedHostsWinAtStart() {
        String saved = ServerUrls.GameHost;
        // setGameHost rebuilds the derived URLs at once: GameDetailUrl becomes the new host
        // followed by /game/detail/ANDROID/3.6.
        ServerUrls.setGameHost("http://127.0.0.1:1/other");
        assertEquals("http://127.0.0.1:1/other/game/detail/ANDROID/3.6", ServerUrls.GameDetailUrl);
        // Assigning the field directly does not save it, so loadSavedHosts brings back the host
        // that setGameHost stored.
        ServerUrls.GameHost = "http://changed.example";
        ServerUrls.loadSavedHosts();
        assertEquals("http://127.0.0.1:1/other", ServerUrls.GameHost);
        // Restoring the original host through the setter keeps later tests pointed at the
        // StubServer.
        ServerUrls.setGameHost(saved);
        assertTrue(ServerUrls.GameDetailUrl.startsWith(saved));
    }
}
