/*
 * Handles the JS bridge call that opens a featured topic post's detail page. It reads the post and
 * list ids, a video flag and the source fields from the JSON payload, starts the detail screen
 * through UiHelper, then tracks the click. Three CMS sources open without a sub-area name, and one
 * of them is also left out of tracking.
 */
package com.welvavan.utils.jsbridge.call;

import android.content.Context;

import com.welvavan.EventTracker;
import com.welvavan.UiHelper;
import com.welvavan.logger.Logger;
import com.welvavan.utils.jsbridge.BaseProcessor;
import com.welvavan.utils.jsbridge.JsCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief: 精选中的主题帖，进入该帖子的详情
 */
public class RecommendTopicDetailProcessor extends BaseProcessor {

    private final String TAG = "RecommendTopicDetailProcessor";

    private Context mContext;

    public RecommendTopicDetailProcessor(Context context) {
        mContext = context;
    }


    @Override
    public void process(String jsonStr, JsCallback jsCallback) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            long postId = jsonObject.optLong("post_id");
            long postListId = jsonObject.optLong("post_list_id");
            // Only an integer 1 marks a video: a missing field gives 0 and a value of 2 gives
            // false.
            boolean isVideo = (jsonObject.optInt("is_video") == 1);
            String subAreaName = jsonObject.optString("subarea_name");
            String key = jsonObject.optString("key");
            String gameId = jsonObject.optString("game_id");

            //这三类来源打开时不带分区名
            if ("cms_theme".equals(subAreaName)
                    || "cms_hot_key".equals(subAreaName)
                    || "cms_exchange".equals(subAreaName))
                UiHelper.startTopicDetail(mContext, postId, postListId, isVideo, "", gameId);
            else
                UiHelper.startTopicDetail(mContext, postId, postListId, isVideo, subAreaName, gameId);

            // Tracking here depends on the source, not on key. Any sub-area other than
            // cms_exchange, including an empty one, sends the event even when key is "".
            if (!"cms_exchange".equals(subAreaName))
                EventTracker.getInstance().trackEvent(subAreaName, key, gameId);
        } catch (JSONException e) {

            Logger.e(TAG, "acquire open topic detail callback happen a parse error " + e);
        } catch (Exception e) {

            Logger.e(TAG, "have an unexpected exception " + e);
        }
    }
}
