// Stand-in for the app's backend servers: the forum endpoints (BoardRoutes), answered from the store in data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class BoardRoutes {
    private BoardRoutes() {
    }

    static void register(StubServer s) {
        // ---- a board's topics and the following feed: TopicModule.requestTopicListByTag ----
        // sort_by is MENU_TOPIC_LIST's ordinal: 0 last active, 1 created, 2 essence (digest only).
        // cat_id 0 is the feed of the boards the signed-in user follows ("boardFollows").
        Routes.on(s, "/floor/post/list/ANDROID/2.1", r -> {
            long catId = r.getLong("cat_id", 0);
            long tagId = r.getLong("tag_id", 0);
            final int sortBy = r.getInt("sort_by", 0);
            long userId = Routes.userId(s, r);
            Set<Long> boards = new HashSet<>();
            for (JsonElement e : s.list("boardFollows")) {
                if (e.getAsJsonObject().get("userID").getAsLong() == userId) {
                    boards.add(e.getAsJsonObject().get("categoryID").getAsLong());
                }
            }
            List<JsonObject> posts = new ArrayList<>();
            List<JsonObject> pinned = new ArrayList<>();
            for (JsonElement e : s.list("topics")) {
                JsonObject t = e.getAsJsonObject();
                long cat = t.get("categoryID").getAsLong();
                if (catId == 0 ? !boards.contains(cat) : cat != catId) {
                    continue;
                }
                if (tagId != 0 && (!t.has("tagID") || t.get("tagID").getAsLong() != tagId)) {
                    continue;
                }
                if (sortBy == 2 && t.get("isGood").getAsInt() != 1) {
                    continue;
                }
                JsonObject o = topic(s, t);
                o.addProperty("activeTime", activeTime(s, t));
                if (catId != 0 && (get(t, "notice") > 0 || get(t, "weight") > 0)) {
                    pinned.add(o);
                } else {
                    posts.add(o);
                }
            }
            posts.sort(Comparator.comparingLong(
                    (JsonObject t) -> t.get(sortBy == 0 ? "activeTime" : "createTime").getAsLong()).reversed());
            JsonArray all = new JsonArray();
            for (JsonObject t : posts) {
                all.add(t);
            }
            JsonObject o = Routes.page(all, r, "posts");
            if (r.getInt("start", 0) == 0 && !pinned.isEmpty()) {
                JsonArray top = new JsonArray();
                for (JsonObject t : pinned) {
                    top.add(t);
                }
                o.add("weightAndTopPost", top);
            }
            JsonObject cat = Routes.find(s.list("categories"), "categoryID", catId);
            if (cat != null) {
                JsonObject c = cat.deepCopy();
                c.addProperty("isSubscribe", boards.contains(catId) ? 1 : 0);
                if (!c.has("subscribeType")) {
                    c.addProperty("subscribeType", 2);
                }
                if (!c.has("tags")) {
                    c.add("tags", new JsonArray());
                }
                o.add("category", c);
            }
            return o;
        });

        // ---- board actions: SignInTask (signed today?), SubscribeTask (follow / unfollow) ----
        Routes.on(s, "/floor/user/signin/check/ANDROID/2.1", r -> {
            long userId = Routes.userId(s, r);
            long today = java.time.LocalDate.now().toEpochDay();
            int signed = 0;
            for (JsonElement e : s.list("signindays")) {
                JsonObject d = e.getAsJsonObject();
                if (d.get("userID").getAsLong() == userId && d.get("day").getAsLong() == today) {
                    signed = 1;
                }
            }
            JsonObject o = Routes.ok();
            o.addProperty("signin", signed);
            return o;
        });
        Routes.on(s, "/floor/category/subscibe/ANDROID/2.0", r -> follow(s, r, true));
        Routes.on(s, "/floor/category/unsubscibe/ANDROID/2.0", r -> follow(s, r, false));
    }

    /** Adds or removes the signed-in user's follow of the board cat_id in "boardFollows". */
    private static JsonObject follow(StubServer s, StubServer.Request r, boolean on) {
        long userId = Routes.userId(s, r);
        if (userId == 0) {
            return Routes.fail("请先登录");
        }
        // SubscribeTask sends cat_id, TopicModule.subscribeZone cat_ids.
        long catId = r.getLong("cat_id", r.getLong("cat_ids", 0));
        JsonArray all = s.list("boardFollows");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject f = all.get(i).getAsJsonObject();
            if (f.get("userID").getAsLong() == userId && f.get("categoryID").getAsLong() == catId) {
                all.remove(i);
            }
        }
        if (on) {
            JsonObject f = new JsonObject();
            f.addProperty("userID", userId);
            f.addProperty("categoryID", catId);
            all.add(f);
        }
        return Routes.ok();
    }

    /** The time of the topic's latest comment, or its creation time without comments. */
    private static long activeTime(StubServer s, JsonObject t) {
        long time = t.get("createTime").getAsLong();
        for (JsonElement e : s.list("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("postID").getAsLong() == t.get("postID").getAsLong()) {
                time = Math.max(time, c.get("createTime").getAsLong());
            }
        }
        return time;
    }

    private static int get(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsInt() : 0;
    }

    /** A topic as lists show it, with its author and board. */
    private static JsonObject topic(StubServer s, JsonObject t) {
        JsonObject o = t.deepCopy();
        JsonObject user = Routes.find(s.list("users"), "userID", t.get("userID").getAsLong());
        if (user != null) {
            JsonObject u = new JsonObject();
            for (String key : new String[]{"userID", "nick", "avatar", "gender", "age", "level"}) {
                u.add(key, user.get(key));
            }
            o.add("user", u);
        }
        JsonObject cat = Routes.find(s.list("categories"), "categoryID", t.get("categoryID").getAsLong());
        if (cat != null) {
            JsonObject c = new JsonObject();
            c.add("categoryID", cat.get("categoryID"));
            c.add("title", cat.get("title"));
            o.add("category", c);
        }
        return o;
    }
}
