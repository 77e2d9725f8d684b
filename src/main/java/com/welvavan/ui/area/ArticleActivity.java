package com.welvavan.ui.area;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;
import com.welvavan.bbs.R;
import com.welvavan.ui.base.HTBaseActivity;
import com.welvavan.utils.jsbridge.JsCallback;
import com.welvavan.utils.jsbridge.JsProcessor;
import com.welvavan.utils.jsbridge.fetch.ProcessorRegistry;

/**
 * A web page inside the app (UiHelper.startArticle: extras "url" and "title"). The page's script
 * calls the app through the bridge {@link #BRIDGE}: call(type, json) hands json to the processor
 * registered for type; a type with no processor is ignored.
 */
public class ArticleActivity extends HTBaseActivity {

    public static final String BRIDGE = "HTBridge";

    private WebView webView;

    private SparseArray<JsProcessor> processors;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article);
        String title = getIntent().getStringExtra("title");
        setTitleText(title == null ? "" : title);

        processors = ProcessorRegistry.createProcessors(this);
        webView = new WebView(this);
        ((ViewGroup) findViewById(R.id.article_web)).addView(webView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(), BRIDGE);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }

    /**
     * What the page's script sees as window.HTBridge. Calls arrive on a web thread and are handled
     * on the main thread.
     */
    public class Bridge implements JsCallback {

        @JavascriptInterface
        public void call(final int type, final String json) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    JsProcessor processor = processors.get(type);
                    if (processor != null && !isFinishing()) {
                        processor.process(json, Bridge.this);
                    }
                }
            });
        }
    }
}
