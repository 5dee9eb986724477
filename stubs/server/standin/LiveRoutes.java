package standin;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * Live classes: details from the seed's "lives" (liveStatus 0 not started, 1 live with its
 * stream at playUrl, 2 replay at videoUrl, a WAV file) and the streams of the lives that are on.
 */
class LiveRoutes {
    static void register(StandInServer s) {
        s.route("POST", "/hqproxy/live/detail/v1.0", req -> {
            s.requireUser(req);
            JsonObject live = s.find("lives", "id", String.valueOf(req.param("id")));
            if (live == null) {
                throw new StandInServer.Fail(10004, "直播不存在");
            }
            return live;
        });
        // A live stream's playlist, only while its live is on; otherwise the fetch fails.
        s.routePrefix("GET", "/live/", req -> {
            String id = req.path.substring("/live/".length()).replace(".m3u8", "");
            JsonObject live = s.find("lives", "id", id);
            if (live == null || live.get("liveStatus").getAsInt() != 1) {
                return new StandInServer.Raw("直播未开始或已结束".getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8", 404);
            }
            return new StandInServer.Raw("#EXTM3U\n".getBytes(StandardCharsets.UTF_8), "application/vnd.apple.mpegurl");
        });
    }
}
