// Stand-in for the app's backend servers: the publishing endpoints (PublishRoutes), answered from the store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Posting a topic: whether the signed-in user may post in a board ("publishRefused" lists users who
 * may not, with the refusal; "publishPower" the allowed modes and the video plugin's address),
 * the plugin zip at /files/video-lib.zip, whether a captcha is asked ("captchaUsers"; the right answer is "captchaCode"), an upload token,
 * the video limits and the linked-topic limit, and the create and update of topics, which go into
 * "topics" so the board's list and the topic screen show them.
 */
final class PublishRoutes {
    private PublishRoutes() {
    }

    static void register(StubServer s) {
        Routes.seed(s, "publish.json");

        // The video plugin the publish screen loads before recording: a zip with no native library in it.
        s.route("/files/video-lib.zip", r -> {
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
                zip.putNextEntry(new java.util.zip.ZipEntry("README.txt"));
                zip.write("video plugin stand-in".getBytes(java.nio.charset.StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return bytes.toByteArray();
        });

        Routes.on(s, "/floor/create/power/ANDROID/2.2", r -> {
            long userId = Routes.userId(s, r);
            if (userId == 0) {
                return Routes.fail("请先登录");
            }
            JsonObject o = Routes.merge(Routes.ok(), s.store.getAsJsonObject("publishPower"));
            JsonObject refused = Routes.find(s.list("publishRefused"), "userID", userId);
            o.addProperty("ispower", refused == null ? 1 : 0);
            if (refused != null) {
                o.add("title", refused.get("title"));
                o.add("message", refused.get("message"));
            }
            return o;
        });
        Routes.on(s, "/floor/patcha/get/ANDROID/2.0", r -> {
            JsonObject o = Routes.ok();
            o.addProperty("url", asksCaptcha(s, Routes.userId(s, r)) ? "/img/patcha.png" : "");
            return o;
        });
        Routes.on(s, "/upload/upload/token", r -> {
            JsonArray tokens = s.list("uploadTokens");
            String token = "token-" + (tokens.size() + 1);
            tokens.add(token);
            JsonObject o = Routes.ok();
            o.addProperty("token", token);
            return o;
        });
        Routes.on(s, "/floor/post/video/args/ANDROID/2.1", r -> {
            JsonObject o = Routes.ok();
            o.addProperty("length", 30000);
            o.addProperty("size", 0);
            return o;
        });
        Routes.on(s, "/floor/post/recommendtopic/count/ANDROID/2.1", r -> {
            JsonObject o = Routes.ok();
            o.addProperty("count", 5);
            return o;
        });
        Routes.on(s, "/floor/post/create/ANDROID/2.0", r -> create(s, r));
        Routes.on(s, "/floor/post/create/ANDROID/2.1", r -> create(s, r));
    }

    private static boolean asksCaptcha(StubServer s, long userId) {
        for (JsonElement e : s.list("captchaUsers")) {
            if (e.getAsLong() == userId) {
                return true;
            }
        }
        return false;
    }

    /** A new topic in the board; type 1 is a mixed text-and-pictures topic, is_app_post 1 an app post. */
    private static JsonObject create(StubServer s, StubServer.Request r) {
        long userId = Routes.userId(s, r);
        if (userId == 0) {
            return Routes.fail("请先登录");
        }
        if (asksCaptcha(s, userId) && !s.store.get("captchaCode").getAsString().equalsIgnoreCase(r.get("patcha", ""))) {
            return Routes.fail("验证码错误");
        }
        long catId = r.getLong("cat_id", 0);
        if (Routes.find(s.list("categories"), "categoryID", catId) == null) {
            return Routes.fail("版块不存在");
        }
        String title = r.get("title", "").trim();
        if (title.isEmpty()) {
            return Routes.fail("标题不能为空");
        }
        JsonArray topics = s.list("topics");
        JsonObject t = new JsonObject();
        t.addProperty("postID", Routes.nextId(topics, "postID"));
        t.addProperty("categoryID", catId);
        t.addProperty("userID", userId);
        t.addProperty("tagID", r.getLong("tag_id", 0));
        t.addProperty("title", title);
        t.addProperty("detail", r.get("detail", ""));
        t.addProperty("rich", r.getInt("type", 0) == 1 ? 1 : 0);
        t.addProperty("voice", r.get("voice", ""));
        for (String key : new String[]{"recommendTopics", "user_ids"}) {
            if (!r.get(key, "").isEmpty()) {
                t.addProperty(key, r.get(key, ""));
            }
        }
        // An app post keeps its fields under the names the topic screen and the update route use;
        // its logo comes in "images".
        boolean appPost = r.getInt("is_app_post", 0) == 1;
        t.add("images", appPost ? new JsonArray() : list(r.get("images", "")));
        t.addProperty("appPost", appPost ? 1 : 0);
        if (appPost) {
            t.addProperty("appVersion", r.get("app_post_version", ""));
            t.addProperty("appSize", r.get("app_post_size", ""));
            t.addProperty("appSystem", r.get("app_post_system", ""));
            t.addProperty("appUrl", r.get("app_post_url", ""));
            t.addProperty("appLogo", r.get("images", ""));
            t.addProperty("appOrientation", r.getInt("app_orientation", 0));
            t.add("screenshots", list(r.get("app_post_screenshots", "")));
            t.addProperty("appIntroduce", r.get("detail", ""));
            t.addProperty("appLanguage", r.get("app_post_language", ""));
        }
        t.addProperty("score", 0);
        t.addProperty("hit", 0);
        t.addProperty("commentCount", 0);
        t.addProperty("createTime", System.currentTimeMillis());
        t.addProperty("isGood", 0);
        t.addProperty("isAuthention", 0);
        topics.add(t);
        JsonObject o = Routes.ok();
        o.add("postID", t.get("postID"));
        return o;
    }

    /** The comma-separated addresses as an array. */
    private static JsonArray list(String addresses) {
        JsonArray out = new JsonArray();
        for (String address : addresses.split(",")) {
            if (!address.trim().isEmpty()) {
                out.add(address.trim());
            }
        }
        return out;
    }
}
