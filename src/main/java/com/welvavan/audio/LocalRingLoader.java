package com.welvavan.audio;

import com.welvavan.db.RingDbHelper;
import com.welvavan.framework.DownloadEvents;
import com.welvavan.framework.base.notification.CallbackHandler;
import com.welvavan.framework.base.notification.EventNotifyCenter;
import com.welvavan.image.core.common.executors.ExecutorProvider;
import com.welvavan.module.ModuleEvents;
import com.welvavan.module.area.ring.RingDbInfo;
import com.welvavan.module.area.ring.RingInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The rings on the device: the downloaded rings whose files are still there (downUrl is the
 * file's path). They are read in the background on first use and again after each finished
 * download; ModuleEvents 582 tells that the list was read.
 */
public class LocalRingLoader {

    private static volatile List<RingInfo> localRings = new ArrayList<RingInfo>();
    private static CallbackHandler downloadCallback;

    /**
     * The rings read so far (empty until the first read is done).
     */
    public static synchronized List<RingInfo> getLocalRings() {
        if (downloadCallback == null) {
            downloadCallback = new CallbackHandler() {
                @EventNotifyCenter.MessageHandler(message = 256)
                public void onDownloadSucc(String url, String path) {
                    load();
                }
            };
            EventNotifyCenter.add(DownloadEvents.class, downloadCallback);
            load();
        }
        return new ArrayList<RingInfo>(localRings);
    }

    private static void load() {
        ExecutorProvider.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<RingInfo> rings = new ArrayList<RingInfo>();
                for (RingDbInfo dbInfo : RingDbHelper.getInstance().findAll()) {
                    if (new File(dbInfo.path).exists()) {
                        RingInfo ring = new RingInfo();
                        ring.name = dbInfo.name;
                        ring.downUrl = dbInfo.path;
                        rings.add(ring);
                    }
                }
                localRings = rings;
                EventNotifyCenter.notifyEvent(ModuleEvents.class, 582);
            }
        });
    }
}
