/*
 * Hosts the app's main screen: a four-page pager (resource or selection page, forum, discovery,
 * profile) steered by a custom bottom tab bar that shows either themed or default artwork.
 * onCreate builds the views, restores the selected tab, registers an event handler and several
 * broadcast receivers that onDestroy removes, and queues delayed startup work (update check,
 * shortcut, account login) plus a repeating forum-refresh flag. Server results arrive as numbered
 * event callbacks that update badges, red dots, themes and dialogs. Tab state lives in
 * selectedPos, selectedId and the tabs list, whose index order must match the pager positions.
 * Intents from notifications are routed to detail screens or to a parallel-game launch flow.
 */
package com.welvavan.ui.home;

import com.welvavan.bbs.R;
import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.EventTracker;
import com.welvavan.HTApplication;
import com.welvavan.UiHelper;
import com.welvavan.AppConfig;
import com.welvavan.AppPaths;
import com.welvavan.data.AccountManager;
import com.welvavan.data.OpenNotifyGuide;
import com.welvavan.data.VersionData;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.other.LockScreenUpdateCheck;
import com.welvavan.data.theme.HlxTheme;
import com.welvavan.data.theme.TabTheme;
import com.welvavan.data.theme.ThemeInfo;
import com.welvavan.db.ResDbManager;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.FrameworkConfig;
import com.welvavan.framework.base.image.Config;
import com.welvavan.framework.base.image.PipelineView;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.utils.DeviceUtils;
import com.welvavan.framework.base.utils.DisplayUtils;
import com.welvavan.framework.base.utils.PathUtils;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.widget.pager.PagerFragment;
import com.welvavan.framework.base.widget.pager.PagerSelectedAdapter;
import com.welvavan.http.base.HttpCallback;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.loginAndRegister.LoginMiRequest;
import com.welvavan.http.other.UpdateRequest;
import com.welvavan.hwpush.NotifyDetailActivity;
import com.welvavan.image.core.common.util.ImageUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.topic.TopicModule;
import com.welvavan.module.ResDbInfo;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.game.ParallelGameInfo;
import com.welvavan.module.home.ConfigInfo;
import com.welvavan.module.home.HomeDataLoader;
import com.welvavan.module.home.HomeModule;
import com.welvavan.module.home.ResourceInfo;
import com.welvavan.module.parallel.ParallelGameManager;
import com.welvavan.module.parallel.VirtualAppInfo;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.module.topic.BbsTopic;
import com.welvavan.pref.Preferences;
import com.welvavan.pref.ThemeEvents;
import com.welvavan.resource.ResourceState;
import com.welvavan.resource.ResourceManager;
import com.welvavan.service.BroadcastRegistry;
import com.welvavan.service.LocationService;
import com.welvavan.service.ServiceStarter;
import com.welvavan.ui.base.BBSAppStart;
import com.welvavan.ui.base.BaseFragment;
import com.welvavan.ui.base.HTBaseThemeActivity;
import com.welvavan.ui.game.ResourceIccFragment;
import com.welvavan.ui.parallel.ParallelGameLauncherActivity;
import com.welvavan.ui.parallel.ParallelGameMgrActivity;
import com.welvavan.ui.parallel.PluginLoadingActivity;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.AppSettings;
import com.welvavan.utils.MiuiUtils;
import com.welvavan.utils.NotifyGuideStore;
import com.welvavan.utils.SkinUtils;
import com.welvavan.utils.UtilsDownloadFile;
import com.welvavan.version.VersionDialog;
import com.welvavan.version.VersionInfo;
import com.welvavan.version.VersionManager;
import com.welvavan.controller.StorageSettings;
import com.welvavan.widget.Constants;
import com.welvavan.widget.HlxTouchImagView;
import com.welvavan.widget.InterceptViewPager;
import com.welvavan.widget.dialog.standard.ChoiceDialog;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.system.view.service.VideoLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Activity that also receives the MiCommplatform login result, through
 * OnLoginProcessListener.finishLoginProcess.
 */
public class HomeActivity extends HTBaseThemeActivity implements OnLoginProcessListener {
    public static final String TAG = "HomeActivity";

    /**
     * Public tab ids are kept apart from the private pager indexes below. Those indexes, 0 to 3,
     * must match both the order of the tabs list built in initViews and the positions handled by
     * fragmentAdapter.getItem.
     */
    public static final int TAB_BBS_ID = 1;
    public static final int TAB_DISCOVER_ID = 2;
    private static final int TAB_RESOURCE_INDEX = 0;
    private static final int TAB_BBS_INDEX = 1;
    private static final int TAB_DISCOVER_INDEX = 2;
    private static final int TAB_PROFILE_INDEX = 3;
    /**
     * Preference key for the profile tab's dot. It defaults to true, so the dot shows until the
     * profile tab is first selected, when selectTab stores false.
     */
    public static final String HOT_DOT_KEY = "storage_hot_dot";

    private static final String GAME_OPEN_KEY = "KW_GAME_OPEN";
    /**
     * Keys for the Bundle written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SELECTED_ID_KEY = "KEY_SELECTED_ID";
    private static final String SELECTED_POS_KEY = "KEY_SELECTED_POS";
    private static final String RESOURCE_FRAGMENT_KEY = "KEY_RESOURCE_FRAGMENT";
    /**
     * Interval between forum refresh flags: 3 * 60 * 60 * 1000 = 10,800,000 ms, which is three
     * hours. MSG_CHECK_BBS_REFRESH is rescheduled with this value each time it fires.
     */
    protected static long BBS_REFRESH_INTERVAL = 3 * 60 * 60 * 1000L;

    /**
     * Self reference set in onCreate and used by the inner callbacks as their Context; it stays
     * null until onCreate runs.
     */
    protected HomeActivity activity;
    protected InterceptViewPager contentPager;
    private View bottomTabLayout;
    private TextView msgCountText;

    protected TextView rootRunText;
    HlxTouchImagView rootRunImage;
    View splitTabsView;
    PipelineView tabBackground;

    /**
     * Image configs for the bar background and the centre image, created in initViews with theme
     * fallbacks and reused by every later load.
     */
    private Config tabBackgroundConfig;
    private Config rootRunConfig;
    /**
     * Bottom tab holders in pager order (resource, forum, discovery, profile). The list is filled
     * once in initViews and read by every layout and selection method.
     */
    private ArrayList<TabHolder> tabs;

    private BroadcastReceiver kickUserReceiver;
    private ThemeResetReceiver themeResetReceiver;
    private ProfileRefreshReceiver profileReceiver;
    protected BroadcastReceiver homeIdxReceiver;
    protected BroadcastReceiver clearTipReceiver;
    protected BroadcastReceiver categoryCountReceiver;
    protected boolean bbsRefreshing;
    /**
     * Reused for the direct update check in checkUpdate; its callback is replaced on each call
     * before execute.
     */
    protected UpdateRequest versionCheckRequest = new UpdateRequest();
    /**
     * Set true by MSG_CHECK_BBS_REFRESH and cleared the next time the forum tab is selected, which
     * then asks for a forum refresh.
     */
    protected boolean bbsRefreshDue = false;
    /**
     * Last "nextintent" extra seen by handleNotificationIntent, exposed through getNextIntent.
     */
    private String nextIntent = null;
    /**
     * Bound to the main looper in onCreate, so work started on AsyncExecutor can post its result
     * back to the UI thread.
     */
    private Handler mHandler;

    /**
     * selectedPos is the pager index of the chosen tab and selectedId is the id of its clickable
     * holder view; selectTab keeps the two in step.
     */
    private int selectedPos = 0;
    private int selectedId = 0;
    /**
     * Icon sizes in dp: 27 for the default layout or after a themed image fails, and 50 once a
     * themed tab image has loaded.
     */
    int normalIconHeight = 27, normalIconWidth = 27;
    int selectedIconHeight = 50, selectedIconWidth = 50;

    private HlxTheme theme;
    private MiAccountInfo miAccountInfo;

    /**
     * Chooses what page 0 shows: true for the resource page, false for SelectionFragment. The
     * recommendation callback switches it, and it is saved across recreation.
     */
    private boolean useResourceFragment = true;
    /**
     * Flags from the red-point event; either one forces the discovery tab dot on in
     * updateDiscoveryRedDot.
     */
    private boolean themeDressShow = false;
    private boolean actionShow = false;
    /**
     * The two unread counters are summed into the forum tab badge by updateMsgCountBadge.
     */
    private long bbsFollowingCount = 0L;
    private long bbsActionCount = 0L;

    /**
     * Builds the four pages on demand. Position 0 falls to the default branch, so any position
     * other than 1 to 3 gets whichever page useResourceFragment chooses at the moment the pager
     * asks for it.
     */
    protected PagerSelectedAdapter fragmentAdapter = new PagerSelectedAdapter(getSupportFragmentManager()) {
        @Override
        public PagerFragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                default:
                    Logger.d(TAG, "now resource fragment flag " + useResourceFragment);
                    if (useResourceFragment) {
                        fragment = createResourceFragment();
                    } else {
                        fragment = new SelectionFragment();
                    }
                    break;
                case 1:
                    fragment = BbsFragment.newInstance();
                    break;
                case 2:
                    fragment = DiscoveryFragment.newInstance();
                    break;
                case 3:
                    fragment = ProfileFragment.newInstance(true, 0);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at four pages, matching the four TabHolder entries.
            return 4;
        }
    };

    /**
     * Receives ModuleEvents once it is added in onCreate. Each annotated method runs for the
     * message number in its annotation, with that event's arguments, until onDestroy removes the
     * handler.
     */
    @SuppressLint("HandlerLeak")
    private CallbackHandler eventCallbackHandler = new CallbackHandler() {
        // Shows the version dialog only for a successful result that carries this activity's TAG,
        // which checkUpdate passes to requestVersionCheck, and only when updateType is 0.
        @EventNotifyCenter.MessageHandler(message = 596)
        public void onRecvVerinfo(boolean succ, VersionInfo info, String tag) {
            if (!succ || tag == null || !tag.equals(TAG) || info == null || info.updateType != 0) {
                return;
            }
            long versionCode = AndroidApkPackage.getVersionCode(activity);
            String pkg = AndroidApkPackage.getPackageName(activity);
            // Offers the update only if the server build is newer and belongs to the same package.
            // Example: installed 120 and offered 125 with 125 stored as ignored gives no dialog,
            // while a stored value of 0 (nothing ignored) or 124 shows it.
            if (info.versioncode > versionCode && pkg != null && info.packname.equals(pkg)) {
                //ignore this version if user clicked 'ignore current version'
                long ignoreVersion = AppSettings.getInstance().getLong("ignore_current_version", 0);
                if (0 == ignoreVersion || ignoreVersion != info.versioncode) {
                    VersionDialog.newInstance(info).show(activity.getSupportFragmentManager(), null);
                }
            }
        }

        // Stores both flags before recomputing the discovery dot, so the dot reflects the latest
        // pair.
        @EventNotifyCenter.MessageHandler(message = 1543)
        public void onRefreshRedPoint(boolean themeDressShow, boolean actionShow) {
            HomeActivity.this.themeDressShow = themeDressShow;
            HomeActivity.this.actionShow = actionShow;
            updateDiscoveryRedDot();
        }

        // The two count handlers each replace one half of the badge sum and then redraw it.
        @EventNotifyCenter.MessageHandler(message = 1549)
        public void onRefreshBbsFollowingMsgCount(long followingCount) {
            HomeActivity.this.bbsFollowingCount = followingCount;
            updateMsgCountBadge();
        }

        @EventNotifyCenter.MessageHandler(message = 1550)
        public void onRefreshBbsActionMsgCount(long actionCount) {
            HomeActivity.this.bbsActionCount = actionCount;
            updateMsgCountBadge();
        }

        // Saves the native library URLs and checksums from the tool config and picks the update
        // path. On failure or a null info it treats the update as new and goes through
        // VersionManager.
        @EventNotifyCenter.MessageHandler(message = 598)
        public void onRecvToolConfig(boolean succ, ConfigInfo info) {
            if (succ && info != null) {
                AppPreferences.getInstance().setX86SoMd5(info.x86SoMd5);
                AppPreferences.getInstance().setX86SoUrl(info.x86SoUrl);
                AppPreferences.getInstance().setArmSoMd5(info.armSoMd5);
                AppPreferences.getInstance().setArmSoUrl(info.armSoUrl);
                AppPreferences.getInstance().setNewUpdate(info.newUpdate == 1);
                checkUpdate(info.newUpdate == 1);
            } else {
                AppPreferences.getInstance().setNewUpdate(true);
                checkUpdate(true);
            }
        }

        // Only logs the outcome of the location upload; a failure that carries a null info is not
        // logged.
        @EventNotifyCenter.MessageHandler(message = 1290)
        public void onRecvUserPosition(boolean succ, SimpleBaseInfo info) {
            if (succ && info != null) {
                Logger.i(TAG, " gaode gps location  success");
            } else {
                if (info != null) {
                    Logger.e(TAG, "gaode gps location fail " + info.msg);
                }
            }
        }

        // Passes the id and content on as a login expiry broadcast, but only when the call failed
        // and carried an info object.
        @EventNotifyCenter.MessageHandler(message = 779)
        public void onLoginExpire(boolean succ, SimpleBaseInfo info, long id, String content) {
            if (!succ && info != null) {
                BroadcastRegistry.notifyLoginExpire(id, content);
            }
        }

        // Handles themes fetched after downloadTheme(TAG, ...) in initThemeState or onGetThemeId.
        // A null theme falls back to the default, so a theme is always applied and announced
        // through ThemeEvents.
        @EventNotifyCenter.MessageHandler(message = 1280)
        public void onRecTheme(String tag, int id, HlxTheme theme) {
            if (TAG.equals(tag)) {
                if (theme == null) {
                    theme = SkinUtils.getDefaultTheme();
                }
                SkinUtils.applyTheme(theme);
                EventNotifyCenter.notifyEvent(ThemeEvents.class, 1, theme);
            }
        }

        // A glorify_id of 0 means there is no theme to apply. A known theme is applied at once;
        // otherwise it is downloaded only when isThemeLocal accepts the id, and the result comes
        // back through onRecTheme.
        @EventNotifyCenter.MessageHandler(message = 780)
        public void onGetThemeId(boolean success, ThemeInfo info) {
            if (success && info != null && info.glorify_id != 0) {
                HlxTheme theme = SkinUtils.findThemeById(info.glorify_id);
                if (theme != null) {
                    SkinUtils.applyTheme(theme);
                    EventNotifyCenter.notifyEvent(ThemeEvents.class, 1, theme);
                } else if (SkinUtils.isThemeLocal(info.glorify_id)) {
                    SkinUtils.downloadTheme(TAG, info.glorify_id);
                }
            }
        }

        // Saves the guide every time. The notification-settings prompt is shown only when both
        // switches are on and the last answer is either unrecorded or older than guide.day whole
        // days.
        @EventNotifyCenter.MessageHandler(message = 1794)
        public void receiveOpenNotifyBarGuide(boolean succ, OpenNotifyGuide guide) {
            if (succ && null != guide) {
                NotifyGuideStore.getInstance().saveGuide(guide);
                if (guide.openMainSwitch() && guide.openHomeSwitch()) {
                    final long datetime =
                            AppSettings.getInstance().getLong("open_notify_guide", 0);
                    // Integer division by 86,400,000 ms truncates. An answer stored 3.9 days ago
                    // gives day 3, so with guide.day at 3 the prompt waits until day reaches 4.
                    int day = 0;
                    if (0 != datetime) {
                        day = (int)((System.currentTimeMillis() - datetime) / (1000 * 3600 * 24));
                    }

                    if (0 == datetime || (day > guide.day)) {
                        // The dialog cannot be dismissed by touch or back, so one of the two
                        // buttons must be pressed. Both buttons record the time, which restarts
                        // the day count.
                        final ChoiceDialog dialog = new ChoiceDialog(activity);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);

                        dialog.setTitleText("温馨提示");
                        dialog.setMessage(activity.getResources().getString(R.string.open_notify_guide_content));
                        dialog.setLeftChoiceText("以后再说");
                        dialog.setRightChoiceText("去开启");
                        dialog.setRightChoiceColor(ThemeUtils.getColor(activity, R.attr.textColorGreen));

                        dialog.setCallback(new ChoiceDialog.ChoiceListener() {
                            @Override
                            public void onLeftChoice() {
                                AppSettings.getInstance().putLong("open_notify_guide", System.currentTimeMillis());
                                dialog.dismiss();
                                EventTracker.getInstance().trackEvent("click_notify_guide_later_tip");
                            }

                            @Override
                            public void onCenterChoice() {

                            }

                            @Override
                            public void onRightChoice() {
                                AppSettings.getInstance().putLong("open_notify_guide", System.currentTimeMillis());
                                MiuiUtils.openNotificationSettings(activity);
                                dialog.dismiss();
                                EventTracker.getInstance().trackEvent("click_notify_guide_go_setting");
                            }
                        });
                        dialog.showDialog();
                        EventTracker.getInstance().trackEvent("open_notify_guide_dialog");
                    }
                }
            }
        }

        // Records that the lock-screen check ran, so refreshHomeData stops calling loadThemeData,
        // and stores the auto-update switch from the reply.
        @EventNotifyCenter.MessageHandler(message = 1799)
        public void onReceLockScreenUpdateCheckInfo(boolean succ,LockScreenUpdateCheck info) {
            if (succ && info != null && info.isSucc()) {
                AppPreferences.getInstance().setLockScreenUpdate();
                AppPreferences.getInstance().setApkAutoUpdate(info.isOpen());
            }
        }

        // Picks page 0's content from whichever result succeeded. A resource recommendation
        // selects the resource page; otherwise a successful topic selects SelectionFragment. Each
        // result is forwarded to the modules, and if neither succeeded both are told of the
        // failure.
        @EventNotifyCenter.MessageHandler(message = 784)
        public void onRecvMiuiResourceRecommend(ResourceInfo resourceInfo, BbsTopic bbsTopic) {
            if (resourceInfo != null && resourceInfo.isSucc()) {
                //switch to ResourceFragment if currently using SelectionFragment
                if (!useResourceFragment) {
                    useResourceFragment = true;
                    contentPager.setAdapter(fragmentAdapter);
                } else {
                    fragmentAdapter.notifyDataSetChanged();
                }

                EventNotifyCenter.notifyEvent(ModuleEvents.class, 533, true, resourceInfo);

            } else {
                if (bbsTopic != null && bbsTopic.isSucc()) {
                    //switch to Selection if currently using ResourceFragment
                    if (useResourceFragment) {
                        useResourceFragment = false;
                        contentPager.setAdapter(fragmentAdapter);
                    } else {
                        fragmentAdapter.notifyDataSetChanged();
                    }

                    // With SelectionFragment showing, the first tab's icon, label and fallback
                    // image switch to the selection artwork, so later reloads through tabConfig
                    // keep it.
                    TabHolder homeTag =  tabs.get(0);
                    homeTag.tabImage.setImageDrawable(ThemeUtils.getAttrDrawable(activity,
                            R.attr.drawableHomeTabSelection));
                    homeTag.tabText.setText(activity.getString(R.string.main_home));
                    homeTag.tabConfig.errorHolder = ThemeUtils.getAttrResId(activity,
                            R.attr.drawableHomeTabSelection);

                    EventNotifyCenter.notifyEvent(ModuleEvents.class,
                            9617,
                            true, 84, "0", true, bbsTopic);

                } else {
                    EventNotifyCenter.notifyEvent(ModuleEvents.class, 533, false, null);
                    EventNotifyCenter.notifyEvent(ModuleEvents.class,
                            9617,
                            true, 84, "0", false, null);
                }
            }

        }
    };

    /**
     * Asks for all four permissions together if any one is missing; request code 1 is the code
     * onRequestPermissionsResult checks. onResume calls this only once per install, guarded by a
     * preference.
     */
    private void requestRuntimePermissions() {
        if (DeviceUtils.needsRuntimePermission() &&
                (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                 ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                 ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                 ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                                    Manifest.permission.CAMERA,
                                                    Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    /**
     * Runs on each resume. Once both storage permissions are held, it creates the marker path
     * under the root directory and moves any of the three storage paths that still point inside
     * the internal directory to external defaults.
     */
    private void applyStorageDirectories() {
        if (DeviceUtils.needsRuntimePermission() &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            ApplicationHolder.getInstance().createDirectory(new File(AppPaths.getRootDir() + File.separator + FrameworkConfig.getMarkerFileName()));
            String internalDir = PathUtils.getInternalDir(activity).getAbsolutePath();
            // Paths are compared by prefix, so a path such as the internal dir plus "/games" is
            // also moved; paths elsewhere are kept.
            if (StorageSettings.getInstance().getPrimaryPath().startsWith(internalDir)) {
                StorageSettings.getInstance().setPrimaryPath(AppPaths.getRootDir());
            }
            if (StorageSettings.getInstance().getSecondaryPath().startsWith(internalDir)) {
                StorageSettings.getInstance().setSecondaryPath(StorageSettings.getInstance().getDefaultPath());
            }
            if (StorageSettings.getInstance().getTertiaryPath().startsWith(internalDir)) {
                StorageSettings.getInstance().setTertiaryPath(ApplicationHolder.getInstance().getStorageDir().getAbsolutePath() + File.separator + "Emulator" + File.separator + "ROMS");
            }
        }
    }

    /**
     * Repeats the directory setup as soon as storage is granted, without waiting for the next
     * resume, then preloads videos on a background thread. It rechecks the live permission state
     * rather than reading grantResults.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                ApplicationHolder.getInstance().createDirectory(new File(AppPaths.getRootDir() + File.separator + FrameworkConfig.getMarkerFileName()));
                String internalDir = PathUtils.getInternalDir(activity).getAbsolutePath();
                if (StorageSettings.getInstance().getPrimaryPath().startsWith(internalDir)) {
                    StorageSettings.getInstance().setPrimaryPath(AppPaths.getRootDir());
                }
                if (StorageSettings.getInstance().getSecondaryPath().startsWith(internalDir)) {
                    StorageSettings.getInstance().setSecondaryPath(StorageSettings.getInstance().getDefaultPath());
                }
                if (StorageSettings.getInstance().getTertiaryPath().startsWith(internalDir)) {
                    StorageSettings.getInstance().setTertiaryPath(ApplicationHolder.getInstance().getStorageDir().getAbsolutePath() + File.separator + "Emulator" + File.separator + "ROMS");
                }

                AsyncExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        VideoLoader.getInstance().preload();
                    }
                });
            }
        }
    }

    /**
     * The order matters here: views must exist before the theme state sizes them, and the adapter
     * must be set before the restored tab is selected and shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        setupTheme(true);

        mHandler = new Handler(Looper.getMainLooper());

        EventNotifyCenter.add(ModuleEvents.class, eventCallbackHandler);
        activity = this;
        getIntent().getIntExtra("currentIdx", 0);
        initViews();
        initThemeState();

        // A fresh start opens the resource tab; a recreated activity restores the tab and the
        // page-0 choice from the Bundle written in onSaveInstanceState.
        if (savedInstanceState == null) {
            selectedId = R.id.src_place_holder;
            selectedPos = TAB_RESOURCE_INDEX;

        } else {
            selectedId = savedInstanceState.getInt(SELECTED_ID_KEY);
            selectedPos = savedInstanceState.getInt(SELECTED_POS_KEY);
            useResourceFragment = savedInstanceState.getBoolean(RESOURCE_FRAGMENT_KEY);
        }

        contentPager.setAdapter(fragmentAdapter);

        // Sets tab state for the restored selection. The page listener is attached only
        // afterwards, and setCurrentItem then moves the pager to the matching page.
        selectTab(selectedId);
        if (UiHelper.isIccBuild()) {
            CheckedTextView textView = (CheckedTextView)findViewById(R.id.src_tab);
            textView.setText("推荐游戏");
        }
        contentPager.setOnPageChangeListener(pageChangeListener);
        // A limit of 3 keeps all three other pages alive, so switching tabs does not rebuild the
        // four fragments.
        contentPager.setOffscreenPageLimit(3);
        contentPager.setCurrentItem(selectedPos, false);

        showTitleBar(false);

        // Each receiver is registered through BroadcastRegistry here and unregistered in
        // onDestroy.
        homeIdxReceiver = new SetHomeIdxBroadcastReceiver();
        clearTipReceiver = new ClearClassTipReceiver();
        categoryCountReceiver = new BbsCountReceiver();
        kickUserReceiver = new KickUserReceiver();
        themeResetReceiver = new ThemeResetReceiver();
        profileReceiver = new ProfileRefreshReceiver();
        BroadcastRegistry.registerKickUserReceiver(kickUserReceiver);
        BroadcastRegistry.registerHomeIdxReceiver(homeIdxReceiver);
        BroadcastRegistry.registerBbsCountReceiver(categoryCountReceiver);
        BroadcastRegistry.registerProfileReceiver(profileReceiver);
        BroadcastRegistry.registerThemeResetReceiver(themeResetReceiver);

        // Draws the badge from the initial zero counts, which hides it until a count event
        // arrives.
        updateMsgCountBadge();

        BroadcastRegistry.registerClearTipReceiver(clearTipReceiver);
        // Startup work runs 2 s after creation. The first forum-refresh flag fires one interval
        // (three hours) later and then repeats.
        delayedHandler.sendMessageDelayed(delayedHandler.obtainMessage(MSG_CHECK_START), 2000L);
        delayedHandler.sendMessageDelayed(delayedHandler.obtainMessage(MSG_CHECK_BBS_REFRESH), BBS_REFRESH_INTERVAL);
        // The launching intent goes through the same two handlers that onNewIntent uses.
        handleRedirectIntent(getIntent());
        handleNotificationIntent(getIntent());
        openHuaweiPushMessage();
        refreshHomeData();
    }

    /**
     * Opens the detail screen only when the push message extra is present and non-empty.
     */
    private void openHuaweiPushMessage() {
        String pushMsg = getIntent().getStringExtra("HUAWEI_PUSH_MSG");
        if (!CollectionUtils.isEmpty(pushMsg)) {
            NotifyDetailActivity.start(this, pushMsg);
        }
    }

    /**
     * Token login and user data load only for a logged-in account. Config data loads only while
     * notifications are disabled, and theme data loads until the lock-screen check has been
     * recorded. The home list (page 0, 20 items) loads only for one hard-coded channel id.
     */
    private void refreshHomeData() {
        if (AccountManager.getInstance().isLogin()) {
            AccountModule.getInstance().loginWithToken(AccountManager.getInstance().getToken(),
                    AccountManager.getInstance().getUserid());
            HomeDataLoader.loadUserData();
        }

        TopicModule.getInstance().requestVersionConfig();

        if (!MiuiUtils.isNotificationEnabled(activity)) {
            HomeDataLoader.loadConfigData();
        }

        if (!AppPreferences.getInstance().isLockScreenUpdate()) {
            HomeDataLoader.loadThemeData();
        }

        if (HTApplication.getChannelId().equals("floor_xiaomi")) {
            HomeModule.getInstance().loadHomeData(0, 20);
        }
    }

    /**
     * Skips the upload until LocationService reports a fix, and passes longitude before latitude.
     */
    private void updateLocationProfile() {
        if (!LocationService.getInstance().isLocationReady()) {
            return;
        }

        ProfileManager.getInstance().updateLocation(LocationService.getInstance().getLongitude(),
                LocationService.getInstance().getLatitude());
    }

    /**
     * With theming on, applies the saved dress-up theme if it is known. Otherwise it clears the
     * selection and, if isThemeLocal accepts the id, downloads it so onRecTheme can apply it
     * later. With theming off, the default layout is used.
     */
    private void initThemeState() {
        if (SkinUtils.isThemeEnabled()) {
            int themeId = SkinUtils.getThemeDressUpId();
            theme = SkinUtils.findThemeById(themeId);
            if (theme != null) {
                SkinUtils.applyTheme(theme);
                applyThemeLayout();
            } else {
                SkinUtils.clearThemeDressUp();

                if(SkinUtils.isThemeLocal(themeId)) {
                    SkinUtils.downloadTheme(TAG, themeId);
                }
            }
        } else {
            applyDefaultLayout();
        }
    }

    /**
     * Looks up the tab views and gives each tab a Config whose errorHolder is the theme's default
     * icon; applyDefaultLayout later sets each icon from that value.
     */
    private void initViews() {
        contentPager = (InterceptViewPager) findViewById(R.id.home_content);
        // The profile dot starts visible unless the profile tab has been opened before.
        findViewById(R.id.me_tip)
                .setVisibility(StorageSettings.getInstance().getBoolean(HOT_DOT_KEY, true) ? View
                        .VISIBLE : View.GONE);

        CheckedTextView srcText = (CheckedTextView) findViewById(R.id.src_tab);
        CheckedTextView bbsText = (CheckedTextView) findViewById(R.id.bbs_tab);
        CheckedTextView disText = (CheckedTextView) findViewById(R.id.desc_tab);
        CheckedTextView meText = (CheckedTextView) findViewById(R.id.me_tab);

        rootRunText = (TextView) findViewById(R.id.btn_root_run);

        PipelineView imgSrc = (PipelineView) findViewById(R.id.img_src);
        PipelineView imgBbs = (PipelineView) findViewById(R.id.home_pv_bbs_img);
        PipelineView imgDis = (PipelineView) findViewById(R.id.img_dis);
        PipelineView imgMe = (PipelineView) findViewById(R.id.img_me);
        tabBackground = (PipelineView) findViewById(R.id.img_tab_bg);
        rootRunImage = (HlxTouchImagView) findViewById(R.id.img_root_run);
        splitTabsView = findViewById(R.id.split_tabs);
        bottomTabLayout = findViewById(R.id.ll_bottom_tab);

        Config resConfig = Config.defaultConfig();
        Config bbsConfig = Config.defaultConfig();
        Config disConfig = Config.defaultConfig();
        Config proConfig = Config.defaultConfig();
        tabBackgroundConfig = Config.defaultConfig();

        resConfig.errorHolder = ThemeUtils.getAttrResId(this,
                R.attr.drawableHomeTabRes);
        bbsConfig.errorHolder = ThemeUtils.getAttrResId(this,
                R.attr.drawableHomeTabForum);
        disConfig.errorHolder = ThemeUtils.getAttrResId(this,
                R.attr.drawableHomeTabDiscover);
        proConfig.errorHolder = ThemeUtils.getAttrResId(this,
                R.attr.drawableHomeTabProfile);
        tabBackgroundConfig.errorHolder = ThemeUtils.getAttrResId(this,
                R.attr.backgroundDefault);

        rootRunConfig = Config.defaultConfig();
        rootRunConfig.errorHolder = ThemeUtils.getAttrResId(this,
                R.attr.drawableHomeStartCrack);

        View scrTip = findViewById(R.id.src_tip);
        msgCountText = (TextView) findViewById(R.id.home_tv_bbs_tip);
        View descTip = findViewById(R.id.desc_tip);
        View meTip = findViewById(R.id.me_tip);

        TabHolder srcTab = new TabHolder(imgSrc, srcText, scrTip, resConfig);
        // The forum tab's tip view is the unread count text rather than a plain dot, which is why
        // applyDefaultTabParams and applyThemeTabParams treat index 1 differently.
        TabHolder bbsTab = new TabHolder(imgBbs, bbsText, msgCountText, bbsConfig);
        TabHolder descTab = new TabHolder(imgDis, disText, descTip, disConfig);
        TabHolder meTab = new TabHolder(imgMe, meText, meTip, proConfig);

        // Insertion order sets the index used everywhere else: 0 resource, 1 forum, 2 discovery, 3
        // profile.
        tabs = new ArrayList<>();
        tabs.add(srcTab);
        tabs.add(bbsTab);
        tabs.add(descTab);
        tabs.add(meTab);

        // Clicks go to the holder views, not to the icons or labels.
        findViewById(R.id.src_place_holder).setOnClickListener(tabClickListener);
        findViewById(R.id.bbs_place_holder).setOnClickListener(tabClickListener);
        findViewById(R.id.discover_place_holder).setOnClickListener(tabClickListener);
        findViewById(R.id.me_place_holder).setOnClickListener(tabClickListener);
    }

    /**
     * Resets the bar to the unthemed look: 27 dp icons, a 47 dp centre image, 12 sp labels, the
     * divider shown, the background image hidden and every icon set to its Config fallback.
     */
    private void applyDefaultLayout() {
        bottomTabLayout.setPadding(0, 0, 0, UiHelper.dipToPx(this, 4));

        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).tabImage.getLayoutParams().height = UiHelper.dipToPx(this, normalIconHeight);
            tabs.get(i).tabImage.getLayoutParams().width = UiHelper.dipToPx(this, normalIconWidth);
        }

        rootRunImage.getLayoutParams().height = UiHelper.dipToPx(this, 47);
        rootRunImage.getLayoutParams().width = UiHelper.dipToPx(this, 47);

        for (int i = 0; i < tabs.size(); i++) {
            applyDefaultTabParams(i);
        }

        setTabTextSize(12);

        ColorStateList colorStateList = ThemeUtils.getColorStateList(activity, R.attr.textColorHomeTab);
        setTabTextColor(colorStateList);

        splitTabsView.setVisibility(View.VISIBLE);
        splitTabsView.setBackgroundColor(ThemeUtils.getColor(activity, R.attr.splitColor));

        tabBackground.setVisibility(View.GONE);

        // Removing the touch callback stops the prev/next image swapping that applyThemeLayout
        // enables.
        rootRunImage.setCallback(null);
        rootRunImage.setImageResource(ThemeUtils.getAttrResId(activity, R.attr.drawableHomeStartCrack));

        setTabImageResource(tabs.get(0).tabImage, tabs.get(0).tabConfig.errorHolder);
        setTabImageResource(tabs.get(1).tabImage, tabs.get(1).tabConfig.errorHolder);
        setTabImageResource(tabs.get(2).tabImage, tabs.get(2).tabConfig.errorHolder);
        setTabImageResource(tabs.get(3).tabImage, tabs.get(3).tabConfig.errorHolder);
    }

    /**
     * Places a tab's tip for the default layout. The forum badge only gets a 3 dp top margin,
     * while other tips sit to the right of their icon with no right margin. The casts require each
     * tip's parent to be a RelativeLayout.
     */
    final void applyDefaultTabParams(int index) {
        TabHolder bottomTab = tabs.get(index);
        if (index == 1) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomTab.tabTip.getLayoutParams();
            params.topMargin = UiHelper.dipToPx(this, 3);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomTab.tabTip.getLayoutParams();
            // A rule value of 0 clears the rule, so the themed ALIGN_RIGHT rule is dropped before
            // RIGHT_OF is set.
            params.addRule(RelativeLayout.ALIGN_RIGHT, 0);
            params.addRule(RelativeLayout.RIGHT_OF, bottomTab.tabImage.getId());

            ViewGroup.MarginLayoutParams params2 = (ViewGroup.MarginLayoutParams) bottomTab.tabTip.getLayoutParams();
            params2.rightMargin = 0;
            params2.topMargin = UiHelper.dipToPx(this, 3);
        }
    }

    /**
     * Themed counterpart that moves tips over the enlarged icon. With 50 and 27 dp sizes, the
     * forum badge gets a 50-27-3 = 20 dp top margin. Other tips align to the icon's right edge
     * with a 23/2-2 = 9 dp right margin and a 26 dp top margin.
     */
    final void applyThemeTabParams(int index) {
        TabHolder bottomTab = tabs.get(index);
         if (index == 1){
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomTab.tabTip.getLayoutParams();
            params.topMargin = UiHelper.dipToPx(this, selectedIconHeight - normalIconHeight - 3);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomTab.tabTip.getLayoutParams();
            // Clears RIGHT_OF first, mirroring applyDefaultTabParams, so the two rules never apply
            // together.
            params.addRule(RelativeLayout.RIGHT_OF, 0);
            params.addRule(RelativeLayout.ALIGN_RIGHT, bottomTab.tabImage.getId());

            ViewGroup.MarginLayoutParams params2= (ViewGroup.MarginLayoutParams) bottomTab.tabTip.getLayoutParams();
            params2.rightMargin = UiHelper.dipToPx(this,(selectedIconHeight-normalIconHeight)/2-2);
            params2.topMargin = UiHelper.dipToPx(this,(selectedIconHeight-normalIconHeight+3));
        }
    }

    private void setTabImageResource(ImageView view, @DrawableRes int theme) {
        view.setImageResource(theme);
    }

    /**
     * Applies the current theme to the bar and needs theme to be non-null with a tabList. Each
     * image loads asynchronously. The themed look is applied only on success while a user is
     * logged in, and a failure restores the default look for that piece.
     */
    private void applyThemeLayout() {
        bottomTabLayout.setPadding(0, 0, 0, UiHelper.dipToPx(this, 2));
        setTabTextSize(11);

        rootRunImage.setCallback(themeImageCallback);

        String imagePath = SkinUtils.getTabBackgroundPath(theme);

        // On success the divider is swapped for the background image and the labels take the
        // theme's text colours; on failure the divider and the default colours return.
        tabBackground.loadImage(ImageUtils.toImageUri(imagePath),
                tabBackgroundConfig, new ImageLoadCallback() {

                    @Override
                    public void onSuccess(@NonNull Drawable drawable) {
                        if (AccountManager.getInstance().isLogin()) {
                            splitTabsView.setVisibility(View.GONE);
                            tabBackground.setVisibility(View.VISIBLE);

                            ColorStateList colorStateList = ThemeUtils.getColorStateList(activity, R.attr.home_bottom_tab_text_color);
                            setTabTextColor(colorStateList);
                            SkinUtils.applyDrawable(HomeActivity.this, tabBackground.getDrawable());

                        }
                    }

                    @Override
                    public void onFailure() {
                        Logger.e("HomeActivity.onFailed", "bottom tab  load image failed");

                        splitTabsView.setVisibility(View.VISIBLE);
                        tabBackground.setVisibility(View.GONE);

                        ColorStateList colorStateList = ThemeUtils.getColorStateList( activity, R.attr.textColorHomeTab);
                        setTabTextColor(colorStateList);
                    }
                });

        // The last tabList entry is the centre image, and earlier entries are matched to tabs by
        // index, so the list may hold at most one more entry than tabs. The selected tab loads its
        // pressed image and the rest load the normal one.
        for (int i = 0; i < theme.tabList.size(); i++) {
            TabTheme tabTheme = theme.tabList.get(i);
            if (i == theme.tabList.size() - 1) {
                rootRunImage.loadImage(ImageUtils.toImageUri(tabTheme.image_normal),
                        rootRunConfig, new ImageLoadCallback() {
                            @Override
                            public void onSuccess(@NonNull Drawable drawable) {
                                if (AccountManager.getInstance().isLogin()) {
                                    SkinUtils.applyDrawable(HomeActivity.this, rootRunImage.getDrawable());
                                }
                            }

                            @Override
                            public void onFailure() {
                                Logger.e("HomeActivity.onFailed", "tab " + " root " + " load image failed");
                                SkinUtils.applyDrawable(activity, rootRunImage.getDrawable());
                            }
                        });
            } else {
                final int position = i;
                TabHolder bottomTab = tabs.get(i);
                final PipelineView pipelineView = bottomTab.tabImage;
                pipelineView.loadImage(
                        ImageUtils.toImageUri(i == selectedPos ? tabTheme.image_pressed : tabTheme.image_normal),
                        bottomTab.tabConfig,
                        new ImageLoadCallback() {
                            @Override
                            public void onSuccess(@NonNull Drawable drawable) {
                                if (AccountManager.getInstance().isLogin()) {
                                    // A loaded themed icon is enlarged to 50 dp and its tip
                                    // repositioned; a failure shrinks it back to 27 dp with the
                                    // default tip placement.
                                    resizeTabIcon(pipelineView, selectedIconHeight, selectedIconWidth);
                                    applyThemeTabParams(position);
                                }
                            }

                            @Override
                            public void onFailure() {
                                Logger.e("HomeActivity.onFailed", "tab %d load image failed", position);

                                resizeTabIcon(pipelineView, normalIconHeight, normalIconWidth);
                                applyDefaultTabParams(position);
                            }
                        });
            }
        }
    }

    /**
     * No-op base listener, so each load overrides only the callbacks it needs.
     */
    private class ImageLoadCallback implements PipelineView.ImageLoadListener {

        @Override
        public void onProgress(float progress) {

        }

        @Override
        public void onSuccess(@NonNull Drawable drawable) {

        }

        @Override
        public void onFailure() {

        }
    }

    /**
     * Converts the dp sizes with DisplayUtils and writes them into the existing layout params only
     * when they differ, then hands the current drawable to SkinUtils. A null view is ignored.
     */
    final void resizeTabIcon(PipelineView pipelineView, int iconHeight,
            int iconWidth) {
        if (pipelineView == null) {
            return;
        }

        ViewGroup.LayoutParams params = pipelineView.getLayoutParams();
        int height = DisplayUtils.dpToPx(activity, iconHeight);
        int width = DisplayUtils.dpToPx(activity, iconWidth);
        if (params.height != height || params.width != width) {
            params.height = height;
            params.width = width;
        }
        SkinUtils.applyDrawable(activity, pipelineView.getDrawable());
    }

    /**
     * Bundles one tab's icon, label, tip view and image Config; tabConfig is also read later for
     * its errorHolder.
     */
    private class TabHolder {

        PipelineView tabImage;
        CheckedTextView tabText;
        View tabTip;
        Config tabConfig;

        public TabHolder(PipelineView image, CheckedTextView tv, View view, Config config) {
            tabImage = image;
            tabText = tv;
            tabTip = view;
            tabConfig = config;
        }
    }

    /**
     * The centre label shares the tab colour list, so it changes along with the tabs.
     */
    private void setTabTextColor(ColorStateList colorStateList) {
        for (int i = 0; i < tabs.size(); i++) {
            TabHolder bottomTab = tabs.get(i);
            bottomTab.tabText.setTextColor(colorStateList);
        }
        rootRunText.setTextColor(colorStateList);
    }

    /**
     * Sizes are in sp: 12 for the default layout and 11 for the themed one, applied to the centre
     * label too.
     */
    private void setTabTextSize(float size) {
        for (int i = 0; i < tabs.size(); i++) {
            TabHolder bottomTab = tabs.get(i);
            bottomTab.tabText.setTextSize(size);
        }

        rootRunText.setTextSize(size);
    }

    /**
     * Reloads tab icons after the selection changes, so the selected tab shows its pressed image.
     * It stops at the shorter of tabs and tabList and leaves the centre image alone. Success
     * resizes the icon without the login check that applyThemeLayout makes.
     */
    public void refreshTabImages() {
        if (SkinUtils.isThemeEnabled() && theme != null && theme.tabList != null) {
            for (int i = 0; i < tabs.size() && i < theme.tabList.size(); i++) {
                TabTheme tabTheme = theme.tabList.get(i);
                final int position = i;
                TabHolder bottomTab = tabs.get(i);
                final PipelineView pipelineView = bottomTab.tabImage;
                pipelineView.loadImage(
                        ImageUtils.toImageUri(i == selectedPos ? tabTheme.image_pressed : tabTheme.image_normal),
                        bottomTab.tabConfig,
                        new ImageLoadCallback() {
                            @Override
                            public void onSuccess(@NonNull Drawable drawable) {
                                resizeTabIcon(pipelineView, selectedIconHeight, selectedIconWidth);
                                applyThemeTabParams(position);
                            }

                            @Override
                            public void onFailure() {
                                Logger.e("HomeActivity.onFailed", "tab " + position + " load image failed");

                                resizeTabIcon(pipelineView, normalIconHeight, normalIconWidth);
                                applyDefaultTabParams(position);
                            }
                        });
            }
        }
    }

    /**
     * Launches inside this app when any installed virtual app has the requested package name.
     * Otherwise it hands off to the hard-coded companion package if this build allows it and the
     * package is installed, or asks the user to reinstall.
     */
    private void launchParallelGameFromList(@NonNull List<VirtualAppInfo> virtualAppInfoList,
                                            @NonNull ParallelGameInfo parallelGameInfo) {
        for (VirtualAppInfo item : virtualAppInfoList) {
            if (!CollectionUtils.isEmpty(item.packageName)
                    && item.packageName.equals(parallelGameInfo.getPackageName())) {
                launchParallelGame(parallelGameInfo);
                return;
            }
        }

        if (UiHelper.isWelvavanBuild() && AndroidApkPackage.isPackageInstalled(this, "com.huati")) {
            startParallelGameActivity("com.huati", parallelGameInfo);
        } else {
            UiHelper.showToast(this, "请重新安装" + parallelGameInfo.getPluginAppName());
        }
    }

    /**
     * Starts the other package's HomeActivity directly, with the game's details as extras whose
     * keys are the ones handleNotificationIntent reads. Returns false without starting anything
     * when the package has no launch intent.
     */
    private boolean startParallelGameActivity(@NonNull String targetPkgName, ParallelGameInfo parallelGameInfo) {
        boolean success;
        Intent intent = getPackageManager().getLaunchIntentForPackage(targetPkgName);
        if (intent == null) {
            success = false;
            Logger.e(TAG, "intent is null start " + targetPkgName);
        } else {
            intent.putExtra("nextintent", parallelGameInfo.getNextIntent());
            intent.putExtra("packageName", parallelGameInfo.getPackageName());
            intent.putExtra("pluginPackageName", parallelGameInfo.getPluginPackageName());
            intent.putExtra("versionCode", parallelGameInfo.getPluginVersionCode());
            intent.putExtra("appName", parallelGameInfo.getPluginAppName());
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.setComponent(new ComponentName(targetPkgName, "com.welvavan.ui.home.HomeActivity"));
            startActivity(intent);
            success = true;
        }

        return success;
    }

    /**
     * The first launch of a plugin goes through the loading screen; later launches open the
     * launcher directly.
     */
    private void launchParallelGame(ParallelGameInfo parallelGameInfo) {
        if (AppPreferences.getInstance().isFirstLoadPlugin(parallelGameInfo.getPackageName())) {
            PluginLoadingActivity.start(activity, parallelGameInfo.getPackageName(), 0);
        } else {
            ParallelGameLauncherActivity.start(activity, parallelGameInfo.getPackageName(), 0, false);
        }
    }

    /**
     * The discovery dot shows when isTransfer is false or either red-point flag is set. It hides
     * only when isTransfer is true and both flags are false.
     */
    private void updateDiscoveryRedDot() {
        boolean showRedPoint = false;
        boolean firstLoad = AppPreferences.getInstance().isTransfer();
        if (!firstLoad || themeDressShow || actionShow) {
            showRedPoint = true;
        }
        if (showRedPoint) {
            findViewById(R.id.desc_tip).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.desc_tip).setVisibility(View.GONE);
        }
    }

    /**
     * Saves exactly the three values that onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean(RESOURCE_FRAGMENT_KEY, useResourceFragment);
        state.putInt(SELECTED_ID_KEY, selectedId);
        state.putInt(SELECTED_POS_KEY, selectedPos);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Started on every onStart, with the application context.
        ServiceStarter.startService(ApplicationHolder.getInstance().getContext());
    }

    /**
     * Each resume flushes tracked events, recomputes the discovery dot and checks for the
     * auto-update tip. On first run it also asks for permissions before the storage paths are
     * adjusted.
     */
    @Override
    public void onResume() {
        super.onResume();

        super.setForeground(true);
        EventTracker.getInstance().flush();
        updateDiscoveryRedDot();
        autoUpdateApkTip();

        if (!Preferences.getInstance().getBoolean("init_permission_request", false)) {
            requestRuntimePermissions();
            Preferences.getInstance().putBoolean("init_permission_request", true);
        }

        applyStorageDirectories();
    }

    /**
     * Back sends the user to the home screen instead of finishing, so the activity stays alive;
     * the foreground flag is cleared first. When no activity resolves the intent, the start is
     * attempted inside a catch, so a failure is only logged.
     */
    @Override
    public void onBackPressed() {
        super.setForeground(false);
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.addCategory(Intent.CATEGORY_HOME);
        if (AndroidApkPackage.canResolveIntent(this, i)) {
            startActivity(i);
        } else {
            try {
                startActivity(i);
            } catch (Throwable th) {
                Logger.e(TAG, "catch intent that can not resolved");
            }
        }
    }

    /**
     * A reused activity gets later notification and redirect intents here, handled the same way as
     * in onCreate; the push message extra is read only in onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        handleRedirectIntent(intent);
        handleNotificationIntent(intent);
    }

    /**
     * The "notification_redirect" flag opens the download manager.
     */
    private void handleRedirectIntent(Intent intent) {
        boolean redirectDownloadMgr = intent.getBooleanExtra("notification_redirect",
                false);
        if (redirectDownloadMgr) {
            UiHelper.startDownloadManager(this, 0, false);
        }
    }

    /**
     * Unregisters each receiver once and nulls it, and drops pending messages from both handlers
     * so no delayed startup or refresh runs after destruction. It then removes the event handler
     * added in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (null != homeIdxReceiver) {
            BroadcastRegistry.unregisterReceiver(homeIdxReceiver);
            homeIdxReceiver = null;
        }

        if ( null != clearTipReceiver ) {
            BroadcastRegistry.unregisterReceiver(clearTipReceiver);
            clearTipReceiver = null;
        }
        if (null != categoryCountReceiver) {
            BroadcastRegistry.unregisterReceiver(categoryCountReceiver);
            categoryCountReceiver = null;
        }
        if (null != kickUserReceiver) {
            BroadcastRegistry.unregisterReceiver(kickUserReceiver);
            kickUserReceiver = null;
        }
        if (null != profileReceiver) {
            BroadcastRegistry.unregisterReceiver(profileReceiver);
            profileReceiver = null;
        }
        if (null != themeResetReceiver) {
            BroadcastRegistry.unregisterReceiver(themeResetReceiver);
            themeResetReceiver = null;
        }

        if (null != mHandler) {
            mHandler.removeCallbacksAndMessages(null);
        }
        delayedHandler.removeCallbacksAndMessages(null);

        EventNotifyCenter.remove(eventCallbackHandler);
    }

    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        // Keeps the bottom bar in step with swipes and logs the visit; position 0 and any
        // unexpected position map to the resource tab.
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                default:
                    selectTab(R.id.src_place_holder);
                    break;
                case TAB_BBS_INDEX:
                    selectTab(R.id.bbs_place_holder);
                    logBbsNavigation();
                    break;
                case TAB_PROFILE_INDEX:
                    selectTab(R.id.me_place_holder);
                    logProfileClick();
                    break;
                case TAB_DISCOVER_INDEX:
                    selectTab(R.id.discover_place_holder);
                    logDiscoverEnter();
                    break;
            }
        }
    };

    private void logBbsNavigation() {
        EventTracker.getInstance().trackEvent("click_bbs_navigation");
    }

    private void logDiscoverEnter() {
        EventTracker.getInstance().trackEvent("enter_discover_page");
    }

    /**
     * Logs a different event for logged-in and logged-out users.
     */
    private void logProfileClick() {
        if (AccountManager.getInstance().isLogin()) {
            EventTracker.getInstance().trackEvent("click_home_bottom_bar_profile_login");
        } else {
            EventTracker.getInstance().trackEvent("click_home_bottom_bar_profile_not_login");
        }
    }

    /**
     * Moves the pager without animation to the tapped tab, then updates tab state. setCurrentItem
     * can also reach onPageSelected, which selects the same tab.
     */
    protected View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.src_place_holder) {
                contentPager.setCurrentItem(0, false);
            } else if (id == R.id.bbs_place_holder) {
                contentPager.setCurrentItem(1, false);
            } else if (id == R.id.discover_place_holder) {
                contentPager.setCurrentItem(TAB_DISCOVER_INDEX, false);
            } else if (id == R.id.me_place_holder) {
                contentPager.setCurrentItem(3, false);
            }
            selectTab(id);
        }

    };

    /**
     * Records the selection, runs tab-specific side effects, then refreshes checked states and
     * icons. Selecting the forum tab pushes the current class message count on when logged in and
     * consumes a pending refresh flag. Selecting profile hides its dot and clears it permanently.
     */
    protected void selectTab(int tabId) {
        selectedId = tabId;
        if (tabId == R.id.src_place_holder) {
            selectedPos = 0;
        } else if (tabId == R.id.bbs_place_holder) {
            selectedPos = 1;
            if (HTApplication.getClassMsgCount() > 0 && AccountManager.getInstance().isLogin()) {
                long reset = HTApplication.getClassMsgCount();
                BroadcastRegistry.updateBbsCount(reset, 0L);
            }

            if (bbsRefreshDue) {
                BroadcastRegistry.refreshBbs();
            }
            // Cleared whether or not a refresh was pending, so the next refresh waits for the next
            // interval.
            bbsRefreshDue = false;
        } else if (tabId == R.id.discover_place_holder) {
            selectedPos = TAB_DISCOVER_INDEX;
        } else if (tabId == R.id.me_place_holder) {
            selectedPos = TAB_PROFILE_INDEX;
            findViewById(R.id.me_tip).setVisibility(View.GONE);
            StorageSettings.getInstance().putBoolean(HOT_DOT_KEY, false);
        }

        updateTabSelection();
        refreshTabImages();
    }

    /**
     * Selected and checked state drives the icon selectors and the label colour lists; exactly one
     * tab matches selectedPos.
     */
    public void updateTabSelection() {
        for (int i = 0; i < tabs.size(); i++) {
            TabHolder bottomTab = tabs.get(i);
            bottomTab.tabImage.setSelected(i == selectedPos);
            bottomTab.tabText.setChecked(i == selectedPos);
        }
    }

    /**
     * Same home intent as onBackPressed, but without clearing the foreground flag or catching a
     * failed start.
     */
    public void goHome() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }

    private void prepareUpdateCheck() {
        VersionManager.getInstance().prepare();
    }

    private static final int MSG_CHECK_START = 1;
    private static final int MSG_CHECK_BBS_REFRESH = 2;
    private static final int MSG_CHECK_UPDATE = 3;

    /**
     * Created with the activity on the main thread, so its messages run there. START runs 2 s
     * after onCreate and queues UPDATE 2 s later. BBS_REFRESH reschedules itself every
     * BBS_REFRESH_INTERVAL.
     */
    protected Handler delayedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK_START:
                    prepareUpdateCheck();
                    showReliefNotice();
                    checkAndStartBbsApp();
                    initAccountLogin();
                    delayedHandler.sendMessageDelayed(
                            delayedHandler.obtainMessage(MSG_CHECK_UPDATE), 2000L);
                    break;
                case MSG_CHECK_BBS_REFRESH:
                    bbsRefreshDue = true;

                    delayedHandler.sendMessageDelayed(delayedHandler.obtainMessage(
                            MSG_CHECK_BBS_REFRESH), BBS_REFRESH_INTERVAL);
                    break;

                case MSG_CHECK_UPDATE:
                    // The channel comes from manifest meta-data, with a default per build type.
                    // For example, a tool build without UMENG_CHANNEL reports "tool_welvavan".
                    // checkUpdate resolves the channel the same way.
                    String app_name = AndroidApkPackage.getPackageName(activity);
                    String channel;
                    if (UiHelper.isWelvavanBuild() || UiHelper.isIccBuild()) {
                        channel = AndroidApkPackage.getMetaData(activity, "UMENG_CHANNEL");
                        if (channel == null) {
                            channel = "tool_welvavan";
                        }
                    } else {
                        channel = AndroidApkPackage.getMetaData(activity, "InstallChannel");
                        if (channel == null) {
                            channel = "floor_welvavan";
                        }
                    }

                    VersionManager.getInstance().startVersionCheck(app_name, channel);
                    break;
            }
        }

    };

    /**
     * Maps the "tabIdx" extra to a tab: 1 forum, 2 discovery, 3 profile. Any other value,
     * including a missing extra read as 0, goes to the resource tab.
     */
    protected class SetHomeIdxBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int idx = intent.getIntExtra("tabIdx", 0);
            switch (idx) {
                case 1:
                    selectTab(R.id.bbs_place_holder);
                    contentPager.setCurrentItem(1, false);
                    break;
                case 2:
                    selectTab(R.id.discover_place_holder);
                    contentPager.setCurrentItem(TAB_DISCOVER_INDEX, false);
                    break;
                case 3:
                    selectTab(R.id.me_place_holder);
                    contentPager.setCurrentItem(TAB_PROFILE_INDEX, false);
                    break;
                default:
                    selectTab(R.id.src_place_holder);
                    contentPager.setCurrentItem(0, false);
                    break;
            }
        }

    }

    /**
     * Clears only the following count; the action count stays in the badge. Example: 4 following
     * plus 2 action shows 2 afterwards.
     */
    protected class ClearClassTipReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            HomeActivity.this.bbsFollowingCount = 0L;
            updateMsgCountBadge();
        }
    }

    /**
     * Installs the downloaded file only when the reported state equals 3; progress is ignored.
     */
    protected class DownloadCallback implements UtilsDownloadFile.DownloadListener {

        @Override
        public void onProgress(int current, int total) {
        }

        @Override
        public void onStateChanged(int state, String file) {
            if (state == 3) {
                UiHelper.installApk(file);
            }
        }
    }

    /**
     * With a new update flagged, asks VersionManager using this activity's TAG, so the reply
     * reaches onRecvVerinfo. Otherwise it runs the direct request, which shows a dialog only for
     * status 1, a newer version code and update type 1.
     */
    protected void checkUpdate(boolean isNewUpdate) {
        Logger.v(TAG, "isNewUpdate %s", isNewUpdate ? "true" : "false");
        if (isNewUpdate) {
            String app_name = AndroidApkPackage.getPackageName(activity);
            String channel;
            if (UiHelper.isWelvavanBuild() || UiHelper.isIccBuild()) {
                channel = AndroidApkPackage.getMetaData(activity, "UMENG_CHANNEL");
                if (channel == null) {
                    channel = "tool_welvavan";
                }
            } else {
                channel = AndroidApkPackage.getMetaData(activity, "InstallChannel");
                if (channel == null) {
                    channel = "floor_welvavan";
                }
            }
            VersionManager.getInstance().requestVersionCheck(app_name, channel, TAG);

        } else {
            versionCheckRequest.setCallback(new HttpCallback() {

                @Override
                public void onSuccess(HttpResponse response) {
                    if (response.getStatus() == 1) {
                        VersionData verInfo = (VersionData) response.getData();
                        if (verInfo.getVersionCode() > AndroidApkPackage
                                .getVersionCode(HomeActivity.this)) {
                            if (1 == verInfo.getUpdateType()) {
                                showUpdateDialog(verInfo.getMessage(), verInfo.getAddress());
                            }
                        }
                    }
                }

                @Override
                public void onFailure(HttpResponse response) {
                }

                @Override
                public void onCancel(HttpResponse response) {
                }

            });
            versionCheckRequest.execute();
        }
    }

    /**
     * Builds the three-button update dialog, and its buttons are wired only if it is shown.
     * Confirm downloads to an APK name chosen by build type, and DownloadCallback installs it; the
     * other button opens the address instead.
     */
    protected void showUpdateDialog(String message, final String address) {
        if (isFinishing()) {
            return;
        }

        final Dialog dialog = new Dialog(this, ThemeUtils.getDialogTheme());
        View layout = LayoutInflater.from(this).inflate(
                R.layout.include_dialog_three, null);
        TextView tv_title = (TextView) layout.findViewById(R.id.tv_title);
        tv_title.setText("版本更新");
        TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
        tv_msg.setText(message);
        dialog.setContentView(layout);
        if (!isFinishing()) {
            dialog.show();

            layout.findViewById(R.id.tv_cancel).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                        }
                    });

            layout.findViewById(R.id.tv_other).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                            UiHelper.openUrl(HomeActivity.this, address);
                        }
                    });

            layout.findViewById(R.id.tv_confirm).
                    setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            if (UiHelper.isIccBuild()) {
                                new UtilsDownloadFile(HomeActivity.this,
                                        AppPaths.getApkDir() + "iccgame.apk", true, new DownloadCallback()).execute(address);
                            } else if (UiHelper.isWelvavanBuild()) {
                                new UtilsDownloadFile(HomeActivity.this,
                                        AppPaths.getApkDir() + "welvavan.apk", true, new DownloadCallback()).execute(address);
                            } else {
                                new UtilsDownloadFile(HomeActivity.this,
                                        AppPaths.getApkDir() + "floor.apk", true, new DownloadCallback()).execute(address);
                            }

                        }
                    });
        }
    }


    /**
     * Shows the sum of both counters, capped in text. For example, 60 following plus 50 action
     * gives 110, shown as "99+"; a total of 0 hides the badge.
     */
    private void updateMsgCountBadge() {
        long totalCount = this.bbsFollowingCount + this.bbsActionCount;
        if (totalCount > 0) {
            msgCountText.setVisibility(View.VISIBLE);
            String text = totalCount > 99 ? "99+" : String.valueOf(totalCount);
            msgCountText.setText(text);
        } else {
            msgCountText.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps appearing until accepted: setRelief from the dialog's confirm button stops it. It
     * never shows on the ICC build or when the text is empty.
     */
    protected void showReliefNotice() {
        if (!UiHelper.isIccBuild() && !AppPreferences.getInstance().isRelief()) {
            String text = readReliefText();
            if (text != null && text.length() > 0) {
                showForcedUpdateDialog(text);
            }
        }
    }

    /**
     * Adds the launcher shortcut only while AppConfig does not report it as added.
     */
    protected void checkAndStartBbsApp() {
        if (!AppConfig.isShortcutAdded()) {
            MiuiUtils.addShortcut(this, BBSAppStart.class, R.string.app_name, HTApplication.appIconRes);
        }
    }

    /**
     * Replaces the following count with the application-wide class message count.
     */
    private class BbsCountReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            bbsFollowingCount = HTApplication.getClassMsgCount();
            updateMsgCountBadge();
        }
    }

    /**
     * The build type picks which resource page class page 0 uses.
     */
    protected BaseFragment createResourceFragment() {
        return UiHelper.isIccBuild() ? ResourceIccFragment.newInstance() : ResourceFragment.newInstance();
    }

    /**
     * Logs the user out only when the broadcast names the logged-in user's id; -1 stands for a
     * missing id and is ignored. It then clears cached user state and message counts and asks for
     * a count refresh.
     */
    private class KickUserReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            long userId = intent.getLongExtra("id", -1);
            String content = intent.getStringExtra("content");
            if ((userId != -1) && AccountManager.getInstance().isLogin()
                    && (AccountManager.getInstance().getUserid() == userId)) {
                if (content != null) {
                    UiHelper.showToast(HomeActivity.this, content);
                }
                AccountManager.getInstance().logout();
                Logger.i("KickUserReceiver.onReceive", AccountManager.getInstance().isLogin() + "");
                BroadcastRegistry.clearUserInfo();
                BroadcastRegistry.clearCache();
                HTApplication.setMsgCounts(null);
                BroadcastRegistry.refreshMsgCount();
            }
        }

    }

    /**
     * Called from the delayed startup message. A logged-in account refreshes its data. Otherwise
     * an SDK login is tried only when getMiuiVersion is not nomi, the channel id matches the
     * hard-coded one, a uid is saved and the login flag is set.
     */
    private void initAccountLogin() {
        AccountManager.getInstance().checkAccount();
        if (AccountManager.getInstance().isLogin()) {
            HTApplication.resetUserData();
            AccountModule.getInstance().refresh();
        } else {
            if ((MiuiUtils.getMiuiVersion() != Constants.MiVer.nomi)
                    && (HTApplication.getChannelId().equals("tool_xiaomi"))) {
                if (AppPreferences.getInstance().getMiUid() != 0
                        && AppPreferences.getInstance().isLoginMi()) {
                    miLogin();
                }
            }
        }
    }

    /**
     * The activity is both the context and the OnLoginProcessListener that receives
     * finishLoginProcess.
     */
    private void miLogin() {
        MiCommplatform.getInstance().miLogin(activity, activity);
    }

    /**
     * Success stores the account and posts 30000 to handler; -18006 posts 70000 and other codes
     * post 40000. Only 30000 is handled, so the others end in the default branch.
     */
    @Override
    public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
        if (code == 0) {
            miAccountInfo = accountInfo;
            handler.sendEmptyMessage(30000);
        } else {
            if (-18006 == code) {
                handler.sendEmptyMessage(70000);
            } else {
                handler.sendEmptyMessage(40000);
            }

        }
    }

    /**
     * Runs the server login with the SDK uid and session id, after saving the uid for the next
     * initAccountLogin; success resets user data.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 30000:
                    AppPreferences.getInstance().setMiUid(miAccountInfo.getUid());
                    LoginMiRequest loginMiRequest = new LoginMiRequest();
                    loginMiRequest.setLoginType(1);
                    loginMiRequest.setUid(miAccountInfo.getUid());
                    loginMiRequest.setSessionId(miAccountInfo.getSessionId());
                    loginMiRequest.setCallback(new HttpCallback() {
                        @Override
                        public void onSuccess(HttpResponse response) {
                            HTApplication.resetUserData();
                        }

                        @Override
                        public void onFailure(HttpResponse response) {

                        }

                        @Override
                        public void onCancel(HttpResponse response) {

                        }
                    });
                    loginMiRequest.sendRequest();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Shows a one-time tip when an earlier automatic update has finished. More than 24 hours
     * (86,400,000 ms) after the last tip, it looks for any app id in the comma list
     * "pre_automatic_update_record" whose stored resource is in SUCCESS. Example: record "12,34"
     * with resource 34 in SUCCESS gives one tip, then the time is saved and the record emptied.
     */
    private void autoUpdateApkTip() {
        long currentTime = System.currentTimeMillis();
        try {
            long preAutoUpdateTime =
                    Long.parseLong(AppSettings.getInstance().getString("pre_automatic_update_apk_time",
                            "0"));
            String preAutoUpdateRecord =
                    AppSettings.getInstance().getString("pre_automatic_update_record", "");
            if (currentTime - preAutoUpdateTime > 86400000L
                    && !CollectionUtils.isEmpty(preAutoUpdateRecord)) {
                String[] splitVals = preAutoUpdateRecord.split(",");
                List<ResDbInfo> allInfos = ResDbManager.getInstance().queryAllResources();
                if (!CollectionUtils.isEmpty(splitVals)) {
                    if (!CollectionUtils.isEmpty(allInfos)) {
                        for (int i = 0; i < splitVals.length; i++) {
                            long preApkAppId = Long.parseLong(splitVals[i]);
                            for (ResDbInfo info : allInfos) {
                                GameInfo game = ResDbInfo.getInfo(info);
                                ResourceState state =
                                        ResourceManager.getInstance().getResourceState(game);
                                if (state.getState() == ResourceState.State.SUCCESS) {
                                    if (preApkAppId == info.appid) {
                                        UiHelper.showTipToast(
                                                activity,
                                                activity.getResources()
                                                        .getString(
                                                                R.string.automatic_update_apk_tip));
                                        AppSettings.getInstance().put(
                                                "pre_automatic_update_apk_time",
                                                String.valueOf(currentTime));
                                        AppSettings.getInstance().put(
                                                "pre_automatic_update_record", "");

                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (NumberFormatException e) {
            // A bad stored number, in either the time or the list, resets both values, so the
            // parse does not fail again on every resume.
            Logger.e(TAG, "autoUpdateApkTip have a " + "NumberFormatException " + e);
            AppSettings.getInstance().put("pre_automatic_update_apk_time",
                    String.valueOf(currentTime));
            AppSettings.getInstance().put("pre_automatic_update_record", "");
        }
    }

    /**
     * Blocks until answered: it cannot be cancelled, the cancel button kills the process, and
     * confirm records acceptance via setRelief.
     */
    private void showForcedUpdateDialog(String msg) {
        final Dialog dialog = new Dialog(this, ThemeUtils.getDialogTheme());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        View layout =
                LayoutInflater.from(this).inflate(R.layout.dialog_scrollview,
                        null);

        TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
        tv_msg.setText(msg);
        dialog.setContentView(layout);
        if (!isFinishing()) {
            dialog.show();
        }
        layout.findViewById(R.id.tv_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        dialog.dismiss();
                    }
                });
        layout.findViewById(R.id.tv_confirm).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppPreferences.getInstance().setRelief();
                        dialog.dismiss();
                    }
                });

    }

    /**
     * Reads the raw text resource line by line, ending each line with "\n", and falls back to the
     * platform charset if UTF-8 is rejected. A read error returns whatever was read so far.
     */
    private String readReliefText() {
        InputStream is = getResources().openRawResource(R.raw.relief);
        InputStreamReader isr = null;
        try {
            isr = new InputStreamReader(is, "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            Logger.exception(TAG, "get relief UnsupportedEncodingException", e1);
        }
        if (isr == null) {
            isr = new InputStreamReader(is);
        }
        BufferedReader br = new BufferedReader(isr);
        String readline = "";
        StringBuffer sb = new StringBuffer("");
        try {
            while ((readline = br.readLine()) != null) {
                sb.append(readline);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            if (null != br) {
                br.close();
            }
            if (null != isr) {
                isr.close();
            }
            if (null != is) {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Maps the bar's views to theme attributes so the base themed activity can recolour them when
     * the colour theme changes.
     */
    @Override
    protected void applyTheme(ThemeBuilder builder) {
        builder
                .setBackgroundColor(R.id.container_home, R.attr.backgroundDefault)
                .setBackgroundColor(R.id.split_tabs, R.attr.splitColor)
                .setImageDrawable(R.id.img_src, R.attr.drawableHomeTabRes)
                .setImageDrawable(R.id.home_pv_bbs_img, R.attr.drawableHomeTabForum)
                .setImageDrawable(R.id.img_dis, R.attr.drawableHomeTabDiscover)
                .setImageDrawable(R.id.img_me, R.attr.drawableHomeTabProfile)
                .setImageDrawable(R.id.img_root_run, R.attr.drawableHomeStartCrack)
                .setTextColor(R.id.src_tab, R.attr.textColorHomeTab)
                .setTextColor(R.id.bbs_tab, R.attr.textColorHomeTab)
                .setTextColor(R.id.me_tab, R.attr.textColorHomeTab)
                .setTextColor(R.id.desc_tab, R.attr.textColorHomeTab)
                .setTextColor(R.id.btn_root_run, R.attr.textColorHomeTab);
    }

    /**
     * Routes a notification intent by its "nextintent" name; an intent without that extra is
     * ignored. The message center needs a MsgCounts extra; without it the name matches no other
     * branch and nothing opens. Detail screens take the "id" and "model" extras.
     */
    private void handleNotificationIntent(Intent intent) {
        String next = intent.getStringExtra("nextintent");
        if (next != null) {
            this.nextIntent = next;
            MsgCounts msgCounts = (MsgCounts) intent.getSerializableExtra("msgCounts");
            if ((next.equals("MessageHistoryActivity")) && (null != msgCounts)) {
                UiHelper.startMessageCenter(this, msgCounts);
                EventTracker.getInstance().trackEvent("enter_message_center_by_notification_and_red_tip");
            } else {
                long id = intent.getLongExtra("id", 0);
                int cat = intent.getIntExtra("model", 0);
                if (next.equals("ResourceCuzAcitivity")) {
                    UiHelper.startGameDetail(this, id, cat);
                } else if (next.equals("TopicDetailActivity")) {
                    UiHelper.startTopicDetail(this, id, cat);
                } else if (next.equals("NewsDetailActivity")) {
                    UiHelper.startNewsDetail(this, id, cat);
                } else if (next.equals("ActionDetailActivity")) {
                    UiHelper.startActionDetail(this, id, true);
                } else {
                    String title = intent.getStringExtra("title");
                    if(next.equals("ParallelGameMgrActivity")){
                        Intent intent2 = new Intent(ApplicationHolder.getInstance().getContext(), ParallelGameMgrActivity.class);
                        intent2.putExtra("title", title);
                        startActivity(intent2);
                    } else if ("ParallelActivity".equals(next)) {
                        final String parallelGamePkgName = intent.getStringExtra("packageName");
                        final String virtualPkgName = intent.getStringExtra("pluginPackageName");
                        String appName = intent.getStringExtra("appName");
                        int versionCode = intent.getIntExtra("versionCode", 0);
                        final ParallelGameInfo parallelGameInfo =
                                new ParallelGameInfo(parallelGamePkgName, virtualPkgName, versionCode, appName, next);

                        // The virtual app list is read off the UI thread, then the launch decision
                        // is posted back through mHandler.
                        AsyncExecutor.getInstance().submit(new Runnable() {
                            @Override
                            public void run() {
                                final List<VirtualAppInfo> virtualAppInfoList = ParallelGameManager.getVirtualApps();
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        launchParallelGameFromList(virtualAppInfoList, parallelGameInfo);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Returns null until a notification intent with a "nextintent" extra has been handled.
     */
    public String getNextIntent() {
        return nextIntent;
    }

    /**
     * Rebuilds the bar in themed or default form whenever the base class reports a theme change.
     */
    @Override
    protected void onThemeChanged(int index) {
        super.onThemeChanged(index);
        if (SkinUtils.isThemeEnabled()) {
            applyThemeLayout();
        } else {
            applyDefaultLayout();
        }
    }

    /**
     * Stores the new theme before rebuilding, because applyThemeLayout and refreshTabImages read
     * the field; null arguments leave everything unchanged.
     */
    @Override
    protected void applyHlxTheme(ThemeBuilder builder, HlxTheme hlxTheme) {
        if (builder == null || hlxTheme == null) {
            return;
        }
        this.theme = hlxTheme;
        if (SkinUtils.isThemeEnabled()) {
            applyThemeLayout();
        } else {
            applyDefaultLayout();
        }
    }

    /**
     * Installed on the centre image only in the themed layout. Both directions reload the image
     * from SkinUtils.getRootRunPath(theme), and the gesture is ignored when no theme is set.
     */
    HlxTouchImagView.TouchCallback themeImageCallback = new HlxTouchImagView.TouchCallback() {

        @Override
        public void onPrevImage() {
            if (theme != null) {
                rootRunImage.loadImage(
                        ImageUtils.toImageUri(SkinUtils.getRootRunPath(theme)),
                        rootRunConfig,
                        new ImageLoadCallback() {

                            @Override
                            public void onSuccess(@NonNull Drawable drawable) {
                                SkinUtils.applyDrawable(activity,
                                        rootRunImage.getDrawable());
                            }
                        });
            }
        }

        @Override
        public void onNextImage() {
            if (theme != null) {
                rootRunImage.loadImage(
                        ImageUtils.toImageUri(SkinUtils.getRootRunPath(theme)),
                        rootRunConfig,
                        new ImageLoadCallback() {

                            @Override
                            public void onSuccess(@NonNull Drawable drawable) {
                                SkinUtils.applyDrawable(activity,
                                        rootRunImage.getDrawable());
                            }
                        });
            }
        }
    };

    /**
     * Resets to the default theme only when a non-default theme (id not 0) is active, and
     * announces the change through ThemeEvents.
     */
    private class ThemeResetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            HlxTheme currTheme = SkinUtils.getCurrentTheme();
            if (currTheme != null &&
                    currTheme.id != 0) {
                HlxTheme defaultTheme = SkinUtils.getDefaultTheme();
                SkinUtils.applyTheme(defaultTheme);

                EventNotifyCenter.notifyEvent(ThemeEvents.class, 1, defaultTheme);
            }

        }
    }

    /**
     * Refreshes the profile, then sends the location if one is ready.
     */
    private class ProfileRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ProfileManager.getInstance().refreshProfile();
            updateLocationProfile();
        }
    }
}
