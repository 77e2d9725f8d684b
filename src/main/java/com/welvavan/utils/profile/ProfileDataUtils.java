/*
 * Static helpers for profile editing. They read asset text and parse it as JSON into typed
 * objects, map profession names to theme-aware icons, and hold fixed gender and
 * relationship-status option lists plus a shared counter. Both loaders build on readAssetText and
 * return null on I/O or parse failures instead of throwing.
 */
package com.welvavan.utils.profile;

import com.welvavan.bbs.R;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.welvavan.data.profile.edit.ProfessionInfo;
import com.welvavan.framework.base.json.JsonParser;
import com.welvavan.logger.Logger;
import com.simple.colorful.ThemeUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * @brief: 读取用户侧数据编辑的工具类
 */
public class ProfileDataUtils {

    private final static String TAG = "UtilsDataEdit";

    /**
     * Maps profession display names to theme attribute ids, not drawable ids, so lookups need the
     * exact profession text.
     */
    private final static Map<String, Integer> professionIconMap;

    /**
     * Static, so one value is shared by all callers; it starts at 0 and changes only through
     * setCount.
     */
    private static int count = 0;

    // 职业信息的对应icon的初始化
    static {
        professionIconMap = new HashMap<>();

        professionIconMap.put("信息技术", R.attr.ic_career_it);
        professionIconMap.put("金融保险", R.attr.ic_career_finance);
        professionIconMap.put("商业服务", R.attr.ic_career_business);
        professionIconMap.put("工程制造", R.attr.ic_career_engineer);
        professionIconMap.put("交通运输", R.attr.ic_career_traffic);
        professionIconMap.put("文化传媒", R.attr.ic_career_culture);
        professionIconMap.put("娱乐体育", R.attr.ic_career_art);
        professionIconMap.put("公共事业", R.attr.ic_career_political);
        professionIconMap.put("学生", R.attr.ic_career_student);

    }

    /**
     * Callers get these same list instances, so a change made anywhere shows everywhere. Insertion
     * order fixes each option's index, for example 0 for "男".
     */
    public final static ArrayList<String> genderList = new ArrayList<>();
    public final static ArrayList<String> marriageStatusList = new ArrayList<>();

    // 性别与婚恋状态列表的初始化
    static {
        // This block must follow the list declarations, since static initializers run in textual
        // order.
        genderList.add("男");
        genderList.add("女");
        marriageStatusList.add("保密");
        marriageStatusList.add("单身");
        marriageStatusList.add("恋爱中");
        marriageStatusList.add("已婚");
    }

    public static String readAssetText(Context context, String filename) {
        BufferedReader buf = null;
        StringBuilder sb = new StringBuilder();
        try {
            buf = new BufferedReader(new InputStreamReader(context.getAssets().open(filename)));
            String line = null;
            // readLine strips line endings and the lines are appended directly, so the two lines
            // "ab" and "cd" become "abcd"; JSON still parses, but line structure is lost.
            while ((line = buf.readLine()) != null) {
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            Logger.d(TAG, "have an exception is " + e);
            // A missing or unreadable asset yields null; the finally block still closes the reader
            // first.
            return null;
        } finally {
            try {
                if (buf != null)
                    buf.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static Drawable getProfessionIcon(Context context, String professionName) {
        // A null or unknown name finds no entry, because no null key is stored, so the method
        // returns null.
        Integer drawableIdWithMode = professionIconMap.get(professionName);
        if (drawableIdWithMode == null)
            return null;

        // 按当前主题把属性解析为实际的图片资源
        return context.getResources().getDrawable(ThemeUtils.getAttrResId(context, drawableIdWithMode.intValue()));
    }

    public static ProfessionInfo loadProfession(Context context, String resName) {
        String profession = readAssetText(context, resName);
        ProfessionInfo rst = null;
        // TextUtils.isEmpty covers both the null from a failed read and an empty file, so neither
        // reaches the parser.
        if (!TextUtils.isEmpty(profession)) {
            try {
                rst = JsonParser.fromJson(profession, ProfessionInfo.class);
            } catch (Exception e) {
                Logger.d(TAG, "parse error by json is " + e);
            }
        }

        return rst;
    }

    /**
     * 加载assets中用户自定义json配置数据
     *
     * @param context   上下文信息
     * @param resName   json的名称
     * @param tClass    信息类型
     * @param <T>    信息实体类型
     * @return  返回对应的信息实体
     */
    public static <T> T loadJsonAsset(Context context, String resName, Class<T> tClass) {
        String profession = readAssetText(context, resName);
        T rst = null;
        if (!TextUtils.isEmpty(profession)) {
            try {
                rst = JsonParser.fromJson(profession, tClass);
            } catch (Exception e) {
                Logger.d(TAG, "parse error by json is " + e);
            }
        }

        return rst;
    }

    public static int getCount() {
        return count;
    }

    public static void setCount(int count) {
        ProfileDataUtils.count = count;
    }

    public static ArrayList<String> getGenderList() {
        return genderList;
    }

    public static ArrayList<String> getMarriageStatusList() {
        return marriageStatusList;
    }
}
