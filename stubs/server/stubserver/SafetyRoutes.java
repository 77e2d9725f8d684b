// Stand-in for the app's backend servers: the account safety endpoints (SafetyRoutes), answered from the store in data.json.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static stubserver.Routes.fail;
import static stubserver.Routes.find;
import static stubserver.Routes.ok;
import static stubserver.Routes.on;

/**
 * Account security and appeal: the account's QQ verification state (a user's "checkstatus": 0 not
 * verified, 1 verified, 2 to be verified again with the bound QQ; "qq_openid" the bound QQ), binding
 * and verifying QQ (AccountModule.bindQq / verifyQq), and the account appeal (FeedbackManager), kept
 * in the store's "appeals".
 */
final class SafetyRoutes {
    /** The codes of data.LoginErrCode that these answers carry. */
    private static final int ERR_QQ_BIND = 202;
    private static final int ERR_QQ = 203;

    private SafetyRoutes() {
    }

    static void register(final StubServer s) {
        // AccountModule.requestCheckStatus
        on(s, "/floor/account/check/status/ANDROID/2.1", r -> {
            JsonObject user = user(s, r);
            if (user == null) {
                return fail("请先登录");
            }
            return state(ok(), user);
        });
        // AccountModule.bindQq: binds the QQ to the account, which is then verified.
        on(s, "/floor/account/bind/qq/ANDROID/2.1", r -> {
            JsonObject user = user(s, r);
            if (user == null) {
                return fail("请先登录");
            }
            String openId = r.get("openid", "");
            if (openId.isEmpty()) {
                return fail("缺少QQ信息");
            }
            if (!openIdOf(user).isEmpty()) {
                return code(fail("该账号已验证过QQ"), ERR_QQ_BIND);
            }
            for (JsonElement e : s.list("users")) {
                if (openId.equals(openIdOf(e.getAsJsonObject()))) {
                    return code(fail("该QQ已绑定其他账号"), ERR_QQ);
                }
            }
            user.addProperty("qq_openid", openId);
            user.addProperty("qq_info", r.get("qinfo", ""));
            user.addProperty("checkstatus", 1);
            return verified(user);
        });
        // AccountModule.verifyQq: the QQ must be the one bound before.
        on(s, "/floor/openid/check/ANDROID/2.1", r -> {
            JsonObject user = user(s, r);
            if (user == null) {
                return fail("请先登录");
            }
            if (openIdOf(user).isEmpty() || !openIdOf(user).equals(r.get("openid", ""))) {
                JsonObject o = state(ok(), user);
                o.addProperty("checkstatus", openIdOf(user).isEmpty() ? 0 : 2);
                return o;
            }
            user.addProperty("checkstatus", 1);
            return verified(user);
        });
        // FeedbackManager.submitAppeal
        on(s, "/floor/user/appeal/ANDROID/2.1", r -> {
            String[] required = {"nick", "job", "city", "cause", "reason"};
            for (String key : required) {
                if (r.get(key, "").isEmpty()) {
                    return fail("申诉内容不完整");
                }
            }
            JsonObject user = user(s, r);
            JsonObject appeal = new JsonObject();
            appeal.addProperty("id", s.list("appeals").size() + 1);
            appeal.addProperty("userID", user == null ? 0 : user.get("userID").getAsLong());
            for (String key : new String[]{"nick", "job", "city", "cause", "start_time", "end_time", "reason"}) {
                appeal.addProperty(key, r.get(key, ""));
            }
            appeal.addProperty("createTime", System.currentTimeMillis());
            s.list("appeals").add(appeal);
            JsonObject o = ok();
            o.addProperty("msg", "申诉已提交，我们会尽快处理");
            return o;
        });
    }

    /** The signed-in user, by the "token" parameter or else the "_key" the app adds; null when none. */
    private static JsonObject user(StubServer s, StubServer.Request r) {
        String key = r.get("token", r.get("_key", ""));
        for (JsonElement e : s.list("sessions")) {
            JsonObject session = e.getAsJsonObject();
            if (session.get("key").getAsString().equals(key)) {
                return find(s.list("users"), "userID", session.get("userID").getAsLong());
            }
        }
        return null;
    }

    private static String openIdOf(JsonObject user) {
        return user.has("qq_openid") ? user.get("qq_openid").getAsString() : "";
    }

    /** Adds the user's verification state: checkstatus, and bind 1 when a QQ is bound. */
    private static JsonObject state(JsonObject o, JsonObject user) {
        o.addProperty("checkstatus", user.has("checkstatus") ? user.get("checkstatus").getAsInt() : 0);
        o.addProperty("bind", openIdOf(user).isEmpty() ? 0 : 1);
        return o;
    }

    /** A verified account's answer, with the secure session key it is handed. */
    private static JsonObject verified(JsonObject user) {
        String key = "secure-" + user.get("userID").getAsLong() + "-" + System.currentTimeMillis();
        JsonObject o = state(ok(), user);
        o.addProperty("session_key", key);
        return o;
    }

    private static JsonObject code(JsonObject o, int code) {
        o.addProperty("code", code);
        return o;
    }
}
