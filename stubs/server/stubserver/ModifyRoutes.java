// Stand-in for the app's backend servers: editing a topic (ModifyRoutes), answered from the store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The edit of a topic by its author (/post/update): a plain or rich topic gets its title, body,
 * tag, pictures and linked topics; an app post (is_app_post 1) its app fields. Picture file ids
 * are turned back into addresses: an upload's id into the upload's address, an id read from an
 * address ("img/...", "upload/files/...") into that address. modify.json seeds a rich topic and an app post.
 */
final class ModifyRoutes {
    private ModifyRoutes() {
    }

    static void register(StubServer s) {
        Routes.seed(s, "modify.json");

        Routes.on(s, "/floor/post/update/ANDROID/2.0", r -> {
            JsonObject t = Routes.find(s.list("topics"), "postID", r.getLong("post_id", 0));
            if (t == null) {
                return Routes.fail("话题不存在");
            }
            if (Routes.userId(s, r) == 0 || t.get("userID").getAsLong() != Routes.userId(s, r)) {
                return Routes.fail("只能修改自己的话题");
            }
            String title = r.get("title", "").trim();
            if (title.isEmpty()) {
                return Routes.fail("标题不能为空");
            }
            t.addProperty("title", title);
            // the pictures of a rich body are kept as store paths
            t.addProperty("detail", r.get("detail", "").replace("<image>" + Routes.base(s), "<image>"));
            t.addProperty("tagID", r.getLong("tag_id", 0));
            JsonArray linked = new JsonArray();
            if (!r.get("recommendTopics", "").isEmpty()) {
                linked = JsonParser.parseString(r.get("recommendTopics", "")).getAsJsonArray();
            }
            t.add("recommendTopicList", linked);
            if (r.getInt("is_app_post", 0) == 1) {
                t.addProperty("appVersion", r.get("app_post_version", ""));
                t.addProperty("appSize", r.get("app_post_size", ""));
                t.addProperty("appSystem", r.get("app_post_system", ""));
                t.addProperty("appUrl", r.get("app_post_url", ""));
                t.addProperty("appLogo", address(s, r.get("images", "")));
                t.addProperty("appOrientation", r.getInt("app_orientation", 0));
                t.add("screenshots", addresses(s, r.get("app_post_screenshots", "")));
                t.addProperty("appIntroduce", r.get("detail", ""));
                t.addProperty("appLanguage", r.get("app_post_language", ""));
            } else if (t.get("rich").getAsInt() == 0) {
                t.add("images", addresses(s, r.get("images", "")));
            }
            JsonObject o = Routes.ok();
            o.addProperty("msg", "修改成功");
            return o;
        });
    }

    /** The addresses of comma-separated file ids. */
    private static JsonArray addresses(StubServer s, String fids) {
        JsonArray out = new JsonArray();
        for (String fid : fids.split(",")) {
            if (!fid.trim().isEmpty()) {
                out.add(address(s, fid.trim()));
            }
        }
        return out;
    }

    private static String address(StubServer s, String fid) {
        for (JsonElement e : s.list("photoUploads")) {
            if (fid.equals(e.getAsJsonObject().get("fid").getAsString())) {
                return e.getAsJsonObject().get("url").getAsString();
            }
        }
        return fid.startsWith("img/") || fid.startsWith("files/") || fid.startsWith("upload/") ? "/" + fid : fid;
    }
}
