/*
 * Builds its own multipart request to the photo/upload path on HTTP_HOST. The request carries the
 * file at filePath under the part key "file" and the account token as the "_key" query parameter.
 * buildParameters stays empty because buildRequest ignores the parameter list. The reply is copied
 * into an HTUploadInfo without checking the status.
 */
package com.welvavan.http.other;

import com.welvavan.data.AccountManager;
import com.welvavan.data.HTUploadInfo;
import com.welvavan.http.base.HttpRequestConfig;
import com.welvavan.http.base.HttpResponse;
import com.welvavan.http.request.HttpRequest;
import com.welvavan.http.request.MultiPartRequest;
import com.welvavan.http.request.Parameter;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one picture file to the bbs host. The reply's fid and url come back as the response's
 * HTUploadInfo; index is the caller's position of the picture, kept for the reply.
 */
public class ImageUploadRequest extends HttpRequestConfig {
    private int index;
    private String filePath;

    @Override
    public String getUrl() {
        return String.format(Locale.getDefault(), "%s/photo/upload%s", HTTP_HOST, ALT_URL_SUFFIX);
    }

    @Override
    public void buildParameters(List<Parameter> nvps) {
    }

    @Override
    protected HttpRequest buildRequest(List<Parameter> parameters) {
        // setFilePath must come first, since new File(null) throws a NullPointerException.
        File file = new File(filePath);
        // With no token, "_key" is sent empty rather than as the text null.
        String token = AccountManager.getInstance().getToken();
        // The part's file name is the last path segment, so "/sdcard/a/pic.jpg" is sent as
        // "pic.jpg".
        return MultiPartRequest.Builder.newBuilder().setPath(getUrl())
                .addQueryParam("_key", token == null ? "" : token)
                .addFile("file", file.getName(), file).build();
    }

    @Override
    public void handleResponse(HttpResponse response, JSONObject jObj) throws JSONException {
        HTUploadInfo info = new HTUploadInfo();
        // optString with a null fallback leaves each missing key null; a reply without gifUrl
        // gives info.gifUrl null.
        info.fid = jObj.optString("fid", null);
        info.url = jObj.optString("url", null);
        info.gifUrl = jObj.optString("gifUrl", null);
        info.gifFid = jObj.optString("gifFid", null);
        response.setData(info);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }
}
