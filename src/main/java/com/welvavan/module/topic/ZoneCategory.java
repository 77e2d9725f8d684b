package com.welvavan.module.topic;

/**
 * Reply to the forum zone list request.
 */
public class ZoneCategory {
}
