// Stand-in for the app's backend servers: the settings endpoints (SettingsRoutes), answered from the store.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Iterator;

/**
 * Settings: logging out (drops the session of the "_key"), the user's notification settings
 * ("notice_goodgame" on the user, 1 by default; type 4 is good-game recommendations), the
 * installer file of each version in "versions" at its "/files/app/..." address, and the theme
 * centre: "themes" (model 0 free, else bought for price credits), "themeOwners" (userID, themeID).
 */
final class SettingsRoutes {
    private SettingsRoutes() {
    }

    static void register(final StubServer s) {
        Routes.seed(s, "settings.json");
        Routes.on(s, "/floor/account/logout/ANDROID/2.1", r -> {
            String key = r.get("_key", "");
            for (Iterator<JsonElement> it = s.list("sessions").iterator(); it.hasNext(); ) {
                if (it.next().getAsJsonObject().get("key").getAsString().equals(key)) {
                    it.remove();
                }
            }
            return Routes.ok();
        });
        Routes.on(s, "/floor/user/notice/ANDROID/2.1", r -> {
            JsonObject user = user(s, r);
            if (user == null) {
                return Routes.fail("请先登录");
            }
            JsonObject o = Routes.ok();
            o.addProperty("goodgame", user.has("notice_goodgame") ? user.get("notice_goodgame").getAsInt() : 1);
            return o;
        });
        Routes.on(s, "/floor/user/notice/set/ANDROID/2.1", r -> {
            JsonObject user = user(s, r);
            if (user == null) {
                return Routes.fail("请先登录");
            }
            if (r.getInt("type_id", 0) == 4) {
                user.addProperty("notice_goodgame", r.getInt("open", 0));
            }
            return Routes.ok();
        });
        // The theme centre: a page of "themes", each marked owned (isuse 1) when free or bought.
        Routes.on(s, "/floor/theme/list/ANDROID/2.1", r -> {
            JsonObject user = user(s, r);
            long userId = user == null ? 0 : user.get("userID").getAsLong();
            JsonArray owned = new JsonArray();
            for (JsonElement e : s.list("themeOwners")) {
                if (e.getAsJsonObject().get("userID").getAsLong() == userId) {
                    owned.add(e.getAsJsonObject().get("themeID"));
                }
            }
            JsonObject o = Routes.page(s.list("themes"), r, "list");
            for (JsonElement e : o.getAsJsonArray("list")) {
                JsonObject theme = e.getAsJsonObject();
                theme.addProperty("isuse", theme.get("model").getAsInt() == 0 || owned.contains(theme.get("id")) ? 1 : 0);
            }
            o.add("obtainedIds", owned);
            return o;
        });
        // Buying takes the theme's price from the user's credits.
        Routes.on(s, "/floor/theme/buy/ANDROID/2.1", r -> {
            JsonObject user = user(s, r);
            JsonObject theme = Routes.find(s.list("themes"), "id", r.getLong("theme_id", 0));
            if (user == null) {
                return Routes.fail("请先登录");
            }
            if (theme == null) {
                return Routes.fail("主题不存在");
            }
            if (owns(s, user, theme)) {
                return Routes.ok();
            }
            int credits = user.has("credits") ? user.get("credits").getAsInt() : 0;
            int price = theme.get("price").getAsInt();
            if (credits < price) {
                return Routes.fail("葫芦不足，还差" + (price - credits) + "个葫芦");
            }
            user.addProperty("credits", credits - price);
            JsonObject owner = new JsonObject();
            owner.add("userID", user.get("userID"));
            owner.add("themeID", theme.get("id"));
            s.list("themeOwners").add(owner);
            return Routes.ok();
        });
        // Using a free or owned theme makes it the user's theme (glorify_id); 0 is the default look.
        Routes.on(s, "/floor/theme/use/ANDROID/2.1", r -> {
            JsonObject user = user(s, r);
            long id = r.getLong("theme_id", 0);
            JsonObject theme = Routes.find(s.list("themes"), "id", id);
            if (user == null) {
                return Routes.fail("请先登录");
            }
            if (id != 0 && (theme == null || !owns(s, user, theme))) {
                return Routes.fail("请先购买该主题");
            }
            user.addProperty("glorify_id", id);
            return Routes.ok();
        });
        // Each theme's package at its downUrl: theme.json and the pictures it names. The default
        // look (id 0) has none.
        for (JsonElement e : s.list("themes")) {
            JsonObject theme = e.getAsJsonObject();
            if (!theme.has("downUrl")) {
                continue;
            }
            final byte[] zip = themePackage(theme.get("id").getAsInt());
            s.route(theme.get("downUrl").getAsString(), r -> zip);
        }
        for (JsonElement e : s.list("versions")) {
            final JsonObject version = e.getAsJsonObject();
            String path = version.get("address").getAsString();
            if (!path.startsWith("/files/app/")) {
                continue;
            }
            JsonObject app = new JsonObject();
            app.addProperty("appid", version.get("versioncode").getAsLong());
            app.addProperty("packname", version.get("packname").getAsString());
            app.addProperty("versionCode", version.get("versioncode").getAsInt());
            final byte[] file = DownloadRoutes.apk(app);
            s.route(path, r -> file);
        }
    }

    /** theme.json lists the four tabs' pictures and, last, the root-run button's; the package holds each one. */
    private static byte[] themePackage(int id) {
        JsonArray tabs = new JsonArray();
        java.util.Set<String> pictures = new java.util.LinkedHashSet<>(java.util.Arrays.asList("tab_background.png", "root_run.png"));
        for (int i = 0; i < 5; i++) {
            JsonObject tab = new JsonObject();
            tab.addProperty("image_normal", i < 4 ? "tab_" + i + ".png" : "root_run.png");
            tab.addProperty("image_pressed", i < 4 ? "tab_" + i + "_pressed.png" : "root_run.png");
            tabs.add(tab);
            pictures.add(tab.get("image_normal").getAsString());
            pictures.add(tab.get("image_pressed").getAsString());
        }
        JsonObject config = new JsonObject();
        config.addProperty("id", id);
        config.add("tabList", tabs);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("theme.json"));
            zip.write(config.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            zip.closeEntry();
            for (String picture : pictures) {
                zip.putNextEntry(new java.util.zip.ZipEntry(picture));
                zip.write(StubServer.placeholderPng("/img/theme/" + id + "-" + picture));
                zip.closeEntry();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static boolean owns(StubServer s, JsonObject user, JsonObject theme) {
        if (theme.get("model").getAsInt() == 0) {
            return true;
        }
        for (JsonElement e : s.list("themeOwners")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("userID").equals(user.get("userID")) && o.get("themeID").equals(theme.get("id"))) {
                return true;
            }
        }
        return false;
    }

    /** The signed-in user of the "_key", or null. */
    static JsonObject user(StubServer s, StubServer.Request r) {
        String key = r.get("_key", "");
        for (JsonElement e : s.list("sessions")) {
            JsonObject session = e.getAsJsonObject();
            if (session.get("key").getAsString().equals(key)) {
                return Routes.find(s.list("users"), "userID", session.get("userID").getAsLong());
            }
        }
        return null;
    }
}
