package com.system.view.service;

import com.welvavan.module.ServerUrls;

/**
 * Fetches the first page of the ring list at start-up and keeps the server's answer.
 */
public class RingListLoader extends CmsListLoader {
    private static RingListLoader instance;

    public static synchronized RingListLoader getInstance() {
        if (instance == null) {
            instance = new RingListLoader();
        }
        return instance;
    }

    @Override
    protected String url() {
        return ServerUrls.RingListUrl;
    }
}
