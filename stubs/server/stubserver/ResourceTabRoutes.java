// Stand-in for the app's backend servers: the resource tab's movie, digest and share-check endpoints, from resourcetab.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ResourceTabRoutes {
    private ResourceTabRoutes() {
    }

    static void register(StubServer s) {
        Routes.seed(s, "resourcetab.json");

        // ---- the movie/TV screen (HomeResourceRequester.requestGameTabMovie): the movie resources ----
        Routes.on(s, "/tools/game/tab/movie/ANDROID/3.7", r -> {
            JsonArray movies = new JsonArray();
            for (JsonElement e : s.list("games")) {
                if (e.getAsJsonObject().get("businessType").getAsInt() == 1) {
                    movies.add(e);
                }
            }
            return Routes.with(Routes.ok(), "gameapps", movies);
        });

        // ---- the digest screen (HomeResourceRequester.requestResourceInfo): the games in "digestAppIds" ----
        Routes.on(s, "/tools/resource/info/ANDROID/3.6", r -> {
            JsonArray games = new JsonArray();
            for (JsonElement id : s.list("digestAppIds")) {
                JsonObject g = Routes.find(s.list("games"), "appid", id.getAsLong());
                if (g != null) {
                    games.add(g);
                }
            }
            return Routes.with(Routes.page(games, r, "gameapps"), "postList", new JsonArray());
        });

        // ---- a game's detail (AreaDetailManager.checkShare): whether sharing is offered ----
        Routes.on(s, "/tools/share/check/ANDROID/3.6", r -> Routes.merge(Routes.ok(), s.store.getAsJsonObject("shareCheck")));
    }
}
