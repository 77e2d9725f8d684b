/*
 * Sends ringtone usage events to one of two analytics SDKs, chosen on each call by
 * AppConfig.isUploadUMData: MobclickAgent when it is true, StatService otherwise. Actions on a
 * single ring (download, play, share, set as call, sms, bell or contact) also forward id, name,
 * event name and page tag to EventTracker's sendRingEvent. The screen-level actions (center, call,
 * sms, bell) only reach the SDK. Every method runs on a lazily created singleton and reads the
 * inherited mContext, which this class never assigns.
 */
package com.welvavan.statistics;

import com.welvavan.AppConfig;
import com.welvavan.EventTracker;
import com.welvavan.module.area.ring.RingFavorManager;
import com.welvavan.module.area.ring.RingInfo;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import java.util.Properties;

public class RingStatistics extends EventTracker {
    /**
     * Page tags passed in the tag argument to record where an action happened. pageOther is used
     * in place of a null tag.
     */
    public static class RingPage {
        public static String pageHome = "RING_HOME";
        public static String pageLibrary = "RING_LIB";
        public static String pageCall = "RING_CALL";
        public static String pageSms = "RING_SMS";
        public static String pageBell = "RING_BELL";

        public static String pageRecommend = "RING_RECOM";
        public static String pageHot = "RING_HOT";
        public static String pageNew = "RING_NEW";

        public static String pageOther = "RING_OTHER";
    }

    public static final String pageRingFavor = "page_ring_favor";
    public static final String pageRingDownload = "page_ring_download";

	//类的实例字段作为全局变量
	private static RingStatistics instance = null;

    /**
     * Being synchronized makes the null check and the creation one step, so concurrent first
     * callers share a single instance.
     */
    public static synchronized RingStatistics getInstance() {
        if (instance == null) {
            instance = new RingStatistics();
        }
        return instance;
    }

	//对于友盟和腾讯统计数据点的封装
	public void onDownload(RingInfo info, String tag) {
        // A null info still produces an event, recorded with id 0 and name "name". Example:
        // onDownload(null, null) with isUploadUMData false sends StatService the props id=0,
        // tag=RING_OTHER.
        int id = (info == null ? 0 : info.id);
        String name = (info == null ? "name" : info.name);
        // This default must run before the Properties puts below. Properties is a Hashtable, which
        // throws NullPointerException on a null value.
        tag = (tag == null ? RingPage.pageOther : tag);

        if (AppConfig.isUploadUMData) {
            // Download is the only event here that passes the ring id as the MobclickAgent label.
            // The tag is never sent to MobclickAgent by any method in this class.
            MobclickAgent.onEvent(mContext, RingEvents.ringDownload, String.valueOf(id));
        } else {
            Properties props = new Properties();
            // The int id is autoboxed to an Integer value; StatService receives it under the key
            // "id", next to "tag".
            props.put("id", id);
            props.put("tag", tag);
            StatService.trackCustomKVEvent(mContext, RingEvents.ringDownload, props);
        }
        reportEvent(id, name, RingEvents.ringDownload, tag);
    }

    public void onPlay(RingInfo info, String tag) {
        int id = (info == null ? 0 : info.id);
        String name = (info == null ? "name" : info.name);
        tag = (tag == null ? RingPage.pageOther : tag);

        // Play is the only action that also updates RingFavorManager. It does so before the
        // analytics calls, using id 0 when info is null.
        RingFavorManager.getInstance().recordPlay(id);
        if (AppConfig.isUploadUMData) {
            MobclickAgent.onEvent(mContext, RingEvents.ringPlay);
        } else {
            Properties props = new Properties();
            props.put("id", id);
            props.put("tag", tag);
            StatService.trackCustomKVEvent(mContext, RingEvents.ringPlay, props);
        }

        reportEventAlt(id, name, RingEvents.ringPlay, tag);
    }

    public void onShare(RingInfo info, String tag) {
        int id = (info == null ? 0 : info.id);
        String name = (info == null ? "name" : info.name);
        tag = (tag == null ? RingPage.pageOther : tag);

        if (AppConfig.isUploadUMData) {
            MobclickAgent.onEvent(mContext, RingEvents.ringShare);
        } else {
            Properties props = new Properties();
            props.put("id", id);
            props.put("tag", tag);
            StatService.trackCustomKVEvent(mContext, RingEvents.ringShare, props);
        }
        reportEventAlt(id, name, RingEvents.ringShare, tag);
    }

    /**
     * The screen-level events carry no ring data, so they use trackCustomEvent without properties
     * and skip sendRingEvent.
     */
    public void onCenter() {
        if (AppConfig.isUploadUMData) {
            MobclickAgent.onEvent(mContext, RingEvents.ringCenter);
        } else {
            StatService.trackCustomEvent(mContext, RingEvents.ringCenter);
        }
    }

    public void onCall() {
        if (AppConfig.isUploadUMData) {
            MobclickAgent.onEvent(mContext, RingEvents.ringCall);
        } else {
            StatService.trackCustomEvent(mContext, RingEvents.ringCall);
        }
    }

    public void onSms() {
        if (AppConfig.isUploadUMData) {
            MobclickAgent.onEvent(mContext, RingEvents.ringSms);
        } else {
            StatService.trackCustomEvent(mContext, RingEvents.ringSms);
        }
    }

    public void onBell() {
        if (AppConfig.isUploadUMData) {
            MobclickAgent.onEvent(mContext, RingEvents.ringBell);
        } else {
            StatService.trackCustomEvent(mContext, RingEvents.ringBell);
        }
    }

    public void onSetCall(RingInfo info, String tag) {
        int id = (info == null ? 0 : info.id);
        String name = (info == null ? "name" : info.name);
        tag = (tag == null ? RingPage.pageOther : tag);

        if (AppConfig.isUploadUMData) {
            MobclickAgent.onEvent(mContext, RingEvents.ringSetCall);
        } else {
            Properties props = new Properties();
            props.put("id", id);
            props.put("tag", tag);
            StatService.trackCustomKVEvent(mContext, RingEvents.ringSetCall, props);
        }

        reportEventAlt(id, name, RingEvents.ringSetCall, tag);
    }

    public void onSetSms(RingInfo info, String tag) {
        int id = (info == null ? 0 : info.id);
        String name = (info == null ? "name" : info.name);
        tag = (tag == null ? RingPage.pageOther : tag);

        if (AppConfig.isUploadUMData) {
            MobclickAgent.onEvent(mContext, RingEvents.ringSetSms);
        } else {
            Properties props = new Properties();
            props.put("id", id);
            props.put("tag", tag);
            StatService.trackCustomKVEvent(mContext, RingEvents.ringSetSms, props);
        }

        reportEventAlt(id, name, RingEvents.ringSetSms, tag);
    }

    public void onSetBell(RingInfo info, String tag) {
        int id = (info == null ? 0 : info.id);
        String name = (info == null ? "name" : info.name);
        tag = (tag == null ? RingPage.pageOther : tag);

        if (AppConfig.isUploadUMData) {
            MobclickAgent.onEvent(mContext, RingEvents.ringSetBell);
        } else {
            Properties props = new Properties();
            props.put("id", id);
            props.put("tag", tag);
            StatService.trackCustomKVEvent(mContext, RingEvents.ringSetBell, props);
        }

        reportEventAlt(id, name, RingEvents.ringSetBell, tag);
    }

    public void onSetContact(RingInfo info, String tag) {
        int id = (info == null ? 0 : info.id);
        String name = (info == null ? "name" : info.name);
        tag = (tag == null ? RingPage.pageOther : tag);

        if (AppConfig.isUploadUMData) {
            MobclickAgent.onEvent(mContext, RingEvents.ringSetContact);
        } else {
            Properties props = new Properties();
            props.put("id", id);
            props.put("tag", tag);
            StatService.trackCustomKVEvent(mContext, RingEvents.ringSetContact, props);
        }

        reportEventAlt(id, name, RingEvents.ringSetContact, tag);
    }

    /**
     * Calls EventTracker's own static getInstance, not RingStatistics.getInstance, so the ring
     * event goes through that tracker's instance.
     */
    private void reportEvent(int id, String name, String click, String tag) {
        EventTracker.getInstance().sendRingEvent(id, name, click, tag);
    }

    private void reportEventAlt(int id, String name, String click, String tag) {
        EventTracker.getInstance().sendRingEvent(id, name, click, tag);
    }
}
