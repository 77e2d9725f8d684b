package com.welvavan.ui.game;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.welvavan.UiHelper;
import com.welvavan.controller.ControllerEvents;
import com.welvavan.controller.stream.channel.StreamPaths;
import com.welvavan.controller.stream.core.StreamManager;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.db.ResDbManager;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ResDbInfo;
import com.welvavan.parallel.VirtualEnvironment;
import com.welvavan.parallel.client.core.ParallelCore;
import com.welvavan.ui.parallel.ParallelGameLauncherActivity;
import com.welvavan.resource.ResourceState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Acts on a game's download button through the download engine (StreamManager; task id = app
 * id, files in each link's folder in the download folder): starts a download, pauses a running
 * one, resumes a paused or failed one, opens an installed game, and installs a finished one. A
 * game of the parallel space is installed into the virtual-app engine and opened from there. A
 * data pack (a ".zip" link) is first unpacked next to it, with progress (ControllerEvents 260
 * start, 261 progress, 262 done, each with the path), and the APK inside is installed.
 */
public class GameDownloadManager {

    private static final String TAG = "GameDownloadManager";

    private final Context context;

    public GameDownloadManager(Context context) {
        this.context = context;
    }

    /**
     * The button's action for the game's current state. A game without a download link gets a
     * notice instead of a download.
     */
    public void download(GameInfo info) {
        Order order = StreamManager.getInstance().getOrder(String.valueOf(info.appid));
        ResourceState.State state = order == null ? ResourceState.State.INIT : order.getState();
        if (state == ResourceState.State.WAITING || state == ResourceState.State.CONNECTING
                || state == ResourceState.State.READING) {
            StreamManager.getInstance().pause(order);
            return;
        }
        if (state == ResourceState.State.DOWNLOAD_PAUSE || state == ResourceState.State.DOWNLOAD_ERROR
                || state == ResourceState.State.CONNECTING_FAILURE) {
            StreamManager.getInstance().start(order);
            return;
        }
        if (VirtualEnvironment.isSupported() && GameInfo.isVirtualApp(info)
                && ParallelCore.getInstance().isAppInstalled(info.packname)
                && !ParallelCore.getInstance().needsUpdate(info.packname, info.versionCode)
                && AndroidApkPackage.isInstalled(context, info.gameShell.packname)) {
            ParallelGameLauncherActivity.start(context, info.packname, 0, false);
            return;
        }
        if (AndroidApkPackage.isInstalled(context, info.packname)
                && !AndroidApkPackage.isUpdatable(context, info.packname, info.versionCode)) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(info.packname);
            if (launch != null) {
                context.startActivity(launch);
            }
            return;
        }
        if ((state == ResourceState.State.SUCCESS || state == ResourceState.State.UNZIP_NOT_START)
                && new File(order.getPath()).exists()) {
            if (VirtualEnvironment.isSupported() && GameInfo.isVirtualApp(info)) {
                installToParallel(info, order);
            } else {
                install(order);
            }
            return;
        }
        if (state != ResourceState.State.INIT && state != ResourceState.State.SUCCESS
                && state != ResourceState.State.UNZIP_NOT_START && state != ResourceState.State.FILE_DELETE
                && state != ResourceState.State.FILE_DELETE_DOWNLOAD_COMPLETE) {
            return;
        }
        if (info.localurl == null || CollectionUtils.isEmpty(info.localurl.url)) {
            UiHelper.showToast(context, "暂无下载地址");
            return;
        }
        downloadByLink(info, info.localurl.url);
    }

    /**
     * Downloads the game from the given link into a new order, replacing any finished one, and
     * keeps the game's record for the download manager. A game found by a search carries the
     * search key, which the search credits with the download (ModuleEvents 1795).
     */
    public void downloadByLink(GameInfo info, String link) {
        String name = Uri.parse(link).getLastPathSegment();
        File dir = new File(StreamPaths.getDownloadDir(link));
        dir.mkdirs();
        File file = new File(dir, CollectionUtils.isEmpty(name) ? info.appid + ".apk" : name);
        file.delete();
        ResDbManager.getInstance().save(info);
        StreamManager.getInstance().start(new Order(String.valueOf(info.appid), link, file.getAbsolutePath()));
        if (!CollectionUtils.isEmpty(info.searchGameKey)) {
            EventNotifyCenter.notifyEvent(ModuleEvents.class, 1795, info.searchGameKey);
        }
    }

    /**
     * Hands a finished APK to the package installer; a data pack is unpacked first.
     */
    public void install(final Order order) {
        if (!order.getPath().endsWith(".zip")) {
            UiHelper.installApk(order.getPath());
            return;
        }
        order.setState(ResourceState.State.UNZIP_START);
        EventNotifyCenter.notifyEvent(ControllerEvents.class, 260, order.getPath());
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String apk = null;
                try {
                    apk = unzip(order);
                    order.setState(ResourceState.State.SUCCESS);
                } catch (IOException e) {
                    Logger.e(TAG, "unzip failed " + order.getPath() + " " + e);
                    order.setState(ResourceState.State.UNZIP_NOT_START);
                }
                StreamManager.getInstance().getConfig().getRecorder().save(order);
                EventNotifyCenter.notifyEvent(ControllerEvents.class, 262, order.getPath());
                if (apk != null) {
                    UiHelper.installApk(apk);
                }
            }
        });
    }

    /**
     * Installs a game of the parallel space into the virtual-app engine (ModuleEvents 2051 while
     * installing, 2049 when done, with the path and the app id) and marks its record (reserve2).
     */
    public void installToParallel(final GameInfo info, final Order order) {
        order.setState(ResourceState.State.INSTALLING_TO_VIRTUAL_APP);
        EventNotifyCenter.notifyEvent(ModuleEvents.class, 2051, order.getPath(), info.appid);
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ParallelCore.getInstance().installApp(context, info.packname, info.versionCode);
                ResDbInfo record = ResDbManager.getInstance().queryByAppId(info.appid);
                if (record != null) {
                    record.reserve2 = 1;
                    ResDbManager.getInstance().save(record);
                }
                order.setState(ResourceState.State.SUCCESS);
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 2049, order.getPath(), info.appid);
            }
        });
    }

    /**
     * Unpacks the order's zip into a folder beside it and returns the path of the APK inside
     * (null when there is none).
     */
    private static String unzip(Order order) throws IOException {
        File zipFile = new File(order.getPath());
        File dir = new File(zipFile.getParentFile(), zipFile.getName().replace(".zip", ""));
        String apk = null;
        ZipFile zip = new ZipFile(zipFile);
        try {
            long total = 0;
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                total += e.nextElement().getSize();
            }
            long done = 0;
            byte[] buffer = new byte[8192];
            order.setUnzip(0, total);
            order.setState(ResourceState.State.UNZIP_PROGRESSING);
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                ZipEntry entry = e.nextElement();
                File out = new File(dir, entry.getName());
                if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    throw new IOException("entry outside the folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                InputStream in = zip.getInputStream(entry);
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                        done += n;
                    }
                } finally {
                    os.close();
                    in.close();
                }
                order.setUnzip(done, total);
                EventNotifyCenter.notifyEvent(ControllerEvents.class, 261, order.getPath());
                if (entry.getName().endsWith(".apk")) {
                    apk = out.getAbsolutePath();
                }
            }
        } finally {
            zip.close();
        }
        return apk;
    }
}
