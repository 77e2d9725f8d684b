// Stand-in for the app's backend servers: the news endpoints (NewsRoutes), answered from the store in data.json and news.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class NewsRoutes {
    private NewsRoutes() {
    }

    static void register(final StubServer s) {
        Routes.seed(s, "news.json");

        // ---- an article: NewsManager.requestNewsInfo, its game, the share address ----
        Routes.on(s, "/news/news/detail/app/ANDROID/1.0", r -> {
            JsonObject n = Routes.find(s.list("news"), "infoId", r.getLong("info_id", 0));
            if (n == null) {
                return Routes.fail("资讯不存在");
            }
            JsonObject entity = n.deepCopy();
            entity.addProperty("cmtCount", comments(s, n.get("infoId").getAsLong()).size());
            return Routes.with(Routes.ok(), "entity", entity);
        });
        Routes.on(s, "/news/news/game/ANDROID/1.0", r -> {
            JsonObject n = Routes.find(s.list("news"), "infoId", r.getLong("info_id", 0));
            JsonObject game = n == null || !n.has("gameID") ? null
                    : Routes.find(s.list("games"), "appid", n.get("gameID").getAsLong());
            return game == null ? Routes.fail("没有相关游戏") : Routes.with(Routes.ok(), "gameinfo", game);
        });
        Routes.on(s, "/floor/news/share", r -> {
            JsonObject o = Routes.ok();
            o.addProperty("address", Routes.base(s) + "/news/news/share/page");
            return o;
        });
        // The shared link's page: the article as HTML.
        Routes.on(s, "/news/news/share/page", r -> {
            JsonObject n = Routes.find(s.list("news"), "infoId", r.getLong("info_id", 0));
            if (n == null) {
                return "<html><body><p>资讯不存在</p></body></html>";
            }
            return "<html><body><h3>" + n.get("title").getAsString() + "</h3>"
                    + n.get("detail").getAsString() + "</body></html>";
        });
        // More news: the other articles, newest first as the store keeps them.
        Routes.on(s, "/news/news/list/ANDROID/1.0", r -> {
            long infoId = r.getLong("info_id", 0);
            JsonArray others = new JsonArray();
            for (JsonElement e : s.list("news")) {
                if (e.getAsJsonObject().get("infoId").getAsLong() != infoId) {
                    others.add(e);
                }
            }
            return Routes.page(others, r, "list");
        });

        // ---- comments: newest first, seq is the floor in the order they were written ----
        Routes.on(s, "/news/news/comment/last/ANDROID/1.0",
                r -> Routes.page(comments(s, r.getLong("info_id", 0)), r, "list"));
        Routes.on(s, "/news/news/comment/list/ANDROID/1.0",
                r -> Routes.page(comments(s, r.getLong("info_id", 0)), r, "list"));
        Routes.on(s, "/news/news/comment/create", r -> {
            long userId = Routes.userId(s, r);
            if (userId == 0) {
                return Routes.fail("请先登录");
            }
            long infoId = r.getLong("info_id", 0);
            String text = r.get("text", "").trim();
            if (Routes.find(s.list("news"), "infoId", infoId) == null) {
                return Routes.fail("资讯不存在");
            }
            if (text.isEmpty()) {
                return Routes.fail("评论内容不能为空");
            }
            JsonArray all = s.list("newsComments");
            JsonObject c = new JsonObject();
            c.addProperty("commentID", Routes.nextId(all, "commentID"));
            c.addProperty("infoId", infoId);
            c.addProperty("userID", userId);
            c.addProperty("text", text);
            c.addProperty("createTime", System.currentTimeMillis());
            c.addProperty("refCommentID", r.getLong("comment_id", 0));
            c.addProperty("state", 0);
            all.add(c);
            JsonObject o = Routes.ok();
            o.addProperty("msg", "评论成功");
            return o;
        });

        // ---- favourites of the signed-in user ----
        Routes.on(s, "/news/news/favorite/check/ANDROID/1.0", r -> {
            long userId = Routes.userId(s, r);
            if (userId == 0) {
                return Routes.fail("请先登录");
            }
            JsonObject o = Routes.ok();
            o.addProperty("favorite", favorite(s, userId, r.getLong("info_id", 0)) >= 0 ? 1 : 0);
            return o;
        });
        Routes.on(s, "/news/news/favorite/create/ANDROID/1.0", r -> {
            long userId = Routes.userId(s, r);
            if (userId == 0) {
                return Routes.fail("请先登录");
            }
            long infoId = r.getLong("info_id", 0);
            if (Routes.find(s.list("news"), "infoId", infoId) == null) {
                return Routes.fail("资讯不存在");
            }
            if (favorite(s, userId, infoId) < 0) {
                JsonObject f = new JsonObject();
                f.addProperty("userID", userId);
                f.addProperty("infoId", infoId);
                s.list("newsFavorites").add(f);
            }
            return Routes.ok();
        });
        Routes.on(s, "/news/news/favorite/destroy/ANDROID/1.0", r -> {
            long userId = Routes.userId(s, r);
            if (userId == 0) {
                return Routes.fail("请先登录");
            }
            int i = favorite(s, userId, r.getLong("info_id", 0));
            if (i >= 0) {
                s.list("newsFavorites").remove(i);
            }
            return Routes.ok();
        });

        // ---- a share reported after WeChat answered (NewsManager.onShareSuccess) ----
        Routes.on(s, "/floor/user/share/callback/ANDROID/2.2", r -> {
            long userId = Routes.userId(s, r);
            if (userId == 0) {
                return Routes.fail("请先登录");
            }
            JsonObject share = new JsonObject();
            share.addProperty("userID", userId);
            share.addProperty("type", r.getInt("type", 0));
            share.addProperty("createTime", System.currentTimeMillis());
            s.list("shares").add(share);
            return Routes.ok();
        });
    }

    /** The comments on an article, newest first, each with its floor, author and the comment it answers. */
    private static JsonArray comments(StubServer s, long infoId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : s.list("newsComments")) {
            if (e.getAsJsonObject().get("infoId").getAsLong() == infoId) {
                mine.add(e.getAsJsonObject());
            }
        }
        JsonArray out = new JsonArray();
        for (int i = mine.size() - 1; i >= 0; i--) {
            JsonObject c = comment(s, mine.get(i));
            c.addProperty("seq", i + 1);
            long ref = mine.get(i).get("refCommentID").getAsLong();
            JsonObject refComment = ref == 0 ? null : Routes.find(s.list("newsComments"), "commentID", ref);
            if (refComment != null) {
                c.add("refComment", comment(s, refComment));
            }
            out.add(c);
        }
        return out;
    }

    private static JsonObject comment(StubServer s, JsonObject stored) {
        JsonObject c = stored.deepCopy();
        c.add("user", user(s, stored.get("userID").getAsLong()));
        c.add("nick", c.getAsJsonObject("user").get("nick"));
        return c;
    }

    /** A user as comments show their author. */
    private static JsonObject user(StubServer s, long userId) {
        JsonObject user = Routes.find(s.list("users"), "userID", userId);
        JsonObject u = new JsonObject();
        if (user != null) {
            for (String key : new String[]{"userID", "nick", "avatar", "gender", "age"}) {
                u.add(key, user.get(key));
            }
        }
        return u;
    }

    /** The index of the user's favourite of the article in "newsFavorites", -1 when none. */
    private static int favorite(StubServer s, long userId, long infoId) {
        JsonArray all = s.list("newsFavorites");
        for (int i = 0; i < all.size(); i++) {
            JsonObject f = all.get(i).getAsJsonObject();
            if (f.get("userID").getAsLong() == userId && f.get("infoId").getAsLong() == infoId) {
                return i;
            }
        }
        return -1;
    }
}
