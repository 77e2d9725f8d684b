/*
 * Builds the settings screen. It reads stored preferences into checkboxes, labels and icons, then
 * writes user changes back to AppPreferences or to the account modules. onCreate runs a fixed
 * sequence: find views, load values, attach listeners, then request user data. onResume refreshes
 * the parts that can change while another screen is on top: the download path, the account safety
 * label and the logout row. Server replies reach the page through notifyHandler, which is
 * registered in onCreate and removed in onDestroy; it updates the find-game checkbox and the
 * cached userStatus that drives the account safety row. Measuring the cache, clearing it and
 * checking for a new version run through AsyncExecutor or an HTTP request, and their callbacks
 * update the labels afterwards.
 */
package com.welvavan.ui.settings;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvavan.AppConfig;
import com.welvavan.AppPaths;
import com.welvavan.EventTracker;
import com.welvavan.HTApplication;
import com.welvavan.UiHelper;
import com.welvavan.bbs.R;
import com.welvavan.controller.SettingsController;
import com.welvavan.controller.StorageSettings;
import com.welvavan.data.AccountManager;
import com.welvavan.data.VersionData;
import com.welvavan.data.message.MsgCounts;
import com.welvavan.data.other.UserStatus;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.framework.base.utils.AndroidApkPackage;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.framework.base.widget.dialog.CommonMenuDialog;
import com.welvavan.http.base.HttpCallback;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.other.UpdateRequest;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.account.AccountModule;
import com.welvavan.module.profile.ProfileManager;
import com.welvavan.service.BroadcastRegistry;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.AppPreferences;
import com.welvavan.utils.FileUtils;
import com.welvavan.utils.UtilsDownloadFile;
import com.welvavan.utils.UtilsMenu;
import com.welvavan.version.VersionDialog;
import com.welvavan.widget.Constants;
import com.welvavan.widget.dialog.DownloadWarningDialog;
import com.welvavan.widget.dialog.NetModeDialog;
import com.welvavan.widget.dialog.standard.ChoiceDialog;
import com.welvavan.widget.dialog.standard.MessageConfirmDialog;
import com.simple.colorful.ThemeUtils;
import com.simple.colorful.builder.ThemeBuilder;
import com.simple.colorful.setter.ColorfulSetter;

import java.io.File;
import java.util.Properties;

/**
 * 系统设置页面
 */
public class SettingsActivity extends HTBaseActivity implements CompoundButton.OnCheckedChangeListener {

    /**
     * Preference key for the tip beside the download path row. loadSettings reads it with a
     * default of true, so the tip shows until the row is first tapped, which stores false.
     */
    private final static String DOWNLOAD_PATH_HOT_DOT_KEY = "downpath_hot_dot";

    /**
     * Alias of this, set at the start of onCreate and used by the anonymous listeners and dialogs
     * as their Context. It is null until onCreate runs.
     */
    private SettingsActivity activity;

    /** 精品游戏checkbox */
    private CheckBox findGameCheckBox;
    /** 浏览器下载图标 */
    private ImageView browserImage;
    /** 删除安装包checkbox */
    private CheckBox deleteApkCheckBox;
    /** 版本检测request */
    private UpdateRequest versionRequest = new UpdateRequest();

    /** 自动更新进屏保checkbox */
    private CheckBox autoUpdateCheckBox;
    /** 自动播放视频 **/
    private CheckBox autoPlayVideoCheckBox;
    /** 当前下载路径 */
    private TextView downloadPathText = null;
    /** 缓存大小 */
    private TextView cacheSizeText;
    /** 帖子图片节操 */
    private TextView topicPicNetModeText;
    /** 帖子视频节操 */
    private TextView topicVideoNetModeText;
    /** 版本号 */
    private TextView versionText;
    /** 账号安全文案 */
    private TextView safeStatusText;
    /** 账号安全 */
    private RelativeLayout safeLayout;
    /** 下载路径 */
    private RelativeLayout downloadPathLayout;
    /** 登出控件 */
    private View logoutLayout;

    /** 清理缓存菜单 */
    private CommonMenuDialog clearCacheMenuDialog = null;
    /** 用户状态 **/
    private UserStatus userStatus;
    /** 缓存大小 */
    private long cacheSize = 0;

    /**
     * The order matters. Views must be found before loadSettings fills them. loadSettings calls
     * setChecked before bindListeners attaches this activity as the checked-change listener, so
     * restoring stored values does not write them back, record tracking events or, for the
     * find-game box, open the login screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        // The handler is registered before syncUserData sends its requests, so the replies, such
        // as the user status, arrive while it is listening.
        EventNotifyCenter.add(ModuleEvents.class, notifyHandler);

        activity = this;
        setupViews();
        initViews();
        loadSettings();
        bindListeners();
        syncUserData();
    }

    /**
     * Hides the header's extra and menu views inherited from the base activity and sets the title;
     * this screen does not use those header views.
     */
    private void setupViews() {
        headerExtraView.setVisibility(View.GONE);
        headerMenuView.setVisibility(View.GONE);
        setTitleText("系统设置");
    }

    /**
     * Only looks views up; values and listeners come later, so every field that loadSettings and
     * bindListeners read must be assigned here first.
     */
    private void initViews() {
        autoUpdateCheckBox = (CheckBox) findViewById(R.id.check_box_auto_update);
        findGameCheckBox = (CheckBox) findViewById(R.id.findgame);
        browserImage = (ImageView) findViewById(R.id.browser);
        deleteApkCheckBox = (CheckBox) findViewById(R.id.delete_apk);
        autoPlayVideoCheckBox = (CheckBox) findViewById(R.id.setting_cb_auto_play_video);
        versionText = (TextView) findViewById(R.id.tv_version);
        topicPicNetModeText = (TextView) findViewById(R.id.tv_topicpic_op);
        topicVideoNetModeText = (TextView) findViewById(R.id.tv_topicvideo_op);
        cacheSizeText = (TextView) findViewById(R.id.tv_cache_size);

        safeLayout = (RelativeLayout) findViewById(R.id.rly_safe);
        safeStatusText = (TextView) findViewById(R.id.tv_safe);

        logoutLayout = findViewById(R.id.ly_logout);
        downloadPathText = (TextView) findViewById(R.id.current_download_path);
        downloadPathLayout = (RelativeLayout) findViewById(R.id.rlv_download_path);
    }

    /**
     * The checkboxes share onCheckedChanged and the clickable rows share clickListener, each
     * dispatching on the view id; only the download path row gets its own listener.
     */
    private void bindListeners() {
        autoUpdateCheckBox.setOnCheckedChangeListener(this);
        findGameCheckBox.setOnCheckedChangeListener(this);
        deleteApkCheckBox.setOnCheckedChangeListener(this);
        autoPlayVideoCheckBox.setOnCheckedChangeListener(this);

        browserImage.setOnClickListener(clickListener);
        findViewById(R.id.tv_notification).setOnClickListener(clickListener);
        findViewById(R.id.rlv_netmod_pic).setOnClickListener(clickListener);
        findViewById(R.id.rlv_netmod_video).setOnClickListener(clickListener);
        findViewById(R.id.rly_clear_cache).setOnClickListener(clickListener);
        findViewById(R.id.tv_feedback).setOnClickListener(clickListener);

        versionText.setOnClickListener(clickListener);
        safeLayout.setOnClickListener(clickListener);
        logoutLayout.setOnClickListener(clickListener);

        downloadPathLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiHelper.chooseDownloadPath(
                        SettingsActivity.this);

                // After the path chooser opens, the tip is hidden and the flag is stored as false,
                // so the tip stays hidden on later visits too. The newly chosen path is shown by
                // onResume when this screen returns.
                findViewById(R.id.download_path_tip).setVisibility(View.GONE);
                SettingsController.getPreferences().putBoolean(DOWNLOAD_PATH_HOT_DOT_KEY, false);
                EventTracker.getInstance().trackEvent("click_settings_current_path");
            }
        });
    }

    /**
     * Copies stored values into the views. Login only ever makes the account safety row visible,
     * here; unlike the logout row that onResume toggles, nothing in this class hides it again.
     */
    private void loadSettings() {
        View path_tip_view = findViewById(R.id.download_path_tip);
        path_tip_view.setVisibility(SettingsController.getPreferences().getBoolean(DOWNLOAD_PATH_HOT_DOT_KEY, true) ? View.VISIBLE : View.GONE);

        boolean isAutoUpdate = AppPreferences.getInstance().isApkAutoUpdate();
        boolean isBrowser = AppPreferences.getInstance().isBrowser();
        boolean isFindGame = AppPreferences.getInstance().isFindGame();
        boolean isDeleteApk = AppPreferences.getInstance().isDeleteApk();
        boolean autoPlay = AppPreferences.getInstance().isVideoAutoPlayInWifi();
        autoUpdateCheckBox.setChecked(isAutoUpdate);

        // The browser download option is an ImageView rather than a checkbox, so its on/off state
        // is shown by swapping a themed drawable; onBrowserDownloadChanged and
        // BrowserDownloadCallback swap it the same way.
        if (isBrowser) {
            browserImage.setImageDrawable(ThemeUtils.getAttrDrawable(activity,
                    R.attr.browser_download_open));
        } else {
            browserImage.setImageDrawable(ThemeUtils.getAttrDrawable(activity,
                    R.attr.browser_download_close));
        }

        findGameCheckBox.setChecked(isFindGame);
        deleteApkCheckBox.setChecked(isDeleteApk);
        autoPlayVideoCheckBox.setChecked(autoPlay);

        // The label joins a fixed prompt with the installed version name read from the package;
        // for example, a version name of 3.2 yields 检测新版本（本机3.2）.
        versionText.setText("检测新版本（本机" +
                AndroidApkPackage.getVersionName(ApplicationHolder.getInstance().getContext()) + "）");
        updateTopicPicNetMode();
        updateTopicVideoNetMode();
        // The cache size label is filled later by an asynchronous callback, so right after
        // onCreate it still shows whatever the layout holds.
        calculateCacheSize();

        if (AccountManager.getInstance().isLogin()) {
            safeLayout.setVisibility(View.VISIBLE);
        }

        // The developer entry appears only when ApplicationHolder reports debug mode; the parent
        // view is toggled so the whole row, not just the text, is hidden otherwise.
        if (ApplicationHolder.getInstance().isDebug()) {
            ((View) findViewById(R.id.tv_developer).getParent()).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_developer).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiHelper.openDeveloper(SettingsActivity.this);
                }
            });
        } else {
            ((View) findViewById(R.id.tv_developer).getParent()).setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing for a logged-out user; otherwise asks for fresh user info and for the user
     * status, whose reply is handled in onRecvUserInfo. onLogin runs it again after a login.
     */
    private void syncUserData() {
        if (AccountManager.getInstance().isLogin()) {
            AccountModule.getInstance().refreshUserInfo();
            ProfileManager.getInstance().requestUserStatus(AccountManager.getInstance().getUserid());
        }
    }

    /**
     * Runs on every resume, so a path chosen through UiHelper.chooseDownloadPath appears when this
     * screen returns. A missing folder is created, and the label shows the absolute path whether
     * or not creation succeeded.
     */
    private void updateDownloadPath() {
        String currentPath = StorageSettings.getInstance().getSecondaryPath();
        File currentSd = new File(currentPath);
        if (!currentSd.exists()) {
            currentSd.mkdirs();
        }

        downloadPathText.setText(String.format("当前路径（%s）", currentSd.getAbsolutePath()));
    }

    /**
     * Refreshes what other screens can change: the download path, the account safety text from the
     * cached userStatus, and the logout row's visibility from the current login state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        updateDownloadPath();
        refreshSafeStatus();

        if (AccountManager.getInstance().isLogin()) {
            logoutLayout.setVisibility(View.VISIBLE);
        } else {
            logoutLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the handler added in onCreate so module events no longer reach this finished
     * activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(notifyHandler);
    }

    /**
     * Called for user toggles and for code changes made while the listener is attached;
     * loadSettings and the find-game reverts set values with no listener. Each branch stores the
     * new state at once, except the find-game box, which goes through the account module first.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.check_box_auto_update) {
            // setLockScreenUpdate is called on every toggle, on or off, before the new auto-update
            // flag is stored.
            AppPreferences.getInstance().setLockScreenUpdate();
            AppPreferences.getInstance().setApkAutoUpdate(isChecked);
            if (isChecked) {

                EventTracker.getInstance().trackEvent("open_lock_screen_auto_update");
            }
        } else if (id == R.id.findgame) {
            onFindGameChanged(isChecked);
        } else if (id == R.id.delete_apk) {
            AppPreferences.getInstance().setDeleteApk(isChecked);
            if (isChecked) {
                EventTracker.getInstance().trackEvent("delete_apk_open");
            } else {
                EventTracker.getInstance().trackEvent("delete_apk_close");
            }
        } else if (id == R.id.setting_cb_auto_play_video) {
            AppPreferences.getInstance().setVideoAutoPlayInWifi(isChecked);
        }
    }

    /**
     * For a logged-out user the tap is undone and the login screen is opened. The listener is
     * detached around the revert so setChecked(!isChecked) does not call back into this method and
     * open login a second time.
     */
    private void onFindGameChanged(boolean isChecked) {
        if (!AccountManager.getInstance().isLogin()) {
            if (findGameCheckBox != null) {
                findGameCheckBox.setOnCheckedChangeListener(null);
                findGameCheckBox.setChecked(!isChecked);
                findGameCheckBox.setOnCheckedChangeListener(this);
            }
            UiHelper.startLogin(activity);

        } else {
            // The choice is sent with type 4; the preference is saved only when onSetFindGoodGame
            // reports success, and the same 4, echoed back as type_id, tells that handler to undo
            // the checkbox on failure.
            AccountModule.getInstance().setGoodGame(isChecked, 4);
        }
    }

    /**
     * 浏览器下载选中回调，是否同意此功能升级说明
     */
    private class BrowserDownloadCallback implements DownloadWarningDialog.WarningListener {

        @Override
        public void onDismiss() {
        }

        /**
         * Only this positive answer turns browser download on, switching the icon and storing
         * true; dismissing the dialog or using the other buttons leaves the option off.
         */
        @Override
        public void onPositive() {
            browserImage.setImageDrawable(ThemeUtils.getAttrDrawable(activity,
                    R.attr.browser_download_open));
            AppPreferences.getInstance().setBrowser(true);
        }

        @Override
        public void onNegative() {

        }

        @Override
        public void onNeutral() {

        }
    }

    /**
     * Receives the wanted new state, the inverse of the stored flag. Turning on only opens the
     * warning dialog, and the flag changes later in BrowserDownloadCallback.onPositive; turning
     * off applies immediately.
     */
    private void onBrowserDownloadChanged(boolean isChecked) {
        if (isChecked) {
            DownloadWarningDialog warningDialog = new DownloadWarningDialog(this, new BrowserDownloadCallback());
            warningDialog.setContent("重要提示", "浏览器下载对大型游戏和PSP游戏无效");
            warningDialog.setButtons(null, null, "确定更改");
            warningDialog.showDialog();
            EventTracker.getInstance().trackEvent("click_settings_download_by_browser");
        } else {
            browserImage.setImageDrawable(ThemeUtils.getAttrDrawable(activity, R.attr.browser_download_close));
            AppPreferences.getInstance().setBrowser(false);
        }
    }

    /**
     * Maps the stored picture mode to its label; a value equal to none of the three constants
     * leaves the current text unchanged. netModPicListener uses the same mapping for a newly
     * chosen value.
     */
    private void updateTopicPicNetMode() {
        int val = AppPreferences.getInstance().getTopicPic();
        if (AppPreferences.TopicFilterConstants.ALL == val) {
            topicPicNetModeText.setText(activity.getResources().getString(R.string.netmod_all));
        } else if (AppPreferences.TopicFilterConstants.TOPIC_NONE == val) {
            topicPicNetModeText.setText(activity.getResources().getString(R.string.netmod_onlywifi));
        } else if (AppPreferences.TopicFilterConstants.TOPIC_VIDEO_ONLY == val) {
            topicPicNetModeText.setText(activity.getResources().getString(R.string.netmod_none));
        }
    }

    /**
     * Same mapping as updateTopicPicNetMode, applied to the video mode and its label, and mirrored
     * by netModVideoListener.
     */
    private void updateTopicVideoNetMode() {
        int val = AppPreferences.getInstance().getTopicVideo();
        if (AppPreferences.TopicFilterConstants.ALL == val) {
            topicVideoNetModeText.setText(activity.getResources().getString(R.string.netmod_all));
        } else if (AppPreferences.TopicFilterConstants.TOPIC_NONE == val) {
            topicVideoNetModeText.setText(activity.getResources().getString(R.string.netmod_onlywifi));
        } else if (AppPreferences.TopicFilterConstants.TOPIC_VIDEO_ONLY == val) {
            topicVideoNetModeText.setText(activity.getResources().getString(R.string.netmod_none));
        }
    }

    /**
     * Runs only after the user confirms in the logout dialog. It cancels the notification with id
     * Integer.MAX_VALUE and logs out in AccountModule and then AccountManager. It then clears
     * cached user data and message counts and asks for a fresh count. Finally it opens login and
     * finishes this page.
     */
    private void logout() {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(Integer.MAX_VALUE);

        AccountModule.getInstance().logout();
        AccountManager.getInstance().logout();

        BroadcastRegistry.clearUserInfo();
        BroadcastRegistry.clearCache();

        HTApplication.setMsgCounts((MsgCounts) null);

        BroadcastRegistry.refreshMsgCount();

        EventTracker.getInstance().trackEvent("click_settings_logout");

        UiHelper.startLogin(activity);
        logoutLayout.setVisibility(View.GONE);
        activity.finish();
    }

    /**
     * 计算缓存大小。计算过后，应该取view的结果
     */
    private void calculateCacheSize() {
        // cacheSize is written by the background task and read by the callback. The callback
        // returns early once the activity is finishing or destroyed, so a slow scan never touches
        // the views of a closed screen. The label gets the formatted size, which
        // showClearCacheDialog later reads back.
        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                cacheSize = FileUtils.computeCacheSize();
            }
        }, new AsyncExecutor.AsyncCallback() {
            @Override
            public void onPostExecute() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                cacheSizeText.setText(FileUtils.formatSize(cacheSize));
            }
        });
    }

    /**
     * 显示清理缓存菜单对话框
     */
    private void showClearCacheDialog() {
        // Re-entry guard: while the menu is showing, another tap does nothing rather than stacking
        // a second dialog.
        if (clearCacheMenuDialog != null && clearCacheMenuDialog.isShowing()) {
            // 不用重复创建对话框
        } else {
            // Emptiness is judged from the text in the size label, not from cacheSize, so the
            // answer depends on whatever calculateCacheSize or clearCache last wrote there.
            if (!FileUtils.hasCache(cacheSizeText.getText().toString())) {
                UiHelper.showToast(activity, "没有缓存可清理");
            } else {
                CommonMenuDialog.CommonMenuDialogAdapter.ItemClickListener menuDialogListener =
                        new CommonMenuDialog.CommonMenuDialogAdapter.ItemClickListener() {

                            /** 0为清理缓存 */
                            @Override
                            public void onItemClick(int inIndex, Object object) {
                                // Only index 0, the clear action, does anything; other indices are
                                // ignored.
                                switch (inIndex) {
                                    case 0:
                                        clearCacheMenuDialog.dismiss();
                                        clearCache();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                // A new dialog is built each time, replacing the field, so the item listener
                // always dismisses the dialog that is currently shown.
                clearCacheMenuDialog = UtilsMenu.createMenuDialog(activity, menuDialogListener);
                clearCacheMenuDialog.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
                clearCacheMenuDialog.show(null, activity.getResources().getString(R.string
                        .notif_cache_delete));
                clearCacheMenuDialog.setItemTextStyle(13, ThemeUtils.getColor(activity, android.R.attr
                        .textColorTertiary));
            }
        }
    }

    /**
     * 清除所有缓存
     */
    private void clearCache() {
        // The progress indicator is shown before the background deletion and hidden in the
        // callback; if the activity is finishing or destroyed by then, the callback returns
        // without touching any view.
        setProgressText("正在清理...");
        showProgress(true);

        AsyncExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                FileUtils.clearCacheDir(activity);
            }
        }, new AsyncExecutor.AsyncCallback() {
            @Override
            public void onPostExecute() {
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                showProgress(false);
                // The label is set to 0M directly instead of measuring the size again.
                cacheSizeText.setText("0M");
                UiHelper.showSuccessToast(activity, "清除成功");
            }
        });
    }

    /**
     * 检查版本
     */
    private void checkVersion() {
        // When the preferences already mark a new update, the version dialog opens without a
        // network request. Otherwise the single versionRequest field gets a fresh callback and is
        // executed, with progress shown until one of the callbacks hides it.
        if (AppPreferences.getInstance().isNewUpdate()) {
            VersionDialog.newInstance(null).show(activity.getSupportFragmentManager(), null);
        } else {
            versionRequest.setCallback(new HttpCallback() {
                @Override
                public void onFailure(HttpResponse httpResponse) {
                    activity.showProgress(false);
                    UiHelper.showErrorToast(activity, "网络错误");
                }

                @Override
                public void onSuccess(HttpResponse httpResponse) {
                    activity.showProgress(false);
                    // Only status 1 is processed; any other status hides the progress and shows
                    // nothing else.
                    if (httpResponse.getStatus() == 1) {
                        VersionData verInfo = (VersionData) httpResponse.getData();

                        // Worked case: a server versionCode of 120 against an installed 118 shows
                        // the update dialog when updateType is above 0, and nothing when it is 0
                        // or less. A server code of 118 or lower gives the no-update toast.
                        if (verInfo.getVersionCode() > AndroidApkPackage.getVersionCode(activity)) {
                            if (verInfo.getUpdateType() > 0) {
                                showUpdateDialog(verInfo.getMessage(), verInfo.getAddress());
                            }
                        } else {
                            UiHelper.showToast(activity, "当前没有可更新的版本。");
                        }
                    }
                }
            });
            activity.showProgress(true);
            versionRequest.execute();
        }
    }

    /**
     * Three actions: cancel only dismisses, tv_other opens the address through UiHelper.openUrl,
     * and confirm downloads the file with ApkDownloadCallback attached.
     */
    private void showUpdateDialog(String szMessage, final String szUrl) {
        if (isFinishing()) {
            return;
        }

        final Dialog dialog = new Dialog(this, ThemeUtils.getDialogTheme());
        View layout = LayoutInflater.from(this).inflate(R.layout.include_dialog_three, null);
        ((TextView) layout.findViewById(R.id.tv_title)).setText("版本更新");
        TextView tv_msg = (TextView) layout.findViewById(R.id.tv_msg);
        tv_msg.setText(szMessage);

        dialog.setContentView(layout);
        if (!isFinishing()) {
            dialog.show();

            layout.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                }
            });

            layout.findViewById(R.id.tv_other).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();

                    UiHelper.openUrl(activity, szUrl);

                }
            });

            layout.findViewById(R.id.tv_confirm).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            dialog.dismiss();
                            // The apk file name under AppPaths.getRootDir() depends on the app
                            // type: welvavan.apk for the TOOL type, floor.apk otherwise.
                            if (AppConfig.appType == Constants.AppType.TOOL.Value()) {
                                new UtilsDownloadFile(activity, AppPaths.getRootDir() + "welvavan.apk",
                                        true, new ApkDownloadCallback()).execute(szUrl);
                            } else {
                                new UtilsDownloadFile(activity, AppPaths.getRootDir() + "floor.apk",
                                        true, new ApkDownloadCallback()).execute(szUrl);
                            }
                        }
                    });
        }
    }

    /**
     * Until onRecvUserInfo has stored a userStatus, the state defaults to NORMAL, so only the last
     * two branches can apply. Branches are tested in order: ACCOUNT_APPEALING shows a message,
     * using the server's text when it is non-empty; LOCK opens the appeal screen; BANNED_SAY opens
     * the banned page. Two stored checks both equal to 1 give a toast, and anything else,
     * including a logged-out user, opens account security.
     */
    private void onAccountSafetyClick() {
        int userState = Constants.UserState.NORMAL.Value();
        if (userStatus != null) {
            userState = userStatus.state;
        }

        String account = AppPreferences.getInstance().getAccount();
        if (AccountManager.getInstance().isLogin() && userState == Constants.UserState.ACCOUNT_APPEALING.Value()) {
            String msg = activity.getString(R.string.user_account_appealing);
            if (userStatus != null && !CollectionUtils.isEmpty(userStatus.msg)) {
                msg = userStatus.msg;
            }
            final MessageConfirmDialog dialog = new MessageConfirmDialog(activity);
            dialog.setMessage(msg);
            dialog.setConfirmText(activity.getString(R.string.confirm));
            dialog.setCallback(new MessageConfirmDialog.ConfirmListener() {

                @Override
                public void onConfirm() {
                    dialog.dismiss();
                }
            });
            dialog.showDialog();
        } else if (AccountManager.getInstance().isLogin() && userState == Constants.UserState.LOCK.Value()) {
            UiHelper.startAccountAppeal(activity);
        } else if (AccountManager.getInstance().isLogin() && userState == Constants.UserState.BANNED_SAY.Value()) {
            UiHelper.openBannedSay(this, true);
        } else if (AccountManager.getInstance().isLogin()
                && (AppPreferences.getInstance().getCheckStatus(account, AccountManager.getInstance().getUserid()) == 1)
                && (AppPreferences.getInstance().getQInfoStatus(account, AccountManager.getInstance().getUserid()) == 1)) {
            UiHelper.showToast(this, getResources().getString(R.string.account_security_toast));
        } else {
            UiHelper.openAccountSecurity(this);
        }
    }

    /**
     * Applies the same state tests as onAccountSafetyClick to set the row's text and icon. It runs
     * from onResume and whenever a matching user status arrives, so the label follows the latest
     * cached userStatus; a logged-out user always ends in the last branch.
     */
    private void refreshSafeStatus() {
        int userState = Constants.UserState.NORMAL.Value();
        if (userStatus != null) {
            userState = userStatus.state;
        }

        // The stored account name and the user id together select the two stored checks that the
        // fourth branch compares with 1.
        String account = AppPreferences.getInstance().getAccount();
        if (AccountManager.getInstance().isLogin() && userState == Constants.UserState.LOCK.Value()) {
            safeStatusText.setText("已封禁，点击申诉");
            applyStatusIcon(safeStatusText, R.attr.drawableAccountLocked);
        } else if (AccountManager.getInstance().isLogin() && userState == Constants.UserState.BANNED_SAY.Value()) {
            safeStatusText.setText("已保护，请修改密码");
            applyStatusIcon(safeStatusText, R.attr.drawableAccountNeedChangePassword);
        } else if (AccountManager.getInstance().isLogin() && userState == Constants.UserState.ACCOUNT_APPEALING.Value()) {
            safeStatusText.setText("申诉中");
            applyStatusIcon(safeStatusText, R.attr.drawableAccountNeedChangePassword);
        } else if (AccountManager.getInstance().isLogin()
                && (AppPreferences.getInstance().getCheckStatus(account, AccountManager.getInstance().getUserid()) == 1)
                && (AppPreferences.getInstance().getQInfoStatus(account, AccountManager.getInstance().getUserid()) == 1)) {
            safeStatusText.setText("账号安全");

            applyStatusIcon(safeStatusText, R.attr.drawableAccountSecurity);
        } else {
            safeStatusText.setText("绑定QQ");
            applyStatusIcon(safeStatusText, R.attr.drawableAccountUnbind);
        }
    }

    /**
     * The left drawable shows the state icon and the right side always carries the arrow;
     * intrinsic bounds are used, so no size has to be set.
     */
    private void applyStatusIcon(TextView view, int attrId) {
        Drawable drawable = ThemeUtils.getAttrDrawable(this, attrId);
        Drawable drawableRight = ThemeUtils.getAttrDrawable(this, R.attr.drawableArrowRightSetting);
        view.setCompoundDrawablesWithIntrinsicBounds(drawable, null, drawableRight, null);
    }

    /**********************
     * 事件处理
     *******************/
    private CallbackHandler notifyHandler = new CallbackHandler() {

        // Replaces the find-game checkbox value with the module's value. The listener is detached
        // meanwhile, so the update is not treated as a user change and sent back through
        // onFindGameChanged.
        @EventNotifyCenter.MessageHandler(message = 641)
        public void onCheckMsgNotification(boolean succ, AccountModule.CheckMsgNotificationInfo info) {
            if (succ && (info != null)) {
                findGameCheckBox.setOnCheckedChangeListener(null);
                findGameCheckBox.setChecked(info.isGoodGame());
                findGameCheckBox.setOnCheckedChangeListener(SettingsActivity.this);
            }
        }

        // On failure, and only for requests tagged 4 as sent by onFindGameChanged, the box is set
        // to the opposite of isOpenFindGame without triggering the listener; for example, a failed
        // attempt to turn it on (true) sets it back to false. On success, a logged-in user's
        // checkbox value, not isOpenFindGame, is stored, and the result is passed on as another
        // ModuleEvents notification.
        @EventNotifyCenter.MessageHandler(message = 642)
        public void onSetFindGoodGame(boolean succ, boolean isOpenFindGame, int type_id) {
            if (!succ) {
                UiHelper.showToast(activity, "设置失败, 网络问题");
                if (type_id == 4) {
                    findGameCheckBox.setOnCheckedChangeListener(null);
                    findGameCheckBox.setChecked(isOpenFindGame ? false : true);
                    findGameCheckBox.setOnCheckedChangeListener(SettingsActivity.this);
                }
            } else {
                if (AccountManager.getInstance().isLogin()) {
                    AppPreferences.getInstance().setFindGame(findGameCheckBox.isChecked());
                    if (findGameCheckBox.isChecked()) {
                        Properties properties = EventTracker.createProperties("open_find_game");
                        EventTracker.getInstance().trackProperties(properties);
                    }
                }
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 1037, isOpenFindGame);
            }
        }

        // Replies for other users, failed replies and replies whose isSucc is false are ignored,
        // so userStatus only ever holds a status for the account logged in when it arrived.
        @EventNotifyCenter.MessageHandler(message = 1798)
        public void onRecvUserInfo(long userId, boolean succ, UserStatus info) {
            if (AccountManager.getInstance().isLogin() && (userId == AccountManager.getInstance().getUserid())) {
                if (succ && (info != null) && info.isSucc()) {
                    userStatus = info;

                    refreshSafeStatus();
                }
            }
        }

        // After a login, fetches the new user's info and status so the safety row can update when
        // the reply comes.
        @EventNotifyCenter.MessageHandler(message = 545)
        public void onLogin() {
            syncUserData();
        }
    };

    /**
     * 点击事件监听。
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        // Dispatches on the clicked view id; most branches also record a tracking event, but the
        // video mode row does not, and logout records its event inside logout.
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (R.id.browser == id) {
                onBrowserDownloadChanged(!AppPreferences.getInstance().isBrowser());
            } else if (R.id.tv_notification == id) {
                UiHelper.openMessageManager(activity);
                EventTracker.getInstance().trackEvent("click_settings_message_manager");
            } else if (R.id.rly_clear_cache == id) {
                showClearCacheDialog();
                EventTracker.getInstance().trackEvent("click_settings_clear_caches");
            } else if (R.id.rlv_netmod_pic == id) {
                // Both net mode rows open the same dialog type, told apart by the list mode
                // constant and by the listener that relabels the row afterwards.
                int mod = AppPreferences.getInstance().getTopicPic();
                int type = AppPreferences.ListModeConstants.LIST_MODE_A;
                NetModeDialog dialog = new NetModeDialog(activity, mod, type, netModPicListener);
                dialog.show();
                EventTracker.getInstance().trackEvent("click_settings_topic_list_picture_thumbnail");
            } else if (R.id.rlv_netmod_video == id) {
                int mod = AppPreferences.getInstance().getTopicVideo();
                int type = AppPreferences.ListModeConstants.LIST_MODE_B;
                NetModeDialog dialog = new NetModeDialog(activity, mod, type, netModVideoListener);
                dialog.show();
            } else if (R.id.tv_feedback == id) {
                UiHelper.openFeedback(activity);
                EventTracker.getInstance().trackEvent("click_settings_feedback");
            } else if (R.id.ly_logout == id) {
                // Logout needs confirmation: the right choice dismisses and calls logout, the left
                // choice only dismisses, and the center choice does nothing.
                final ChoiceDialog dialog = new ChoiceDialog(activity);
                dialog.setTitleText(activity.getString(R.string.logout));
                dialog.setTitleColor(ThemeUtils.getColor(activity, R.attr.textColorGreen));
                dialog.setMessage(activity.getString(R.string.logout_tip));
                dialog.setLeftChoiceText(activity.getString(R.string.cancel));
                dialog.setRightChoiceText(activity.getString(R.string.confirm_logout));
                dialog.setRightChoiceColor(ThemeUtils.getColor(activity, R.attr.textColorGreen));
                dialog.setCallback(new ChoiceDialog.ChoiceListener() {
                    @Override
                    public void onLeftChoice() {
                        dialog.dismiss();
                    }

                    @Override
                    public void onCenterChoice() {
                    }

                    @Override
                    public void onRightChoice() {
                        dialog.dismiss();
                        logout();
                    }
                });
                dialog.showDialog();
            } else if (R.id.tv_version == id) {
                checkVersion();
                EventTracker.getInstance().trackEvent("click_settings_check_update");
            } else if (R.id.rly_safe == id) {
                onAccountSafetyClick();
                EventTracker.getInstance().trackEvent("click_settings_account_security");
            }
        }
    };

    /**
     * Only relabels the picture mode row from the chosen value and does not write a preference
     * itself; values matching none of the three constants leave the text as it was.
     */
    NetModeDialog.NetModeListener netModPicListener = new NetModeDialog.NetModeListener() {

        @Override
        public void onModeSelected(int val) {
            if (AppPreferences.TopicFilterConstants.ALL == val) {
                topicPicNetModeText.setText(activity.getResources().getString(R.string.netmod_all));
            } else if (AppPreferences.TopicFilterConstants.TOPIC_NONE == val) {
                topicPicNetModeText.setText(activity.getResources().getString(R.string.netmod_onlywifi));
            } else if (AppPreferences.TopicFilterConstants.TOPIC_VIDEO_ONLY == val) {
                topicPicNetModeText.setText(activity.getResources().getString(R.string.netmod_none));
            }
        }

        @Override
        public void onDismiss() {

        }
    };

    /**
     * Video counterpart of netModPicListener, with the same value-to-label mapping.
     */
    NetModeDialog.NetModeListener netModVideoListener = new NetModeDialog.NetModeListener() {

        @Override
        public void onModeSelected(int val) {
            if (AppPreferences.TopicFilterConstants.ALL == val) {
                topicVideoNetModeText.setText(activity.getResources().getString(R.string.netmod_all));
            } else if (AppPreferences.TopicFilterConstants.TOPIC_NONE == val) {
                topicVideoNetModeText.setText(activity.getResources().getString(R.string.netmod_onlywifi));
            } else if (AppPreferences.TopicFilterConstants.TOPIC_VIDEO_ONLY == val) {
                topicVideoNetModeText.setText(activity.getResources().getString(R.string.netmod_none));
            }
        }

        @Override
        public void onDismiss() {
        }
    };

    /**
     * Colors and drawables are given as theme attributes rather than fixed values. The browser
     * icon attribute is chosen from the stored flag at the moment this runs.
     */
    @Override
    protected void applyTheme(ThemeBuilder builder) {
        super.applyTheme(builder);
        ColorfulSetter setter = new ColorfulSetter((ViewGroup) findViewById(android.R.id.content));
        setter.setBackgroundColor(R.id.split, R.attr.splitColor)
                .setBackgroundColor(R.id.split_block, R.attr.splitColorDim)
                .setBackgroundColor(R.id.block_split_top, R.attr.splitColor)
                .setBackgroundColor(R.id.block_split_bottom, R.attr.splitColor)
                .setBackgroundColor(R.id.view_divider, R.attr.splitColorDim);
        builder.addSetter(setter)
                .setBackgroundColor(R.id.root_view, R.attr.splitColorDim)
                .setBackgroundColor(R.id.ly_child, R.attr.backgroundDefault)
                .setBackgroundColor(R.id.tv_message, R.attr.splitColorDim)
                .setTextColor(R.id.tv_message, R.attr.textColorGreen)
                .setTextColor(R.id.tv_notification, android.R.attr.textColorPrimary)
                .setButtonDrawable(R.id.msg_notification, R.attr.drawableCompoundButtonSetting)
                .setTextColor(R.id.tv_sound, android.R.attr.textColorPrimary)
                .setButtonDrawable(R.id.msg_sound, R.attr.drawableCompoundButtonSetting)
                .setTextColor(R.id.tv_vibration, android.R.attr.textColorPrimary)
                .setButtonDrawable(R.id.vibration, R.attr.drawableCompoundButtonSetting)
                .setTextColor(R.id.tv_browser, android.R.attr.textColorPrimary)
                .setImageDrawable(R.id.browser, AppPreferences.getInstance().isBrowser() ? R.attr.browser_download_open
                        : R.attr.browser_download_close)
                .setTextColor(R.id.delete_apk, android.R.attr.textColorPrimary)
                .setButtonDrawable(R.id.delete_apk, R.attr.drawableCompoundButtonSetting)
                .setBackgroundColor(R.id.tv_other, R.attr.splitColorDim)
                .setTextColor(R.id.tv_other, R.attr.textColorGreen)
                .setTextColor(R.id.tv_clear_cache, android.R.attr.textColorPrimary)
                .setTextColor(R.id.tv_cache_size, android.R.attr.textColorPrimary)
                .setTextColor(R.id.tv_delete_apk, android.R.attr.textColorPrimary)
                .setTextColor(R.id.tv_download_by_browser, android.R.attr.textColorPrimary)
                .setTextColor(downloadPathText, android.R.attr.textColorPrimary)
                .setCompoundDrawable(downloadPathText, R.attr.drawableArrowRightSetting, 2)
                .setTextColor(R.id.tv_topicpic, android.R.attr.textColorPrimary)
                .setTextColor(topicPicNetModeText, android.R.attr.textColorPrimary)
                .setTextColor(R.id.tv_version, android.R.attr.textColorPrimary)
                .setCompoundDrawable(R.id.tv_version, R.attr.drawableArrowRightSetting, 2)
                .setTextColor(R.id.tv_feedback, android.R.attr.textColorPrimary)
                .setCompoundDrawable(R.id.tv_feedback, R.attr.drawableArrowRightSetting, 2)
                .setTextColor(R.id.tv_safe_account, android.R.attr.textColorPrimary)
                .setTextColor(safeStatusText, android.R.attr.textColorPrimary)
                .setTextColor(R.id.tv_logout, android.R.attr.textColorPrimary)
                .setCompoundDrawable(R.id.tv_logout, R.attr.drawableArrowRightSetting, 2)
                .setBackgroundDrawable(R.id.tv_notification, R.attr.listSelector)
                .setBackgroundDrawable(R.id.rly_clear_cache, R.attr.listSelector)
                .setBackgroundDrawable(R.id.rlv_download_path, R.attr.listSelector)
                .setBackgroundDrawable(R.id.rlv_netmod_pic, R.attr.listSelector)
                .setBackgroundDrawable(R.id.rlv_netmod_video, R.attr.listSelector)
                .setBackgroundDrawable(R.id.tv_version, R.attr.listSelector)
                .setBackgroundDrawable(R.id.tv_feedback, R.attr.listSelector)
                .setBackgroundDrawable(R.id.rly_safe, R.attr.listSelector)
                .setBackgroundDrawable(R.id.tv_logout, R.attr.listSelector)
                .setBackgroundDrawable(R.id.tv_developer, R.attr.listSelector)
                .setTextColor(R.id.tv_developer, android.R.attr.textColorPrimary);
    }

    /**
     * Ignores progress reports; when onStateChanged reports state 3, it passes the downloaded path
     * to UiHelper.installApk, and every other state is ignored.
     */
    private class ApkDownloadCallback implements UtilsDownloadFile.DownloadListener {

        @Override
        public void onProgress(int cur, int max) {

        }

        @Override
        public void onStateChanged(int state, String path) {
            if (state == 3) {
                UiHelper.installApk(path);
            }
        }
    }

}
