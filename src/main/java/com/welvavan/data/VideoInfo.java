package com.welvavan.data;

import com.welvavan.framework.base.json.JsonParser;

/**
 * The video of a topic, kept in the topic's voice field as JSON: the video's address, its cover
 * and its file size in bytes (for the player's mobile-data tip).
 */
public class VideoInfo {
    public String videourl;
    public String imgurl;
    public long size;

    /**
     * The video held in a voice field, or null when the field is empty or not a video.
     */
    public static VideoInfo convertFromString(String voice) {
        try {
            return JsonParser.fromJson(voice, VideoInfo.class);
        } catch (Exception e) {
            return null;
        }
    }
}
