/*
 * Records crash text when a crash happens and reports it the next time a CrashCollector is
 * constructed. collectCrash adds activity state to the crash text and saves it in CrashStore. The
 * constructor reads that entry, which also clears it, and passes it to reportCrash. reportCrash
 * goes on only when a filter matches the text. It then writes the text to a cache file on a
 * background executor and uploads it as multipart. When the upload succeeds, it sends a feedback
 * request with the returned log link, app version and device details.
 */
package com.welvavan;

import android.os.SystemClock;

import com.welvavan.data.AccountManager;
import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.base.async.AsyncExecutor;
import com.welvavan.framework.base.crash.CrashListener;
import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.utils.ClipboardUtils;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.http.HttpDataSource;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.base.HttpConfig;
import com.welvavan.http.other.FeedbackRequest;
import com.welvavan.http.request.MultiPartRequest;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.module.ServerUrls;
import com.welvavan.logger.Logger;
import com.welvavan.ui.base.BaseActivity;
import com.welvavan.widget.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 异常收集
 */
public class CrashCollector implements CrashListener {
    private static final String TAG = "CrashCollector";

    /**
     * Substrings that NeedHandleFilter searches for in the crash text; a crash is reported only if
     * it contains one of these or the adapter message below.
     */
    private static final String WIFI_ADAPTER_CAST_ERROR = "cannot be cast to com.welvavan.ui.itemadapter.topic.TopicWifiItemAdapter";
    private static final String ADAPTER_CHANGED_ERROR = "The content of the adapter has changed but ListView did not receive a notification";

    public CrashCollector() {
        // getLatestCrash also removes the stored entry, so a crash saved in an earlier run is
        // handed to reportCrash once here, even if that upload later fails or is filtered out.
        String lastCrash = CrashStore.getInstance().getLatestCrash();
        if (!CollectionUtils.isEmpty(lastCrash)) {
            reportCrash(lastCrash);
        } else {
            Logger.i(TAG, "no latest crash...");
        }
    }

    @Override
    public void reportCrash(String crash) {
        Logger.d(TAG, "report crash " + crash);
        // Captured by the async callbacks below and extended with the log link before it becomes
        // the feedback text, so it must stay final.
        final StringBuilder text = new StringBuilder("【自动反馈】\n");
        boolean needHandle = false;
        // Filters are tried in list order and the first match stops the loop, so at most one label
        // is appended; for a crash containing ADAPTER_CHANGED_ERROR the text becomes
        // "【自动反馈】\n【need to handle exception】".
        List<CrashFilter> filters = new ArrayList<>();
        filters.add(new NeedHandleFilter());
        for (CrashFilter crashFilter : filters) {
            if (crashFilter.matches(crash)) {
                text.append("【" + crashFilter.getText() + "】");
                needHandle = true;
                break;
            }
        }
        // A crash matching no filter is dropped here: no file is written and nothing is uploaded.
        if (!needHandle) {
            return;
        }
        AsyncExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The name uses milliseconds since boot, for example crash-123456.txt in the cache
                // directory, so uploads within one boot get distinct names.
                String filePath =
                        ApplicationHolder.getInstance().getCacheDirectory().getAbsolutePath()
                                + File.separator + "crash-" + SystemClock.elapsedRealtime()
                                + ".txt";
                File logFile = new File(filePath);
                // A leftover file with the same name is removed first so createNewFile starts from
                // an empty file.
                if (logFile.exists()) {
                    logFile.delete();
                }
                try {
                    logFile.createNewFile();
                    FileOutputStream fos = new FileOutputStream(logFile);
                    // The finally block closes the stream even when the write fails; that
                    // IOException then reaches the outer catch and the upload is skipped.
                    try {
                        fos.write(crash.getBytes());
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    MultiPartRequest uploadRequest =
                            MultiPartRequest.Builder.newBuilder().setPath(ServerUrls.UploadHost + "/upload/file")
                                    .addFile("file", logFile.getName(), logFile).build();
                    HttpDataSource dataSource = HttpDataSourceFactory.createStringDataSource(uploadRequest);
                    // Both callbacks run on the network executor.
                    dataSource.subscribe(new DataSourceSubscriber<String>() {
                        @Override
                        protected void onSuccess(DataSourceResult<String> dataSource) {
                            String result = dataSource.getResult();
                            Logger.i(TAG, "upload crash response %s", result);
                            // An empty response body means no feedback request is sent.
                            if (!CollectionUtils.isEmpty(result)) {
                                try {
                                    // The body must be a JSON object with a "url" string; if it is
                                    // not, getString throws, the catch below logs it and no
                                    // feedback is submitted.
                                    JSONObject json = new JSONObject(result);
                                    String logUrl = json.getString("url");
                                    FeedbackRequest request = new FeedbackRequest();
                                    request.setType(2);
                                    request.setFeedBackType(Constants.FeedBackType.OTHER_BUG
                                            .Value());
                                    // The user id goes into the contact field only for a logged-in
                                    // account; otherwise the contact is left unset.
                                    if (AccountManager.getInstance().isLogin()) {
                                        String uid =
                                                String.valueOf(AccountManager.getInstance().getUserid());
                                        request.setContact("userId " + uid);
                                    }
                                    request.setAppVersion(HttpConfig.getAppVersion());
                                    request.setOsVersion(ClipboardUtils.getVersion());
                                    request.setDeviceModel(ClipboardUtils.getModel());
                                    // The link is appended only when the returned url is
                                    // non-empty, so feedback can still go out with just the label
                                    // text.
                                    if (!CollectionUtils.isEmpty(logUrl)) {
                                        text.append(
                                                "   <a href=" + logUrl + ">反馈日志</a>");
                                    }
                                    request.setText(text.toString());
                                    request.submit();
                                } catch (Exception ex) {
                                    Logger.e(TAG, "upload crash response json err " + ex);
                                }
                            }
                        }

                        @Override
                        protected void onFailure(DataSourceResult<String> dataSource) {
                            // A failure is only logged; the stored crash was already removed, so
                            // this report is not retried.
                            Logger.exception(TAG, "sendCrashReport fail, ", dataSource.getFailureCause());
                        }
                    }, ExecutorProvider.getNetworkExecutor());
                } catch (IOException ex) {
                    Logger.e(TAG, "create file failed " + ex);
                }
            }
        });
    }

    /**
     * Overwrites the stored crash, so only the most recent one survives until the next constructor
     * reads it.
     */
    @Override
    public void collectCrash(String crash) {
        Logger.d(TAG, "crash collect " + crash);
        Map<String, String> crashInfo = new HashMap<>();
        crashInfo.put("Resume", BaseActivity.currentActivity.getClass().getSimpleName());
        crashInfo.put("Destroy", BaseActivity.destroyState);
        String latestCrash = buildCrashInfo(crash, crashInfo);
        CrashStore.getInstance().saveLatestCrash(latestCrash);
    }

    /**
     * Writes each map entry as "key:value" on its own line, then a blank line, then the crash
     * text, for example "Resume:MainActivity\nDestroy:x\n\n<trace>". HashMap iteration order is
     * not fixed, so the two header lines may appear in either order.
     */
    private String buildCrashInfo(String crash, Map<String, String> appendInfo) {
        StringBuilder crashAppender = new StringBuilder();
        for (String key : appendInfo.keySet()) {
            String info = appendInfo.get(key);
            crashAppender.append(key).append(":").append(info).append("\n");
        }
        crashAppender.append("\n").append(crash);
        return crashAppender.toString();
    }

    /**
     * A filter decides from the raw crash text whether the crash is reported, and supplies the
     * label placed in brackets in the feedback text.
     */
    interface CrashFilter {
        public boolean matches(final String crash);

        public String getText();
    }

/**
 * Matches text containing either the adapter-changed message or the TopicWifiItemAdapter cast
 * message; it expects non-null text.
 */
private static class NeedHandleFilter implements CrashFilter {
        @Override
        public boolean matches(String crash) {
            return crash.indexOf(ADAPTER_CHANGED_ERROR) >= 0
                    || crash.indexOf(WIFI_ADAPTER_CAST_ERROR) >= 0;
        }

        @Override
        public String getText() {
            return "need to handle exception";
        }
    }

    /**
     * This filter and the three below each match non-empty text containing the exception name they
     * return as their label.
     */
    private static class SaveInstanceStateFilter implements CrashFilter {
        @Override
        public boolean matches(String crash) {
            return !CollectionUtils.isEmpty(crash) && crash.indexOf("onSaveInstanceState") >= 0;
        }

        @Override
        public String getText() {
            return "onSaveInstanceState";
        }
    }

    private static class BadTokenFilter implements CrashFilter {
        @Override
        public boolean matches(String crash) {
            return !CollectionUtils.isEmpty(crash) && crash.indexOf("BadTokenException") >= 0;
        }

        @Override
        public String getText() {
            return "BadTokenException";
        }
    }

    private static class IllegalFormatFilter implements CrashFilter {
        @Override
        public boolean matches(String crash) {
            return !CollectionUtils.isEmpty(crash)
                    && crash.indexOf("IllegalFormatException") >= 0;
        }

        @Override
        public String getText() {
            return "IllegalFormatException";
        }
    }

    private static class NullPointerFilter implements CrashFilter {
        @Override
        public boolean matches(String crash) {
            return !CollectionUtils.isEmpty(crash) && crash.indexOf("NullPointerException") >= 0;
        }

        @Override
        public String getText() {
            return "NullPointerException";
        }
    }

}
