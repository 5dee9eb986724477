package standin;

import com.google.gson.JsonObject;

/**
 * Users, logins and tokens: the "users" of the seed. Every login flow ends in user info, whose
 * token is the one the request carried.
 */
class UserRoutes {
    static void register(StandInServer s) {
        s.route("GET", "/hf/mobile/usercenter/user/getUserinfo", req -> userInfo(s.requireUser(req), req.header("Authorization")));
    }

    /** The UserResponse shape of a user. */
    static JsonObject userInfo(JsonObject user, String token) {
        JsonObject info = user.deepCopy();
        info.remove("password");
        info.addProperty("token", token);
        return info;
    }
}
