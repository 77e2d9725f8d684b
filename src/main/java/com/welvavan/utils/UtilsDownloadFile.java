package com.welvavan.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.welvavan.http.HttpManager;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads one URL to a file on the network executor. Progress and state changes reach the
 * listener on the main thread.
 */
public class UtilsDownloadFile {

    public static final int STATE_START = 1;
    public static final int STATE_DOWNLOADING = 2;
    /** The file is complete at its path. */
    public static final int STATE_DONE = 3;
    public static final int STATE_FAILED = 4;

    private static final String TAG = "UtilsDownloadFile";

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String path;
    private final boolean replace;
    private final DownloadListener listener;

    /**
     * @param context the calling screen; the download does not hold on to it
     * @param path    where the file goes; missing folders are created
     * @param replace whether an existing file at path is deleted first; otherwise an existing
     *                file counts as already downloaded
     */
    public UtilsDownloadFile(Context context, String path, boolean replace, DownloadListener listener) {
        this.path = path;
        this.replace = replace;
        this.listener = listener;
    }

    /**
     * Starts the download of url.
     */
    public void execute(final String url) {
        ExecutorProvider.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                download(url);
            }
        });
    }

    private void download(String url) {
        File file = new File(path);
        if (file.exists()) {
            if (!replace) {
                postState(STATE_DONE);
                return;
            }
            file.delete();
        }
        postState(STATE_START);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File temp = new File(path + ".tmp");
        try {
            Response response = HttpManager.getClient().newCall(new Request.Builder().url(url).build()).execute();
            try {
                if (!response.isSuccessful() || response.body() == null) {
                    throw new IOException("HTTP " + response.code());
                }
                int total = (int) response.body().contentLength();
                postState(STATE_DOWNLOADING);
                InputStream in = response.body().byteStream();
                OutputStream out = new FileOutputStream(temp);
                try {
                    byte[] buffer = new byte[8192];
                    int current = 0;
                    int lastPercent = -1;
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                        current += read;
                        // One report per whole percent (or per chunk when the total is unknown).
                        int percent = total > 0 ? (int) (current * 100L / total) : current;
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            postProgress(current, total);
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                response.close();
            }
            if (!temp.renameTo(file)) {
                throw new IOException("cannot move " + temp + " to " + file);
            }
            postState(STATE_DONE);
        } catch (IOException e) {
            Logger.e(TAG, "download %s failed: %s", url, e);
            temp.delete();
            postState(STATE_FAILED);
        }
    }

    private void postProgress(final int current, final int total) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(current, total);
            }
        });
    }

    private void postState(final int state) {
        Logger.i(TAG, "%s state %d", path, state);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStateChanged(state, path);
            }
        });
    }

    /**
     * Hears a download: the bytes so far of the total (-1 when the server does not say), and
     * each state with the file path.
     */
    public interface DownloadListener {
        void onProgress(int current, int total);

        void onStateChanged(int state, String file);
    }
}
