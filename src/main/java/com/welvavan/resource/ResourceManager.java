package com.welvavan.resource;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import com.welvavan.AppPaths;
import com.welvavan.controller.stream.core.StreamManager;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.audio.RingtoneSetter;
import com.welvavan.db.RingDbHelper;
import com.welvavan.framework.DownloadEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.UiHelper;
import com.welvavan.module.area.ring.RingInfo;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.NetworkUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.UpgradeDbInfo;
import com.welvavan.parallel.VirtualEnvironment;
import com.welvavan.ui.game.GameDownloadManager;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers where each downloadable resource stands, from the download engine's orders.
 */
public class ResourceManager {

    private static ResourceManager instance;

    private volatile boolean parallelSwitchOpen;

    /** Ring downloads under way, by url. */
    private final Map<String, ResourceRequest> ringRequests = new HashMap<String, ResourceRequest>();

    private ResourceManager() {
        EventNotifyCenter.add(DownloadEvents.class, ringCallback);
    }

    public static synchronized void init() {
        if (instance == null) {
            instance = new ResourceManager();
        }
    }

    public static synchronized ResourceManager getInstance() {
        return instance;
    }

    /**
     * The state of the game's download order (its task id is the app id); INIT when the game has
     * none.
     */
    public ResourceState getResourceState(GameInfo info) {
        Order order = StreamManager.getInstance().getOrder(String.valueOf(info.appid));
        return order == null ? ResourceState.init() : ResourceState.of(order);
    }

    /**
     * The state of the ring's download order (its task id is the ring's url); INIT when it has none.
     */
    public ResourceState getResourceState(RingInfo info) {
        Order order = StreamManager.getInstance().getOrder(info.downUrl);
        return order == null ? ResourceState.init() : ResourceState.of(order);
    }

    /**
     * Acts on a game's request. A finished file goes to the callback's onFileReady; a running
     * download is paused (and the game marked resume); otherwise, after the request's checks
     * (a choice among several upgrade versions, the Android version the game needs, storage
     * permission, network, Wi-Fi, free space for the game's size, the plugin a parallel-space game
     * needs), the download starts or resumes.
     */
    public void submit(ResourceRequest request) {
        if (request.ringInfo != null) {
            downloadRing(request);
            return;
        }
        GameInfo info = request.gameInfo;
        Context context = ApplicationHolder.getInstance().getAppContext();
        Order order = StreamManager.getInstance().getOrder(String.valueOf(info.appid));
        ResourceState.State state = order == null ? ResourceState.State.INIT : order.getState();
        info.resume = state == ResourceState.State.WAITING || state == ResourceState.State.CONNECTING
                || state == ResourceState.State.READING;
        if (!info.resume && (state == ResourceState.State.SUCCESS || state == ResourceState.State.UNZIP_NOT_START)
                && new File(order.getPath()).exists()) {
            request.callback.onFileReady(info, new File(order.getPath()));
            return;
        }
        if (!info.resume) {
            List<UpgradeDbInfo> versions = request.relativeMap == null ? null : request.relativeMap.get(info.packname);
            if (request.checkMultiVersion && versions != null && versions.size() > 1) {
                request.callback.onMultipleVersions(info, versions);
                return;
            }
            if (request.checkCompatibility && !isCompatible(info)) {
                request.callback.onIncompatible(info);
                return;
            }
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (ContextCompat.checkSelfPermission(context, permissions[0]) != PackageManager.PERMISSION_GRANTED
                    && !request.callback.onPermissionRequired(info, permissions)) {
                return;
            }
            if (request.checkNetwork && !NetworkUtils.isConnected(context)) {
                request.callback.onNetworkUnavailable(info);
                return;
            }
            if (request.checkWifi && !NetworkUtils.isWifi(context)) {
                request.callback.onNoWifi(info, "当前不是WiFi网络");
                return;
            }
            File dir = new File(AppPaths.getApkDir());
            dir.mkdirs();
            long need = (long) (Double.parseDouble(info.appsize) * 1024 * 1024);
            if (request.checkSpace && dir.getUsableSpace() < need) {
                request.callback.onSpaceNotEnough(info, need, dir.getUsableSpace());
                return;
            }
            if (request.checkPlugin && VirtualEnvironment.isSupported() && GameInfo.isVirtualApp(info)
                    && !AndroidApkPackage.isInstalled(context, info.gameShell.packname)) {
                request.callback.onPluginMissing(info);
                return;
            }
        }
        new GameDownloadManager(context).download(info);
    }

    /**
     * Whether the device's Android is at least the one the game's system text names ("Android
     * 4.4+"); a game naming none fits.
     */
    private static boolean isCompatible(GameInfo info) {
        Pattern number = Pattern.compile("\\d+(\\.\\d+)?");
        Matcher need = number.matcher(info.system == null ? "" : info.system);
        Matcher have = number.matcher(Build.VERSION.RELEASE);
        return !need.find() || !have.find() || Double.parseDouble(need.group()) <= Double.parseDouble(have.group());
    }

    /**
     * Where the engine stands with this order, null when the engine does not hold it.
     */
    public ResourceState getState(Order order) {
        Order held = StreamManager.getInstance().getOrder(order.getTaskId());
        return held == null ? null : ResourceState.of(held);
    }

    /**
     * Hands the order to the download engine.
     */
    public void startTask(Order order) {
        StreamManager.getInstance().start(order);
    }

    /**
     * Whether the server allows running games in the parallel space; set from the virtual switch
     * request at start.
     */
    public void setParallelSwitchOpen(boolean open) {
        parallelSwitchOpen = open;
    }

    /**
     * Downloads the ring into the ring folder and records it in the ring database. Once it is
     * there, the ring's flag says what to set it as (1 call, 16 SMS, 256 alarm, 4096 a contact).
     */
    private void downloadRing(ResourceRequest request) {
        RingInfo info = request.ringInfo;
        String path = AppPaths.getRootDir() + File.separator + "ring" + File.separator
                + info.downUrl.substring(info.downUrl.lastIndexOf('/') + 1);
        synchronized (ringRequests) {
            ringRequests.put(info.downUrl, request);
        }
        RingDbHelper.getInstance().save(info.downUrl, path, info.name);
        StreamManager.getInstance().start(new Order(info.downUrl, info.downUrl, path));
    }

    private ResourceRequest takeRingRequest(String url) {
        synchronized (ringRequests) {
            return ringRequests.remove(url);
        }
    }

    private CallbackHandler ringCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 256)
        public void onDownloadSucc(String url, String path) {
            ResourceRequest request = takeRingRequest(url);
            if (request == null) {
                return;
            }
            Context context = ApplicationHolder.getInstance().getAppContext();
            RingInfo info = request.ringInfo;
            if (info.flag == 1) {
                RingtoneSetter.getInstance().setCallRingtone(context, path);
            } else if (info.flag == 16) {
                RingtoneSetter.getInstance().setSmsRingtone(context, path);
            } else if (info.flag == 256) {
                RingtoneSetter.getInstance().setAlarmRingtone(context, path);
            } else if (info.flag == 4096) {
                UiHelper.startContactRingtone(context, path, info);
            }
        }

        @EventNotifyCenter.MessageHandler(message = 257)
        public void onDownloadError(String url, String path, Object error) {
            ResourceRequest request = takeRingRequest(url);
            if (request != null && request.errorListener != null) {
                request.errorListener.onError(request.ringInfo);
            }
        }
    };
}
