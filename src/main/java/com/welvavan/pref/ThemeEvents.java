package com.welvavan.pref;

/**
 * Events class for theme changes. Id 1 carries the HlxTheme just applied. Handlers register
 * under it with EventNotifyCenter.add.
 */
public final class ThemeEvents {
    private ThemeEvents() {
    }
}
