package com.welvavan.utils;

import com.welvavan.http.request.Parameter;
import com.welvavan.http.request.Query;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Request data for fetching a file from a Baidu cloud share. The share page carries the share's
 * data as a JSON object handed to yunData.setData(…); the share-download and captcha APIs are
 * called with parts of it.
 */
public class PanRequestUtils {

    private static final String DATA_MARK = "yunData.setData(";

    /**
     * The share data object from the share page's text, or null when the page has none.
     */
    public static JSONObject parseJson(String page) {
        if (page == null) {
            return null;
        }
        int index = page.indexOf(DATA_MARK);
        if (index < 0) {
            return null;
        }
        try {
            Object value = new JSONTokener(page.substring(index + DATA_MARK.length())).nextValue();
            return value instanceof JSONObject ? (JSONObject) value : null;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Query of the share-download API: the share's sign and timestamp plus the web client fields.
     */
    public static List<Query> buildQuery(JSONObject data) {
        List<Query> query = new ArrayList<>();
        query.add(new Query("sign", data.optString("sign")));
        query.add(new Query("timestamp", data.optString("timestamp")));
        addClientQuery(query, data);
        return query;
    }

    /**
     * Query of the captcha API, asked for when the share-download API wants a code.
     */
    public static List<Query> buildInitialQuery(JSONObject data) {
        List<Query> query = new ArrayList<>();
        query.add(new Query("prod", "share"));
        addClientQuery(query, data);
        return query;
    }

    /**
     * Form of the share-download API: which share and which file.
     */
    public static List<Parameter> buildHeaders(JSONObject data) {
        List<Parameter> params = new ArrayList<>();
        params.add(new Parameter("encrypt", "0"));
        params.add(new Parameter("product", "share"));
        params.add(new Parameter("uk", data.optString("uk")));
        params.add(new Parameter("primaryid", data.optString("shareid")));
        params.add(new Parameter("fid_list", "[" + firstFileId(data) + "]"));
        return params;
    }

    /**
     * The share-download form with the code the user typed (input) for the captcha vcode.
     */
    public static List<Parameter> buildVerifyHeaders(JSONObject data, String input, String vcode) {
        List<Parameter> params = buildHeaders(data);
        params.add(new Parameter("vcode_input", input));
        params.add(new Parameter("vcode_str", vcode));
        return params;
    }

    private static void addClientQuery(List<Query> query, JSONObject data) {
        query.add(new Query("bdstoken", data.optString("bdstoken")));
        query.add(new Query("channel", "chunlei"));
        query.add(new Query("clienttype", "0"));
        query.add(new Query("web", "1"));
    }

    /**
     * fs_id of the first file of the share, "" when the data lists none.
     */
    private static String firstFileId(JSONObject data) {
        JSONObject fileList = data.optJSONObject("file_list");
        JSONArray list = fileList == null ? null : fileList.optJSONArray("list");
        JSONObject first = list == null ? null : list.optJSONObject(0);
        return first == null ? "" : first.optString("fs_id");
    }
}
