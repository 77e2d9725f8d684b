package com.welvavan.utils;

import com.welvavan.data.game.HintVirus;

/**
 * Keeps the server's virus hint for this run of the app, so it is asked for once.
 */
public class HintVirusManager {

    private static final HintVirusManager instance = new HintVirusManager();

    private volatile HintVirus hintVirus;

    private HintVirusManager() {
    }

    public static HintVirusManager getInstance() {
        return instance;
    }

    /**
     * The hint kept so far, null before one has arrived.
     */
    public HintVirus getHintVirus() {
        return hintVirus;
    }

    public void saveHintVirus(HintVirus info) {
        hintVirus = info;
    }
}
