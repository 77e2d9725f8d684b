package com.welvavan.data.message;

import java.io.Serializable;

/**
 * Unread message counts. Travels in intents as a Serializable extra ("msgCounts").
 */
public class MsgCounts implements Serializable {
    /**
     * Unread system messages.
     */
    public long sys;
    /**
     * Unread replies.
     */
    public long reply;
    /**
     * All unread messages, the number the badges show.
     */
    public long all;

    public long getSys() {
        return sys;
    }

    public long getReply() {
        return reply;
    }

    public long getAll() {
        return all;
    }
}
