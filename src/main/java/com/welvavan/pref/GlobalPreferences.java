package com.welvavan.pref;

/**
 * Settings shared by every user and kept across account changes: the install channels, the
 * version flag and the root home tip. Kept in the SharedPreferences file "global", apart from
 * {@link Preferences}.
 */
public class GlobalPreferences extends Preferences {

    private static final GlobalPreferences instance = new GlobalPreferences();

    private GlobalPreferences() {
        super("global");
    }

    public static GlobalPreferences getInstance() {
        return instance;
    }
}
