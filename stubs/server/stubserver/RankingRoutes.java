// Stand-in for the app's backend servers: the forum endpoints (RankingRoutes), answered from the store in data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A board's rankings (CategoryDarenActivity): the week's sign-ins ("signins": categoryID, userID,
 * weektotal) and the week's rewards received ("rewards": categoryID, userID, weektotal), each
 * ranked by weektotal, paged by start/count, with the signed-in user's own row as "userDaren".
 */
final class RankingRoutes {
    private RankingRoutes() {
    }

    static void register(StubServer s) {
        Routes.on(s, "/floor/sgin/list/ANDROID/2.2", r -> ranking(s, r, "signins", "sign", "user"));
        Routes.on(s, "/floor/daren/list/ANDROID/2.0", r -> ranking(s, r, "rewards", "daren", "daren"));
    }

    /**
     * One page of the board's ranking from the store list, rows under listKey, each row's user
     * under userKey; userDaren is the signed-in user's row (seq 0 when not ranked).
     */
    private static JsonObject ranking(StubServer s, StubServer.Request r, String store, String listKey,
                                      String userKey) {
        long catId = r.getLong("cat_id", 0);
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement e : s.list(store)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("categoryID").getAsLong() == catId) {
                entries.add(o);
            }
        }
        entries.sort((a, b) -> Long.compare(b.get("weektotal").getAsLong(), a.get("weektotal").getAsLong()));

        long me = Routes.userId(s, r);
        JsonObject mine = null;
        JsonArray rows = new JsonArray();
        for (int i = 0; i < entries.size(); i++) {
            JsonObject row = row(s, i + 1, entries.get(i), userKey);
            rows.add(row);
            if (entries.get(i).get("userID").getAsLong() == me) {
                mine = row;
            }
        }
        if (mine == null && me != 0) {
            JsonObject none = new JsonObject();
            none.addProperty("userID", me);
            none.addProperty("weektotal", 0);
            mine = row(s, 0, none, userKey);
        }
        JsonObject o = Routes.page(rows, r, listKey);
        if (mine != null) {
            o.add("userDaren", mine);
        }
        return o;
    }

    private static JsonObject row(StubServer s, long seq, JsonObject entry, String userKey) {
        JsonObject row = new JsonObject();
        row.addProperty("seq", seq);
        row.add("weektotal", entry.get("weektotal"));
        row.add(userKey, user(s, entry.get("userID").getAsLong()));
        return row;
    }

    /** A user as the ranking rows show them. */
    private static JsonObject user(StubServer s, long userId) {
        JsonObject user = Routes.find(s.list("users"), "userID", userId);
        JsonObject u = new JsonObject();
        u.addProperty("userID", userId);
        if (user != null) {
            for (String key : new String[]{"nick", "avatar", "gender", "age", "role", "identityTitle", "identityColor"}) {
                if (user.has(key)) {
                    u.add(key, user.get(key));
                }
            }
        }
        return u;
    }

    /** The signed-in user's id from the "_key" the app adds to each request, 0 when none. */
}
