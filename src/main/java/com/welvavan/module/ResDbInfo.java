package com.welvavan.module;

/**
 * The download database's record of one game, kept from the time its download started.
 */
public class ResDbInfo {
    public long appid;
    /**
     * 1 once the game has been installed into the parallel space.
     */
    public int reserve2;
    /**
     * The game as it was when the record was written.
     */
    public GameInfo game;

    /**
     * The game of the record; null for no record.
     */
    public static GameInfo getInfo(ResDbInfo info) {
        return info == null ? null : info.game;
    }
}
