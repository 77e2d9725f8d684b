package com.welvavan.utils;

import com.welvavan.HTApplication;
import com.welvavan.service.BroadcastRegistry;

/**
 * Keeps the app-wide state that belongs to the logged-in user in step with logins and logouts.
 */
public class LoginStateManager {

    private static final LoginStateManager instance = new LoginStateManager();

    private LoginStateManager() {
    }

    public static LoginStateManager getInstance() {
        return instance;
    }

    /**
     * After a logout: drops the message counts of the user who left and has the badges redrawn.
     */
    public void onLogout() {
        HTApplication.setMsgCounts(null);
        BroadcastRegistry.refreshMsgCount();
    }
}
