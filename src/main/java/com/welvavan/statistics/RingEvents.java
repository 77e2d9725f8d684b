/*
 * Event names for ringtone actions. RingStatistics passes them as event ids to the analytics SDKs,
 * and for per-ring actions also to sendRingEvent. The fields are not final, so they can be
 * reassigned.
 */
package com.welvavan.statistics;

public class RingEvents {
    public static String ringDownload = "ring_download";
    public static String ringPlay = "ring_play";
    public static String ringFavor = "ring_favor";
    public static String ringShare = "ring_share";
    public static String ringCenter = "ring_center";
    public static String ringCall = "ring_call";
    public static String ringSms = "ring_sms";
    public static String ringBell = "ring_bell";
    public static String ringSetCall = "ring_set_call";
    public static String ringSetSms = "ring_set_sms";
    public static String ringSetBell = "ring_set_bell";
    public static String ringSetContact = "ring_set_contact";
}
