package com.welvavan.pref;

/**
 * State of the parallel-space plugins: first loads, game ids and apk paths per package. Kept in
 * the SharedPreferences file "plugin", apart from {@link Preferences}.
 */
public class PluginPreferences extends Preferences {

    private static final PluginPreferences instance = new PluginPreferences();

    private PluginPreferences() {
        super("plugin");
    }

    public static PluginPreferences getInstance() {
        return instance;
    }
}
