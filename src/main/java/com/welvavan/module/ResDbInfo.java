package com.welvavan.module;

/**
 * The download database's record of one game: the game as it was when its download started.
 */
public class ResDbInfo extends GameInfo {
    /**
     * 1 once the game has been installed into the parallel space.
     */
    public int reserve2;

    /**
     * The game of the record; null for no record.
     */
    public static GameInfo getInfo(ResDbInfo info) {
        return info;
    }

    /**
     * Whether the url is one of the game's download links.
     */
    public boolean contains(String url) {
        if (localurl != null && url.equals(localurl.url)) {
            return true;
        }
        for (GameDownloadUrl link : clouddownlist) {
            if (url.equals(link.url)) {
                return true;
            }
        }
        return false;
    }
}
