// Stand-in for the app's backend servers: the recommend (精选) web page and the zone image lists (RecommendRoutes), from recommend.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The recommend page ("recommendPage": a zone menu entry whose article page holds one link per
 * bridge call, each calling HTBridge.call(type, json)) and the image lists of the recommend modules
 * ("recommendImages", paged by start/count under module_id). Registered after ZoneRoutes: the page
 * is added to its zone's menus. The post lists ("recommendPostLists": id and topic ids) are served by
 * Routes' cms post list.
 */
final class RecommendRoutes {
    private RecommendRoutes() {
    }

    static void register(final StubServer s) {
        Routes.seed(s, "recommend.json");
        JsonObject page = s.store.getAsJsonObject("recommendPage");
        JsonObject menu = new JsonObject();
        menu.add("name", page.get("menu"));
        menu.add("article", page.get("article"));
        Routes.find(s.list("zones"), "id", page.get("zoneID").getAsLong()).getAsJsonArray("menus").add(menu);
        s.route("/tools/area/article/" + page.get("article").getAsLong(), r -> {
            StringBuilder html = new StringBuilder("<html><body><h1>精选</h1>");
            for (JsonElement e : page.getAsJsonArray("calls")) {
                JsonObject call = e.getAsJsonObject();
                html.append("<p><a href=\"#\" onclick='HTBridge.call(").append(call.get("type").getAsInt())
                        .append(", JSON.stringify(").append(call.get("arg")).append(")); return false;'>")
                        .append(call.get("label").getAsString()).append("</a></p>");
            }
            return html.append("</body></html>").toString();
        });

        Routes.on(s, "/tools/cms/image/list/ANDROID/3.6", r -> {
            long moduleId = r.getLong("module_id", 0);
            JsonArray images = new JsonArray();
            for (JsonElement e : s.list("recommendImages")) {
                if (e.getAsJsonObject().get("moduleID").getAsLong() == moduleId) {
                    images.add(e);
                }
            }
            JsonObject o = Routes.page(images, r, "images");
            o.addProperty("total", images.size());
            return o;
        });
    }

    /** The topics of the post list that post_list_id names, or the given ones when it names none. */
    static List<JsonObject> postList(StubServer s, StubServer.Request r, List<JsonObject> otherwise) {
        JsonObject list = Routes.find(s.list("recommendPostLists"), "id", r.getLong("post_list_id", 0));
        if (list == null) {
            return otherwise;
        }
        List<JsonObject> topics = new ArrayList<>();
        for (JsonElement id : list.getAsJsonArray("posts")) {
            JsonObject t = Routes.find(s.list("topics"), "postID", id.getAsLong());
            if (t != null) {
                topics.add(t);
            }
        }
        return topics;
    }
}
