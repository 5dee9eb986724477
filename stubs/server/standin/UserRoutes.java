/*
 * Registers the user and upload routes on the given StandInServer, keeping every change in its
 * shared data object (the "users", "wxCodes", "codes" and "objects" entries), which serve only
 * touches while holding the server's lock. Calls that check a code need an earlier send of the
 * same kind for the same phone: an SMS login with sms_type "login" needs sendSmS with type
 * "login", and forget-password needs a captcha with captchaType 1. useCode removes the code once
 * it matches, so it cannot be used a second time. loginInfo gives each login a new token through
 * StandInServer.login, and userInfo answers with a deep copy of the user that has no password and
 * carries the request's token.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.Random;

/**
 * Users, logins and tokens: the "users" of the seed. Every login flow ends in user info, whose
 * token is the one the request carried. SMS and captcha codes are printed and kept, since no phone
 * receives them; a WeChat code stands for an openid of "wxCodes" and is used once. Passwords are
 * kept as sent: plain text from the new login and WeChat register, lowercase MD5 from the native
 * forget-password, so a login matches either. Also the child-profile lists (nations,
 * districts, schools, grades), perfectStudent, and the OSS upload config with its object store.
 */
class UserRoutes {
    private static final Random RANDOM = new Random();

    static void register(StandInServer s) {
        s.route("GET", "/hf/mobile/usercenter/user/getUserinfo", req -> userInfo(s.requireUser(req), req.header("Authorization")));
        s.route("POST", "/hf/mobile/sendSmS", req -> sendCode(s, "sms-" + req.param("type"), req.param("mobile"), "login".equals(req.param("type"))));
        s.route("POST", "/hqproxy/common/captcha/get/v1.0", req -> sendCode(s, "captcha-" + req.param("captchaType"), req.param("phone"), "1".equals(req.param("captchaType"))));
        s.route("POST", "/hf/mobile/usercenter/public/login", req -> {
            JsonObject user = s.find("users", "phone", req.param("username"));
            if ("sms".equals(req.param("login_type"))) {
                useCode(s, "sms-" + req.param("sms_type"), req.param("username"), req.param("sms_code"));
            } else if (user != null && !passwordMatches(user, req.param("password"))) {
                throw new StandInServer.Fail(20002, "账号或密码错误");
            }
            if (user == null) {
                throw new StandInServer.Fail(20001, "该手机号未注册");
            }
            return loginInfo(s, user);
        });
        s.route("POST", "/hf/mobile/usercenter/public/checkWechatUserExistAndLogin", req -> {
            JsonElement openid = s.data.getAsJsonObject("wxCodes").remove(String.valueOf(req.param("wx_code")));
            if (openid == null) {
                throw new StandInServer.Fail(40029, "微信授权失败，请重试");
            }
            JsonObject user = s.find("users", "wxOpenid", openid.getAsString());
            if (user != null) {
                return loginInfo(s, user);
            }
            JsonObject exist = new JsonObject();
            exist.addProperty("openid", openid.getAsString());
            JsonObject result = new JsonObject();
            result.add("user_exist_info", exist);
            return result;
        });
        s.route("POST", "/hf/mobile/usercenter/public/registerByWechatOauth", req -> {
            useCode(s, "sms-" + req.param("sms_type"), req.param("username"), req.param("sms_code"));
            JsonObject user = s.find("users", "phone", req.param("username"));
            if (user == null) {
                user = newUser(s, req.param("username"), req.param("password"));
            }
            user.addProperty("wxOpenid", req.param("wx_openid"));
            return loginInfo(s, user);
        });
        s.route("POST", "/hqproxy/user/password/forget/v1.0", req -> {
            useCode(s, "captcha-1", req.param("phone"), req.param("captchaCode"));
            s.find("users", "phone", req.param("phone")).addProperty("password", req.param("newPassword"));
            return new JsonObject();
        });

        s.route("GET", "/hqproxy/user/nation/get/v1.0", req -> {
            JsonObject result = new JsonObject();
            result.add("data", s.array("nations"));
            return result;
        });
        s.route("GET", "/hf/mobile/basic/district/getChildByPid", req -> lists(districts(s, req.param("pid"), "1".equals(req.param("is_get_child")))));
        s.route("GET", "/hf/mobile/basic/school/getListByArea", req -> {
            JsonArray schools = new JsonArray();
            for (JsonElement e : s.array("schools")) {
                if (e.getAsJsonObject().get("areaId").getAsString().equals(req.param("area_id"))) {
                    schools.add(e);
                }
            }
            return lists(schools);
        });
        s.route("GET", "/hf/Any/BaseInfo/orgList", req -> s.array("grades"));
        s.route("POST", "/hf/mobile/usercenter/parent/perfectStudent", req -> {
            JsonObject user = s.requireUser(req);
            JsonObject ext = req.json.getAsJsonObject("ext_info");
            JsonObject baby = new JsonObject();
            baby.addProperty("babyId", "b-" + user.get("userId").getAsString());
            for (String key : new String[]{"babyAvatar", "babySex", "babyName", "babyNation", "province", "city", "region", "babySchool", "babyGrade", "babyClass"}) {
                if (ext.has(key)) {
                    baby.add(key, ext.get(key));
                }
            }
            JsonArray babies = new JsonArray();
            babies.add(baby);
            user.add("babies", babies);
            JsonArray interests = new JsonArray();
            for (String id : ext.has("interest") ? ext.get("interest").getAsString().split(",") : new String[0]) {
                JsonObject interest = s.find("interests", "id", id);
                if (interest != null) {
                    interests.add(interest);
                }
            }
            user.add("interests", interests);
            if (ext.has("identity")) {
                user.add("identity", ext.get("identity"));
            }
            return userInfo(user, req.header("Authorization"));
        });

        // Uploads: the config is read from the envelope's "body". Its endpoint names this server
        // by host name: the SDK then puts each object at the root, PUT /avatar/<name>. (On an IP
        // endpoint it would need a Host header from a setting the app never makes.)
        s.route("GET", "/hqproxy/aliyun/oss/sts/v1.0", req -> {
            JsonObject user = s.requireUser(req);
            JsonObject config = new JsonObject();
            config.addProperty("accessKeyId", "STS.standin");
            config.addProperty("accessKeySecret", "standin-secret");
            config.addProperty("securityToken", "sts-" + user.get("userId").getAsString());
            config.addProperty("expiration", Instant.now().plus(1, ChronoUnit.HOURS).truncatedTo(ChronoUnit.SECONDS).toString());
            config.addProperty("region", "standin");
            config.addProperty("endpoint", s.url().replace("127.0.0.1", "localhost"));
            config.addProperty("bucket", "tutor");
            config.addProperty("imageDomain", s.url() + "/");
            JsonObject envelope = new JsonObject();
            envelope.addProperty("code", StandInServer.OK);
            envelope.addProperty("message", "success");
            envelope.add("body", config);
            return new StandInServer.Raw(envelope.toString().getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        });
        s.routePrefix("PUT", "/avatar/", req -> {
            objects(s).addProperty(req.path.substring(1), Base64.getEncoder().encodeToString(req.body));
            return new StandInServer.Raw(new byte[0], "application/xml");
        });
        s.routePrefix("GET", "/avatar/", req -> {
            JsonElement object = objects(s).get(req.path.substring(1));
            if (object == null) {
                throw new StandInServer.Fail(404, "NoSuchKey");
            }
            return new StandInServer.Raw(Base64.getDecoder().decode(object.getAsString()), "image/jpeg");
        });
    }

    /** The uploaded objects: name to base64 content. */
    static JsonObject objects(StandInServer s) {
        if (!s.data.has("objects")) {
            s.data.add("objects", new JsonObject());
        }
        return s.data.getAsJsonObject("objects");
    }

    /** The UserResponse shape of a user. */
    static JsonObject userInfo(JsonObject user, String token) {
        JsonObject info = user.deepCopy();
        info.remove("password");
        info.addProperty("token", token);
        return info;
    }

    /** A new token for the user, in the UserToken1Response shape. */
    static JsonObject loginInfo(StandInServer s, JsonObject user) {
        JsonObject parents = new JsonObject();
        parents.addProperty("id", user.get("userId").getAsLong());
        parents.addProperty("token", s.login(user));
        JsonObject roles = new JsonObject();
        roles.add("parents", parents);
        JsonObject tokenRoles = new JsonObject();
        tokenRoles.add("tokenRoles", roles);
        JsonObject result = new JsonObject();
        result.add("login_info", tokenRoles);
        return result;
    }

    static JsonObject newUser(StandInServer s, String phone, String password) {
        long id = 1000;
        for (JsonElement e : s.array("users")) {
            id = Math.max(id, e.getAsJsonObject().get("userId").getAsLong());
        }
        JsonObject user = new JsonObject();
        user.addProperty("userId", String.valueOf(id + 1));
        user.addProperty("phone", phone);
        user.addProperty("password", password);
        user.addProperty("userName", "");
        user.addProperty("identity", "");
        user.addProperty("isVip", 0);
        user.addProperty("account", phone);
        user.add("babies", new JsonArray());
        user.add("interests", new JsonArray());
        s.array("users").add(user);
        return user;
    }

    /** A new 6-digit code for the phone, printed and kept under its kind; login kinds need a user. */
    static JsonObject sendCode(StandInServer s, String kind, String phone, boolean registered) throws StandInServer.Fail {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new StandInServer.Fail(20005, "手机号格式错误");
        }
        if (registered && s.find("users", "phone", phone) == null) {
            throw new StandInServer.Fail(20001, "该手机号未注册");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        codes(s).addProperty(kind + ":" + phone, code);
        System.out.println("[stand-in] " + kind + " code for " + phone + ": " + code);
        return new JsonObject();
    }

    /** Uses up the kept code, or refuses a wrong one. */
    static void useCode(StandInServer s, String kind, String phone, String code) throws StandInServer.Fail {
        JsonElement kept = codes(s).get(kind + ":" + phone);
        if (kept == null || !kept.getAsString().equals(code)) {
            throw new StandInServer.Fail(20003, "验证码错误");
        }
        codes(s).remove(kind + ":" + phone);
    }

    /** The codes sent and not yet used: "kind:phone" to code. */
    static JsonObject codes(StandInServer s) {
        if (!s.data.has("codes")) {
            s.data.add("codes", new JsonObject());
        }
        return s.data.getAsJsonObject("codes");
    }

    static boolean passwordMatches(JsonObject user, String password) {
        String kept = user.get("password").getAsString();
        if (password == null) {
            return false;
        }
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8))) {
                md5.append(String.format("%02x", b));
            }
            return kept.equals(password) || kept.equals(md5.toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static JsonObject lists(JsonArray items) {
        JsonObject result = new JsonObject();
        result.add("lists", items);
        return result;
    }

    /** The districts under pid; with children, each carries its own (possibly empty) _child. */
    static JsonArray districts(StandInServer s, String pid, boolean withChildren) {
        JsonArray items = new JsonArray();
        for (JsonElement e : s.array("districts")) {
            JsonObject district = e.getAsJsonObject();
            if (district.get("pid").getAsString().equals(pid)) {
                JsonObject item = district.deepCopy();
                if (withChildren) {
                    item.add("_child", districts(s, district.get("id").getAsString(), false));
                }
                items.add(item);
            }
        }
        return items;
    }
}
