package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/**
 * The H5 pages the app opens (h5Pages and xyzj addresses of the config, the live detail page
 * with its live id, any page of the H5 site): a small page titled from its path. The live page
 * lists the lives; a tap on one passes its JumpBase to the bridge call hq.onJump.
 */
class WebRoutes {
    static void register(StandInServer s) {
        s.routePrefix("GET", "/h5/", req -> {
            String title = req.path.substring("/h5/".length());
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h1>" + title + "</h1>" + ("live".equals(title) ? lives(s) : "")
                    + "</body></html>";
            return new StandInServer.Raw(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        });
    }

    private static String lives(StandInServer s) {
        JsonArray jumps = new JsonArray();
        StringBuilder list = new StringBuilder("<ul>");
        for (JsonElement e : s.array("lives")) {
            JsonObject live = e.getAsJsonObject();
            JsonObject jump = new JsonObject();
            jump.addProperty("jumpType", 1);
            jump.addProperty("jumpContent", "{\"page\": \"live\", \"type\": 0, \"liveId\": " + live.get("id").getAsString() + "}");
            list.append("<li onclick=\"jump(").append(jumps.size()).append(")\">")
                    .append(live.getAsJsonObject("share").get("title").getAsString()).append("</li>");
            jumps.add(jump);
        }
        return list.append("</ul><script>var jumps = ").append(jumps)
                .append("; function jump(i) { window._dsbridge.call('hq.onJump', JSON.stringify({data: jumps[i]})); }</script>")
                .toString();
    }
}
