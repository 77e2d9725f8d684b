/*
 * Hands out one shared loader, created on first use. loadLib runs load on the network executor and
 * posts its result back through the main handler. load is synchronized, so concurrent calls run
 * one after another, and a call after a success returns true at once. zipFile turns the url into
 * the zip's file name; getLibState and load share it, so state 1 means load will unpack that
 * existing file instead of downloading it.
 */
package com.welvavan.video.camera;

import android.content.Context;

import com.welvavan.framework.ApplicationHolder;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.http.HttpManager;
import com.welvavan.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The video plugin: a zip of native libraries fetched from the address the create-power answer
 * gives. getLibState says 0 not fetched, 1 fetched, 2 loaded; loadLib fetches it if needed,
 * checks its md5 (when given), unpacks it and loads every library in it, then reports on the
 * main thread.
 */
public class VideoLibLoader {
    private static final String TAG = "VideoLibLoader";
    private static VideoLibLoader instance;

    public interface VideoLoadCallback {
        void onLoadFinished(boolean succ);
    }

    /**
     * Set only after every entry is unpacked and loaded. Once true, getLibState reports 2 and load
     * returns true without touching the network or disk.
     */
    private boolean loaded;

    public static synchronized VideoLibLoader getInstance() {
        if (instance == null) {
            instance = new VideoLibLoader();
        }
        return instance;
    }

    /**
     * 2 takes precedence over the file; otherwise the state only reflects whether the zip named
     * after url exists in the files dir.
     */
    public int getLibState(String url) {
        if (loaded) {
            return 2;
        }
        return zipFile(url).exists() ? 1 : 0;
    }

    /**
     * The callback runs on the main thread with load's result. load catches every Throwable, so a
     * failure also reports false there.
     */
    public void loadLib(final String url, final String md5, final VideoLoadCallback callback) {
        ExecutorProvider.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final boolean succ = load(url, md5);
                ApplicationHolder.getInstance().getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoadFinished(succ);
                    }
                });
            }
        });
    }

    /**
     * The lock keeps two callers from downloading or unpacking the same zip at once; the second
     * one waits and then sees loaded.
     */
    private synchronized boolean load(String url, String md5) {
        if (loaded) {
            return true;
        }
        File zip = zipFile(url);
        try {
            // An existing zip is unpacked as it is; the md5 is checked only on freshly downloaded
            // bytes.
            if (!zip.exists()) {
                Response response = HttpManager.getClient().newCall(new Request.Builder().url(url).build()).execute();
                if (!response.isSuccessful()) {
                    response.close();
                    return false;
                }
                // The whole body is held in memory so the digest can be checked before anything is
                // written. A mismatched download therefore never reaches disk.
                byte[] bytes = response.body().bytes();
                if (md5 != null && md5.length() > 0) {
                    // Signum 1 reads the digest as a positive number, and %032x pads it to 32 hex
                    // digits. A digest starting with byte 0x0a therefore gives "0a...", and the
                    // comparison ignores case.
                    String sum = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
                    if (!sum.equalsIgnoreCase(md5)) {
                        Logger.e(TAG, "video plugin md5 mismatch " + sum);
                        return false;
                    }
                }
                FileOutputStream out = new FileOutputStream(zip);
                out.write(bytes);
                out.close();
            }
            File dir = new File(zip.getParentFile(), "video-lib");
            dir.mkdirs();
            ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip));
            try {
                byte[] buf = new byte[8192];
                for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                    if (entry.isDirectory()) {
                        continue;
                    }
                    // Only the entry's last path part is kept, so nested folders flatten into one
                    // dir and entries with the same file name overwrite each other.
                    File lib = new File(dir, new File(entry.getName()).getName());
                    FileOutputStream out = new FileOutputStream(lib);
                    try {
                        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                    if (lib.getName().endsWith(".so")) {
                        // Libraries are loaded in the order their entries appear in the zip.
                        System.load(lib.getAbsolutePath());
                    }
                }
            } finally {
                in.close();
            }
            loaded = true;
            return true;
        } catch (Throwable t) {
            Logger.e(TAG, "load video plugin failed " + t);
            // Deleting the zip drops getLibState back to 0, so the next loadLib downloads it again
            // rather than reusing the file.
            zip.delete();
            return false;
        }
    }

    private File zipFile(String url) {
        Context context = ApplicationHolder.getInstance().getAppContext();
        // Takes the text after the last '/', so "a/b/lib.zip" gives "lib.zip"; a null url gives
        // "video-lib.zip".
        String name = url == null ? "video-lib.zip" : url.substring(url.lastIndexOf('/') + 1);
        return new File(context.getFilesDir(), name);
    }
}
