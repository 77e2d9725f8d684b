/*
 * Fills the game hub's emulator tab, reusing the game tab's list, paging and reply handling but
 * with a single category filter group. requestFilters asks for the emulator categories, and the
 * reply adds them as a "cate" group and calls onFiltersReady, which loads the first page. Tag and
 * order therefore stay 0 in every request.
 */
package com.welvavan.ui.game;

import android.os.Bundle;

import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.game.EmulatorCategoryInfo;
import com.welvavan.module.home.HomeResourceRequester;
import com.welvavan.utils.AppPreferences;

/**
 * The emulator tab of the game hub: the game list of the emulator category picked in the filter
 * header. The categories come from the server and the last ones are kept.
 */
public class ResourceEmulatorFragment extends ResourceGameFragment {

    /**
     * Ensures only one reply is handled for each request; it is reset each time requestFilters
     * runs.
     */
    private boolean categoriesShown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventNotifyCenter.add(ModuleEvents.class, categoryCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventNotifyCenter.remove(categoryCallback);
    }

    @Override
    protected void requestFilters() {
        categoriesShown = false;
        HomeResourceRequester.getInstance().requestEmulatorCategory();
    }

    private CallbackHandler categoryCallback = new CallbackHandler() {
        @EventNotifyCenter.MessageHandler(message = 593)
        public void onRecvEmulatorCategory(boolean succ, EmulatorCategoryInfo info, String msg) {
            if (categoriesShown) {
                return;
            }
            if (succ) {
                // A successful reply is stored so that a later failure can fall back to it.
                AppPreferences.getInstance().setEmulatorCategory(info);
            } else {
                info = AppPreferences.getInstance().getEmulatorCategory();
            }
            categoriesShown = true;
            // With no reply and nothing stored, no group is added, yet the list still loads with
            // category 0.
            if (info != null) {
                addFilterGroup("cate", info.catelist);
            }
            onFiltersReady();
        }
    };
}
