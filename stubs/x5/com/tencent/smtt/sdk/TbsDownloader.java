// Stand-in for the outside Tencent X5 web core SDK (com.tencent.smtt.sdk); web pages use android.webkit.
package com.tencent.smtt.sdk;

import android.content.Context;

/** The X5 core is never downloaded here; the system web view needs no download. */
public class TbsDownloader {

    public static boolean needDownload(Context context, boolean isQuery) {
        return false;
    }
}
