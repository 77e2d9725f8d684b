// Stand-in for the app's backend servers: the forum endpoints (TopicRoutes), answered from the store in data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

final class TopicRoutes {
    private TopicRoutes() {
    }

    static void register(final StubServer s) {
        // ---- reading a topic: TopicModule.requestTopicDetail, praise, comment, favourite ----
        on(s, "/floor/post/detail/ANDROID/2.3", r -> {
            long postId = r.getLong("post_id", 0);
            JsonObject t = Routes.find(s.list("topics"), "postID", postId);
            if (t == null) {
                return Routes.fail("话题不存在");
            }
            List<JsonObject> comments = new ArrayList<>();
            for (JsonElement e : s.list("comments")) {
                if (e.getAsJsonObject().get("postID").getAsLong() == postId) {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    c.add("user", user(s, c.get("userID").getAsLong()));
                    comments.add(c);
                }
            }
            int pageNo = Math.max(1, r.getInt("page_no", 1));
            int pageSize = Math.max(1, r.getInt("page_size", 20));
            JsonArray page = new JsonArray();
            for (int i = (pageNo - 1) * pageSize; i < Math.min(comments.size(), pageNo * pageSize); i++) {
                page.add(comments.get(i));
            }
            JsonObject post = t.deepCopy();
            post.addProperty("commentCount", comments.size());
            post.add("category", Routes.find(s.list("categories"), "categoryID", t.get("categoryID").getAsLong()));
            JsonObject o = Routes.ok();
            o.add("post", post);
            o.add("user", user(s, t.get("userID").getAsLong()));
            o.add("comments", page);
            o.addProperty("currPageNo", pageNo);
            o.addProperty("totalPage", Math.max(1, (comments.size() + pageSize - 1) / pageSize));
            o.addProperty("praiseCount", count(s.list("praises"), 0, postId));
            long userId = Routes.userId(s, r);
            o.addProperty("isFavorite", userId != 0 && count(s.list("favorites"), userId, postId) > 0 ? 1 : 0);
            return o;
        });
        on(s, "/floor/post/praise/check/ANDROID/2.1", r -> {
            long userId = Routes.userId(s, r);
            if (userId == 0) {
                return Routes.fail("请先登录");
            }
            long postId = r.getLong("post_id", 0);
            JsonObject o = Routes.ok();
            o.addProperty("isPraised", count(s.list("praises"), userId, postId) > 0 ? 1 : 0);
            return o;
        });
        on(s, "/floor/post/praise/ANDROID/2.1", r -> {
            long userId = Routes.userId(s, r);
            if (userId == 0) {
                return Routes.fail("请先登录");
            }
            long postId = r.getLong("post_id", 0);
            if (Routes.find(s.list("topics"), "postID", postId) == null) {
                return Routes.fail("话题不存在");
            }
            if (count(s.list("praises"), userId, postId) > 0) {
                return Routes.fail("已经赞过了");
            }
            s.list("praises").add(mark(userId, postId));
            return Routes.ok();
        });
        on(s, "/floor/comment/create/ANDROID/2.0", r -> {
            long userId = Routes.userId(s, r);
            if (userId == 0) {
                return Routes.fail("请先登录");
            }
            long postId = r.getLong("post_id", 0);
            String text = r.get("text", "").trim();
            if (Routes.find(s.list("topics"), "postID", postId) == null) {
                return Routes.fail("话题不存在");
            }
            if (text.isEmpty()) {
                return Routes.fail("评论内容不能为空");
            }
            JsonArray comments = s.list("comments");
            long id = 0;
            for (JsonElement e : comments) {
                id = Math.max(id, e.getAsJsonObject().get("commentID").getAsLong());
            }
            JsonObject c = new JsonObject();
            c.addProperty("commentID", id + 1);
            c.addProperty("postID", postId);
            c.addProperty("userID", userId);
            c.addProperty("text", text);
            c.addProperty("createTime", System.currentTimeMillis());
            comments.add(c);
            return Routes.ok();
        });
        on(s, "/floor/post/favorite/create/ANDROID/2.1", r -> {
            long userId = Routes.userId(s, r);
            if (userId == 0) {
                return Routes.fail("请先登录");
            }
            long postId = r.getLong("post_id", 0);
            if (Routes.find(s.list("topics"), "postID", postId) == null) {
                return Routes.fail("话题不存在");
            }
            if (count(s.list("favorites"), userId, postId) == 0) {
                s.list("favorites").add(mark(userId, postId));
            }
            return Routes.ok();
        });
        on(s, "/floor/post/favorite/batch/destroy/ANDROID/2.1", r -> {
            long userId = Routes.userId(s, r);
            if (userId == 0) {
                return Routes.fail("请先登录");
            }
            // post_ids -1 removes all the user's favourites.
            Set<Long> ids = new HashSet<>();
            for (String id : r.get("post_ids", "").split(",")) {
                try {
                    ids.add(Long.parseLong(id.trim()));
                } catch (NumberFormatException ignored) {
                    // an empty or malformed id is skipped
                }
            }
            JsonArray favorites = s.list("favorites");
            for (int i = favorites.size() - 1; i >= 0; i--) {
                JsonObject f = favorites.get(i).getAsJsonObject();
                if (f.get("userID").getAsLong() == userId && (ids.contains(-1L) || ids.contains(f.get("postID").getAsLong()))) {
                    favorites.remove(i);
                }
            }
            return Routes.ok();
        });
    }

    private static void on(StubServer s, String path, StubServer.Route route) {
        Routes.on(s, path, route);
    }

    /** The signed-in user's id from the "_key" the app adds to each request, 0 when none. */

    /** A user as topics and comments show their author. */
    private static JsonObject user(StubServer s, long userId) {
        JsonObject user = Routes.find(s.list("users"), "userID", userId);
        JsonObject u = new JsonObject();
        if (user != null) {
            for (String key : new String[]{"userID", "nick", "avatar", "gender", "age", "level"}) {
                u.add(key, user.get(key));
            }
        }
        return u;
    }

    /** The records of a user-and-topic list (praises, favourites) for the topic, of the user unless 0. */
    private static long count(JsonArray all, long userId, long postId) {
        long n = 0;
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("postID").getAsLong() == postId && (userId == 0 || o.get("userID").getAsLong() == userId)) {
                n++;
            }
        }
        return n;
    }

    private static JsonObject mark(long userId, long postId) {
        JsonObject o = new JsonObject();
        o.addProperty("userID", userId);
        o.addProperty("postID", postId);
        return o;
    }
}
