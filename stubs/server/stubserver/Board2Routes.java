// Stand-in for the app's backend servers: the board endpoints of Board2Routes (user state, board detail, the add-board list).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * A user's state (a user's "state": 0 normal, 1 locked, 2 banned from saying, 3 appealing, with
 * "stateMsg"), a board's detail (its rules page), and the add-board list: a header row (type 1)
 * "已关注的版块" with the boards the signed-in user follows, then "更多版块" with the others
 * (board rows have type 2). Following and unfollowing go through BoardRoutes' subscribe routes.
 */
final class Board2Routes {
    private Board2Routes() {
    }

    static void register(StubServer s) {
        Routes.seed(s, "board2.json");

        Routes.on(s, "/floor/user/status/ANDROID/2.1", r -> {
            JsonObject user = Routes.find(s.list("users"), "userID", r.getLong("user_id", 0));
            if (user == null) {
                return Routes.fail("用户不存在");
            }
            JsonObject o = Routes.ok();
            o.addProperty("state", user.has("state") ? user.get("state").getAsInt() : 0);
            o.addProperty("msg", user.has("stateMsg") ? user.get("stateMsg").getAsString() : "");
            return o;
        });
        Routes.on(s, "/floor/category/detail/ANDROID/2.0", r -> {
            JsonObject cat = Routes.find(s.list("categories"), "categoryID", r.getLong("cat_id", 0));
            return cat == null ? Routes.fail("版块不存在") : Routes.merge(Routes.ok(), cat);
        });
        Routes.on(s, "/floor/category/forum/list/all/ANDROID/2.0", r -> {
            long userId = Routes.userId(s, r);
            JsonArray followed = new JsonArray();
            JsonArray others = new JsonArray();
            for (JsonElement e : s.list("categories")) {
                JsonObject c = e.getAsJsonObject();
                long catId = c.get("categoryID").getAsLong();
                JsonObject row = new JsonObject();
                for (String key : new String[]{"categoryID", "title", "description", "icon"}) {
                    row.add(key, c.get(key));
                }
                if (c.has("tags")) {
                    row.add("tags", c.get("tags"));
                }
                row.addProperty("type", 2);
                boolean follows = follows(s, userId, catId);
                row.addProperty("isSubscribe", follows ? 1 : 0);
                (follows ? followed : others).add(row);
            }
            JsonArray rows = new JsonArray();
            rows.add(header("已关注的版块"));
            rows.addAll(followed);
            rows.add(header("更多版块"));
            rows.addAll(others);
            return Routes.with(Routes.ok(), "categories", rows);
        });
    }

    private static JsonObject header(String title) {
        JsonObject o = new JsonObject();
        o.addProperty("categoryID", 0);
        o.addProperty("type", 1);
        o.addProperty("title", title);
        return o;
    }

    private static boolean follows(StubServer s, long userId, long catId) {
        return Routes.find(s.list("boardFollows"), "userID", userId, "categoryID", catId) != null;
    }
}
