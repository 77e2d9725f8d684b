package com.welvavan.db;

/**
 * Events class for the download records (ResDbManager): 1 a game's record was saved (success,
 * ResDbInfo, extra data), 3 a game's record was deleted (success, app id, extra data). Handlers
 * register under it with EventNotifyCenter.add.
 */
public final class DbEvents {
    private DbEvents() {
    }
}
