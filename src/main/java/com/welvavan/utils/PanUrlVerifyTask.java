/*
 * Checks whether a shared cloud-storage link can still be reached, and reports the result through
 * VerifyCallback. The caller fills a PanVerifyInfo with headers and query parameters, then passes
 * it in with the link and a request type. startVerify either loads the link as a page or calls one
 * of two API endpoints, using fetchPage and fetchApi from WebPageTask. A loaded page comes back in
 * onPageLoaded, which looks for a provider-specific marker in the body and then calls
 * notifyResult. The same PanVerifyInfo is shared by all three parties: the task writes panUrl and
 * downloadType into it and hands that instance back to the callback.
 */
package com.welvavan.utils;

import com.welvavan.module.ServerUrls;
import com.welvavan.http.request.Parameter;
import com.welvavan.http.request.Query;
import com.welvavan.logger.Logger;
import com.welvavan.module.GameInfo;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONObject;

public class PanUrlVerifyTask extends WebPageUtils.WebPageTask {

	/**
	 * Mutable holder shared by the caller, this task and the callback. The caller supplies headers
	 * and requestParams. The task writes panUrl in its constructor and downloadType in
	 * startVerify, then returns this same instance in onVerifyResult. errno starts at -1 and is
	 * never changed here.
	 */
	public static class PanVerifyInfo {
		public List<Parameter> headers;
		public JSONObject jsonResult;
		public List<Query> requestParams;
		public int errno = -1;
		public GameInfo.DownloadType downloadType;
		public int responseCode;
		public String panUrl;
		public GameInfo gameInfo;
		public String url;
	}

	public static interface VerifyCallback {

		public void onVerifyResult(boolean isUrlAvailable, String mUrl,
				String localUrl, PanVerifyInfo info, int requestType, String strText);
	}

	private final String BAIDU_SHARE_DOWNLOAD_URL = ServerUrls.PanHost + "/api/sharedownload";

	private final String BAIDU_CAPTCHA_URL = ServerUrls.PanHost + "/api/getcaptcha";

	private int requestType;

	private VerifyCallback callback = null;

	private String mUrl = null;

	private String localUrl = null;

	private PanVerifyInfo info = null;

	/**
	 * info must not be null, because panUrl is written into it straight away.
	 */
	public PanUrlVerifyTask (VerifyCallback callback, String localUrl, PanVerifyInfo info, String panUrl,
							 int requestType) {
		this.localUrl = localUrl;
		this.info = info;
		this.callback = callback;
		this.mUrl = panUrl;
		info.panUrl = panUrl;
		this.requestType = requestType;
	}

	public boolean startVerify () {
		// Only URLs under the first cloud location go through dispatchRequest. Others are fetched
		// as a page with downloadType left as the caller set it, or resolved from the URL if unset.
		if (mUrl.startsWith(GameInfo.DownloadType.BAIDU_CLOUD.getLocation())) {
			info.downloadType = resolveDownloadType(mUrl);
			dispatchRequest();
		} else {
			if (info.downloadType == null) {
				info.downloadType = resolveDownloadType(mUrl);
			}
			fetchPage(mUrl);
		}
		return true;
	}
	
	@Override
	protected void onPageLoaded (String strText) {
		if (strText == null || strText.length() == 0) {
			notifyResult(false, strText);
			return;
		}

		Logger.v("GetWebPage", "content: %s", strText);

		// Only the two cloud types lead to a callback. For LOCAL, or any other download type, the
		// page is logged and no result is reported.
		if (info.downloadType == GameInfo.DownloadType.BAIDU_CLOUD) {
			if (strText.contains("share_nofound_des")) {
				notifyResult(false, strText);
			} else {
				notifyResult(true, strText);
			}
		} else if (info.downloadType == GameInfo.DownloadType.QIHU_CLOUD) {
			if (strText.contains("linkError")) {
				notifyResult(false, strText);
			} else {
				notifyResult(true, strText);
			}
		}
	}

	@Override
	protected List<Parameter> getHeaders () {
		// When info supplies no headers, null is returned and the request goes out without extra
		// headers.
		return (info != null && info.headers != null) ? info.headers : null;
	}

	public void setCallback (VerifyCallback mCallback) {
		this.callback = mCallback;
	}

	/**
	 * If no callback is set, the result is dropped without notice; setCallback can attach a
	 * callback before the page loads.
	 */
	private void notifyResult (boolean isAvaliable, String strText) {
		if (callback != null) {
			Logger.v("UtilsVerifyNetPan", "mUrl(%s) mLocalUrl(%s)", mUrl,
					localUrl);
			callback.onVerifyResult(isAvaliable, mUrl, localUrl, info, requestType, strText);
		}
	}

	/**
	 * Request type 0 loads the share page itself. Types 1 and 3 call the share-download endpoint,
	 * and type 2 calls the captcha endpoint. Any other value sends no request, so no callback ever
	 * follows.
	 */
	private void dispatchRequest () {
		if (this.requestType == 0) {
			fetchPage(mUrl);
		} else if (this.requestType == 1) {
			fetchApi(buildBaiduUrl(), mUrl, 1);
		} else if (this.requestType == 2) {
			fetchApi(buildCaptchaUrl(), mUrl, 0);
		} else if(this.requestType == 3) {
			fetchApi(buildBaiduUrl(), mUrl, 1);
		}
	}

	/**
	 * The first cloud prefix is tested before the second; a URL that matches neither prefix counts
	 * as LOCAL.
	 */
	private GameInfo.DownloadType resolveDownloadType(String url) {
		if (url.startsWith(GameInfo.DownloadType.BAIDU_CLOUD.getLocation())) {
			return GameInfo.DownloadType.BAIDU_CLOUD;
		} else if (url.startsWith(GameInfo.DownloadType.QIHU_CLOUD.getLocation())) {
			return GameInfo.DownloadType.QIHU_CLOUD;
		}

		return GameInfo.DownloadType.LOCAL;
	}

	/**
	 * Each key and value is form-encoded and followed by "&". For example, params [(a,1),(b,"x
	 * y")] give "<PanHost>/api/sharedownload?a=1&b=x+y&". An empty list gives the endpoint
	 * followed by "?" alone.
	 */
	private String buildBaiduUrl() {
		if(info.requestParams == null) {
			return BAIDU_SHARE_DOWNLOAD_URL;
		}

		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(BAIDU_SHARE_DOWNLOAD_URL).append("?");
		try {
			for (Query param:info.requestParams) {
				strBuilder.append(URLEncoder.encode(param.getKey())).append("=").append(
						URLEncoder.encode(param.getValue())).append("&");
			}
		} catch (Exception e) {

		}
		return strBuilder.toString();
	}

	/**
	 * Builds the query string the same way as buildBaiduUrl, but on the captcha endpoint.
	 */
	private String buildCaptchaUrl() {
		if(info.requestParams == null) {
			return BAIDU_CAPTCHA_URL;
		}

		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(BAIDU_CAPTCHA_URL).append("?");
		try {
			for (Query param:info.requestParams) {
				strBuilder.append(URLEncoder.encode(param.getKey())).append("=").append(
						URLEncoder.encode(param.getValue())).append("&");
			}
		} catch (Exception e) {

		}

		return strBuilder.toString();
	}
}
