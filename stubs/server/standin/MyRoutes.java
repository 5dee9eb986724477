package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The my tab: profile updates, password, log off, log out, collections and history. The lists
 * are read from the albums' records: "collects" (newest last) and "history" (the latest view of
 * each class last), shown one album per history row. A log-off request is kept in
 * "logoff".requests and answered with the QR image "logoff".qrImage, served from /files/.
 */
class MyRoutes {
    private static final String[] BABY_FIELDS = {"babyAvatar", "babySex", "babyName", "babyNation", "province",
            "city", "region", "babySchool", "babyGrade", "babyClass"};

    static void register(StandInServer s) {
        s.route("POST", "/hqproxy/user/basic/update/v1.0", req -> {
            JsonObject user = self(s, req);
            for (String key : new String[]{"userName", "identity"}) {
                if (req.param(key) != null) {
                    user.addProperty(key, req.param(key));
                }
            }
            if (req.param("interestIds") != null) {
                JsonArray interests = new JsonArray();
                for (String id : req.param("interestIds").split(",")) {
                    JsonObject interest = s.find("interests", "id", id);
                    if (interest != null) {
                        interests.add(interest);
                    }
                }
                user.add("interests", interests);
            }
            return UserRoutes.userInfo(user, req.header("Authorization"));
        });
        s.route("POST", "/hqproxy/user/baby/update/v1.0", req -> {
            JsonObject user = s.requireUser(req);
            for (JsonElement e : user.getAsJsonArray("babies")) {
                JsonObject baby = e.getAsJsonObject();
                if (baby.get("babyId").getAsString().equals(req.param("babyId"))) {
                    for (String key : BABY_FIELDS) {
                        if (req.json.has(key)) {
                            baby.add(key, req.json.get(key));
                        }
                    }
                    return baby;
                }
            }
            throw new StandInServer.Fail(10004, "宝贝不存在");
        });
        s.route("POST", "/hqproxy/user/logoff/v1.0", req -> {
            JsonObject user = self(s, req);
            JsonObject logoff = s.data.getAsJsonObject("logoff");
            JsonObject request = new JsonObject();
            request.add("userId", user.get("userId"));
            request.addProperty("time", System.currentTimeMillis());
            logoff.getAsJsonArray("requests").add(request);
            JsonObject result = new JsonObject();
            result.addProperty("qrCode", "{server}/files/" + logoff.get("qrImage").getAsString());
            return result;
        });
        s.route("POST", "/YdUserInfo/UserInfo/editPassword", req -> {
            JsonObject user = s.requireUser(req);
            if (!UserRoutes.passwordMatches(user, req.param("old_password"))) {
                throw new StandInServer.Fail(20002, "原密码错误");
            }
            String password = req.param("password");
            if (password == null || password.isEmpty() || !password.equals(req.param("password_confirmation"))) {
                throw new StandInServer.Fail(10001, "两次密码输入不一致");
            }
            user.addProperty("password", password);
            return null;
        });
        s.route("POST", "/hf/mobile/usercenter/public/loginOut", req -> {
            s.requireUser(req);
            s.tokens.remove(req.header("Authorization"));
            return null;
        });
        s.route("POST", "/hqproxy/album/content/user/collect/v1.0", req -> list(s, req, "collects"));
        s.route("POST", "/hqproxy/album/user/history/collect/v1.0", req -> list(s, req, "history"));
    }

    /** The user of the token, who must be the userId the request names. */
    private static JsonObject self(StandInServer s, StandInServer.Req req) throws StandInServer.Fail {
        JsonObject user = s.requireUser(req);
        if (!user.get("userId").getAsString().equals(req.param("userId"))) {
            throw new StandInServer.Fail(10001, "参数错误");
        }
        return user;
    }

    /**
     * A page of the user's records, newest first, in the ClassContent shape; id and contentNum
     * are the album's. History keeps one row an album: its latest class.
     */
    private static JsonObject list(StandInServer s, StandInServer.Req req, String name) throws StandInServer.Fail {
        JsonObject user = s.requireUser(req);
        JsonArray records = s.array(name);
        JsonArray all = new JsonArray();
        Set<String> albums = new HashSet<>();
        for (int i = records.size() - 1; i >= 0; i--) {
            JsonObject record = records.get(i).getAsJsonObject();
            if (!record.get("userId").getAsString().equals(user.get("userId").getAsString())
                    || (name.equals("history") && !albums.add(record.get("albumId").getAsString()))) {
                continue;
            }
            Map.Entry<JsonObject, JsonObject> found = AlbumRoutes.findClass(s, record.get("contentId").getAsString());
            JsonObject item = AlbumRoutes.content(s, user, found.getKey(), found.getValue());
            item.add("id", found.getKey().get("id"));
            item.add("contentNum", found.getKey().get("contentNum"));
            all.add(item);
        }
        int page = req.intParam("page", 1);
        int pageSize = req.intParam("pageSize", 10);
        JsonObject result = StandInServer.page(all, page, pageSize);
        result.addProperty("total", all.size());
        result.addProperty("page", page);
        result.addProperty("pageSize", pageSize);
        return result;
    }
}
