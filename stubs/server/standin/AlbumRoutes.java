package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Albums and their classes: contents, play sources, likes, collects, study and task reports.
 * The classes of each album are the seed's "classes" (album id to its introductionUrl, share and
 * contents, durations in ms); the per-user state is kept as records of {userId, albumId,
 * contentId, ...} in "likes", "collects" and "history" (the latest view last), and completed
 * tasks in "taskReports".
 */
class AlbumRoutes {
    static final int LOCKED = 10020;

    static void register(StandInServer s) {
        s.route("POST", "/hqproxy/album/contents/v1.0", req -> {
            JsonObject user = s.requireUser(req);
            String albumId = req.param("albumId");
            JsonObject album = albumId == null ? null : s.find("albums", "id", albumId);
            if (album == null) {
                throw new StandInServer.Fail(10004, "专辑不存在");
            }
            JsonObject classes = classes(s, albumId);
            String lastView = null;
            for (JsonElement e : s.array("history")) {
                if (isOf(e.getAsJsonObject(), user, albumId)) {
                    lastView = e.getAsJsonObject().get("contentId").getAsString();
                }
            }
            JsonArray contents = new JsonArray();
            for (JsonElement e : classes.getAsJsonArray("contents")) {
                JsonObject content = content(s, user, album, e.getAsJsonObject());
                content.addProperty("isLastView", content.get("contentId").getAsString().equals(lastView));
                contents.add(content);
            }
            JsonObject result = new JsonObject();
            result.addProperty("albumId", album.get("id").getAsInt());
            result.add("type", album.get("type"));
            result.add("isVip", album.get("isVip"));
            result.addProperty("contentNum", contents.size());
            result.add("introductionUrl", classes.get("introductionUrl"));
            result.add("share", classes.get("share"));
            result.add("contents", contents);
            return result;
        });
        s.route("POST", "/hqproxy/album/play/v1.0", req -> {
            JsonObject user = s.requireUser(req);
            Map.Entry<JsonObject, JsonObject> found = findClass(s, req.param("contentId"));
            if (found == null || !found.getValue().get("mediaId").getAsString().equals(req.param("mediaId"))) {
                throw new StandInServer.Fail(10004, "课程不存在");
            }
            JsonObject album = found.getKey();
            JsonObject cls = found.getValue();
            if (isLocked(user, album, cls)) {
                throw new StandInServer.Fail(LOCKED, "该课程为会员专享，请先开通会员");
            }
            cls.addProperty("playTotal", cls.get("playTotal").getAsInt() + 1);
            JsonObject source = new JsonObject();
            source.addProperty("playUrl", "{server}/files/" + cls.get("mediaId").getAsString() + "?ms=" + cls.get("duration").getAsInt());
            return source;
        });
        s.route("POST", "/hqproxy/album/content/fabulous/v1.0", req -> toggle(s, req, "likes", "已经点过赞了", "还没有点赞"));
        s.route("POST", "/hqproxy/album/content/collect/v1.0", req -> toggle(s, req, "collects", "已经收藏过了", "还没有收藏"));
        s.route("POST", "/hqproxy/album/view/report/v1.0", req -> {
            JsonObject user = s.requireUser(req);
            Map.Entry<JsonObject, JsonObject> found = findClass(s, req.param("contentId"));
            if (found == null || !found.getKey().get("id").getAsString().equals(req.param("albumId"))) {
                throw new StandInServer.Fail(10004, "课程不存在");
            }
            remove(s.array("history"), user, req.param("contentId"));
            JsonObject view = record(user, found.getKey(), found.getValue());
            view.addProperty("contentType", req.intParam("contentType", 0));
            view.addProperty("contentWatchDuration", req.intParam("contentWatchDuration", 0));
            view.addProperty("contentTotalDuration", req.intParam("contentTotalDuration", 0));
            s.array("history").add(view);
            return null;
        });
        s.route("POST", "/hqproxy/growth/plan/task/complete/v1.0", req -> {
            JsonObject user = s.requireUser(req);
            if (!"1".equals(req.param("taskType")) || req.intParam("taskId", 0) <= 0
                    || !user.get("userId").getAsString().equals(req.param("userId"))
                    || req.param("albumId") == null || s.find("albums", "id", req.param("albumId")) == null) {
                throw new StandInServer.Fail(10001, "参数错误");
            }
            JsonObject task = new JsonObject();
            for (String key : new String[]{"taskType", "taskId", "albumId", "userId", "babyId", "babyGrade"}) {
                task.addProperty(key, req.param(key));
            }
            s.array("taskReports").add(task);
            return null;
        });
    }

    static JsonObject classes(StandInServer s, String albumId) {
        JsonObject all = s.data.has("classes") ? s.data.getAsJsonObject("classes") : new JsonObject();
        if (all.has(albumId)) {
            return all.getAsJsonObject(albumId);
        }
        JsonObject none = new JsonObject();
        none.add("contents", new JsonArray());
        return none;
    }

    /**
     * A class in the ClassContent shape, as this user sees it: its counts and the user's like
     * and collect marks; its VIP mark, type, cover and name are the album's.
     */
    static JsonObject content(StandInServer s, JsonObject user, JsonObject album, JsonObject cls) {
        JsonObject content = cls.deepCopy();
        String contentId = cls.get("contentId").getAsString();
        content.addProperty("albumId", album.get("id").getAsInt());
        content.add("isVip", album.get("isVip"));
        content.add("type", album.get("type"));
        content.add("cover", album.get("cover"));
        content.add("name", album.get("name"));
        content.addProperty("fabulousTotal", count(s.array("likes"), null, contentId));
        content.addProperty("isFabulous", count(s.array("likes"), user, contentId) > 0);
        content.addProperty("isCollect", count(s.array("collects"), user, contentId) > 0);
        return content;
    }

    /**
     * Locked for this user: a class of a VIP album, not a trial and not a text class, while the
     * user is not VIP.
     */
    static boolean isLocked(JsonObject user, JsonObject album, JsonObject cls) {
        return album.get("isVip").getAsInt() == 1 && cls.get("isTrial").getAsInt() == 0
                && cls.get("contentType").getAsInt() != 3 && user.get("isVip").getAsInt() != 1;
    }

    /**
     * type 1 adds the user's record of the class, type 2 removes it.
     */
    private static Object toggle(StandInServer s, StandInServer.Req req, String name, String already, String missing)
            throws StandInServer.Fail {
        JsonObject user = s.requireUser(req);
        String contentId = req.param("contentId");
        Map.Entry<JsonObject, JsonObject> found = findClass(s, contentId);
        int type = req.intParam("type", 0);
        if (found == null || (type != 1 && type != 2)) {
            throw new StandInServer.Fail(10001, "参数错误");
        }
        boolean has = count(s.array(name), user, contentId) > 0;
        if (type == 1 && has) {
            throw new StandInServer.Fail(10001, already);
        }
        if (type == 2 && !has) {
            throw new StandInServer.Fail(10001, missing);
        }
        if (type == 1) {
            s.array(name).add(record(user, found.getKey(), found.getValue()));
        } else {
            remove(s.array(name), user, contentId);
        }
        return null;
    }

    /**
     * The album and the class of a content id, or null.
     */
    static Map.Entry<JsonObject, JsonObject> findClass(StandInServer s, String contentId) {
        if (contentId == null || !s.data.has("classes")) {
            return null;
        }
        for (Map.Entry<String, JsonElement> album : s.data.getAsJsonObject("classes").entrySet()) {
            for (JsonElement e : album.getValue().getAsJsonObject().getAsJsonArray("contents")) {
                if (e.getAsJsonObject().get("contentId").getAsString().equals(contentId)) {
                    return Map.entry(s.find("albums", "id", album.getKey()), e.getAsJsonObject());
                }
            }
        }
        return null;
    }

    private static JsonObject record(JsonObject user, JsonObject album, JsonObject cls) {
        JsonObject record = new JsonObject();
        record.add("userId", user.get("userId"));
        record.add("albumId", album.get("id"));
        record.add("contentId", cls.get("contentId"));
        record.addProperty("time", System.currentTimeMillis());
        return record;
    }

    private static boolean isOf(JsonObject record, JsonObject user, String albumId) {
        return record.get("userId").getAsString().equals(user.get("userId").getAsString())
                && record.get("albumId").getAsString().equals(albumId);
    }

    /**
     * The records of the class, of this user or (user null) of everyone.
     */
    private static int count(JsonArray records, JsonObject user, String contentId) {
        int n = 0;
        for (JsonElement e : records) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("contentId").getAsString().equals(contentId)
                    && (user == null || r.get("userId").getAsString().equals(user.get("userId").getAsString()))) {
                n++;
            }
        }
        return n;
    }

    private static void remove(JsonArray records, JsonObject user, String contentId) {
        for (int i = records.size() - 1; i >= 0; i--) {
            JsonObject r = records.get(i).getAsJsonObject();
            if (r.get("contentId").getAsString().equals(contentId)
                    && r.get("userId").getAsString().equals(user.get("userId").getAsString())) {
                records.remove(i);
            }
        }
    }
}
