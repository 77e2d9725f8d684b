// Stand-in for the app's backend servers: the game hub endpoints (GameRoutes), answered from the store in games.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class GameRoutes {
    private GameRoutes() {
    }

    static void register(StubServer s) {
        Routes.seed(s, "games.json");

        // ---- game hub: the game tab's filters and lists, the emulator tab (HomeResourceRequester) ----
        Routes.on(s, "/tools/game/filter/conditions/ANDROID/3.6",
                r -> Routes.merge(Routes.ok(), s.store.getAsJsonObject("gameFilter")));
        Routes.on(s, "/tools/emulator/category/ANDROID/3.6",
                r -> Routes.with(Routes.ok(), "catelist", s.list("emulatorCategories").deepCopy()));
        // cat_id is a game category or an emulator category, tag_id a tag (0 for all), order_type 1 smallest first.
        Routes.on(s, "/tools/resource/list/ANDROID/3.6", r -> {
            JsonObject filter = s.store.getAsJsonObject("gameFilter");
            JsonObject cate = Routes.find(filter.getAsJsonArray("catelist"), "id", r.getLong("cat_id", 0));
            if (cate == null) {
                cate = Routes.find(s.list("emulatorCategories"), "id", r.getLong("cat_id", 0));
            }
            JsonObject tag = Routes.find(filter.getAsJsonArray("taglist"), "id", r.getLong("tag_id", 0));
            List<JsonObject> games = new ArrayList<>();
            for (JsonElement e : s.list("games")) {
                JsonObject g = e.getAsJsonObject();
                if (!g.has("book") && matches(g, cate) && matches(g, tag)) {
                    games.add(g);
                }
            }
            if (r.getInt("order_type", 0) == 1) {
                games.sort(Comparator.comparingDouble((JsonObject g) -> g.get("appsize").getAsDouble()));
            }
            return Routes.page(array(games), r, "gameapps");
        });

        // ---- a game's detail page (ResourceCuzAcitivity) and its favourite button (AreaDetailManager) ----
        Routes.on(s, "/tools/game/detail/ANDROID/3.6", r -> {
            JsonObject game = Routes.find(s.list("games"), "appid", r.getLong("app_id", 0));
            if (game == null) {
                return Routes.fail("游戏不存在");
            }
            JsonObject o = Routes.with(Routes.ok(), "gameinfo", game.deepCopy());
            JsonArray shots = new JsonArray();
            for (int i = 1; i <= 3; i++) {
                shots.add("/img/shot/" + game.get("appid").getAsLong() + "-" + i + ".png");
            }
            o.add("imglist", shots);
            o.add("comments", comments(s, game.get("appid").getAsLong()));
            o.addProperty("book", game.has("book") ? 1 : 0);
            o.addProperty("bookStatus", booking(s, Routes.userId(s, r), game.get("appid").getAsLong()) == null ? 0 : 1);
            return o;
        });
        Routes.on(s, "/tools/game/favorite/check/ANDROID/3.6", r -> {
            JsonObject o = Routes.ok();
            o.addProperty("favorite", favorite(s, Routes.userId(s, r), r.getLong("app_id", 0)) == null ? 0 : 1);
            return o;
        });
        Routes.on(s, "/tools/game/favorite/create/ANDROID/3.6", r -> {
            long userId = Routes.userId(s, r);
            if (userId == 0) {
                return Routes.fail("请先登录");
            }
            if (favorite(s, userId, r.getLong("app_id", 0)) == null) {
                JsonObject f = new JsonObject();
                f.addProperty("userID", userId);
                f.addProperty("appId", r.getLong("app_id", 0));
                s.list("gameFavorites").add(f);
            }
            return Routes.ok();
        });
        Routes.on(s, "/tools/game/favorite/destroy/ANDROID/3.6", r -> {
            JsonObject f = favorite(s, Routes.userId(s, r), r.getLong("app_id", 0));
            if (f != null) {
                s.list("gameFavorites").remove(f);
            }
            return Routes.ok();
        });

        // ---- comments on a game, or replies (CommentGameActivity's CommentRequest, on the bbs host) ----
        // A user in "captchaUsers" must send "captchaCode" as patcha; a wrong one gets code 106.
        Routes.on(s, "/floor/game/comment/create/ANDROID/2.0", r -> {
            long userId = Routes.userId(s, r);
            if (userId == 0) {
                return Routes.fail("请先登录");
            }
            boolean asks = false;
            for (JsonElement e : s.list("captchaUsers")) {
                asks |= e.getAsLong() == userId;
            }
            if (asks && !s.store.get("captchaCode").getAsString().equalsIgnoreCase(r.get("patcha", ""))) {
                JsonObject o = Routes.fail("验证码错误");
                o.addProperty("code", 106);
                return o;
            }
            JsonArray all = s.list("gameComments");
            JsonObject c = new JsonObject();
            c.addProperty("commentID", 7000 + all.size() + 1);
            c.addProperty("appId", r.getLong("app_id", 0));
            c.addProperty("userID", userId);
            c.addProperty("detail", r.get("detail", ""));
            c.addProperty("createTime", System.currentTimeMillis());
            c.addProperty("refID", r.getLong("comment_id", 0));
            all.add(c);
            return Routes.ok();
        });

        // ---- the resource search (HomeModule): hot keywords, suggestions while typing, results ----
        Routes.on(s, "/tools/search/recommend/list/ANDROID/3.6",
                r -> Routes.merge(Routes.ok(), s.store.getAsJsonObject("searchKeywords")));
        Routes.on(s, "/search/game/search/suggest/ANDROID/1.1", r -> {
            List<JsonObject> found = search(s, r.get("keyword", ""));
            JsonObject o = Routes.ok();
            o.add("result", found.isEmpty() ? null : found.get(0));
            JsonArray keywords = new JsonArray();
            for (int i = 0; i < Math.min(5, found.size()); i++) {
                keywords.add(found.get(i).get("apptitle"));
            }
            o.add("keywords", keywords);
            return o;
        });
        // No game found: the first three games are recommended instead.
        Routes.on(s, "/search/game/search/ANDROID/1.1", r -> {
            JsonObject o = Routes.page(array(search(s, r.get("keyword", ""))), r, "gameapps");
            JsonArray recommends = new JsonArray();
            if (o.getAsJsonArray("gameapps").size() == 0) {
                for (int i = 0; i < 3; i++) {
                    recommends.add(s.list("games").get(i));
                }
            }
            o.add("recommends", recommends);
            return o;
        });

        // ---- the resource hub's tools (HomeResourceRequester.requestResourceTool): the "工具" games ----
        Routes.on(s, "/tools/game/category/list/ANDROID/3.6", r -> {
            List<JsonObject> tools = new ArrayList<>();
            for (JsonElement e : s.list("games")) {
                if ("工具".equals(e.getAsJsonObject().get("categoryname").getAsString())) {
                    tools.add(e.getAsJsonObject());
                }
            }
            return Routes.page(array(tools), r, "gameapps");
        });

        // ---- game topics (专题): HomeModule.requestTopicList ----
        Routes.on(s, "/tools/game/topic/list/ANDROID/3.6", r -> Routes.page(s.list("gameTopics"), r, "topiclist"));
        // A topic with its games: TopicModule.requestResourceTopic.
        Routes.on(s, "/tools/game/topic/detail/ANDROID/3.6", r -> {
            JsonObject topic = Routes.find(s.list("gameTopics"), "topicid", r.getLong("topic_id", 0));
            if (topic == null) {
                return Routes.fail("专题不存在");
            }
            JsonArray apps = new JsonArray();
            for (JsonElement id : topic.getAsJsonArray("appids")) {
                JsonObject game = Routes.find(s.list("games"), "appid", id.getAsLong());
                if (game != null) {
                    apps.add(game);
                }
            }
            JsonObject o = Routes.with(Routes.ok(), "topicInfo", topic.deepCopy());
            return Routes.with(o, "applist", apps);
        });

        // ---- reservations (预约) of games not out yet: HomeResourceRequester's booking requests ----
        Routes.on(s, "/tools/book/list/ANDROID/3.6", r -> {
            long userId = Routes.userId(s, r);
            List<JsonObject> books = new ArrayList<>();
            for (JsonElement e : s.list("games")) {
                JsonObject g = e.getAsJsonObject();
                if (g.has("book")) {
                    JsonObject b = new JsonObject();
                    b.add("appId", g.get("appid"));
                    b.add("title", g.get("apptitle"));
                    b.add("appLogo", g.get("applogo"));
                    b.add("categoryName", g.get("categoryname"));
                    b.add("publishDate", g.getAsJsonObject("book").get("publishDate"));
                    b.addProperty("bookStatus", booking(s, userId, g.get("appid").getAsLong()) == null ? 0 : 1);
                    books.add(b);
                }
            }
            return Routes.page(array(books), r, "appLists");
        });
        Routes.on(s, "/tools/book/create/ANDROID/3.6", r -> {
            long userId = Routes.userId(s, r);
            long appId = r.getLong("app_id", 0);
            if (userId == 0) {
                return Routes.fail("请先登录");
            }
            if (booking(s, userId, appId) == null) {
                JsonObject b = new JsonObject();
                b.addProperty("userID", userId);
                b.addProperty("appId", appId);
                b.addProperty("phone", r.get("phone", ""));
                s.list("bookings").add(b);
            }
            return Routes.ok();
        });
        // Cancels the signed-in user's reservation of the app.
        Routes.on(s, "/tools/book/status/ANDROID/3.6", r -> {
            JsonObject b = booking(s, Routes.userId(s, r), r.getLong("app_id", 0));
            if (b == null) {
                return Routes.fail("没有预约");
            }
            s.list("bookings").remove(b);
            return Routes.ok();
        });
    }

    /** The games out already whose title holds the key. */
    private static List<JsonObject> search(StubServer s, String key) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.list("games")) {
            JsonObject g = e.getAsJsonObject();
            if (!g.has("book") && !key.isEmpty() && g.get("apptitle").getAsString().contains(key)) {
                found.add(g);
            }
        }
        return found;
    }

    /** Whether a game meets a filter condition: its category and tag, where the condition names them. */
    private static boolean matches(JsonObject game, JsonObject condition) {
        if (condition == null) {
            return true;
        }
        if (condition.has("category")
                && !condition.get("category").getAsString().equals(game.get("categoryname").getAsString())) {
            return false;
        }
        return !condition.has("tag") || game.getAsJsonArray("tags").contains(condition.get("tag"));
    }

    /** A game's comments, newest first, each with its author (and the medals the author wears) and the comment it replies to. */
    private static JsonArray comments(StubServer s, long appId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : s.list("gameComments")) {
            if (e.getAsJsonObject().get("appId").getAsLong() == appId) {
                list.add(e.getAsJsonObject());
            }
        }
        list.sort(Comparator.comparingLong((JsonObject c) -> c.get("createTime").getAsLong()).reversed());
        JsonArray out = new JsonArray();
        for (JsonObject c : list) {
            JsonObject o = c.deepCopy();
            o.add("user", user(s, c.get("userID").getAsLong()));
            JsonObject ref = Routes.find(s.list("gameComments"), "commentID", c.get("refID").getAsLong());
            if (ref != null) {
                JsonObject q = new JsonObject();
                q.add("nick", user(s, ref.get("userID").getAsLong()).get("nick"));
                q.add("text", ref.get("detail"));
                q.addProperty("state", 0);
                o.add("refComment", q);
            }
            out.add(o);
        }
        return out;
    }

    private static JsonObject user(StubServer s, long userId) {
        JsonObject user = Routes.find(s.list("users"), "userID", userId);
        JsonObject u = new JsonObject();
        for (String key : new String[]{"userID", "nick", "avatar", "gender", "age"}) {
            u.add(key, user.get(key));
        }
        JsonObject profile = Routes.find(s.list("profiles"), "userID", userId);
        if (profile != null) {
            u.add("medalList", profile.get("medalList"));
        }
        return u;
    }

    private static JsonObject favorite(StubServer s, long userId, long appId) {
        return Routes.find(s.list("gameFavorites"), "userID", userId, "appId", appId);
    }

    private static JsonObject booking(StubServer s, long userId, long appId) {
        return Routes.find(s.list("bookings"), "userID", userId, "appId", appId);
    }

    private static JsonArray array(List<JsonObject> items) {
        JsonArray out = new JsonArray();
        for (JsonObject o : items) {
            out.add(o);
        }
        return out;
    }
}
