/*
 * Bootstraps the app process. attachBaseContext installs MultiDex and, only in the parallel
 * process, starts the parallel engine. onCreate runs the full startup only in the main process,
 * and sets up the two loggers in every process. Main-process startup reads channel and product
 * from manifest meta-data and preferences, then configures hosts, caches, database, HTTP,
 * streaming, push, location and third-party SDKs, in an order where later steps read fields that
 * earlier steps set. The class also holds per-process static state and two receivers that bind the
 * push cloud id to the device and account. Startup ends by setting multiDexReady, which
 * WaitingActivity polls.
 */
package com.welvavan;

import com.welvavan.bbs.R;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import com.getkeepsafe.relinker.ReLinker;
import com.welvavan.audio.AudioPlayer;
import com.welvavan.controller.SettingsController;
import com.welvavan.controller.record.cache.RecordCacheManager;
import com.welvavan.controller.stream.core.StreamConfig;
import com.welvavan.controller.stream.core.StreamManager;
import com.welvavan.controller.stream.reader.StreamReader;
import com.welvavan.controller.stream.recorder.StreamRecorder;
import com.welvavan.core.ContextHolder;
import com.welvavan.data.AccountManager;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.topic.TopicDataManager;
import com.welvavan.db.DbMaintenance;
import com.welvavan.db.DbManager;
import com.welvavan.db.HistoryDbHelper;
import com.welvavan.db.RingDbHelper;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.DownloadEvents;
import com.welvavan.framework.FrameworkPaths;
import com.welvavan.framework.ImageOptions;
import com.welvavan.framework.base.async.callback.ReadyCallback;
import com.welvavan.framework.base.crash.CrashReporter;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.DeviceUtils;
import com.welvavan.framework.base.utils.LocalPathUtils;
import com.welvavan.framework.base.utils.ProcessUtils;
import com.welvavan.framework.base.utils.ValueProvider;
import com.welvavan.framework.base.utils.soloader.SoLoader;
import com.welvavan.http.HttpDnsProvider;
import com.welvavan.http.HttpManager;
import com.welvavan.http.StreamHttpClient;
import com.welvavan.http.other.CloudBindRequest;
import com.welvavan.http.other.DeviceBindRequest;
import com.welvavan.hwpush.HuaweiPushManager;
import com.welvavan.logger.HLog;
import com.welvavan.manager.StartupManager;
import com.welvavan.mipush.MiPushManager;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ServerUrls;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.home.HomeResourceRequester;
import com.welvavan.module.news.CheckGoodGame;
import com.welvavan.parallel.ParallelUtils;
import com.welvavan.parallel.client.core.ParallelCore;
import com.welvavan.parallel.client.env.ParallelEnv;
import com.welvavan.parallel.client.replace.HookFlags;
import com.welvavan.resource.ResourceLoader;
import com.welvavan.resource.ResourceManager;
import com.welvavan.service.BroadcastRegistry;
import com.welvavan.service.CloudManager;
import com.welvavan.service.LocationManager;
import com.welvavan.service.PushService;
import com.welvavan.ui.base.BaseActivity;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.home.HomeActivity;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.MiuiUtils;
import com.welvavan.utils.PathHelper;
import com.welvavan.utils.UpdateUtils;
import com.welvavan.version.VersionChecker;
import com.welvavan.widget.Constants;
import com.welvavan.wifi.WifiDatabase;
import com.microquation.linkedme.android.LinkedME;
import com.simple.colorful.ThemeUtils;
import com.system.util.ScreenManager;
import com.system.view.service.CmsListLoader;
import com.system.view.service.RingListLoader;
import com.system.view.service.VideoLoader;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.TbsDownloader;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.ScreenOrientation;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Static fields here exist once per process, so a value set in the main process is not visible to
 * the parallel process.
 */
public class HTApplication extends Application {

    //debug
    public static boolean DEBUG=false;

    /**
     * Created and registered only in the main-process branch of onCreate, so it stays null in
     * other processes; onTerminate unregisters it and nulls it.
     */
    protected BroadcastReceiver bindReceiver;

    /**
     * Same lifecycle as bindReceiver: created and registered in the main process, then
     * unregistered and cleared in onTerminate.
     */
    protected BroadcastReceiver checkPushReceiver;

    /**
     * Assigned only by initXiaomiSdk, and only for the "tool_xiaomi" channel; otherwise it stays
     * null.
     */
    public static MiAppInfo appInfo;

    /**
     * Default product; initChannel overwrites it from the "product_name" meta-data when present.
     * "floor" selects the floor icon and HomeActivity as the stream launcher; any other value
     * selects the tool icon and ToolHomeActivity.
     */
    public static String productName = "floor";

    public static String filmHide;

    /**
     * Set in onCreate after initChannel and before initStream, which passes it to the stream
     * notification config.
     */
    public static int appIconRes;

    /**
     * initDatabase opens exactly one of the three database names below, chosen by build type.
     */
    public static String filePrefix = "hlx";
    public static String iccDownloadDb = "HlxIccDownload.db";
    public static String toolDownloadDb = "HlxToolDownload.db";
    public static String floorDb = "HlxFloor.db";

    /**
     * Process-wide flag with atomic get and set, exposed through setStandardMode and
     * isStandardMode.
     */
    public static AtomicBoolean standardMode = new AtomicBoolean(false);

    /**
     * Set to true by savePreVersion, the last step of main-process startup; WaitingActivity keeps
     * retrying until it reads true.
     */
    public static AtomicBoolean multiDexReady = new AtomicBoolean(false);

    private static final String TAG = HTApplication.class.getSimpleName();

    private static final String PRE_VERSION_KEY = "PRE_VERSION";

    /**
     * Static initializers run in textual order, so productName is already "floor" here and this
     * evaluates to "floor_acme"; initChannel replaces it with the resolved channel when one is
     * found.
     */
    private static String channelId = productName + "_acme";

    private static int specIndex = 0;

    private static long classMsgCount = 0;

    private static MsgCounts msgCounts = null;

    private static String shareUrl = null;

    private static String newsShareUrl = null;

    //是否开启发现页面精品游戏 0:不开启;1:开启
    private static int goodGameOpen = 0;

    /**
     * Plain static counter with no synchronization; callers read and write it through the
     * accessors.
     */
    private static int pendingCount = 0;

    /**
     * Receives message 1036 from ModuleEvents once registered in onCreate. On failure or a null
     * payload, goodGameOpen keeps its previous value.
     */
    private CallbackHandler goodGameHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 1036)
        public void onRecvFindGoodGame(boolean suc, CheckGoodGame info) {
            if (suc && null != info) {
                setGoodGameOpen(info.isopen);
            }
        }
    };

    /**
     * Registered on DownloadEvents in onCreate; each message 261 makes UpdateUtils process the
     * download record.
     */
    private CallbackHandler downloadRecordHandler = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 261)
        public void onRecvDownlaodRecord() {
            UpdateUtils.handleDownloadRecord();
        }
    };

    /**
     * Class.forName loads and initializes AsyncTask now, on the startup thread, instead of at
     * first use. Any Throwable is logged so startup continues.
     */
    private void preloadAsyncTask() {
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            HLog.error(TAG, "FixNoClassDefFoundErrorIssue81083", ignore);
        }
    }

    /**
     * Runs before onCreate. MultiDex.install comes first, so classes in secondary dex files can be
     * loaded by initParallel and everything after it.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
        initParallel(base);
    }

    /**
     * Returns at once outside the parallel process. The hook flags are set before startEngine so
     * the engine starts with them enabled; a failed start is only logged.
     */
    private void initParallel(Context base) {
        if (!ParallelUtils.isParallelProcess()) {
            return;
        }
        HookFlags.enableHook = true;
        HookFlags.enableHookFallback = true;
        try {
            ParallelCore.getInstance().startEngine(base);
        } catch (Throwable e) {
            HLog.error(TAG, "Parallel engine startup throw ex", e);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // All service setup is limited to the main process; other processes skip to the logger
        // setup below.
        if (ProcessUtils.isMainProcess(this)) {
            initFrameworks();

            AppConfig.init(getApplicationContext());

            // Must run before appIconRes and initXiaomiSdk, because it can change productName and
            // channelId.
            initChannel();
            // Hosts saved earlier take precedence; the fixed hosts are used only when none are
            // saved.
            if (ApplicationHolder.getInstance().hasSavedHosts()) {
                ServerUrls.loadSavedHosts();
            } else {
                ServerUrls.setBbsHost("http://floor.app.example");
                ServerUrls.setGameHost("http://tools.app.example");
                ServerUrls.setNewsHost("http://server.news.app.example");
                ServerUrls.setSecureBbsHost("https://floor.app.example");
            }

            // Must precede initStream, which reads appIconRes for its notification.
            appIconRes = productName.equals("floor") ? R.drawable.floor_app_icon : R.drawable.tool_app_icon;
            ResourceManager.init();
            initCaches();
            initDatabase();
            initHttp();
            initStream();
            WifiDatabase.init();
            EventTracker.getInstance().init(getApplicationContext());

            bindReceiver = new BindDeviceReceiver();
            checkPushReceiver = new CheckPushReceiver();

            BroadcastRegistry.registerBindReceiver(bindReceiver);
            BroadcastRegistry.registerCheckReceiver(checkPushReceiver);

            EventNotifyCenter.add(ModuleEvents.class, goodGameHandler);
            EventNotifyCenter.add(DownloadEvents.class, downloadRecordHandler);

            // Depends on channelId, which initChannel resolved above.
            initXiaomiSdk();

            SettingsController.initSettings();

            ScreenManager.getInstance().onCreate();

            RingListLoader.getInstance().load();
            CmsListLoader.getInstance().load();

            // creates the instance early
            CloudManager.getInstance();

            // Chooses Huawei or Xiaomi push from the device's push way; CheckPushReceiver can call
            // it again later.
            initPush();

            TbsDownloader.needDownload(getApplicationContext(), false);
            initTbs();
            TopicDataManager.init();
            LocalPathUtils.setDataRoot(PathHelper.getDataPath());

            LinkedME.getInstance(this);
            LinkedME.getInstance().setImmediate(false);

            // init is called before startLocation.
            LocationManager.getInstance().init(getApplicationContext());
            LocationManager.getInstance().startLocation();

            StartupManager.init();
            HomeResourceRequester.getInstance().requestUserArea("");

            HomeResourceRequester.getInstance().requestCdnConfig();

            HomeResourceRequester.getInstance().requestVirtualSwitch();

            PushService.getInstance().init(getApplicationContext());
            UpdateUtils.checkUpdate(this);
            StartupHelper.getInstance().init();
            // Kept last so multiDexReady turns true only after every earlier startup step has run.
            savePreVersion();
        }
        // Outside the process check, so main, parallel and other processes all get both loggers.
        LoggerManager.getInstance().init(buildLoggerConfig());
        ParallelLoggerManager.getInstance().init(buildParallelLoggerConfig());
    }

    /**
     * Same directory as buildLoggerConfig (root, app folder, "logger"); only the name, tag and
     * prefix differ, using the parallel constants.
     */
    private LoggerConfig buildParallelLoggerConfig() {
        return LoggerConfig.Builder.create().setContext(this)
                .setLogDir(FrameworkPaths.getRootDir() + File.separator + getAppFolder() + File.separator + "logger")
                .setLogName(ParallelEnv.PARALLEL_LOG_NAME).setLogTag(ParallelEnv.PARALLEL_LOG_TAG)
                .setLogPrefix(ParallelEnv.PARALLEL_LOG_PREFIX).build();
    }

    /**
     * Main-log counterpart of buildParallelLoggerConfig, using the MAIN_LOG constants.
     */
    private LoggerConfig buildLoggerConfig() {
        return LoggerConfig.Builder.create().setContext(this)
                .setLogDir(FrameworkPaths.getRootDir() + File.separator + getAppFolder() + File.separator + "logger")
                .setLogName(ParallelEnv.MAIN_LOG_NAME).setLogTag(ParallelEnv.MAIN_LOG_TAG)
                .setLogPrefix(ParallelEnv.MAIN_LOG_PREFIX).build();
    }

    /**
     * Uses three equal timeout values of 15 and the default HTTP DNS provider before HttpManager
     * is initialized.
     */
    private void initHttp() {
        HttpManager.Config config = HttpManager.Config.builder().setTimeouts(15, 15, 15)
                .setDns(HttpDnsProvider.getDefault())
                .build();
        HttpManager.init(config);
    }

    /**
     * The launcher class follows productName. "floor" gives HomeActivity; anything else names
     * ToolHomeActivity as a string. The config uses an 8192 buffer, 3 threads and the app's own
     * HTTP client, recorder and reader.
     */
    private void initStream() {
        String launcherClass = productName.equals("floor") ?
                HomeActivity.class.getName() : "com.welvavan.ui.home.ToolHomeActivity";
        StreamConfig config = StreamConfig.Builder.builder()
                .setBufferSize(8192)
                .setThreadCount(3)
                .setHttpClient(new StreamHttpClient())
                .setRecorder(new StreamRecorder())
                .setReader(new StreamReader())
                .setNotification(appIconRes, launcherClass)
                .build();
        StreamManager.init(config);
    }

    /**
     * Only the HUAWEI push way selects Huawei push; XIAOMI and every other value fall through to
     * Xiaomi push.
     */
    private void initPush() {
        Constants.PushWay model = MiuiUtils.getPushWay();
        if (model == Constants.PushWay.HUAWEI) {
            HLog.i(TAG, "init huawei push....");
            HuaweiPushManager.getInstance().init(this);
        } else {
            HLog.i(TAG, "init xiaomi push....");
            initXiaomiPush();
        }
    }

    /**
     * Picks the id and key pair from AppConfig.appType. TOOL gets the tool pair; any other app
     * type gets the floor pair.
     */
    private void initXiaomiPush() {
        String appId;
        if (AppConfig.appType == Constants.AppType.TOOL.Value()) {
            appId = "MI_APP_ID_TOOL";
        } else {
            appId = "MI_APP_ID_FLOOR";
        }

        String appKey;
        if (AppConfig.appType == Constants.AppType.TOOL.Value()) {
            appKey = "MI_APP_KEY_TOOL";
        } else {
            appKey = "MI_APP_KEY_FLOOR";
        }
        MiPushManager.getInstance().init(this, appId, appKey);
    }

    /**
     * The result comes from ActivityThreadHook.isHookInstalled, so a constructor exception is
     * logged and the installed state is still reported.
     */
    private boolean hookActivityThread() {
        HLog.i(TAG, "activity begin activity thread hook...");
        try {
            new ActivityThreadHook(this);
        } catch (Throwable throwable) {
            HLog.e(TAG, "ath hooker init error", throwable, null);
        }
        return ActivityThreadHook.isHookInstalled();
    }

    /**
     * Compares the version code stored by savePreVersion with the current one. For example, stored
     * 120 and current 121 gives true. Any comparison must happen before savePreVersion overwrites
     * the stored value.
     */
    private boolean isVersionUpgraded() {
        int currentVersion = ApplicationHolder.getInstance().getVersionCode();
        int preVersion = SettingsController.getPreferences().getInt(PRE_VERSION_KEY);
        return preVersion < currentVersion;
    }

    public static boolean isMultiDexReady() {
        return multiDexReady.get();
    }

    /**
     * Stores the current version code first, then marks startup complete for WaitingActivity.
     */
    private void savePreVersion() {
        SettingsController.getPreferences().putInt(PRE_VERSION_KEY, ApplicationHolder.getInstance().getVersionCode());
        multiDexReady.set(true);
    }

    public static void setStandardMode(boolean standard) {
        standardMode.set(standard);
    }

    public static boolean isStandardMode() {
        return standardMode.get();
    }

    /**
     * The UMENG_CHANNEL meta-data is tried first, then InstallChannel. A channel already in
     * preferences overrides both and is written back, so the first value stored persists. For
     * example, install with A, then update to an APK saying B: A is kept. A null result leaves
     * channelId and productName unchanged, because both setters ignore null.
     */
    private void initChannel() {
        String channel = AndroidApkPackage.getMetaData(this, "UMENG_CHANNEL");
        if (channel == null) {
            channel = AndroidApkPackage.getMetaData(this, "InstallChannel");
        }
        if (AppPreferences.getInstance().getUmengChannel() != null) {
            channel = AppPreferences.getInstance().getUmengChannel();
        }
        AppPreferences.getInstance().setUmengChannel(channel);
        setChannelId(channel);
        setProductName(AndroidApkPackage.getMetaData(this, "product_name"));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        EventNotifyCenter.remove(goodGameHandler);
        EventNotifyCenter.remove(downloadRecordHandler);

        // The null checks are needed because the receivers exist only if the main-process startup
        // ran.
        if (bindReceiver != null) {
            BroadcastRegistry.unregisterReceiver(bindReceiver);
            bindReceiver = null;
        }

        if (checkPushReceiver != null) {
            BroadcastRegistry.unregisterReceiver(checkPushReceiver);
            checkPushReceiver = null;
        }
        HLog.appenderClose();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the main process holds the image cache that is trimmed here.
        if (!ProcessUtils.isMainProcess(this)) {
            return;
        }
        if (DeviceUtils.isLowMemoryDevice()) {
            //对于小内存的安卓设备 可以做点完全退出activity之类
            //的工作 这里先不做了
        }
        // TRIM_MEMORY_BACKGROUND is 40, so BACKGROUND, MODERATE (60) and COMPLETE (80) clear the
        // image cache; UI_HIDDEN (20) and the RUNNING levels do not.
        if (level >= TRIM_MEMORY_BACKGROUND) {
            HLog.i(TAG, "*****onTrimMemory level " + level +
                    ", free " + Runtime.getRuntime().freeMemory() +
                    ", total " + Runtime.getRuntime().totalMemory() + "*****");
            ImageLoader.getInstance().onLowMemory();
        }
    }

    /**
     * Unlike onTrimMemory, this has no level threshold: in the main process it always clears the
     * image cache.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (!ProcessUtils.isMainProcess(this)) {
            return;
        }
        HLog.i(TAG, "*****onLowMemory level free " + Runtime.getRuntime().freeMemory() +
                ", total " + Runtime.getRuntime().totalMemory() + "*****");
        ImageLoader.getInstance().onLowMemory();
    }

    /**
     * Icc is checked first, so it wins if both build checks are true; a build that is neither
     * opens floorDb.
     */
    private void initDatabase() {
        String dbName = floorDb;
        if (UiHelper.isIccBuild()) {
            dbName = iccDownloadDb;
        } else if (UiHelper.isWelvavanBuild()) {
            dbName = toolDownloadDb;
        }
        DbManager.open(dbName);
        DbMaintenance.init();
    }

    private void initCaches() {
        ResourceLoader.init();
        RecordCacheManager.init();
        VersionChecker.init();
        HistoryDbHelper.init();
        RingDbHelper.init();
        AudioPlayer.init();
    }

    /**
     * Uses the same precedence as initDatabase: Icc gives "iccgame", Welvavan gives "tool",
     * otherwise "floor".
     */
    private String getAppFolder() {
        return UiHelper.isIccBuild() ? "iccgame" : (UiHelper.isWelvavanBuild() ? "tool" : "floor");
    }

    /**
     * Each ValueProvider computes its value when get() is called rather than once here, so a later
     * day/night switch or brightness change shows up in later image loads.
     */
    private ImageOptions buildImageOptions() {
        ImageOptions options = ImageOptions.Builder.builder()
                .setContext(this)
                .setFolder(getAppFolder())
                .setSubFolder("logger")
                .setPlaceholder(new ValueProvider<Integer>() {
                    @Override
                    public Integer get() {
                        return ThemeUtils.isDayMode() ?
                                R.drawable.place_holder_normal : R.drawable.place_holder_night_normal;
                    }
                })
                .setErrorImage(new ValueProvider<Integer>() {
                    @Override
                    public Integer get() {
                        return ThemeUtils.isDayMode() ?
                                R.drawable.err_holder_normal : R.drawable.err_holder_night_normal;
                    }
                })
                .setBrightness(new ValueProvider<Integer>() {
                    @Override
                    public Integer get() {
                        return HTBaseThemeActivity.brightness;
                    }
                })
                .build();
        return options;
    }

    /**
     * The ReLinker-backed loader is installed first, so the later SoLoader.loadLibrary call goes
     * through it. VideoLoader init waits for ApplicationHolder's ready callback. The image cache
     * lives under the app folder in "http-image-cache".
     */
    private void initFrameworks() {
        SoLoader.setLibraryLoader(createSoLoaderCallback());
        ApplicationHolder.getInstance().setImageOptions(buildImageOptions());
        ApplicationHolder.getInstance().addCallback(new ReadyCallback() {
            @Override
            public void onReady() {
                VideoLoader.getInstance().init();
            }
        });
        ImageCacheConfig config = ImageCacheConfig.create(this)
                .setDiskCachePath(FrameworkPaths.getRootDir() + File.separator + FrameworkPaths.getAppFolder() + File.separator + "http-image-cache")
                .setDecoder(LocalBitmapLoader.getInstance())
                .build();
        ImageLoader.init(config);
        ContextHolder.getInstance().setAppContext(this);
        CrashReporter.getInstance()
                .setLogFile("crash.txt")
                .addHandler(new CrashCollector())
                .addHandler(new NativeCrashHandler());
        SoLoader.loadLibrary("ApkPatchLibrary");
        preloadAsyncTask();
    }

    /**
     * Each load goes through ReLinker with this application as context, and ReLinker's log lines
     * are forwarded to HLog.
     */
    private SoLoader.LibraryLoader createSoLoaderCallback() {
        return new SoLoader.LibraryLoader() {
            @Override
            public void loadLibrary(String libraryName) {
                ReLinker.log(new ReLinker.Logger() {
                    @Override
                    public void log(String message) {
                        HLog.i(TAG, "relinker log " + message);
                    }
                }).loadLibrary(HTApplication.this, libraryName);
            }
        };
    }

    public static String getProductName() {
        return productName;
    }

    /**
     * Null is ignored, so missing meta-data keeps the current product.
     */
    public static void setProductName(String product_name) {
        if (product_name != null) {
            productName = product_name;
        }
    }

    /**
     * Falls back to "floor_acme" if channelId is null.
     */
    public static String getChannelId() {
        return channelId == null ? "floor_acme" : channelId;
    }

    /**
     * Null is ignored, keeping the previous channel.
     */
    public static void setChannelId(String marketID) {
        if (marketID != null) {
            channelId = marketID;
        }
    }

    public static int getSpecIndex() {
        return specIndex;
    }

    public static void setSpecIndex(int index) {
        specIndex = index;
    }

    public static MsgCounts getMsgCounts() {
        return msgCounts;
    }

    public static void setMsgCounts(MsgCounts counts) {
        msgCounts = counts;
    }

    public static long getClassMsgCount() {
        return classMsgCount;
    }

    public static void setClassMsgCount(long count) {
        classMsgCount = count;
    }

    public static int getPendingCount() {
        return pendingCount;
    }

    public static void setPendingCount(int count) {
        pendingCount = count;
    }

    /**
     * Does nothing unless a user is logged in; otherwise sends the device id and app type.
     */
    public static void bindDeviceIfNeeded() {
        if (AccountManager.getInstance().isLogin()) {
            DeviceBindRequest bind = new DeviceBindRequest();
            bind.setDeviceId(ClipboardUtils.getDeviceId());
            bind.setAppType(AppConfig.appType);
            bind.execute();
        }
    }

    /**
     * Acts only for the XIAOMI push way and registers with the push app key held by
     * ApplicationHolder.
     */
    public static void bindXiaomiPush() {
        Constants.PushWay model = MiuiUtils.getPushWay();
        if (model == Constants.PushWay.XIAOMI) {
            MiPushManager.getInstance();
            MiPushManager.register(ApplicationHolder.getInstance().getPushAppKey());
        }
    }

    /**
     * Initializes the Xiaomi game SDK only for the "tool_xiaomi" channel, in portrait orientation,
     * and stores the info in appInfo.
     */
    public void initXiaomiSdk() {
        if (channelId.equals("tool_xiaomi")) {
            appInfo = new MiAppInfo();
            appInfo.setAppId("MI_APP_ID_TOOL");
            appInfo.setAppKey("MI_APP_KEY_TOOL");
            appInfo.setOrientation(ScreenOrientation.vertical);
            MiCommplatform.Init(this, appInfo);
        }
    }

    private static GameInfo currentGame;

    public static void setCurrentGame(GameInfo mGameInfo){
        currentGame = mGameInfo;
    }

    public static GameInfo getCurrentGame(){
        return currentGame;
    }

    /**
     * Clears the per-user counters kept here; the signed-in user's next requests fill them again.
     */
    public static void resetUserData() {
        // pendingCount, currentGame and the share URLs are left untouched.
        msgCounts = null;
        classMsgCount = 0;
    }

    /**
     * True while an activity of the app is alive in this process.
     */
    public static boolean isAppLaunched() {
        return BaseActivity.currentActivity != null;
    }

    public static boolean isActivityForeground(){
        return BaseActivity.isForeground();
    }

    public static String getShareUrl() {
        return shareUrl;
    }

    public static void setShareUrl(String url) {
        shareUrl = url;
    }

    public static String getNewsShareUrl() {
        return newsShareUrl;
    }

    public static void setNewsShareUrl(String url) {
        newsShareUrl = url;
    }

    /**
     * Returns 0 or 1 as sent in the CheckGoodGame reply, or 0 until a reply arrives.
     */
    public static int isGoodGameOpen() {
        return goodGameOpen;
    }

    public static void setGoodGameOpen(int isOpen) {
        goodGameOpen = isOpen;
    }

    /**
     * 初始化TBS浏览服
     */
    private void initTbs() {
        // preInit runs only when the TBS core is not yet initialized, and passes no callback.
        if (!QbSdk.isTbsCoreInited()) {
            QbSdk.preInit(getApplicationContext(), null);
        }
    }

    /**
     * Checks push binding in three cases: no cloud id, a cloud id not bound to this device, or a
     * bound device whose user may still be unbound. Each repair path also refreshes the account
     * module.
     */
    protected class CheckPushReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String cloudId = CloudManager.getInstance().getCloudId();
            Constants.PushWay model = MiuiUtils.getPushWay();
            // No cloud id means push registration has not completed, so it is reported and push
            // init is run again.
            if (cloudId == null) {
                HLog.i(TAG, "CheckPushReceiver pushway %d, cloudId null ", model.Value());
                EventTracker.getInstance().reportPushNoCloudId(model.Value());
                initPush();
                AccountModule.getInstance().refresh();
            } else {
                boolean isDeviceBind = CloudManager.getInstance().isDeviceBound(cloudId);
                boolean isUserBind = CloudManager.getInstance().isUserBound();
                HLog.i(TAG, "CheckPushReceiver pushway %d, cloudId %s, device %s, user %s",
                        model.Value(), cloudId, isDeviceBind ? "true" : "false", isUserBind ? "true" : "false");
                // The cloud id is not bound to this device, so a bind request carrying the push
                // way, device id and app type is sent.
                if (!isDeviceBind) {
                    EventTracker.getInstance().reportPushBind(model.Value());
                    CloudBindRequest bind = new CloudBindRequest();
                    bind.setCloudId(cloudId);
                    bind.setPushWay(model.Value());
                    bind.setDeviceId(ClipboardUtils.getDeviceId());
                    bind.setAppType(AppConfig.appType);
                    bind.execute();
                    AccountModule.getInstance().refresh();
                } else {
                    // The bound state is reported only for logged-in users.
                    if (AccountManager.getInstance().isLogin()) {
                        EventTracker.getInstance().reportPushBound(model.Value());
                    }
                    // The device is bound but the user is not; bindDeviceIfNeeded sends a request
                    // only when a user is logged in.
                    if (!isUserBind) {
                        bindDeviceIfNeeded();
                        AccountModule.getInstance().refresh();
                    }
                }
            }
        }
    }

    /**
     * Handles the cloud id delivered after push registration and requests a device bind at most
     * once while one is pending.
     */
    protected class BindDeviceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String cloudUserID = intent.getStringExtra("cloud_user_id");
            // 0 is the default when the extra is missing, so a zero model is treated like an
            // absent one.
            int model = intent.getIntExtra("model", 0);
            HLog.i(TAG, "BindDeviceReceiver %d, %s, %s", model, cloudUserID, ClipboardUtils.getDeviceId());
            // Both the cloud id and a non-zero model are required; otherwise the broadcast is
            // ignored.
            if (cloudUserID == null || model == 0) {
                return;
            }
            // The cloud id is stored even when no bind request follows.
            CloudManager.getInstance().setCloudUserId(cloudUserID);
            // The pending flag is set before execute, so a repeated broadcast with the same id
            // does not send a second request while the first is outstanding.
            if (!CloudManager.getInstance().isDeviceBound(cloudUserID) &&
                    !CloudManager.getInstance().isBindPending()) {
                CloudManager.getInstance().setBindPending(true);
                CloudBindRequest bind = new CloudBindRequest();
                bind.setCloudId(cloudUserID);
                bind.setPushWay(model);
                bind.setDeviceId(ClipboardUtils.getDeviceId());
                bind.setAppType(AppConfig.appType);
                bind.execute();
            }
        }
    }

}
