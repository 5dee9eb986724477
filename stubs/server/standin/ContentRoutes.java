package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Predicate;

/**
 * The main page and the lists behind it, from the seed's "banners", "albums" and "articles":
 * the index, the article list, the album lists (by interest, free or VIP, daily recommend) and
 * the search by album name, each paged with its pageCount.
 */
class ContentRoutes {
    static final String[] ALBUM_FIELDS = {"id", "name", "type", "cover", "contentNum", "interests", "isVip"};
    /** Items in a page of a list whose request names no pageSize. */
    static final int PAGE = 5;

    static void register(StandInServer s) {
        s.route("GET", "/hqproxy/index/v2.0", req -> {
            JsonObject index = new JsonObject();
            index.add("banner", s.array("banners"));
            index.add("dailyRecommend", albums(s, ContentRoutes::daily, 4));
            index.add("freeAlbum", albums(s, a -> a.get("isVip").getAsInt() == 0, 4));
            index.add("vipAlbum", albums(s, a -> a.get("isVip").getAsInt() == 1, 4));
            JsonArray articles = new JsonArray();
            for (int i = 0; i < Math.min(3, s.array("articles").size()); i++) {
                articles.add(s.array("articles").get(i));
            }
            index.add("article", articles);
            return index;
        });
        s.route("POST", "/hqproxy/article/list/v2.0", req ->
                StandInServer.page(s.array("articles"), req.intParam("page", 1), PAGE));
        s.route("POST", "/hqproxy/album/list/v1.0", req -> {
            String interestId = req.param("interestId");
            Predicate<JsonObject> match = interestId != null
                    ? a -> hasInterest(a, interestId)
                    : a -> a.get("isVip").getAsInt() == req.intParam("isVip", 0);
            return StandInServer.page(albums(s, match, Integer.MAX_VALUE), req.intParam("page", 1), PAGE);
        });
        s.route("POST", "/hqproxy/dailyrecommend/list/v1.0", req -> StandInServer.page(
                albums(s, ContentRoutes::daily, Integer.MAX_VALUE), req.intParam("page", 1), PAGE));
        s.route("POST", "/hqproxy/index/search/v1.0", req -> {
            String name = req.param("name") == null ? "" : req.param("name").toLowerCase();
            return StandInServer.page(albums(s, a -> a.get("name").getAsString().toLowerCase().contains(name), Integer.MAX_VALUE),
                    req.intParam("page", 1), req.intParam("pageSize", PAGE));
        });
    }

    static boolean daily(JsonObject album) {
        return album.has("dailyRecommend") && album.get("dailyRecommend").getAsBoolean();
    }

    static boolean hasInterest(JsonObject album, String interestId) {
        for (JsonElement i : brief(album).getAsJsonArray("interests")) {
            if (i.getAsJsonObject().get("id").getAsString().equals(interestId)) {
                return true;
            }
        }
        return false;
    }

    /** The albums that match, at most max of them, in the Album shape. */
    static JsonArray albums(StandInServer s, Predicate<JsonObject> match, int max) {
        JsonArray result = new JsonArray();
        for (JsonElement e : s.array("albums")) {
            if (match.test(e.getAsJsonObject()) && result.size() < max) {
                result.add(brief(e.getAsJsonObject()));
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
        // The app loops over interests without a null check.
        if (!brief.has("interests")) {
            brief.add("interests", new JsonArray());
        }
        return brief;
    }
}
