/*
 * Handles the JS bridge call that opens a featured topic post list. The payload supplies the list
 * id, title and source fields, UiHelper.openTopicList shows the list, and an analytics event is
 * sent when a key is present. Any exception is caught and logged.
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
 * @brief: 精选中的主题帖列表，打开该列表
 */
public class RecommendTopicListProcessor extends BaseProcessor {

    private final String TAG = "RecommendTopicListProcessor";

    private Context mContext;

    public RecommendTopicListProcessor(Context context) {
        mContext = context;
    }

    @Override
    public void process(String jsonStr, JsCallback jsCallback) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            long postListId = jsonObject.optLong("post_list_id");
            // Unlike the other fields, title uses getString, which throws JSONException when the
            // field is missing. A payload without a title therefore opens nothing and only logs
            // the parse error.
            String title = jsonObject.getString("title");
            String subAreaName = jsonObject.optString("subarea_name");
            String key = jsonObject.optString("key");
            String gameId = jsonObject.optString("game_id");
            //这三类来源打开时不带分区名
            if ("cms_theme".equals(subAreaName)
                    || "cms_hot_key".equals(subAreaName)
                    || "cms_exchange".equals(subAreaName))
                UiHelper.openTopicList(mContext, postListId, title, "", gameId);
            else
                UiHelper.openTopicList(mContext, postListId, title, subAreaName, gameId);

            if (!CollectionUtils.isEmpty(key))
                EventTracker.getInstance().trackEvent(subAreaName, key, gameId);
        } catch (JSONException e) {

            Logger.e(TAG, "acquire open topic list callback happen a parse error " + e);
        }  catch (Exception e) {
            Logger.e(TAG, "have an unexpected exception " + e);
        }
    }
}
