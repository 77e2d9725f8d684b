// Stand-in for the app's backend servers: the game files the download engine fetches (DownloadRoutes), made here.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Each game's file under its localurl path "/files/game/...": an APK (a zip with a manifest entry and
 * game data), or for a ".zip" link a data pack holding the game's APK and its data folder. The game is
 * looked up by that path when asked, so one added later is served too. The bytes are made once per
 * game; at start each game's "appsize" (MB) is set from their length, so what the list shows matches
 * what is sent. "Range: bytes=N-" gets the rest from N (206). The store's "downloadSpeed"
 * (bytes per second, 0 unpaced) paces the sending, so a test can pause mid-way.
 */
final class DownloadRoutes {
    private DownloadRoutes() {
    }

    static void register(StubServer s) {
        Routes.seed(s, "downloads.json");
        final java.util.Map<String, byte[]> files = new java.util.concurrent.ConcurrentHashMap<>();
        for (JsonElement e : s.list("games")) {
            byte[] file = file(files, e.getAsJsonObject());
            if (file != null) {
                appsize(e.getAsJsonObject(), file.length);
            }
        }
        s.route("/files/game/", r -> {
            byte[] file = null;
            synchronized (s.store) {
                JsonObject game = gameAt(s, r.path);
                if (game != null) {
                    file = file(files, game);
                }
                r.bytesPerSecond = s.store.has("downloadSpeed") ? s.store.get("downloadSpeed").getAsInt() : 0;
            }
            if (file == null) {
                r.status = 404;
                return new byte[0];
            }
            long from = 0;
            if (r.range != null && r.range.startsWith("bytes=")) {
                from = Long.parseLong(r.range.substring(6, r.range.indexOf('-')));
                r.status = 206;
            }
            return Arrays.copyOfRange(file, (int) Math.min(from, file.length), file.length);
        });
        registerPan(s);
    }

    /**
     * The cloud drive ("panShares"; the app's pan host is /files/pan here): a share's page carries
     * its data in yunData.setData(...); the share-download API asks for a captcha (errno -20) until
     * the share's code comes with the last captcha's vcode_str, then gives the file's link (dlink).
     */
    static void registerPan(StubServer s) {
        final String[] issued = {""};
        for (JsonElement e : s.list("panShares")) {
            JsonObject game = Routes.find(s.list("games"), "appid", e.getAsJsonObject().get("appid").getAsLong());
            appsize(game, apk(game).length);
        }
        // A share's page and file are looked up by their paths when asked, so one added later is served too.
        Routes.on(s, "/files/pan/s/", r -> {
            JsonObject share = share(s, "path", r.path);
            if (share == null) {
                r.status = 404;
                return "";
            }
            JsonObject data = new JsonObject();
            for (String key : new String[]{"sign", "timestamp", "bdstoken", "uk", "shareid"}) {
                data.add(key, share.get(key));
            }
            JsonObject file = new JsonObject();
            file.add("fs_id", share.get("fs_id"));
            com.google.gson.JsonArray files = new com.google.gson.JsonArray();
            files.add(file);
            JsonObject list = new JsonObject();
            list.add("list", files);
            data.add("file_list", list);
            return "<html><body><script>yunData.setData(" + data + ");</script></body></html>";
        });
        s.route("/files/pan/file/", r -> {
            JsonObject game = null;
            synchronized (s.store) {
                JsonObject share = share(s, "file", r.path);
                if (share != null) {
                    game = Routes.find(s.list("games"), "appid", share.get("appid").getAsLong());
                }
            }
            if (game == null) {
                r.status = 404;
                return new byte[0];
            }
            return apk(game);
        });
        Routes.on(s, "/files/pan/api/getcaptcha", r -> {
            issued[0] = Long.toHexString(System.nanoTime());
            JsonObject o = new JsonObject();
            o.addProperty("errno", 0);
            o.addProperty("vcode_img", "/img/pan/captcha/" + issued[0] + ".png");
            o.addProperty("vcode_str", issued[0]);
            return o;
        });
        Routes.on(s, "/files/pan/api/sharedownload", r -> {
            JsonObject o = new JsonObject();
            JsonObject share = Routes.find(s.list("panShares"), "shareid", r.getLong("primaryid", 0));
            if (share == null || !share.get("sign").getAsString().equals(r.get("sign", ""))) {
                o.addProperty("errno", 2);
                return o;
            }
            if (!share.get("captcha").getAsString().equals(r.get("vcode_input", ""))
                    || !issued[0].equals(r.get("vcode_str", ""))) {
                o.addProperty("errno", -20);
                return o;
            }
            JsonObject item = new JsonObject();
            item.add("fs_id", share.get("fs_id"));
            item.add("dlink", share.get("file"));
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            list.add(item);
            o.addProperty("errno", 0);
            o.add("list", list);
            return o;
        });
    }

    /** The cloud-drive share whose field is that path, or null. */
    private static JsonObject share(StubServer s, String field, String path) {
        for (JsonElement e : s.list("panShares")) {
            if (path.equals(e.getAsJsonObject().get(field).getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The game's file under its localurl "/files/game/...", made once; null when it has none there. */
    private static byte[] file(java.util.Map<String, byte[]> files, JsonObject game) {
        String path = path(game);
        if (!path.startsWith("/files/game/")) {
            return null;
        }
        return files.computeIfAbsent(path, p -> p.endsWith(".zip") ? dataPack(game) : apk(game));
    }

    /** The game's localurl path, or "" when it has none. */
    static String path(JsonObject game) {
        return game.has("localurl") && game.get("localurl").isJsonObject()
                ? game.getAsJsonObject("localurl").get("url").getAsString() : "";
    }

    /** The game whose localurl is that path, or null; the caller holds the store's lock. */
    static JsonObject gameAt(StubServer s, String path) {
        for (JsonElement e : s.list("games")) {
            if (path.equals(path(e.getAsJsonObject()))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The game's "appsize" (MB, as the lists show it) for a file of that many bytes. */
    static void appsize(JsonObject game, int bytes) {
        game.addProperty("appsize", String.format(java.util.Locale.US, "%.2f", bytes / 1048576.0));
    }

    /** An APK-shaped zip: a manifest entry naming the package and version, and 256-704 KB of game data. */
    static byte[] apk(JsonObject game) {
        long appid = game.get("appid").getAsLong();
        String manifest = "package=" + game.get("packname").getAsString() + "\nversionCode="
                + game.get("versionCode").getAsInt() + "\n";
        byte[] data = new byte[256 * 1024 + (int) (appid % 8) * 64 * 1024];
        new Random(appid).nextBytes(data);
        return zip(new String[]{"AndroidManifest.xml", "assets/game.dat"},
                new byte[][]{manifest.getBytes(StandardCharsets.UTF_8), data});
    }

    /** A data pack: the game's APK and its data under Android/obb/<package>/. */
    static byte[] dataPack(JsonObject game) {
        String pack = game.get("packname").getAsString();
        byte[] data = new byte[128 * 1024];
        new Random(game.get("appid").getAsLong() + 1).nextBytes(data);
        return zip(new String[]{pack + ".apk", "Android/obb/" + pack + "/main.obb"}, new byte[][]{apk(game), data});
    }

    private static byte[] zip(String[] names, byte[][] contents) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < names.length; i++) {
                ZipEntry entry = new ZipEntry(names[i]);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(contents[i].length);
                CRC32 crc = new CRC32();
                crc.update(contents[i]);
                entry.setCrc(crc.getValue());
                zip.putNextEntry(entry);
                zip.write(contents[i]);
                zip.closeEntry();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
