package com.system.translate;

/**
 * Marker for the media events sent through EventNotifyCenter, told apart by numeric id (517: video
 * thumbnails changed).
 */
public class TranslateEvent {
}
