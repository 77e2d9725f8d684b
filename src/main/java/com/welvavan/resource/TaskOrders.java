package com.welvavan.resource;

import com.welvavan.controller.stream.core.StreamManager;
import com.welvavan.controller.stream.order.Order;
import com.welvavan.module.GameInfo;
import com.welvavan.module.ResDbInfo;

/**
 * Finds the download order of a game or of a download record (its task id is the app id).
 */
public class TaskOrders {

    public static Order findOrderForGame(GameInfo info) {
        return StreamManager.getInstance().getOrder(String.valueOf(info.appid));
    }

    public static Order findOrderForDbInfo(ResDbInfo info) {
        return findOrderForGame(info);
    }
}
