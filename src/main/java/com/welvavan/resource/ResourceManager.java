package com.welvavan.resource;

import com.welvavan.controller.stream.core.StreamManager;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.module.GameInfo;

/**
 * Answers where each downloadable resource stands, from the download engine's orders.
 */
public class ResourceManager {

    private static ResourceManager instance;

    private volatile boolean parallelSwitchOpen;

    private ResourceManager() {
    }

    public static synchronized void init() {
        if (instance == null) {
            instance = new ResourceManager();
        }
    }

    public static synchronized ResourceManager getInstance() {
        return instance;
    }

    /**
     * The state of the game's download order (its task id is the app id); INIT when the game has
     * none.
     */
    public ResourceState getResourceState(GameInfo info) {
        Order order = StreamManager.getInstance().getOrder(String.valueOf(info.appid));
        return order == null ? ResourceState.init() : ResourceState.of(order);
    }

    /**
     * Whether the server allows running games in the parallel space; set from the virtual switch
     * request at start.
     */
    public void setParallelSwitchOpen(boolean open) {
        parallelSwitchOpen = open;
    }
}
