package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The main page and the lists behind it, from the seed's "banners", "albums" and "articles".
 */
class ContentRoutes {
    static final String[] ALBUM_FIELDS = {"id", "name", "type", "cover", "contentNum", "interests", "isVip"};

    static void register(StandInServer s) {
        s.route("GET", "/hqproxy/index/v2.0", req -> {
            JsonObject index = new JsonObject();
            index.add("banner", s.array("banners"));
            index.add("dailyRecommend", albums(s, "dailyRecommend", null, 4));
            index.add("freeAlbum", albums(s, "isVip", "0", 4));
            index.add("vipAlbum", albums(s, "isVip", "1", 4));
            JsonArray articles = new JsonArray();
            for (int i = 0; i < Math.min(3, s.array("articles").size()); i++) {
                articles.add(s.array("articles").get(i));
            }
            index.add("article", articles);
            return index;
        });
    }

    /** The albums whose field has the value (or is true when value is null), in the Album shape. */
    static JsonArray albums(StandInServer s, String field, String value, int max) {
        JsonArray result = new JsonArray();
        for (JsonElement e : s.array("albums")) {
            JsonObject album = e.getAsJsonObject();
            boolean match = value == null ? album.has(field) && album.get(field).getAsBoolean()
                    : album.has(field) && album.get(field).getAsString().equals(value);
            if (match && result.size() < max) {
                result.add(brief(album));
            }
        }
        return result;
    }

    static JsonObject brief(JsonObject album) {
        JsonObject brief = new JsonObject();
        for (String f : ALBUM_FIELDS) {
            if (album.has(f)) {
                brief.add(f, album.get(f));
            }
        }
        return brief;
    }
}
