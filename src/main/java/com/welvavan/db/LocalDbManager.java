package com.welvavan.db;

import android.os.Handler;
import android.os.Looper;

import com.welvavan.module.ResDbInfo;
import com.welvavan.resource.ResourceLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the download database's resource records in memory, so screens need not wait on the
 * disk for them.
 */
public class LocalDbManager {

    private static final LocalDbManager instance = new LocalDbManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final List<ResDbInfo> records = new ArrayList<>();

    /** The user the screens are showing records for; null when no one in particular. */
    private String currentUser;

    private LocalDbManager() {
    }

    public void setCurrentUser(String user) {
        currentUser = user;
    }

    public static LocalDbManager getInstance() {
        return instance;
    }

    /**
     * Reads every resource record on the ResourceLoader thread. onLoaded, when not null, runs on
     * the main thread afterwards.
     */
    public void preload(final Runnable onLoaded) {
        ResourceLoader.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                List<ResDbInfo> all = ResDbManager.getInstance().queryAllResources();
                synchronized (records) {
                    records.clear();
                    records.addAll(all);
                }
                if (onLoaded != null) {
                    mainHandler.post(onLoaded);
                }
            }
        });
    }
}
