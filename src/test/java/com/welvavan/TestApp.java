package com.welvavan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Adapter;

import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.pref.Preferences;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

    /**
     * Each test is a fresh start of the app, but the JVM keeps the app's statics: the screens that an
     * earlier test left open stop receiving events, as they would after the process ended. Robolectric
     * ends a test's app with onTerminate and runs the main looper before it makes the next one: the
     * handlers go at onTerminate, before the answers that arrive late for their screens are delivered.
     */
    @SuppressWarnings("unchecked")
    private static void dropScreenHandlers() throws ReflectiveOperationException {
        Field field = EventNotifyCenter.class.getDeclaredField("handlers");
        field.setAccessible(true);
        List<CallbackHandler> all = new ArrayList<>();
        for (List<CallbackHandler> list : ((Map<Class<?>, List<CallbackHandler>>) field.get(null)).values()) {
            all.addAll(list);
        }
        for (CallbackHandler handler : all) {
            for (Field outer : handler.getClass().getDeclaredFields()) {
                if (outer.getName().startsWith("this$")) {
                    outer.setAccessible(true);
                    Object owner = outer.get(handler);
                    if (owner instanceof Activity || owner instanceof Fragment || owner instanceof View
                            || owner instanceof Dialog || owner instanceof Adapter) {
                        EventNotifyCenter.remove(handler);
                    }
                }
            }
        }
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
                .putString("last-pan-host", stub.host("files") + "/pan")
                .commit();
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        try {
            dropScreenHandlers();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Their windows close too: a late picture or answer that redraws an old screen then asks for
        // no frame, which would run while the next test's app is being made and has no ActivityThread.
        android.view.WindowManagerGlobal windows = android.view.WindowManagerGlobal.getInstance();
        for (View window : windows.getWindowViews()) {
            windows.removeView(window, true);
        }
        super.onTerminate();
    }
}
