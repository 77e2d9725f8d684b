/*
 * Singleton over the private "crash-pref" preferences that holds a single crash string under
 * "latest-crash". Saving replaces any earlier value, and reading removes it.
 */
package com.welvavan;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvavan.framework.ApplicationHolder;
import com.welvavan.framework.base.utils.PrefsStore;

public class CrashStore extends PrefsStore {
    private static CrashStore instance;
    private static final String LATEST_CRASH = "latest-crash";

    private CrashStore(SharedPreferences pref) {
        super(pref);
    }

    /**
     * Created lazily under the class lock so concurrent first calls share one instance;
     * ApplicationHolder must already provide a context.
     */
    public static synchronized CrashStore getInstance() {
        if (instance == null) {
            SharedPreferences pref = ApplicationHolder.getInstance().getContext()
                    .getSharedPreferences("crash-pref", Context.MODE_PRIVATE);
            instance = new CrashStore(pref);
        }
        return instance;
    }

    public void saveLatestCrash(final String crash) {
        putString(LATEST_CRASH, crash);
    }

    /**
     * Reading consumes the entry, so a second call returns whatever getString gives for a missing
     * key.
     */
    public String getLatestCrash() {
        String crash = getString(LATEST_CRASH);
        remove(LATEST_CRASH);
        return crash;
    }

}
