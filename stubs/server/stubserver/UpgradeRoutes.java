// Stand-in for the app's backend servers: the installed-app upgrade check (UpgradeRoutes).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * "/tools/game/upgrade/check" takes the installed packages ("packages": "name:versionCode,...") and
 * answers "upgrades": each game of the store whose package is installed with a lower version code,
 * with its "releaseNotes". A package may have several such games (versions to choose from).
 */
final class UpgradeRoutes {
    private UpgradeRoutes() {
    }

    static void register(final StubServer s) {
        Routes.seed(s, "upgrades.json");
        Routes.on(s, "/tools/game/upgrade/check", r -> {
            Map<String, Integer> installed = new HashMap<>();
            for (String entry : r.get("packages", "").split(",")) {
                int colon = entry.lastIndexOf(':');
                if (colon > 0) {
                    installed.put(entry.substring(0, colon), Integer.parseInt(entry.substring(colon + 1)));
                }
            }
            JsonArray upgrades = new JsonArray();
            for (JsonElement e : s.list("games")) {
                JsonObject game = e.getAsJsonObject();
                Integer version = game.has("packname") ? installed.get(game.get("packname").getAsString()) : null;
                if (version != null && game.get("versionCode").getAsInt() > version) {
                    upgrades.add(game);
                }
            }
            JsonObject o = Routes.ok();
            o.add("upgrades", upgrades);
            return o;
        });
    }
}
