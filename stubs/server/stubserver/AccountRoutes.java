// Stand-in for the app's backend servers: the account endpoints (AccountRoutes), answered from the store in data.json.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Log-in with account and password (AccountModule.login) and the authorisation of another app
 * (AccountModule.authLogin). A user logs in with the "account" and "password" of its record in
 * "users"; the session is the user's record in "sessions" (made on the first log-in). The openid
 * an app gets is the user id (uuid), with a temporary key kept in "tmpkeys".
 */
final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(final StubServer s) {
        Routes.on(s, "/floor/account/login/ANDROID/2.1", r -> {
            JsonObject user = null;
            for (JsonElement e : s.list("users")) {
                JsonObject u = e.getAsJsonObject();
                if (u.has("account") && u.get("account").getAsString().equals(r.get("account", ""))) {
                    user = u;
                }
            }
            if (user == null || !user.get("password").getAsString().equals(r.get("password", ""))) {
                return Routes.fail("账号或密码错误");
            }
            long userId = user.get("userID").getAsLong();
            JsonObject session = Routes.find(s.list("sessions"), "userID", userId);
            if (session == null) {
                session = new JsonObject();
                session.addProperty("key", "session-" + UUID.randomUUID());
                session.addProperty("userID", userId);
                s.list("sessions").add(session);
            }
            JsonObject login = new JsonObject();
            for (String key : new String[]{"userID", "nick", "avatar", "level"}) {
                login.add(key, user.get(key));
            }
            JsonObject o = Routes.ok();
            o.add("key", session.get("key"));
            o.add("user", login);
            return tmpKey(s, userId, o);
        });
        Routes.on(s, "/floor/tmp/login/ANDROID/2.2", r -> {
            long userId = 0;
            for (JsonElement e : s.list("sessions")) {
                if (e.getAsJsonObject().get("key").getAsString().equals(r.get("_key", ""))) {
                    userId = e.getAsJsonObject().get("userID").getAsLong();
                }
            }
            return userId == 0 ? Routes.fail("登录已失效，请重新登录") : tmpKey(s, userId, Routes.ok());
        });
    }

    /** Adds the openid (uuid) and a new temporary key for the user, kept in "tmpkeys", to an answer. */
    private static JsonObject tmpKey(StubServer s, long userId, JsonObject o) {
        JsonObject tmp = new JsonObject();
        tmp.addProperty("tmp_key", "tmp-" + UUID.randomUUID());
        tmp.addProperty("userID", userId);
        tmp.addProperty("createTime", System.currentTimeMillis());
        s.list("tmpkeys").add(tmp);
        o.addProperty("uuid", userId);
        o.add("tmp_key", tmp.get("tmp_key"));
        return o;
    }
}
