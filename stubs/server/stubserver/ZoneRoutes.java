// Stand-in for the app's backend servers: the game zone endpoints (ZoneRoutes), answered from the store in zones.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Zones ("zones": menus, categories, special topics with their sub-topics), their articles
 * ("zoneArticles", each page served as HTML at /tools/area/article/{id}, looked up when asked) and the
 * tools ("zoneTools").
 * Every list is paged by start/count; id names the zone, category, special topic or sub-topic.
 */
final class ZoneRoutes {
    private ZoneRoutes() {
    }

    static void register(final StubServer s) {
        Routes.seed(s, "zones.json");
        Routes.on(s, "/tools/area/article/", r -> {
            JsonObject a = Routes.find(s.list("zoneArticles"), "id", Long.parseLong(r.path.replaceAll("\\D", "")));
            return a == null ? Routes.fail("文章不存在") : "<html><body>" + a.get("body").getAsString() + "</body></html>";
        });

        Routes.on(s, "/tools/area/index", r -> {
            JsonObject zone = Routes.find(s.list("zones"), "id", r.getLong("id", 0));
            if (zone == null) {
                return Routes.fail("专区不存在");
            }
            JsonObject o = Routes.page(articles(s, "zoneID", zone.get("id").getAsLong(), true), r, "articlelist");
            JsonArray menus = new JsonArray();
            for (JsonElement e : zone.getAsJsonArray("menus")) {
                JsonObject m = new JsonObject();
                m.add("name", e.getAsJsonObject().get("name"));
                m.addProperty("url", Routes.base(s) + articlePath(e.getAsJsonObject().get("article").getAsLong()));
                menus.add(m);
            }
            return Routes.with(o, "menulist", menus);
        });
        Routes.on(s, "/tools/area/category/list", r -> {
            JsonObject zone = Routes.find(s.list("zones"), "id", r.getLong("id", 0));
            if (zone == null) {
                return Routes.fail("专区不存在");
            }
            JsonArray categories = new JsonArray();
            for (JsonElement e : zone.getAsJsonArray("categories")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("count", articles(s, "categoryID", c.get("id").getAsLong(), false).size());
                categories.add(c);
            }
            return Routes.with(Routes.ok(), "categorylist", categories);
        });
        Routes.on(s, "/tools/area/category/detail", r ->
                Routes.page(articles(s, "categoryID", r.getLong("id", 0), false), r, "articlelist"));
        Routes.on(s, "/tools/area/topic/list", r -> {
            JsonObject zone = Routes.find(s.list("zones"), "id", r.getLong("id", 0));
            if (zone == null) {
                return Routes.fail("专区不存在");
            }
            JsonArray topics = new JsonArray();
            for (JsonElement e : zone.getAsJsonArray("specials")) {
                JsonObject t = e.getAsJsonObject().deepCopy();
                t.remove("subtopics");
                topics.add(t);
            }
            return Routes.page(topics, r, "topiclist");
        });
        Routes.on(s, "/tools/area/topic/detail", r -> {
            JsonObject special = special(s, r.getLong("id", 0));
            if (special == null) {
                return Routes.fail("专题不存在");
            }
            JsonObject o = Routes.page(articles(s, "specialID", special.get("id").getAsLong(), false), r, "articlelist");
            return Routes.with(o, "topic", topic(special));
        });
        Routes.on(s, "/tools/area/topic/tag", r -> {
            JsonObject special = special(s, r.getLong("id", 0));
            if (special == null || !special.has("subtopics")) {
                return Routes.fail("专题不存在");
            }
            JsonObject o = Routes.with(Routes.ok(), "topic", topic(special));
            return Routes.with(o, "topiclist", special.get("subtopics").deepCopy());
        });
        Routes.on(s, "/tools/area/topic/acticle", r ->
                Routes.page(articles(s, "subtopicID", r.getLong("id", 0), false), r, "articlelist"));
        Routes.on(s, "/tools/game/tab/tool/ANDROID/3.6", r -> Routes.with(Routes.ok(), "data", s.list("zoneTools").deepCopy()));
    }

    private static String articlePath(long id) {
        return "/tools/area/article/" + id;
    }

    /** The articles whose field holds the value (only the recommended ones when asked), as lists show them. */
    private static JsonArray articles(StubServer s, String field, long value, boolean recommendedOnly) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.list("zoneArticles")) {
            JsonObject a = e.getAsJsonObject();
            if (!a.has(field) || a.get(field).getAsLong() != value
                    || (recommendedOnly && a.get("recommend").getAsInt() != 1)) {
                continue;
            }
            JsonObject o = new JsonObject();
            for (String key : new String[]{"title", "author", "logo", "createTime", "isVideo"}) {
                o.add(key, a.get(key));
            }
            o.addProperty("articleUrl", Routes.base(s) + articlePath(a.get("id").getAsLong()));
            out.add(o);
        }
        return out;
    }

    private static JsonObject special(StubServer s, long id) {
        for (JsonElement z : s.list("zones")) {
            JsonObject found = Routes.find(z.getAsJsonObject().getAsJsonArray("specials"), "id", id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static JsonObject topic(JsonObject special) {
        JsonObject t = new JsonObject();
        t.add("name", special.get("name"));
        t.add("desc", special.get("desc"));
        return t;
    }
}
