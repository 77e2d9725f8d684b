package com.welvavan.controller;

/**
 * Events class of the download engine. Ids and arguments: 256 task prepared (url), 257 task
 * waiting (url), 258 task finished (url), 260 unzip started (path), 261 unzip progress (path),
 * 262 unzip complete (path), 263 download complete (path), 513 order prepared (Order),
 * 515 order failed (url), 517 order cancelled (url), 518 order finished (url) and 3858 refresh
 * (no argument). Handlers register under it with EventNotifyCenter.add.
 */
public final class ControllerEvents {
    private ControllerEvents() {
    }
}
