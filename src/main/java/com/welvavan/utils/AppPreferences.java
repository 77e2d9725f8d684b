/*
 * Persists app settings, login state, per-user flags and cached server objects as key-value pairs,
 * behind one singleton. Most values go through the Preferences singleton; some go to
 * GlobalPreferences, PluginPreferences or CategoryPreferences. The device id and the storage check
 * write straight into the "app" and "config" SharedPreferences files through the application
 * context. Objects such as LoginUserInfo or GamePluginResp are turned into JSON text by JsonParser
 * on write and parsed back on read, and a failed parse comes back as null. Per-user or per-item
 * entries build their keys by joining a user id, email, openId, package name or category id with a
 * fixed prefix or suffix.
 */
package com.welvavan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.welvavan.data.AccountManager;
import com.welvavan.data.CloudIdInfo;
import com.welvavan.data.HTMsgRemind;
import com.welvavan.data.LoginUserInfo;
import com.welvavan.data.SessionInfo;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.logger.Logger;
import com.welvavan.module.game.EmulatorCategoryInfo;
import com.welvavan.module.game.GameFilterConditionInfo;
import com.welvavan.module.game.GamePluginResp;
import com.welvavan.module.topic.CreatePowerInfo;
import com.welvavan.pref.CategoryPreferences;
import com.welvavan.pref.GlobalPreferences;
import com.welvavan.pref.PluginPreferences;
import com.welvavan.pref.Preferences;

public class AppPreferences
{

    /**
     * Two int codes, 0 and 1, naming list display modes.
     */
    static public class ListModeConstants
    {
        public static int LIST_MODE_A = 0;
        public static int LIST_MODE_B = 1;
    }

    /**
     * Int codes for topic media loading: getTopicPic falls back to ALL (1) and getTopicVideo to
     * TOPIC_VIDEO_ONLY (2) when nothing has been stored.
     */
    static public class TopicFilterConstants
    {
        public static int TOPIC_NONE = 0;
        public static int ALL = 1;
        public static int TOPIC_VIDEO_ONLY = 2;
    }

    private static final String ACCOUNT_KEY = "account";
    private static final String PWD_KEY = "pwd";
    private static final String SESSION_KEY = "session";
    private static final String USER_INFO_KEY = "userinfo";
    private static final String TOKEN_KEY = "token";
    private static final String OPENID_SUFFIX = "-openid";

    /**
     * Created eagerly when the class is initialized, so ApplicationHolder must already hold the
     * application context before AppPreferences is first touched; getInstance builds a new one
     * only if this field is null.
     */
    private static AppPreferences instance = new AppPreferences();
    /**
     * Application context taken once at construction; used only by the methods that open
     * SharedPreferences files directly rather than through the preference singletons.
     */
    private Context context = null;

    private AppPreferences()
    {
        this.context = ApplicationHolder.getInstance().getAppContext();
    }

    /**
     * Synchronized so concurrent calls cannot build two instances when instance is null; normally
     * it just returns the eagerly built one.
     */
    public static synchronized AppPreferences getInstance()
    {
        if (instance == null)
        {
            instance = new AppPreferences();
        }
        return instance;
    }

    /**
     * 设置MiUid
     */
    public void setMiUid(long miuid)
    {
        // Stored under "miuid"; getMiUid returns 0 when nothing has been stored.
        Preferences.getInstance().putLong("miuid", miuid);
    }

    /**
     * 获取MiUid
     */
    public long getMiUid()
    {
        return Preferences.getInstance().getLong("miuid", 0);
    }

    /**
     * 是否登录小米
     */
    public boolean isLoginMi()
    {
        // The flag is stored true by setLoginMi and removed by clearLoginMi, after which the false
        // default applies again.
        return Preferences.getInstance().getBoolean("loginmi", false);
    }

    /**
     * 登录小米
     */
    public void setLoginMi()
    {
        Preferences.getInstance().putBoolean("loginmi", true);
    }

    /**
     * 清除登录小米标记
     */
    public void clearLoginMi()
    {
        Preferences.getInstance().remove("loginmi");
    }

    /**
     * 获取设备ID
     */
    public String getDeviceUuid()
    {
        // Reads the raw "app" file rather than going through Preferences, so this id is kept apart
        // from the other settings; returns null until setDeviceUuid has run.
        SharedPreferences preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        return preferences.getString("ComDeviceUUID", null);
    }

    /**
     * 设置设备ID
     */
    public void setDeviceUuid(String duuid)
    {
        SharedPreferences preferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("ComDeviceUUID", duuid);
        // commit writes synchronously before returning, so a getDeviceUuid call right after sees
        // the new id; the calling thread waits while the file is written.
        editor.commit();
    }

    /**
     * 设置图片加载模式
     */
    public void setTopicPic(int val)
    {
        Preferences.getInstance().putInt("TopicPic", val);
    }

    /**
     * 获取图片加载模式
     */
    public int getTopicPic()
    {
        return Preferences.getInstance().getInt("TopicPic", TopicFilterConstants.ALL);
    }

    /**
     * 设置视频加载模式
     */
    public void setTopicVideo(int val)
    {
        Preferences.getInstance().putInt("TopicVideo", val);
    }

    /**
     * 获取视频加载模式
     */
    public int getTopicVideo()
    {
        return Preferences.getInstance().getInt("TopicVideo", TopicFilterConstants.TOPIC_VIDEO_ONLY);
    }

    /**
     * 是否是浏览模式
     */
    public boolean isBrowser()
    {
        return Preferences.getInstance().getBoolean("browser", false);
    }

    /**
     * 设置浏览模式
     *
     * @param val 是否是浏览模式
     */
    public void setBrowser(boolean val)
    {
        Preferences.getInstance().putBoolean("browser", val);
    }

    public boolean isFindGame()
    {
        return Preferences.getInstance().getBoolean("is_find_game", false);
    }

    public void setFindGame(boolean val)
    {
        Preferences.getInstance().putBoolean("is_find_game", val);
    }

    public void setApkAutoUpdate(boolean autoUpdate)
    {
        Preferences.getInstance().putBoolean("apk_auto_update", autoUpdate);
    }

    /**
     * 是否apk自动更新
     */
    public boolean isApkAutoUpdate()
    {
        return Preferences.getInstance().getBoolean("apk_auto_update", false);
    }

    public void setVideoAutoPlayInWifi(boolean autoPlay)
    {
        Preferences.getInstance().putBoolean("video_auto_play_in_wifi", autoPlay);
    }

    public boolean isVideoAutoPlayInWifi()
    {
        // Unlike most flags here, this defaults to true, so autoplay on Wi-Fi is on until a false
        // value is stored.
        return Preferences.getInstance().getBoolean("video_auto_play_in_wifi", true);
    }

    /**
     * {@code true} 显示锁屏更新提示
     */
    public boolean isLockScreenUpgradeTip()
    {
        return Preferences.getInstance().getBoolean("lock_screen_upgrade_tip", false);
    }

    /**
     * 设置是否需要显示锁屏更新提示
     *
     * @param show {@code true} show
     */
    public void setLockScreenUpgradeTip(boolean show)
    {
        Preferences.getInstance().putBoolean("lock_screen_upgrade_tip", show);
    }

    /**
     * 标记已设置锁屏更新
     */
    public void setLockScreenUpdate()
    {
        Preferences.getInstance().putBoolean("set_lock_screen_update", true);
    }

    /**
     * 是否设置锁屏更新
     */
    public boolean isLockScreenUpdate()
    {
        return Preferences.getInstance().getBoolean("set_lock_screen_update", false);
    }

    public boolean isDeleteApk()
    {
        // Defaults to true until setDeleteApk stores a value.
        return Preferences.getInstance().getBoolean("is_delete_apk", true);
    }

    public void setDeleteApk(boolean val)
    {
        Preferences.getInstance().putBoolean("is_delete_apk", val);
    }

    public boolean isRootHomeTip()
    {
        // Kept in GlobalPreferences rather than Preferences, as are the channel strings and the
        // version flag below; defaults to true.
        return GlobalPreferences.getInstance().getBoolean("roothometip", true);
    }

    public void setRootHomeTip(boolean val)
    {
        GlobalPreferences.getInstance().putBoolean("roothometip", val);
    }

    public String getUmengChannel()
    {
        return GlobalPreferences.getInstance().getString("UMENG_CHANNEL");
    }

    public void setUmengChannel(String flag)
    {
        GlobalPreferences.getInstance().putString("UMENG_CHANNEL", flag);
    }

    public String getMtaChannel()
    {
        return GlobalPreferences.getInstance().getString("MTA_CHANNEL");
    }

    public void setMtaChannel(String flag)
    {
        GlobalPreferences.getInstance().putString("MTA_CHANNEL", flag);
    }

    public void setGameLimitSize(long limitsize)
    {
        Preferences.getInstance().putLong("gamelimitsize", limitsize);
    }

    /**
     * relief, transfer and kw_game are one-way flags: their setters only store true, and nothing
     * in this class removes them.
     */
    public boolean isRelief()
    {
        return Preferences.getInstance().getBoolean("relief", false);
    }

    public void setRelief()
    {
        Preferences.getInstance().putBoolean("relief", true);
    }

    public boolean isTransfer()
    {
        return Preferences.getInstance().getBoolean("transfer", false);
    }

    public void setTransfer()
    {
        Preferences.getInstance().putBoolean("transfer", true);
    }

    public long getPreviousActionId()
    {
        // Returns 0 when no previous action has been recorded; getPreviousActionStartTime also
        // defaults to 0.
        return Preferences.getInstance().getLong("previous_action_id", 0);
    }

    public void setPreviousActionId(long previousActionId)
    {
        Preferences.getInstance().putLong("previous_action_id", previousActionId);
    }

    public long getPreviousActionStartTime()
    {
        return Preferences.getInstance().getLong("previous_action_start_time", 0);
    }

    public void setPreviousActionStartTime(long startTime)
    {
        Preferences.getInstance().putLong("previous_action_start_time", startTime);
    }

    public boolean isKwGame()
    {
        return Preferences.getInstance().getBoolean("kw_game", false);
    }

    public void setKwGame()
    {
        Preferences.getInstance().putBoolean("kw_game", true);
    }

    public boolean isEmuPathSet(int catid)
    {
        // One flag per category id: for catid 3 the key is "emupath_3". It starts false and
        // setEmuPathSet can only turn it true.
        return Preferences.getInstance().getBoolean("emupath_" + catid, false);
    }

    public void setEmuPathSet(int catid)
    {
        Preferences.getInstance().putBoolean("emupath_" + catid, true);
    }

    public long getEmailLastVerifyTime(String userEmail)
    {
        // Keyed by the email text itself: for email E the key is E followed by "-lastverifytime".
        // Returns 0 for an email never stored.
        return Preferences.getInstance().getLong(userEmail + "-lastverifytime", 0);
    }

    public void setEmailLastVerifyTime(String userEmail, long timeMill)
    {
        Preferences.getInstance().putLong(userEmail + "-lastverifytime", timeMill);
    }

    public int getCheckStatus(String userEmail, long userId)
    {
        // Combines the status stored under the user id and under the email with bitwise OR, so a
        // bit set under either key counts. For example, 1 under the uid key and 2 under the email
        // key give 3, and missing entries count as 0.
        int status_uid = Preferences.getInstance().getInt(userId + "-checkstatus", 0);
        int status_email = Preferences.getInstance().getInt(userEmail + "-checkstatus", 0);
        return status_uid | status_email;
    }

    public void setCheckStatus(long userId, int status)
    {
        // Writes only the uid-keyed entry; the email-keyed entry read by getCheckStatus is not
        // touched here.
        Preferences.getInstance().putInt(userId + "-checkstatus", status);
    }

    public int getQInfoStatus(String userEmail, long userId)
    {
        // Same OR merge of uid-keyed and email-keyed values as getCheckStatus, applied to the
        // qinfostatus entries.
        int status_uid = Preferences.getInstance().getInt(userId + "-qinfostatus", 0);
        int status_email = Preferences.getInstance().getInt(userEmail + "-qinfostatus", 0);
        return status_uid | status_email;
    }

    public void setQInfoStatus(long userId, int status)
    {
        Preferences.getInstance().putInt(userId + "-qinfostatus", status);
    }


    public boolean isFirstWeiYun()
    {
        // This and the other first* flags below all default to true and stay true until the
        // matching setter stores false.
        return Preferences.getInstance().getBoolean("firstWeiYun", true);
    }

    public void setFirstWeiYun(boolean first)
    {
        Preferences.getInstance().putBoolean("firstWeiYun", first);
    }


    public boolean isFirstBaidu()
    {
        return Preferences.getInstance().getBoolean("firstBaidu", true);
    }

    public void setFirstBaidu(boolean first)
    {
        Preferences.getInstance().putBoolean("firstBaidu", first);
    }

    public boolean isFirst360()
    {
        return Preferences.getInstance().getBoolean("first360", true);
    }

    public void setFirst360(boolean first)
    {
        Preferences.getInstance().putBoolean("first360", first);
    }

    public boolean isFirstBbsTab()
    {
        return Preferences.getInstance().getBoolean("firstBbsTab", true);
    }

    public void setFirstBbsTab(boolean first)
    {
        Preferences.getInstance().putBoolean("firstBbsTab", first);
    }

    public boolean isFirstBbsForum()
    {
        return Preferences.getInstance().getBoolean("firstBbsForum", true);
    }

    public void setFirstBbsForum(boolean first)
    {
        Preferences.getInstance().putBoolean("firstBbsForum", first);
    }

    /**
     * 获取版本号
     */
    public long getVersionFlag()
    {
        return GlobalPreferences.getInstance().getLong("version_flag", 0);
    }

    /**
     * 设置版本号
     */
    public void setVersionFlag(long versioncode)
    {
        GlobalPreferences.getInstance().putLong("version_flag", versioncode);
    }

    /**
     * Defaults to 0 when no theme mode has been stored.
     */
    public int getThemeMode()
    {
        return Preferences.getInstance().getInt("themeMode", 0);
    }

    public void setThemeMode(int val)
    {
        Preferences.getInstance().putInt("themeMode", val);
    }

    public void setThemeDressUp(String theme)
    {
        Preferences.getInstance().putString("theme_dress_up", theme);
    }

    public void setLatestTheme(String theme)
    {
        Preferences.getInstance().putString("latest_theme", theme);
    }

    public String getLatestTheme()
    {
        return Preferences.getInstance().getString("latest_theme");
    }

    public String getThemeDressUp()
    {
        return Preferences.getInstance().getString("theme_dress_up");
    }

    /**
     * Removes only theme_dress_up; the latest_theme entry stays in place.
     */
    public void clearThemeDressUp()
    {
        Preferences.getInstance().remove("theme_dress_up");
    }

    /**
     * Get plugin first load status
     *
     * @param pkgName 插件 packagename
     * @return 是否是第一次load
     */
    public boolean isFirstLoadPlugin(String pkgName)
    {
        // The key is "firstLoadPlugin_" plus the package name, so each plugin has its own flag,
        // true until setFirstLoadPlugin stores false.
        return PluginPreferences.getInstance().getBoolean("firstLoadPlugin_" + pkgName, true);
    }

    /**
     * set plugin first load status
     *
     * @param pkgName 插件 packagename
     */
    public void setFirstLoadPlugin(String pkgName, boolean value)
    {
        PluginPreferences.getInstance().putBoolean("firstLoadPlugin_" + pkgName, value);
    }

    /**
     * 检测并标记是否已经设置过游戏管理图标
     */
    public boolean checkAndMarkGameMgrIcon()
    {
        boolean ret;
        // Returns the previous value and sets the flag as a side effect: the first call returns
        // false and stores true, and every later call returns true.
        ret = PluginPreferences.getInstance().getBoolean("game_mgr_icon", false);
        if (!ret)
        {
            PluginPreferences.getInstance().putBoolean("game_mgr_icon", true);
        }
        return ret;
    }

    public long getGameId(String pkgName)
    {
        // Per-package game id, 0 when unknown, kept in PluginPreferences next to the apk path and
        // plugin info for the same package.
        return PluginPreferences.getInstance().getLong("gameId_" + pkgName, 0);
    }

    public void setGameId(String pkgName, long gameId)
    {
        PluginPreferences.getInstance().putLong("gameId_" + pkgName, gameId);
    }

    public String getApkPath(String pkgName)
    {
        return PluginPreferences.getInstance().getString("apkPath_" + pkgName);
    }

    public void setApkPath(String pkgName, String apkPath)
    {
        PluginPreferences.getInstance().putString("apkPath_" + pkgName, apkPath);
    }

    /**
     * 获取插件信息
     *
     * @param pkg 包名
     * @return 插件信息
     */
    @Nullable
    public GamePluginResp getGamePluginResp(@NonNull String pkg)
    {
        // The whole GamePluginResp is stored as JSON under "whole_" plus the package name, which
        // is the key setGamePluginResp writes.
        String jsonInfo = PluginPreferences.getInstance().getString("whole_" + pkg);
        GamePluginResp ret = null;

        // An empty or absent entry skips parsing and returns null; a parse failure is logged and
        // also yields null.
        if (!CollectionUtils.isEmpty(jsonInfo))
        {
            try
            {
                ret = JsonParser.fromJson(jsonInfo, GamePluginResp.class);
            } catch (Exception e)
            {
                Logger.e(AppPreferences.class.getSimpleName(), "game plugin info parse err " + e);
            }
        }
        return ret;
    }

    /**
     * 保存插件信息
     *
     * @param pkgName 插件 pkg
     * @param info    插件信息
     */
    public void setGamePluginResp(String pkgName, GamePluginResp info)
    {
        PluginPreferences.getInstance().putString("whole_" + pkgName, JsonParser.toJson(info));
    }

    public LoginUserInfo getLoginUserInfo()
    {
        // Returns null both when nothing is stored and when the stored JSON fails to parse,
        // because the caught exception leaves userInfo null.
        String val = Preferences.getInstance().getString(USER_INFO_KEY);

        if (!CollectionUtils.isEmpty(val))
        {
            LoginUserInfo userInfo = null;
            try
            {
                userInfo = JsonParser.fromJson(val, LoginUserInfo.class);
            } catch (Exception ex)
            {
            }

            return userInfo;
        }

        return null;
    }

    public void setLoginUserInfo(LoginUserInfo userInfo)
    {
        Preferences.getInstance().putString(USER_INFO_KEY, JsonParser.toJson(userInfo));
    }

    public void clearLoginUserInfo()
    {
        Preferences.getInstance().remove(USER_INFO_KEY);
    }

    public SessionInfo getSession()
    {
        String key = Preferences.getInstance().getString(SESSION_KEY);

        // Only null skips parsing here, unlike the isEmpty check in getLoginUserInfo; any parse
        // exception leaves session null.
        if (key != null)
        {
            SessionInfo session = null;
            try
            {
                session = JsonParser.fromJson(key, SessionInfo.class);
            } catch (Exception ex)
            {
            }

            return session;
        }
        return null;
    }

    public void clearSession()
    {
        Preferences.getInstance().remove(SESSION_KEY);
    }

    public void setAccount(String account)
    {
        // Empty input is ignored, so setAccount cannot erase a stored account; clearAccount does
        // that.
        if (CollectionUtils.isEmpty(account)) return;
        Preferences.getInstance().putString(ACCOUNT_KEY, account);
    }

    public String getAccount()
    {
        return Preferences.getInstance().getString(ACCOUNT_KEY);
    }

    public void clearAccount()
    {
        Preferences.getInstance().remove(ACCOUNT_KEY);
    }

    public void clearPwd()
    {
        Preferences.getInstance().remove(PWD_KEY);
    }

    private static final String SESSION_KEY_SUFFIX = "-sessionkey";

    public String getSessionKey(String openId)
    {
        // One session key per openId, stored under openId plus "-sessionkey"; for example, openId
        // "abc" maps to "abc-sessionkey".
        return Preferences.getInstance().getString(openId + SESSION_KEY_SUFFIX);
    }

    public void setSessionKey(String openId, String sessionKey)
    {
        Preferences.getInstance().putString(openId + SESSION_KEY_SUFFIX, sessionKey);
    }

    public String getToken()
    {
        return Preferences.getInstance().getString(TOKEN_KEY);
    }

    public void setToken(String token)
    {
        Preferences.getInstance().putString(TOKEN_KEY, token);
    }

    public void clearToken()
    {
        Preferences.getInstance().remove(TOKEN_KEY);
    }

    /**
     * 验证SharedPreference的存储功能
     */
    public void verifyPrefsStorage()
    {
        // Writes test values straight into the "config" SharedPreferences file, committing after
        // each put, then reads the same key names back through the Preferences singleton.
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int value = 666;
        editor.putInt("testint", value);
        editor.commit();
        // Each read follows its commit, and commit has finished writing before it returns.
        value = Preferences.getInstance().getInt("testint");

        long lval = 888;
        editor.putLong("testlong", lval);
        editor.commit();
        lval = Preferences.getInstance().getLong("testlong");

        boolean bval = true;
        editor.putBoolean("testbool", bval);
        editor.commit();
        // The boolean step goes the other way: true is committed through the raw editor, then
        // Preferences is asked to store false under the same key name.
        Preferences.getInstance().putBoolean("testbool", false);
    }

    public void setGameFilterCondition(GameFilterConditionInfo info)
    {
        String str = JsonParser.toJson(info);

        // Skips the write when the serialized text is empty, so the previously stored condition is
        // kept.
        if (!CollectionUtils.isEmpty(str))
        {
            CategoryPreferences.getInstance().putString("gameCateInfo", str);
        }
    }


    public GameFilterConditionInfo getGameFilterCondition()
    {
        String str = null;
        GameFilterConditionInfo info = null;

        try
        {
            // A missing entry yields null, and any exception from the store or the parser also
            // leaves info null.
            str = CategoryPreferences.getInstance().getString("gameCateInfo");
            if (str == null)
            {
                info = null;
            } else
            {
                info = JsonParser.fromJson(str, GameFilterConditionInfo.class);
            }
        } catch (Exception e)
        {
        }

        return info;
    }


    public void setEmulatorCategory(EmulatorCategoryInfo info)
    {
        String str = JsonParser.toJson(info);

        // Same rule as setGameFilterCondition: an empty JSON result leaves the old
        // "emulatorCateInfo" value in place.
        if (!CollectionUtils.isEmpty(str))
        {
            CategoryPreferences.getInstance().putString("emulatorCateInfo", str);
        }
    }

    public EmulatorCategoryInfo getEmulatorCategory()
    {
        String str = null;
        EmulatorCategoryInfo info = null;

        try
        {
            // Mirrors getGameFilterCondition: null for a missing entry or any failure.
            str = CategoryPreferences.getInstance().getString("emulatorCateInfo");
            if (str == null)
            {
                info = null;
            } else
            {
                info = JsonParser.fromJson(str, EmulatorCategoryInfo.class);
            }
        } catch (Exception e)
        {
        }

        return info;
    }

    public void setMsgRemind(long uid, HTMsgRemind msgRemind)
    {
        // The key joins the uid and "MsgRemind" with no separator, so uid 42 gives "42MsgRemind".
        Preferences.getInstance().putString(uid + "MsgRemind", JsonParser.toJson(msgRemind));
    }

    public HTMsgRemind getMsgRemind(long uid)
    {
        String str = Preferences.getInstance().getString(uid + "MsgRemind");

        HTMsgRemind info = null;

        // Only a null entry skips parsing; a parse error is logged and the method returns null.
        if (str != null)
        {
            try
            {
                info = JsonParser.fromJson(str, HTMsgRemind.class);
            } catch (Exception e)
            {
                Logger.e(AppPreferences.class.getSimpleName(), "HTMsgRemind parse err " + e);
            }
        }
        return info;
    }

    public void setX86SoMd5(String x86SoMd5)
    {
        Preferences.getInstance().putString("x86SoMd5", x86SoMd5);
    }

    public void setArmSoMd5(String armSoMd5)
    {
        Preferences.getInstance().putString("armSoMd5", armSoMd5);
    }

    public void setX86SoUrl(String x86SoUrl)
    {
        Preferences.getInstance().putString("x86SoUrl", x86SoUrl);
    }

    public void setArmSoUrl(String armSoUrl)
    {
        Preferences.getInstance().putString("armSoUrl", armSoUrl);
    }

    public String getX86SoMd5()
    {
        return Preferences.getInstance().getString("x86SoMd5");
    }

    public String getArmSoMd5()
    {
        return Preferences.getInstance().getString("armSoMd5");
    }

    public String getX86SoUrl()
    {
        return Preferences.getInstance().getString("x86SoUrl");
    }

    public String getArmSoUrl()
    {
        return Preferences.getInstance().getString("armSoUrl");
    }

    public void setNewUpdate(boolean val)
    {
        Preferences.getInstance().putBoolean("newupdate", val);
    }

    public boolean isNewUpdate()
    {
        // Defaults to true until setNewUpdate stores a value.
        return Preferences.getInstance().getBoolean("newupdate", true);
    }

    public void setCreatePower(long uid, CreatePowerInfo powerInfo)
    {
        // The key is the uid followed by "createPower", for example "42createPower".
        Preferences.getInstance().putString(uid + "createPower", JsonParser.toJson(powerInfo));
    }


    public CreatePowerInfo getCreatePower(long uid)
    {
        String jsonStr = Preferences.getInstance().getString(uid + "createPower");
        // Empty or missing text returns null at once; a failed parse also returns null.
        if (CollectionUtils.isEmpty(jsonStr)) return null;
        CreatePowerInfo info = null;
        try
        {
            info = JsonParser.fromJson(jsonStr, CreatePowerInfo.class);
        } catch (Exception e)
        {
        }
        return info;
    }

    public CloudIdInfo getCloudIdInfo()
    {
        String infostr = Preferences.getInstance().getString("cloudidinfo");
        // Same pattern as getCreatePower, for the single "cloudidinfo" entry that setCloudIdInfo
        // overwrites and clearCloudIdInfo removes.
        if (CollectionUtils.isEmpty(infostr)) return null;
        CloudIdInfo info = null;
        try
        {
            info = JsonParser.fromJson(infostr, CloudIdInfo.class);
        } catch (Exception e)
        {
        }
        return info;
    }

    public void setCloudIdInfo(CloudIdInfo info)
    {
        Preferences.getInstance().putString("cloudidinfo", JsonParser.toJson(info));
    }

    public void clearCloudIdInfo()
    {
        Preferences.getInstance().remove("cloudidinfo");
    }

    public void setFollowingMsgCount(long count)
    {
        // The count is kept per user under the uid plus "_followingMsgCount"; when no user is
        // logged in or the uid is 0, the write is dropped.
        if (!AccountManager.getInstance().isLogin()) return;
        long uid = AccountManager.getInstance().getUserid();
        if (uid == 0) return;
        Preferences.getInstance().putLong(uid + "_followingMsgCount", count);
    }

    public long getFollowingMsgCount()
    {
        // Returns 0 without reading the store when no user is logged in or the uid is 0, so a
        // logged-out caller never reads a per-user count.
        if (!AccountManager.getInstance().isLogin()) return 0;
        long uid = AccountManager.getInstance().getUserid();
        if (uid == 0) return 0;
        return Preferences.getInstance().getLong(uid + "_followingMsgCount");
    }

    public void setBbsRegulation(boolean isShow)
    {
        if (!AccountManager.getInstance().isLogin()) return;
        long uid = AccountManager.getInstance().getUserid();
        Preferences.getInstance().putBoolean(uid + "_bbs_regulation", isShow);
    }

    public boolean isBbsRegulation()
    {
        // When no user is logged in, this returns true without a lookup; for a logged-in user the
        // stored flag defaults to false. Unlike the following-count methods, there is no uid 0
        // check here.
        if (!AccountManager.getInstance().isLogin()) return true;
        long uid = AccountManager.getInstance().getUserid();
        return Preferences.getInstance().getBoolean(uid + "_bbs_regulation", false);
    }

    public void setSubscribePhone(String phoneNumber)
    {
        // Only stored while a user is logged in, yet the key is not per user, so getSubscribePhone
        // and clearSubscribePhone work whatever the login state.
        if (!AccountManager.getInstance().isLogin()) return;
        Preferences.getInstance().putString("user_subscribe_phone", phoneNumber);
    }

    public void clearSubscribePhone()
    {
        Preferences.getInstance().remove("user_subscribe_phone");
    }

    public String getSubscribePhone()
    {
        return Preferences.getInstance().getString("user_subscribe_phone");
    }
}
