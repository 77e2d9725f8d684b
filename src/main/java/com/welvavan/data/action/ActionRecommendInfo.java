package com.welvavan.data.action;

import com.welvavan.module.BaseInfo;

/**
 * The action shown as a banner on top of the forum: the banner itself and the action it opens.
 */
public class ActionRecommendInfo extends BaseInfo {
    public Recommend recommend;
    public ActionInfo detail;
    /**
     * Non-empty when the opened topic is a video topic.
     */
    public String voice;

    public static class Recommend {
        public long id;
        public String title;
        /**
         * The banner picture.
         */
        public String recommen_picture;
        /**
         * The picture shown while the detail screen opens.
         */
        public String interim_picture;
    }
}
