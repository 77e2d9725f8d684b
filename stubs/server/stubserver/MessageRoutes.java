// Stand-in for the app's backend servers: the message center and the push binding endpoints (MessageRoutes), answered from the store in data.json and messages.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class MessageRoutes {
    private MessageRoutes() {
    }

    static void register(final StubServer s) {
        Routes.seed(s, "messages.json");

        // ---- the message center: the signed-in user's replies, mentions and system messages,
        // newest first; the ones sent are marked read ----
        Routes.on(s, "/floor/message/new/list/ANDROID/2.1", r -> {
            long userId = Routes.userId(s, r);
            if (userId == 0) {
                return Routes.fail("请先登录");
            }
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : s.list("messages")) {
                if (e.getAsJsonObject().get("userID").getAsLong() == userId) {
                    mine.add(e.getAsJsonObject());
                }
            }
            mine.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
            JsonArray items = new JsonArray();
            for (JsonObject m : mine) {
                items.add(item(s, m));
            }
            JsonObject page = Routes.page(items, r, "datas");
            int start = r.getInt("start", 0);
            for (int i = start; i < Math.min(mine.size(), start + r.getInt("count", 20)); i++) {
                mine.get(i).addProperty("read", 1);
            }
            return page;
        });

        // ---- push binding: the push client's cloud id to this device, and this device to the
        // signed-in user ----
        Routes.on(s, "/floor/cloud/bind/ANDROID/2.1", r -> {
            JsonObject b = new JsonObject();
            b.addProperty("cloudId", r.get("cloud_id", ""));
            b.addProperty("pushWay", r.getInt("push_way", 0));
            b.addProperty("deviceId", r.get("device_id", ""));
            b.addProperty("appType", r.getInt("app_type", 0));
            s.list("cloudBinds").add(b);
            return Routes.ok();
        });
        Routes.on(s, "/floor/device/bind/ANDROID/2.1", r -> {
            long userId = Routes.userId(s, r);
            if (userId == 0) {
                return Routes.fail("请先登录");
            }
            JsonObject b = new JsonObject();
            b.addProperty("userID", userId);
            b.addProperty("deviceId", r.get("device_id", ""));
            b.addProperty("appType", r.getInt("app_type", 0));
            s.list("deviceBinds").add(b);
            return Routes.ok();
        });
    }

    /** A stored message as the app's SysMsgItem: its sender (the system when none), text and links. */
    private static JsonObject item(StubServer s, JsonObject m) {
        long senderId = m.has("senderID") ? m.get("senderID").getAsLong() : 0;
        JsonObject sender = Routes.find(s.list("users"), "userID", senderId);
        JsonObject user = new JsonObject();
        user.addProperty("userID", senderId);
        user.addProperty("nick", sender == null ? "系统消息" : sender.get("nick").getAsString());
        user.addProperty("avatar", sender == null ? "/img/avatar/system.png" : sender.get("avatar").getAsString());
        user.addProperty("gender", sender == null ? 0 : sender.get("gender").getAsInt());
        user.addProperty("age", sender == null ? 0 : sender.get("age").getAsInt());
        JsonObject content = new JsonObject();
        content.add("userInfo", user);
        content.addProperty("text", m.get("text").getAsString());
        content.add("images", m.has("images") ? m.get("images").deepCopy() : new JsonArray());
        if (m.has("appId")) {
            JsonObject book = new JsonObject();
            book.addProperty("appId", m.get("appId").getAsLong());
            content.add("bookInfo", book);
        }
        JsonObject item = new JsonObject();
        item.addProperty("contentType", m.has("contentType") ? m.get("contentType").getAsLong() : 0);
        item.addProperty("createTime", m.get("createTime").getAsLong());
        item.addProperty("copyContent", m.has("copyContent") ? m.get("copyContent").getAsString() : "");
        item.add("content", content);
        return item;
    }
}
