/*
 * Collects every installed package except this app as a name and version code pair, posts the list
 * to the game host's upgrade check on the shared executor, and hands any returned list to
 * UpgradeDbManager. The event is sent right after saveAll, in the same callback. A failed request
 * is only logged, so nothing is stored and no event fires.
 */
package com.welvavan.module.game;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.welvavan.db.UpgradeDbManager;
import com.welvavan.framework.base.datasource.DataSourceResult;
import com.welvavan.framework.base.datasource.DataSourceSubscriber;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.http.HttpDataSourceFactory;
import com.welvavan.http.HttpRequestFactory;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.logger.Logger;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.ServerUrls;
import com.welvavan.module.SimpleBaseInfo;
import com.welvavan.module.UpgradeDbInfo;

import java.util.List;

/**
 * The installed-app check: sends the installed packages with their version codes to the game
 * host, which answers the newer versions it has. They replace the stored upgrades, and
 * ModuleEvents 772 (reload upgrades) follows.
 */
public class UpgradeModule {
    private static final String TAG = "UpgradeModule";

    /**
     * Parsed reply. upgrades is null when the field is absent, and the success path treats that as
     * nothing to store.
     */
    public static class UpgradeListResp extends SimpleBaseInfo {
        public List<UpgradeDbInfo> upgrades;
    }

    public static void checkUpgrades(Context context) {
        StringBuilder packages = new StringBuilder();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            if (!info.packageName.equals(context.getPackageName())) {
                // The separator is added only before later entries, so two packages give
                // "a.b:12,c.d:3", with no leading or trailing comma. When no other package is
                // installed, an empty string is sent.
                packages.append(packages.length() == 0 ? "" : ",").append(info.packageName).append(':').append(info.versionCode);
            }
        }
        HttpDataSourceFactory.createDataSource(HttpRequestFactory.getInstance().setPath(ServerUrls.GameHost + "/game/upgrade/check")
                .addParameterValue("packages", packages.toString()).usePost().build(), UpgradeListResp.class)
                .subscribe(new DataSourceSubscriber<UpgradeListResp>() {
                    @Override
                    protected void onSuccess(DataSourceResult<UpgradeListResp> dataSource) {
                        UpgradeListResp resp = dataSource.getResult();
                        // All three checks must pass. An empty but non-null list still reaches
                        // saveAll and still fires 772.
                        if (resp != null && resp.isSucc() && resp.upgrades != null) {
                            UpgradeDbManager.getInstance().saveAll(resp.upgrades);
                            EventNotifyCenter.notifyEvent(ModuleEvents.class, 772);
                        }
                    }

                    @Override
                    protected void onFailure(DataSourceResult<UpgradeListResp> dataSource) {
                        Logger.e(TAG, "checkUpgrades fail, " + dataSource.getFailureCause());
                    }
                }, ExecutorProvider.getExecutor());
    }
}
