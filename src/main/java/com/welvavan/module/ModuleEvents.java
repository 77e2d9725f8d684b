package com.welvavan.module;

/**
 * Marker for the events the modules send through EventNotifyCenter. Each event is told apart by
 * its numeric id.
 */
public class ModuleEvents {
}
