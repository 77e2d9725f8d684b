package com.welvavan.data.topic;

/**
 * A topic linked into a post: its id, whether it is a video topic (1) and the text shown for it.
 */
public class RecommendTopic {
    public long postID;
    public int isVideo;
    public String showContent;

    public RecommendTopic(long postID, int isVideo, String showContent) {
        this.postID = postID;
        this.isVideo = isVideo;
        this.showContent = showContent;
    }
}
