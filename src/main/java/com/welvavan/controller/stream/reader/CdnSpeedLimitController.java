package com.welvavan.controller.stream.reader;

/**
 * Whether the server reports the download CDN as speed-limited. HomeResourceRequester sets it
 * from the CDN config at start.
 */
public class CdnSpeedLimitController {

    public static volatile boolean speedLimited = false;
}
