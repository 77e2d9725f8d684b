package com.welvavan.module.topic;

/**
 * Reply to the request for the boards of one forum zone.
 */
public class BbsZoneSubCategory {
}
