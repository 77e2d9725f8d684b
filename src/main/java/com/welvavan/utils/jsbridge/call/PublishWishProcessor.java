/*
 * Handles the JS bridge call that opens the wish-publishing dialog. It parses the JSON payload,
 * shows a WishDialog over the held Activity, then sends an analytics event when the payload
 * carries a key; parse and other exceptions are logged and swallowed.
 */
package com.welvavan.utils.jsbridge.call;

import android.app.Activity;

import com.welvavan.EventTracker;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.logger.Logger;
import com.welvavan.utils.jsbridge.BaseProcessor;
import com.welvavan.utils.jsbridge.JsCallback;
import com.welvavan.widget.dialog.WishDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @brief: 发布许愿
 */
public class PublishWishProcessor extends BaseProcessor {

    private final String TAG = "PublishWishProcessor";

    private Activity activity;

    public PublishWishProcessor(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void process(String jsonStr, JsCallback jsCallback) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            // The payload is parsed before this line, so malformed JSON means no dialog is shown,
            // while missing tracking fields do not stop the dialog.
            WishDialog wishDialog = new WishDialog(activity, null);
            wishDialog.show();

            String subAreaName = jsonObject.optString("subarea_name");
            String key = jsonObject.optString("key");
            String gameId = jsonObject.optString("game_id");
            // optString yields "" for an absent field, so a payload without "key" reaches this
            // check as an empty string rather than null.
            if (!CollectionUtils.isEmpty(key))
                EventTracker.getInstance().trackEvent(subAreaName, key, gameId);
        } catch (JSONException e) {

            Logger.e(TAG, "PublishWishProcessor callback happen a parse error " + e);
        }  catch (Exception e) {
            Logger.e(TAG, "have an unexpected exception " + e);
        }
    }
}
