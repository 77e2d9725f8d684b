package com.welvavan.module.parallel;

import com.welvavan.db.ResDbManager;
import com.welvavan.framework.base.utils.CollectionUtils;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;
import com.welvavan.parallel.client.core.ParallelCore;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the games installed inside the parallel (virtual app) engine.
 */
public class ParallelGameManager {

    /**
     * The downloaded games that the engine reports installed. Reads the download database, so it
     * must not run on the main thread.
     */
    public static List<VirtualAppInfo> getVirtualApps() {
        List<VirtualAppInfo> apps = new ArrayList<>();
        List<ResDbInfo> resources = ResDbManager.getInstance().queryAllResources();
        if (CollectionUtils.isEmpty(resources)) {
            return apps;
        }
        for (ResDbInfo info : resources) {
            GameInfo game = ResDbInfo.getInfo(info);
            if (game != null && !CollectionUtils.isEmpty(game.packname)
                    && ParallelCore.getInstance().isAppInstalled(game.packname)) {
                apps.add(new VirtualAppInfo(game.packname));
            }
        }
        return apps;
    }
}
