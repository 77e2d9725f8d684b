// Stand-in for the app's backend servers: the forum endpoints (SearchRoutes), answered from the store in data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

/**
 * Searching a board (TopicSearchActivity): topics whose title or detail hold the keyword (in the
 * board cat_id, all boards for 0), users whose nick holds it, each with whether the signed-in
 * user follows them ("follows": userID follows followID); follow and unfollow change "follows".
 * Pages by start/count.
 */
final class SearchRoutes {
    private SearchRoutes() {
    }

    static void register(StubServer s) {
        Routes.on(s, "/floor/post/search/ANDROID/2.1", r -> topics(s, r));
        Routes.on(s, "/floor/user/search/ANDROID/2.2", r -> users(s, r));
        Routes.on(s, "/floor/friendship/follow/ANDROID/2.0", r -> follow(s, r, true));
        Routes.on(s, "/floor/friendship/unfollow/ANDROID/2.0", r -> follow(s, r, false));
    }

    private static JsonObject topics(StubServer s, StubServer.Request r) {
        String keyword = r.get("keyword", "").toLowerCase(Locale.ROOT);
        long catId = r.getLong("cat_id", 0);
        JsonArray found = new JsonArray();
        for (JsonElement e : s.list("topics")) {
            JsonObject t = e.getAsJsonObject();
            if (catId != 0 && t.get("categoryID").getAsLong() != catId) {
                continue;
            }
            if (!keyword.isEmpty() && (text(t, "title").contains(keyword) || text(t, "detail").contains(keyword))) {
                found.add(topic(s, t));
            }
        }
        return Routes.page(found, r, "posts");
    }

    private static JsonObject users(StubServer s, StubServer.Request r) {
        String keyword = r.get("keyword", "").toLowerCase(Locale.ROOT);
        long me = Routes.userId(s, r);
        JsonArray found = new JsonArray();
        for (JsonElement e : s.list("users")) {
            JsonObject user = e.getAsJsonObject();
            if (!keyword.isEmpty() && text(user, "nick").contains(keyword)) {
                JsonObject u = new JsonObject();
                for (String key : new String[]{"userID", "nick", "avatar", "gender", "age"}) {
                    u.add(key, user.get(key));
                }
                u.addProperty("isFollow", following(s, me, user.get("userID").getAsLong()) != null);
                found.add(u);
            }
        }
        return Routes.page(found, r, "users");
    }

    private static JsonObject follow(StubServer s, StubServer.Request r, boolean follow) {
        long me = Routes.userId(s, r);
        if (me == 0) {
            return Routes.fail("请先登录");
        }
        long other = r.getLong("user_id", 0);
        if (Routes.find(s.list("users"), "userID", other) == null) {
            return Routes.fail("用户不存在");
        }
        JsonObject row = following(s, me, other);
        if (follow && row == null) {
            row = new JsonObject();
            row.addProperty("userID", me);
            row.addProperty("followID", other);
            s.list("follows").add(row);
        } else if (!follow && row != null) {
            s.list("follows").remove(row);
        }
        return Routes.ok();
    }

    /** The "follows" row of me following other, or null. */
    private static JsonObject following(StubServer s, long me, long other) {
        for (JsonElement e : s.list("follows")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("userID").getAsLong() == me && o.get("followID").getAsLong() == other) {
                return o;
            }
        }
        return null;
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString().toLowerCase(Locale.ROOT) : "";
    }

    /** A topic as lists show it, with its author. */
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
        return o;
    }

    /** The signed-in user's id from the "_key" the app adds to each request, 0 when none. */
}
