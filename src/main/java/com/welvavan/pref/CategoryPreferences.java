package com.welvavan.pref;

/**
 * The cached game and emulator category lists. Kept in the SharedPreferences file "category",
 * apart from {@link Preferences}.
 */
public class CategoryPreferences extends Preferences {

    private static final CategoryPreferences instance = new CategoryPreferences();

    private CategoryPreferences() {
        super("category");
    }

    public static CategoryPreferences getInstance() {
        return instance;
    }
}
