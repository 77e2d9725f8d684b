package com.welvavan.utils;

/**
 * Kinds of download (GameInfo.downFileType): 0 and 5 are installable packages, 1 and 2 videos.
 */
public class DownFileType {

    public static boolean isMovie(int downFileType) {
        return downFileType == 1 || downFileType == 2;
    }
}
