/*
 * Loads the user's first 20 game comments as raw JSON text and turns each into one line of game
 * title and comment detail for the base list. The subscriber runs on MAIN, so show and
 * showLoadFailed are called on the UI thread.
 */
package com.welvavan.ui.profile;

import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.module.ServerUrls;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's comments on games: each as "game title：text".
 */
public class ProfileGameCommentFragment extends CommentPageFragment {

    public static ProfileGameCommentFragment newInstance(long userId) {
        ProfileGameCommentFragment fragment = new ProfileGameCommentFragment();
        fragment.setArguments(args(userId));
        return fragment;
    }

    @Override
    protected void load() {
        // Only the first page is requested: start 0, count 20.
        HttpDataSourceFactory.createStringDataSource(HttpRequestFactory.getInstance()
                .setPath(ServerUrls.GameCommentCreateListUrl)
                .addQueryParam("user_id", String.valueOf(userId))
                .addQueryParam("start", "0")
                .addQueryParam("count", "20")
                .build()).subscribe(new DataSourceSubscriber<String>() {
            @Override
            protected void onSuccess(DataSourceResult<String> dataSource) {
                try {
                    // A body that is not a JSON object, or one without a comments array, throws
                    // JSONException and ends in the failure state.
                    JSONArray comments = new JSONObject(dataSource.getResult()).getJSONArray("comments");
                    List<String> texts = new ArrayList<>();
                    for (int i = 0; i < comments.length(); i++) {
                        JSONObject c = comments.getJSONObject(i);
                        // optString does not throw on a missing field, so one incomplete comment
                        // does not fail the whole list; for example
                        // {"apptitle":"A","detail":"nice"} becomes "A：nice".
                        texts.add(c.optString("apptitle") + "：" + c.optString("detail"));
                    }
                    show(texts);
                } catch (JSONException e) {
                    showLoadFailed();
                }
            }

            @Override
            protected void onFailure(DataSourceResult<String> dataSource) {
                showLoadFailed();
            }
        }, MAIN);
    }
}
