// Stand-in for the app's backend servers: the forum endpoints (SignInRoutes), answered from the store in data.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;

/**
 * Daily sign-in, the sign-in detail (streak, missed days and their cost), the make-up sign-in that
 * spends credits, and the sign-in rules page. The store keeps "signindays" (userID, day as an
 * epoch day; seed entries give "daysAgo", counted back from the day the server starts) and
 * "credits" on each user. Missed days are the unsigned days between the current streak and the
 * signed day before it, at most MAX_MAKE_UP of them; each costs COST_PER_DAY credits.
 */
final class SignInRoutes {
    static final int COST_PER_DAY = 10;
    static final int MAX_MAKE_UP = 7;
    static final int EXPERIENCE_PER_SIGN_IN = 5;

    private SignInRoutes() {
    }

    static void register(StubServer s) {
        long today = LocalDate.now().toEpochDay();
        for (JsonElement e : s.list("signindays")) {
            JsonObject d = e.getAsJsonObject();
            if (d.has("daysAgo")) {
                d.addProperty("day", today - d.remove("daysAgo").getAsLong());
            }
        }

        Routes.on(s, "/floor/user/signin/ANDROID/2.1", r -> {
            long userId = Routes.userId(s, r);
            JsonObject user = Routes.find(s.list("users"), "userID", userId);
            if (user == null) {
                return Routes.fail("请先登录");
            }
            long day = LocalDate.now().toEpochDay();
            boolean first = !signed(s, userId, day);
            if (first) {
                addDay(s, userId, day);
                user.addProperty("experience", (user.has("experience") ? user.get("experience").getAsInt() : 0)
                        + EXPERIENCE_PER_SIGN_IN);
                weekSignIn(s, r.getLong("cat_id", 0), userId);
            }
            JsonObject o = Routes.ok();
            o.addProperty("continueDays", detail(s, userId)[0]);
            o.addProperty("isFirstSignToday", first);
            o.addProperty("experienceVal", first ? EXPERIENCE_PER_SIGN_IN : 0);
            return o;
        });
        Routes.on(s, "/floor/user/signin/detail/ANDROID/2.1", r -> {
            long userId = Routes.userId(s, r);
            JsonObject user = Routes.find(s.list("users"), "userID", userId);
            if (user == null) {
                return Routes.fail("请先登录");
            }
            int[] d = detail(s, userId);
            JsonObject o = Routes.ok();
            o.addProperty("continueDays", d[0]);
            o.addProperty("cutDays", d[1]);
            o.addProperty("payCredits", d[1] * COST_PER_DAY);
            o.addProperty("afterComplete", d[2]);
            o.addProperty("credits", credits(user));
            return o;
        });
        Routes.on(s, "/floor/user/signin/complete/ANDROID/2.1", r -> {
            long userId = Routes.userId(s, r);
            JsonObject user = Routes.find(s.list("users"), "userID", userId);
            if (user == null) {
                return Routes.fail("请先登录");
            }
            int[] d = detail(s, userId);
            if (d[1] == 0) {
                return Routes.fail("没有需要补签的日子");
            }
            int pay = d[1] * COST_PER_DAY;
            if (credits(user) < pay) {
                return Routes.fail("葫芦不足，无法补签");
            }
            user.addProperty("credits", credits(user) - pay);
            for (int i = 0; i < d[1]; i++) {
                addDay(s, userId, d[3] - i);
            }
            JsonObject o = Routes.ok();
            o.addProperty("continueDays", detail(s, userId)[0]);
            o.addProperty("credits", credits(user));
            return o;
        });
        Routes.on(s, "/floor/sgin/rule/html/ANDROID/2.2", r -> {
            JsonObject o = Routes.ok();
            o.addProperty("htmlUrl", Routes.base(s) + "/floor/sgin/rule/page?type_id=" + r.get("type_id", "1"));
            return o;
        });
        Routes.on(s, "/floor/sgin/rule/page", r -> {
            boolean day = !"2".equals(r.get("type_id", "1"));
            return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>签到规则</title></head>"
                    + "<body style=\"background:" + (day ? "#ffffff;color:#333333" : "#1e1e1e;color:#aaaaaa") + "\">"
                    + "<h3>签到规则</h3><ol>"
                    + "<li>每天在版块签到一次，增加 " + EXPERIENCE_PER_SIGN_IN + " 经验值。</li>"
                    + "<li>连续签到的天数在漏签一天后重新计算。</li>"
                    + "<li>最近 " + MAX_MAKE_UP + " 天内漏签的日子可以补签，每天花费 " + COST_PER_DAY
                    + " 葫芦，补签后连续签到天数接上之前的记录。</li>"
                    + "</ol></body></html>";
        });
    }

    /**
     * {streak, missed days, streak after a make-up, the latest missed day}. The streak ends today,
     * or yesterday while today is not signed yet.
     */
    private static int[] detail(StubServer s, long userId) {
        long day = LocalDate.now().toEpochDay();
        if (!signed(s, userId, day)) {
            day--;
        }
        int streak = 0;
        while (signed(s, userId, day)) {
            streak++;
            day--;
        }
        long latestMissed = day;
        int missed = 0;
        while (missed < MAX_MAKE_UP && !signed(s, userId, day)) {
            missed++;
            day--;
        }
        if (missed == MAX_MAKE_UP || !signed(s, userId, day)) {
            return new int[]{streak, 0, streak, (int) latestMissed};
        }
        int before = 0;
        while (signed(s, userId, day)) {
            before++;
            day--;
        }
        return new int[]{streak, missed, streak + missed + before, (int) latestMissed};
    }

    private static boolean signed(StubServer s, long userId, long day) {
        for (JsonElement e : s.list("signindays")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("userID").getAsLong() == userId && d.get("day").getAsLong() == day) {
                return true;
            }
        }
        return false;
    }

    private static void addDay(StubServer s, long userId, long day) {
        JsonObject d = new JsonObject();
        d.addProperty("userID", userId);
        d.addProperty("day", day);
        s.list("signindays").add(d);
    }

    /** Counts the sign-in in the board's weekly sign-in ranking ("signins"). */
    private static void weekSignIn(StubServer s, long catId, long userId) {
        JsonArray all = s.list("signins");
        for (JsonElement e : all) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("categoryID").getAsLong() == catId && o.get("userID").getAsLong() == userId) {
                o.addProperty("weektotal", o.get("weektotal").getAsLong() + 1);
                return;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("categoryID", catId);
        o.addProperty("userID", userId);
        o.addProperty("weektotal", 1);
        all.add(o);
    }

    private static int credits(JsonObject user) {
        return user.has("credits") ? user.get("credits").getAsInt() : 0;
    }

    /** The signed-in user's id from the "_key" the app adds to each request, 0 when none. */
}
