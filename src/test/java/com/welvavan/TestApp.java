package com.welvavan;

import android.content.Context;

import com.welvavan.pref.Preferences;

import java.io.IOException;

import stubserver.StubServer;

/**
 * The app under Robolectric: starts the backend stand-in on 127.0.0.1 once per JVM, points the app's
 * saved-hosts setting at it, and then runs the real HTApplication.onCreate.
 */
public class TestApp extends HTApplication {
    private static StubServer server;

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    @Override
    public void onCreate() {
        StubServer stub = server();
        getSharedPreferences(Preferences.FILE_NAME, Context.MODE_PRIVATE).edit()
                .putString("last-game-host", stub.host("tools"))
                .putString("last-bbs-host", stub.host("floor"))
                .putString("last-news-host", stub.host("news"))
                .putString("last-https-host", stub.host("floor"))
                .putString("last-game-search-host", stub.host("search"))
                .putString("last-upload-host", stub.host("upload"))
                .putString("last-api-host", stub.host("api") + "/get/v1")
                .commit();
        super.onCreate();
    }
}
