// Stand-in for the app's backend servers: the endpoints the app calls, answered from the store in data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * The endpoints, by path with the host prefix (/tools game host, /floor bbs host, /news news host,
 * /api the user-area host, /upload the upload host). Every answer is built from the store; image and
 * file paths kept in the store as "/img/..." or "/files/..." are sent as full URLs on this server.
 */
final class Routes {
    private Routes() {
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 1);
        o.addProperty("code", 0);
        o.addProperty("msg", "");
        return o;
    }

    static JsonObject fail(String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("code", 1);
        o.addProperty("msg", msg);
        return o;
    }

    /** One page of a list, by start/count, under the given key, with start and more set for the next page. */
    static JsonObject page(JsonArray all, StubServer.Request r, String key) {
        int start = r.getInt("start", 0);
        int count = r.getInt("count", 20);
        JsonArray items = new JsonArray();
        for (int i = start; i < Math.min(all.size(), start + count); i++) {
            items.add(all.get(i));
        }
        JsonObject o = ok();
        o.add(key, items);
        o.addProperty("start", start + items.size());
        o.addProperty("more", start + items.size() < all.size() ? 1 : 0);
        return o;
    }

    /** The element of a list whose field equals the value, or null. */
    static JsonObject find(JsonArray all, String field, long value) {
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsLong() == value) {
                return o;
            }
        }
        return null;
    }

    /** The element of a list whose two fields equal the two values, or null. */
    static JsonObject find(JsonArray all, String field, long value, String field2, long value2) {
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsLong() == value && o.has(field2) && o.get(field2).getAsLong() == value2) {
                return o;
            }
        }
        return null;
    }

    /** One above the highest value of field in the list (1 for an empty list). */
    static long nextId(JsonArray all, String field) {
        long id = 0;
        for (JsonElement e : all) {
            id = Math.max(id, e.getAsJsonObject().get(field).getAsLong());
        }
        return id + 1;
    }

    static JsonObject with(JsonObject o, String key, JsonElement value) {
        o.add(key, value);
        return o;
    }

    /** Adds every field of a store record to an answer. */
    static JsonObject merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            into.add(e.getKey(), e.getValue().deepCopy());
        }
        return into;
    }

    /** Adds an area's seed file (beside data.json) to the store: new keys are added, lists are appended to. */
    static void seed(StubServer s, String name) {
        try (java.io.InputStream in = Routes.class.getResourceAsStream(name)) {
            JsonObject more = com.google.gson.JsonParser.parseReader(
                    new java.io.InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : more.entrySet()) {
                if (s.store.has(e.getKey()) && e.getValue().isJsonArray()) {
                    s.store.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                } else {
                    s.store.add(e.getKey(), e.getValue());
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(name, e);
        }
    }

    static void register(final StubServer s) {
        final JsonObject config = s.store.getAsJsonObject("config");
        AccountRoutes.register(s);
        SafetyRoutes.register(s);
        TopicRoutes.register(s);
        RankingRoutes.register(s);
        BoardRoutes.register(s);
        SearchRoutes.register(s);
        ProfileRoutes.register(s);
        SignInRoutes.register(s);
        Board2Routes.register(s);
        NewsRoutes.register(s);
        GameRoutes.register(s);
        ZoneRoutes.register(s);
        RecommendRoutes.register(s);
        SettingsRoutes.register(s);
        PublishRoutes.register(s);
        ModifyRoutes.register(s);
        MessageRoutes.register(s);
        ProfileEditRoutes.register(s);

        // ---- start: HTApplication.onCreate, VersionChecker, UpdateRequest, CrashCollector ----
        on(s, "/api/get/v1", r -> merge(ok(), config.getAsJsonObject("userArea")));
        on(s, "/tools/cdn/config", r -> merge(ok(), config.getAsJsonObject("cdn")));
        on(s, "/tools/game/virtual/switch/ANDROID/3.6", r -> merge(ok(), config.getAsJsonObject("virtualSwitch")));
        on(s, "/tools/version/check/ANDROID/3.6", r -> {
            JsonObject v = latestVersion(s, r.get("app_name", ""));
            return v == null ? fail("没有这个应用的版本") : merge(ok(), v);
        });
        on(s, "/floor/version/update/ANDROID/2.0", r -> {
            JsonObject v = latestVersion(s, "com.welvavan.gametools");
            if (v == null) {
                return fail("没有版本信息");
            }
            JsonObject o = ok();
            o.add("versionCode", v.get("versioncode"));
            o.add("updateType", v.get("updateType"));
            o.add("message", v.get("message"));
            o.add("address", v.get("address"));
            return o;
        });
        on(s, "/upload/upload/file", r -> upload(s, r));
        on(s, "/floor/feedback/create/ANDROID/2.0", r -> {
            JsonArray all = s.list("feedback");
            JsonObject f = new JsonObject();
            f.addProperty("id", all.size() + 1);
            f.addProperty("type", r.getInt("type", 0));
            f.addProperty("feedbackType", r.getInt("feedback_type", 0));
            f.addProperty("contact", r.get("contact", ""));
            f.addProperty("appVersion", r.get("app_version", ""));
            f.addProperty("osVersion", r.get("os_version", ""));
            f.addProperty("deviceModel", r.get("device_model", ""));
            f.addProperty("text", r.get("text", ""));
            f.addProperty("userID", userId(s, r));
            f.addProperty("createTime", System.currentTimeMillis());
            all.add(f);
            return ok();
        });
        on(s, "/tools/cms/post/list/ANDROID/3.6",
                r -> page(topics(s, RecommendRoutes.postList(s, r, good(s.list("topics")))), r, "posts"));

        // ---- home screen: AccountModule, HomeDataLoader, ProfileManager, TopicModule, message badge ----
        on(s, "/floor/account/token/check/ANDROID/2.1", r -> {
            JsonObject session = find(s.list("sessions"), "userID", r.getLong("user_id", 0));
            if (session == null || !session.get("key").getAsString().equals(r.get("token", ""))) {
                return fail("登录已失效，请重新登录");
            }
            return ok();
        });
        on(s, "/floor/glorify/used/ANDROID/2.1", r -> {
            JsonObject user = find(s.list("users"), "userID", r.getLong("user_id", 0));
            return user == null ? fail("用户不存在") : with(ok(), "glorify_id", user.get("glorify_id"));
        });
        on(s, "/floor/notify/setting/switch/ANDROID/2.1", r -> merge(ok(), config.getAsJsonObject("notifyGuide")));
        on(s, "/tools/update/automatic/switch/ANDROID/3.6", r -> merge(ok(), config.getAsJsonObject("updateSwitch")));
        on(s, "/tools/tool/config.txt", r -> merge(ok(), config.getAsJsonObject("toolConfig")));
        on(s, "/floor/user/position/ANDROID/2.1", r -> {
            JsonObject p = new JsonObject();
            p.addProperty("userID", userId(s, r));
            p.addProperty("longitude", Double.parseDouble(r.get("longitude", "0")));
            p.addProperty("latitude", Double.parseDouble(r.get("latitude", "0")));
            p.addProperty("time", System.currentTimeMillis());
            s.list("positions").add(p);
            return ok();
        });
        on(s, "/floor/message/new/count/ANDROID/2.1", r -> {
            long userId = userId(s, r);
            if (userId == 0) {
                return fail("请先登录");
            }
            long sys = 0;
            long reply = 0;
            for (JsonElement e : s.list("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("userID").getAsLong() == userId && m.get("read").getAsInt() == 0) {
                    if ("sys".equals(m.get("kind").getAsString())) {
                        sys++;
                    } else {
                        reply++;
                    }
                }
            }
            JsonObject o = ok();
            o.addProperty("sys", sys);
            o.addProperty("reply", reply);
            o.addProperty("all", sys + reply);
            return o;
        });

        // ---- tab 0, resource home: HomeResourceRequester, HomeModule, HomeRequests, TopicModule ----
        on(s, "/tools/search/suggest/ANDROID/3.6", r -> with(ok(), "list", config.get("searchSuggest").deepCopy()));
        on(s, "/tools/game/tab/slide/ANDROID/3.6", r -> with(ok(), "slidelist", s.list("slides").deepCopy()));
        on(s, "/tools/game/navigator/ANDROID/3.6", r -> with(ok(), "btnlist", s.list("navigator").deepCopy()));
        on(s, "/tools/game/recommend/menu/ANDROID/3.6", r -> with(ok(), "bannerlist", s.list("gameMenus").deepCopy()));
        on(s, "/tools/game/recommend/ANDROID/3.6", r -> resourcePage(s, r));
        on(s, "/tools/home/recommend/ANDROID/3.6", r -> resourcePage(s, r));
        on(s, "/tools/game/recommend/news/ANDROID/3.6", r -> {
            JsonObject o = page(s.list("news"), r, "list");
            JsonArray adverts = new JsonArray();
            if (r.getInt("start", 0) == 0) {
                for (JsonElement g : s.list("games")) {
                    if (g.getAsJsonObject().get("isMLRecommend").getAsInt() == 1) {
                        adverts.add(g);
                    }
                }
            }
            return with(o, "adverts", adverts);
        });
        on(s, "/tools/area/check/ANDROID/3.6", r -> merge(ok(), config.getAsJsonObject("areaCheck")));
        on(s, "/tools/hint/virus/ANDROID/3.6", r -> merge(ok(), config.getAsJsonObject("hintVirus")));

        // ---- tab 1, forum: HomeModule.requestCategories, ActionManager ----
        on(s, "/floor/category/list/ANDROID/2.0", r -> {
            JsonArray categories = new JsonArray();
            for (JsonElement e : s.list("categories")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                int posts = 0;
                for (JsonElement t : s.list("topics")) {
                    if (t.getAsJsonObject().get("categoryID").getAsLong() == c.get("categoryID").getAsLong()) {
                        posts++;
                    }
                }
                c.addProperty("postCount", posts);
                categories.add(c);
            }
            JsonObject o = with(ok(), "categories", categories);
            JsonObject pinned = find(s.list("topics"), "postID", config.get("pinnedPostID").getAsLong());
            o.add("postInfo", pinned == null ? null : topic(s, pinned));
            return o;
        });
        on(s, "/floor/activity/recommend/ANDROID/2.1", r -> {
            JsonObject o = ok();
            for (JsonElement e : s.list("actions")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("recommend").getAsInt() == 1) {
                    JsonObject recommend = new JsonObject();
                    for (String key : new String[]{"id", "title", "recommen_picture", "interim_picture"}) {
                        recommend.add(key, a.get(key));
                    }
                    o.add("recommend", recommend);
                    o.add("detail", action(a));
                    JsonObject t = a.get("type").getAsInt() == 3
                            ? find(s.list("topics"), "postID", Long.parseLong(a.get("jump_mode").getAsString())) : null;
                    o.addProperty("voice", t == null ? "" : t.get("voice").getAsString());
                    break;
                }
            }
            return o;
        });
        on(s, "/floor/activity/list/ANDROID/2.1", r -> {
            JsonArray all = new JsonArray();
            for (JsonElement e : s.list("actions")) {
                all.add(action(e.getAsJsonObject()));
            }
            return page(all, r, "list");
        });
        on(s, "/floor/activity/get/detail/ANDROID/2.1", r -> {
            JsonObject a = find(s.list("actions"), "id", r.getLong("activity_id", 0));
            if (a == null) {
                return fail("活动不存在");
            }
            JsonObject o = with(ok(), "detail", action(a));
            o.add("content", a.get("content"));
            return o;
        });
        on(s, "/floor/activity/record/click/ANDROID/2.1", r -> {
            JsonObject a = find(s.list("actions"), "id", r.getLong("activity_id", 0));
            if (a == null) {
                return fail("活动不存在");
            }
            a.addProperty("clicks", a.get("clicks").getAsLong() + 1);
            return ok();
        });

        // ---- tab 2, discovery: the news feed ----
        on(s, "/news/news/discovery/list/ANDROID/1.0", r -> page(s.list("news"), r, "list"));
        on(s, "/floor/sys/good/game/set/ANDROID/2.1", r -> merge(ok(), config.getAsJsonObject("goodGame")));

        // ---- tab 3, me: ProfileManager.requestProfile ----
        on(s, "/floor/user/info/ANDROID/2.1", r -> {
            long userId = r.getLong("user_id", 0);
            JsonObject user = find(s.list("users"), "userID", userId);
            if (user == null) {
                return fail("用户不存在");
            }
            JsonObject o = merge(ok(), user);
            o.remove("password");
            o.addProperty("followingCount", count(s.list("follows"), "userID", userId));
            o.addProperty("followerCount", count(s.list("follows"), "followID", userId));
            o.addProperty("favoriteCount", count(s.list("favorites"), "userID", userId));
            o.addProperty("postCount", count(s.list("topics"), "userID", userId));
            o.addProperty("commentCount", count(s.list("comments"), "userID", userId));
            return o;
        });
        RingRoutes.register(s);
        UpgradeRoutes.register(s);
        // game files last, so games seeded by the area files above get theirs too
        DownloadRoutes.register(s);
        // after the game files, so the movie resources come last in the game lists
        ResourceTabRoutes.register(s);
        // after the movie resources, so each gets its video file
        VideoRoutes.register(s);
    }

    /**
     * Registers a route whose answers are made under the store's lock and whose store paths
     * ("/img/...", "/files/...", "/upload/...", also as pictures of a rich body) become full URLs on this server.
     */
    static void on(final StubServer s, String path, final StubServer.Route route) {
        s.route(path, r -> {
            Object answer;
            synchronized (s.store) {
                answer = route.handle(r);
                if (answer instanceof JsonElement) {
                    answer = absolute(((JsonElement) answer).deepCopy(), base(s));
                }
            }
            return answer;
        });
    }

    static String base(StubServer s) {
        return "http://127.0.0.1:" + s.getPort();
    }

    private static JsonElement absolute(JsonElement e, String base) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                entry.setValue(absolute(entry.getValue(), base));
            }
        } else if (e.isJsonArray()) {
            JsonArray array = e.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, absolute(array.get(i), base));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String value = e.getAsString();
            if (value.startsWith("/img/") || value.startsWith("/files/") || value.startsWith("/upload/")) {
                return new JsonPrimitive(base + value);
            }
            // pictures inside a rich topic body
            if (value.contains("<image>/")) {
                return new JsonPrimitive(value.replace("<image>/", "<image>" + base + "/"));
            }
            // the video and cover named inside a topic's voice
            if (value.startsWith("{\"videourl\"")) {
                return new JsonPrimitive(value.replace("\"/files/", "\"" + base + "/files/").replace("\"/img/", "\"" + base + "/img/"));
            }
        }
        return e;
    }

    /** The signed-in user's id from the "_key" the app adds to each request, 0 when none. */
    static long userId(StubServer s, StubServer.Request r) {
        String key = r.get("_key", "");
        for (JsonElement e : s.list("sessions")) {
            if (e.getAsJsonObject().get("key").getAsString().equals(key)) {
                return e.getAsJsonObject().get("userID").getAsLong();
            }
        }
        return 0;
    }

    private static long count(JsonArray all, String field, long value) {
        long n = 0;
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get(field).getAsLong() == value) {
                n++;
            }
        }
        return n;
    }

    /** The highest version on record for a package, or null. */
    private static JsonObject latestVersion(StubServer s, String packname) {
        JsonObject latest = null;
        for (JsonElement e : s.list("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("packname").getAsString().equals(packname)
                    && (latest == null || v.get("versioncode").getAsInt() > latest.get("versioncode").getAsInt())) {
                latest = v;
            }
        }
        return latest;
    }

    /** A page of the resource home: games, and on the first page the digest topics and three news items. */
    private static JsonObject resourcePage(StubServer s, StubServer.Request r) {
        JsonObject o = page(s.list("games"), r, "gameapps");
        JsonArray posts = new JsonArray();
        if (r.getInt("start", 0) == 0) {
            JsonArray good = topics(s, good(s.list("topics")));
            for (int i = 0; i < Math.min(3, good.size()); i++) {
                posts.add(good.get(i));
            }
            JsonArray news = new JsonArray();
            for (int i = 0; i < Math.min(3, s.list("news").size()); i++) {
                news.add(s.list("news").get(i));
            }
            JsonObject recommend = new JsonObject();
            recommend.add("list", news);
            o.add("newsRecommend", recommend);
        }
        o.add("postList", posts);
        return o;
    }

    private static List<JsonObject> good(JsonArray topics) {
        List<JsonObject> good = new ArrayList<>();
        for (JsonElement e : topics) {
            if (e.getAsJsonObject().get("isGood").getAsInt() == 1) {
                good.add(e.getAsJsonObject());
            }
        }
        return good;
    }

    private static JsonArray topics(StubServer s, List<JsonObject> topics) {
        JsonArray out = new JsonArray();
        for (JsonObject t : topics) {
            out.add(topic(s, t));
        }
        return out;
    }

    /** A topic as lists show it, with its author and board. */
    static JsonObject topic(StubServer s, JsonObject t) {
        JsonObject o = t.deepCopy();
        JsonObject user = find(s.list("users"), "userID", t.get("userID").getAsLong());
        if (user != null) {
            JsonObject u = new JsonObject();
            for (String key : new String[]{"userID", "nick", "avatar", "gender", "age", "level"}) {
                u.add(key, user.get(key));
            }
            o.add("user", u);
        }
        JsonObject cat = find(s.list("categories"), "categoryID", t.get("categoryID").getAsLong());
        if (cat != null) {
            JsonObject c = new JsonObject();
            c.add("categoryID", cat.get("categoryID"));
            c.add("title", cat.get("title"));
            o.add("category", c);
        }
        return o;
    }

    private static JsonObject action(JsonObject a) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "type", "jump_mode", "title", "startTime", "endTime", "activityStatus"}) {
            o.add(key, a.get(key));
        }
        o.add("picture_url", a.get("recommen_picture"));
        return o;
    }

    /**
     * Keeps an uploaded file (the first part of a multipart body) and serves it back at the URL the
     * answer gives.
     */
    private static JsonObject upload(final StubServer s, StubServer.Request r) {
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        int lineEnd = body.indexOf("\r\n");
        int headEnd = body.indexOf("\r\n\r\n");
        if (lineEnd <= 0 || headEnd < 0) {
            return fail("没有文件");
        }
        String delimiter = "\r\n" + body.substring(0, lineEnd);
        int end = body.indexOf(delimiter, headEnd + 4);
        final byte[] content = body.substring(headEnd + 4, end < 0 ? body.length() : end).getBytes(StandardCharsets.ISO_8859_1);
        String head = body.substring(0, headEnd);
        int nameAt = head.indexOf("filename=\"");
        String name = nameAt < 0 ? "file" : head.substring(nameAt + 10, head.indexOf('"', nameAt + 10));
        JsonArray uploads = s.list("uploads");
        String path = "/upload/files/" + (uploads.size() + 1) + "/" + name;
        JsonObject u = new JsonObject();
        u.addProperty("id", uploads.size() + 1);
        u.addProperty("name", name);
        u.addProperty("size", content.length);
        u.addProperty("url", base(s) + path);
        u.addProperty("createTime", System.currentTimeMillis());
        uploads.add(u);
        s.route(path, request -> content);
        return with(ok(), "url", u.get("url"));
    }
}
