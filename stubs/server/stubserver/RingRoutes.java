// Stand-in for the app's backend servers: the ringtone endpoints (RingRoutes) and the ring audio files, made here.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Rings ("rings": id, name, intro, seconds, playCount, recommend) with the rings home page (recommended,
 * hot by plays, new by id; five each), their paged lists, the signed-in user's favourites
 * ("ringFavorites": userID, ringId; each answered ring carries isfavorite) and play counting. Each
 * ring's audio is a WAV tone of its length made here and served at its downUrl "/files/ring/<id>.wav",
 * the ring looked up by id when asked ("Range: bytes=N-" gets the rest, the store's "downloadSpeed"
 * paces it as for game files).
 */
final class RingRoutes {
    private RingRoutes() {
    }

    static void register(final StubServer s) {
        Routes.seed(s, "rings.json");
        for (JsonElement e : s.list("rings")) {
            JsonObject ring = e.getAsJsonObject();
            if (!ring.has("seconds")) {
                ring.addProperty("seconds", ring.has("time") ? ring.get("time").getAsInt() : 10);
            }
            if (!ring.has("playCount")) {
                ring.addProperty("playCount", 0);
            }
        }
        s.route("/files/ring/", r -> {
            JsonObject ring;
            synchronized (s.store) {
                ring = Routes.find(s.list("rings"), "id", Long.parseLong(r.path.replaceAll("\\D", "")));
                r.bytesPerSecond = s.store.has("downloadSpeed") ? s.store.get("downloadSpeed").getAsInt() : 0;
            }
            if (ring == null) {
                r.status = 404;
                return new byte[0];
            }
            byte[] wav = wav(ring.get("seconds").getAsInt(), 220 + (int) (ring.get("id").getAsLong() % 10) * 40);
            long from = 0;
            if (r.range != null && r.range.startsWith("bytes=")) {
                from = Long.parseLong(r.range.substring(6, r.range.indexOf('-')));
                r.status = 206;
            }
            return Arrays.copyOfRange(wav, (int) Math.min(from, wav.length), wav.length);
        });
        Routes.on(s, "/tools/ring/recommend/index/ANDROID/3.6", r -> {
            long user = Routes.userId(s, r);
            JsonObject o = Routes.ok();
            o.add("recommendlist", rings(s, user, recommended(s), 0, 5));
            o.add("hotlist", rings(s, user, hot(s), 0, 5));
            o.add("newlist", rings(s, user, newest(s), 0, 5));
            return o;
        });
        Routes.on(s, "/tools/ring/list/ANDROID/3.6", r -> page(s, r, recommended(s)));
        Routes.on(s, "/tools/ring/hot/list/ANDROID/3.6", r -> page(s, r, hot(s)));
        Routes.on(s, "/tools/ring/news/list/ANDROID/3.6", r -> page(s, r, newest(s)));
        Routes.on(s, "/tools/ring/favorite/list/ANDROID/3.6", r -> {
            long user = Routes.userId(s, r);
            List<JsonObject> favourites = new ArrayList<>();
            for (JsonObject ring : all(s)) {
                if (isFavourite(s, user, ring.get("id").getAsLong())) {
                    favourites.add(ring);
                }
            }
            return page(s, r, favourites);
        });
        Routes.on(s, "/tools/ring/favorite/add/ANDROID/3.6", r -> {
            long user = Routes.userId(s, r);
            long ringId = r.getLong("ring_id", 0);
            if (user == 0) {
                return Routes.fail("请先登录");
            }
            if (Routes.find(s.list("rings"), "id", ringId) == null) {
                return Routes.fail("铃声不存在");
            }
            if (!isFavourite(s, user, ringId)) {
                JsonObject f = new JsonObject();
                f.addProperty("userID", user);
                f.addProperty("ringId", ringId);
                s.list("ringFavorites").add(f);
            }
            return Routes.ok();
        });
        Routes.on(s, "/tools/ring/favorite/del/ANDROID/3.6", r -> {
            long user = Routes.userId(s, r);
            long ringId = r.getLong("ring_id", 0);
            if (user == 0) {
                return Routes.fail("请先登录");
            }
            JsonArray favourites = s.list("ringFavorites");
            for (int i = favourites.size() - 1; i >= 0; i--) {
                JsonObject f = favourites.get(i).getAsJsonObject();
                if (f.get("userID").getAsLong() == user && f.get("ringId").getAsLong() == ringId) {
                    favourites.remove(i);
                }
            }
            return Routes.ok();
        });
        Routes.on(s, "/tools/ring/count/ANDROID/3.7", r -> {
            JsonObject ring = Routes.find(s.list("rings"), "id", r.getLong("ring_id", 0));
            if (ring == null) {
                return Routes.fail("铃声不存在");
            }
            ring.addProperty("playCount", ring.get("playCount").getAsLong() + 1);
            return Routes.ok();
        });
    }

    private static List<JsonObject> all(StubServer s) {
        List<JsonObject> rings = new ArrayList<>();
        for (JsonElement e : s.list("rings")) {
            rings.add(e.getAsJsonObject());
        }
        return rings;
    }

    /** The recommended rings first, then the others, each in store order. */
    private static List<JsonObject> recommended(StubServer s) {
        List<JsonObject> rings = all(s);
        rings.sort(Comparator.comparingInt((JsonObject g) -> g.has("recommend") ? -g.get("recommend").getAsInt() : 0));
        return rings;
    }

    private static List<JsonObject> hot(StubServer s) {
        List<JsonObject> rings = all(s);
        rings.sort(Comparator.comparingLong((JsonObject g) -> g.get("playCount").getAsLong()).reversed());
        return rings;
    }

    private static List<JsonObject> newest(StubServer s) {
        List<JsonObject> rings = all(s);
        rings.sort(Comparator.comparingLong((JsonObject g) -> g.get("id").getAsLong()).reversed());
        return rings;
    }

    private static boolean isFavourite(StubServer s, long user, long ringId) {
        for (JsonElement e : s.list("ringFavorites")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("userID").getAsLong() == user && f.get("ringId").getAsLong() == ringId) {
                return true;
            }
        }
        return false;
    }

    /** Copies of rings[from, from + count) with the user's isfavorite and their downUrl. */
    private static JsonArray rings(StubServer s, long user, List<JsonObject> rings, int from, int count) {
        JsonArray out = new JsonArray();
        for (int i = from; i < Math.min(rings.size(), from + count); i++) {
            JsonObject ring = rings.get(i).deepCopy();
            ring.addProperty("isfavorite", isFavourite(s, user, ring.get("id").getAsLong()) ? 1 : 0);
            ring.addProperty("downUrl", "/files/ring/" + ring.get("id").getAsLong() + ".wav");
            out.add(ring);
        }
        return out;
    }

    private static JsonObject page(StubServer s, StubServer.Request r, List<JsonObject> rings) {
        int start = r.getInt("start", 0);
        JsonArray items = rings(s, Routes.userId(s, r), rings, start, r.getInt("count", 20));
        JsonObject o = Routes.ok();
        o.add("ringlist", items);
        o.addProperty("start", start + items.size());
        o.addProperty("more", start + items.size() < rings.size() ? 1 : 0);
        return o;
    }

    /** A WAV file: 8 kHz 8-bit mono, a square tone of the given pitch for the given seconds. */
    static byte[] wav(int seconds, int pitch) {
        int rate = 8000;
        int n = rate * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream(44 + n);
        out.write('R'); out.write('I'); out.write('F'); out.write('F');
        le(out, 36 + n, 4);
        out.write('W'); out.write('A'); out.write('V'); out.write('E');
        out.write('f'); out.write('m'); out.write('t'); out.write(' ');
        le(out, 16, 4);
        le(out, 1, 2);
        le(out, 1, 2);
        le(out, rate, 4);
        le(out, rate, 4);
        le(out, 1, 2);
        le(out, 8, 2);
        out.write('d'); out.write('a'); out.write('t'); out.write('a');
        le(out, n, 4);
        for (int i = 0; i < n; i++) {
            out.write((i * pitch * 2 / rate) % 2 == 0 ? 160 : 96);
        }
        return out.toByteArray();
    }

    private static void le(ByteArrayOutputStream out, int value, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((value >> (8 * i)) & 0xff);
        }
    }
}
