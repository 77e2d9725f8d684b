/*
 * Handles the JS bridge call that opens a featured video list. It reads the list id, title and
 * source fields from the payload, opens the list through UiHelper.openVideoList, and tracks the
 * event when a key is present. Parse and other exceptions are logged and swallowed.
 */
package com.welvavan.utils.jsbridge.call;

import android.content.Context;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.logger.Logger;
import com.welvavan.utils.jsbridge.BaseProcessor;
import com.welvavan.utils.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief: 精选中打开视频列表
 */
public class RecommendVideoListProcessor extends BaseProcessor {

    private final String TAG = "RecommendVideoListProcessor";

    private Context mContext;

    public RecommendVideoListProcessor(Context context) {
        mContext = context;
    }

    @Override
    public void process(String jsonStr, JsCallback jsCallback) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            long postListId = jsonObject.optLong("post_list_id");
            // optString makes title "" when it is missing, so the list still opens; a missing
            // post_list_id likewise becomes 0.
            String title = jsonObject.optString("title");
            String subAreaName = jsonObject.optString("subarea_name");
            String key = jsonObject.optString("key");
            String gameId = jsonObject.optString("game_id");

            //这三类来源打开时不带分区名
            if ("cms_theme".equals(subAreaName)
                    || "cms_hot_key".equals(subAreaName)
                    || "cms_exchange".equals(subAreaName))
                UiHelper.openVideoList(mContext, postListId, title, "", gameId);
            else
                UiHelper.openVideoList(mContext, postListId, title, subAreaName, gameId);

            // The event records the original sub-area name, even for the three sources that were
            // opened with an empty one.
            if (!CollectionUtils.isEmpty(key))
                EventTracker.getInstance().trackEvent(subAreaName, key, gameId);
        } catch (JSONException e) {

            Logger.e(TAG, "acquire open video list callback happen a parse error " + e);
        } catch (Exception e) {
            Logger.e(TAG, "have an unexpected exception " + e);
        }
    }
}
