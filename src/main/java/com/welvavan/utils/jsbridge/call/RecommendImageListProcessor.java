/*
 * Handles the JS bridge call that opens an image list from the featured page. Fields read from the
 * JSON payload go to UiHelper.openImageList, and an analytics event follows when a key is present.
 * Exceptions from a bad payload are logged rather than thrown back to the bridge.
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
 * @brief: 精选中打开图片列表
 */
public class RecommendImageListProcessor extends BaseProcessor {

    private final String TAG = "RecommendImageListProcessor";

    private Context mContext;

    public RecommendImageListProcessor(Context context) {
        mContext = context;
    }

    @Override
    public void process(String jsonStr, JsCallback jsCallback) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // optLong returns 0 when module_id is absent or not numeric, so the image list is
            // opened with id 0 instead of failing.
            long moduleId = jsonObject.optLong("module_id");
            String title = jsonObject.optString("title");
            String subAreaName = jsonObject.optString("subarea_name");
            String key = jsonObject.optString("key");
            String gameId = jsonObject.optString("game_id");
            // Unlike the topic and video list handlers, this passes the sub-area name through
            // unchanged for every source.
            UiHelper.openImageList(mContext, moduleId, title, subAreaName, gameId);
            if (!CollectionUtils.isEmpty(key))
                EventTracker.getInstance().trackEvent(subAreaName, key, gameId);
        } catch (JSONException e) {

            Logger.e(TAG, "acquire open image list callback happen a parse error " + e);
        } catch (Exception e) {
            Logger.e(TAG, "have an unexpected exception " + e);
        }
    }
}
