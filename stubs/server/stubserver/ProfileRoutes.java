// Stand-in for the app's backend servers: the profile endpoints (ProfileRoutes), answered from the store in data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Profiles: the fields of profile.json's "profiles" (photos, medals, tags, hometown, school,
 * work, space, points ...) are put on the matching "users" at start, so /user/info shows them.
 * Friendship check and the following / follower lists read "follows" (userID follows
 * followID); a complaint is kept in "complaints". A user's topics come from "topics", the
 * signed-in user's topics under review from "postaudits" (each one also shown and deleted by id).
 * A user's comments come from
 * "comments" (topics), "gameComments" and "newsComments"; favourite topics from "favorites",
 * favourite games from "gameFavorites"; the credits shop from "products".
 */
final class ProfileRoutes {
    private ProfileRoutes() {
    }

    static void register(StubServer s) {
        Routes.seed(s, "profile.json");
        for (JsonElement e : s.list("profiles")) {
            JsonObject user = Routes.find(s.list("users"), "userID", e.getAsJsonObject().get("userID").getAsLong());
            if (user != null) {
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    user.add(f.getKey(), f.getValue().deepCopy());
                }
            }
        }
        Routes.on(s, "/floor/friendship/check/ANDROID/2.1", r -> {
            long me = Routes.userId(s, r);
            long other = r.getLong("user_id", 0);
            boolean iFollow = follows(s, me, other);
            boolean theyFollow = follows(s, other, me);
            // 0 they follow me, 1 I follow them, 2 both, 3 none.
            int friendship = iFollow ? (theyFollow ? 2 : 1) : (theyFollow ? 0 : 3);
            JsonObject o = Routes.ok();
            o.addProperty("friendship", friendship);
            return o;
        });
        Routes.on(s, "/floor/friendship/following/list/ANDROID/2.0", r -> users(s, r, true));
        Routes.on(s, "/floor/friendship/follower/list/ANDROID/2.0", r -> users(s, r, false));
        Routes.on(s, "/floor/post/create/list/ANDROID/2.0", r -> topics(s, r, s.list("topics"), r.getLong("user_id", 0)));
        Routes.on(s, "/floor/postaudit/create/list/ANDROID/2.0", r -> topics(s, r, s.list("postaudits"), Routes.userId(s, r)));
        Routes.on(s, "/floor/postaudit/detail/ANDROID/2.0", r -> {
            JsonObject t = Routes.find(s.list("postaudits"), "postID", r.getLong("post_id", 0), "userID", Routes.userId(s, r));
            if (t == null) {
                return Routes.fail("话题不存在");
            }
            JsonObject post = Routes.topic(s, t);
            return Routes.with(Routes.with(Routes.ok(), "user", post.remove("user")), "post", post);
        });
        Routes.on(s, "/floor/postaudit/destroy/ANDROID/2.1", r -> {
            JsonObject t = Routes.find(s.list("postaudits"), "postID", r.getLong("id", 0), "userID", Routes.userId(s, r));
            if (t == null) {
                return Routes.fail("话题不存在");
            }
            s.list("postaudits").remove(t);
            return Routes.ok();
        });
        Routes.on(s, "/floor/comment/create/list/ANDROID/2.0", r -> Routes.page(byUser(s, "comments", r), r, "comments"));
        Routes.on(s, "/tools/game/comment/create/list/ANDROID/3.6", r -> {
            JsonArray comments = new JsonArray();
            for (JsonElement e : byUser(s, "gameComments", r)) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                JsonObject game = Routes.find(s.list("games"), "appid", c.get("appId").getAsLong());
                c.addProperty("apptitle", game == null ? "" : game.get("apptitle").getAsString());
                comments.add(c);
            }
            return Routes.page(comments, r, "comments");
        });
        Routes.on(s, "/tools/game/favorite/list/ANDROID/3.6", r -> {
            long userId = r.getLong("user_id", 0);
            JsonArray games = new JsonArray();
            for (JsonElement e : s.list("gameFavorites")) {
                JsonObject f = e.getAsJsonObject();
                JsonObject game = Routes.find(s.list("games"), "appid", f.get("appId").getAsLong());
                if (f.get("userID").getAsLong() == userId && game != null) {
                    games.add(game);
                }
            }
            return Routes.page(games, r, "gameapps");
        });
        Routes.on(s, "/news/news/comment/create/list/ANDROID/1.0", r -> Routes.page(byUser(s, "newsComments", r), r, "list"));
        Routes.on(s, "/floor/post/favorite/list/ANDROID/2.0", r -> {
            long userId = r.getLong("user_id", 0);
            JsonArray found = new JsonArray();
            for (JsonElement e : s.list("favorites")) {
                JsonObject f = e.getAsJsonObject();
                JsonObject t = Routes.find(s.list("topics"), "postID", f.get("postID").getAsLong());
                if (f.get("userID").getAsLong() == userId && t != null) {
                    found.add(Routes.topic(s, t));
                }
            }
            return Routes.page(found, r, "posts");
        });
        // Removes all the signed-in user's favourites but post_ids.
        Routes.on(s, "/floor/post/favorite/destroy/NotContain/ANDROID/2.1", r -> {
            long me = Routes.userId(s, r);
            if (me == 0) {
                return Routes.fail("请先登录");
            }
            java.util.Set<String> keep = new java.util.HashSet<>(java.util.Arrays.asList(r.get("post_ids", "").split(",")));
            JsonArray favorites = s.list("favorites");
            for (int i = favorites.size() - 1; i >= 0; i--) {
                JsonObject f = favorites.get(i).getAsJsonObject();
                if (f.get("userID").getAsLong() == me && !keep.contains(f.get("postID").getAsString())) {
                    favorites.remove(i);
                }
            }
            return Routes.ok();
        });
        Routes.on(s, "/floor/product/list/ANDROID/2.1", r -> {
            JsonObject o = Routes.ok();
            o.add("products", s.list("products").deepCopy());
            JsonObject me = Routes.find(s.list("users"), "userID", Routes.userId(s, r));
            if (me != null) {
                JsonObject user = new JsonObject();
                user.addProperty("credits", me.has("credits") ? me.get("credits").getAsLong() : 0);
                o.add("user", user);
            }
            return o;
        });
        Routes.on(s, "/floor/complaint/ANDROID/2.0", r -> {
            if (Routes.userId(s, r) == 0) {
                return Routes.fail("请先登录");
            }
            JsonObject c = new JsonObject();
            c.addProperty("reporter", Routes.userId(s, r));
            c.addProperty("user_id", r.getLong("user_id", 0));
            s.list("complaints").add(c);
            JsonObject o = Routes.ok();
            o.addProperty("msg", "举报已提交，我们会尽快处理");
            return o;
        });
    }

    /** The users user_id follows (following) or who follow user_id, with isFollow for the signed-in user. */
    private static JsonObject users(StubServer s, StubServer.Request r, boolean following) {
        long userId = r.getLong("user_id", 0);
        long me = Routes.userId(s, r);
        JsonArray found = new JsonArray();
        for (JsonElement e : s.list("follows")) {
            JsonObject f = e.getAsJsonObject();
            long from = f.get("userID").getAsLong();
            long to = f.get("followID").getAsLong();
            if ((following ? from : to) != userId) {
                continue;
            }
            JsonObject user = Routes.find(s.list("users"), "userID", following ? to : from);
            if (user != null) {
                JsonObject u = new JsonObject();
                for (String key : new String[]{"userID", "nick", "avatar", "gender", "age"}) {
                    u.add(key, user.get(key));
                }
                u.addProperty("isFollow", follows(s, me, user.get("userID").getAsLong()));
                found.add(u);
            }
        }
        return Routes.page(found, r, "users");
    }

    /** The topics of all written by userId, newest first, paged under "posts". */
    private static JsonObject topics(StubServer s, StubServer.Request r, JsonArray all, long userId) {
        java.util.List<JsonObject> mine = new java.util.ArrayList<>();
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("userID").getAsLong() == userId) {
                mine.add(e.getAsJsonObject());
            }
        }
        mine.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        JsonArray found = new JsonArray();
        for (JsonObject t : mine) {
            found.add(Routes.topic(s, t));
        }
        return Routes.page(found, r, "posts");
    }

    /** The entries of the store list key written by user_id, newest first. */
    private static JsonArray byUser(StubServer s, String key, StubServer.Request r) {
        long userId = r.getLong("user_id", 0);
        java.util.List<JsonObject> mine = new java.util.ArrayList<>();
        for (JsonElement e : s.list(key)) {
            if (e.getAsJsonObject().get("userID").getAsLong() == userId) {
                mine.add(e.getAsJsonObject());
            }
        }
        mine.sort((a, b) -> Long.compare(b.get("createTime").getAsLong(), a.get("createTime").getAsLong()));
        JsonArray found = new JsonArray();
        for (JsonObject c : mine) {
            found.add(c);
        }
        return found;
    }

    private static boolean follows(StubServer s, long from, long to) {
        return Routes.find(s.list("follows"), "userID", from, "followID", to) != null;
    }
}
