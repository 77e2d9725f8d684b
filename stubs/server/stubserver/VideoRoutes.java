// Stand-in for the app's backend servers: the video files of video topics and movie resources (VideoRoutes), made here.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.ByteBuffer;
import java.util.Random;

/**
 * Seeds videos.json and serves each topic's video named there at the "videourl" of its voice
 * ("/files/video/..."), and each movie resource's at its localurl ("/files/movie/..."). Each file is
 * an MP4-shaped file made here (an ftyp box, then 1.5 MB of media data); the voice's "size" (bytes)
 * and the movie's "appsize" (MB) are set from its length.
 */
final class VideoRoutes {
    /** The bytes of each video file made here. */
    private static final int MP4_SIZE = 24 + 8 + 1536 * 1024;

    private VideoRoutes() {
    }

    static void register(StubServer s) {
        Routes.seed(s, "videos.json");
        for (JsonElement e : s.list("topics")) {
            JsonObject topic = e.getAsJsonObject();
            String voice = topic.has("voice") ? topic.get("voice").getAsString() : "";
            if (voice.contains("\"/files/video/")) {
                JsonObject video = com.google.gson.JsonParser.parseString(voice).getAsJsonObject();
                byte[] file = mp4(topic.get("postID").getAsLong());
                video.addProperty("size", file.length);
                topic.addProperty("voice", video.toString());
                s.route(video.get("videourl").getAsString(), r -> file);
            }
        }
        for (JsonElement e : s.list("games")) {
            JsonObject game = e.getAsJsonObject();
            if (DownloadRoutes.path(game).startsWith("/files/movie/")) {
                DownloadRoutes.appsize(game, MP4_SIZE);
            }
        }
        // A movie's file is looked up by its localurl when asked, so one added later is served too.
        s.route("/files/movie/", r -> {
            JsonObject game;
            synchronized (s.store) {
                game = DownloadRoutes.gameAt(s, r.path);
            }
            if (game == null) {
                r.status = 404;
                return new byte[0];
            }
            return mp4(game.get("appid").getAsLong());
        });
    }

    /** An ftyp box (brand mp42) and an mdat box of 1.5 MB of data. */
    static byte[] mp4(long seed) {
        int size = MP4_SIZE;
        ByteBuffer out = ByteBuffer.allocate(size);
        out.putInt(24).put("ftypmp42".getBytes()).putInt(0).put("mp42isom".getBytes());
        byte[] data = new byte[size - 32];
        new Random(seed).nextBytes(data);
        out.putInt(size - 24).put("mdat".getBytes()).put(data);
        return out.array();
    }
}
