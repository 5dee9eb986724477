package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages: categories, lists, unread counts and read reports. The seed's "messages" holds the
 * category rows ("categories" for the message centre, "expert" for customer service), the
 * messages of every category ("items", each of a firstCategory and secondCategory) and the
 * users' read marks ("reads": {userId, messageId}). A row's unread count is the number of its
 * messages the user has no read mark for.
 */
class MessageRoutes {
    static void register(StandInServer s) {
        s.route("GET", "/hqproxy/message/firstcategory/list/v2.0", req -> rows(s, s.requireUser(req), "categories"));
        s.route("GET", "/hqproxy/expert/consult/message/list/v1.0", req -> rows(s, s.requireUser(req), "expert"));
        s.route("GET", "/hqproxy/message/secondcategory/list/v1.0", req -> {
            JsonObject user = s.requireUser(req);
            JsonArray all = new JsonArray();
            for (JsonObject item : items(s, req.param("firstCategory"), null)) {
                JsonObject message = item.deepCopy();
                message.addProperty("read", isRead(s, user, item));
                all.add(message);
            }
            int page = req.intParam("page", 1);
            int pageSize = req.intParam("pageSize", 10);
            JsonObject result = StandInServer.page(all, page, pageSize);
            result.addProperty("page", page);
            result.addProperty("pageSize", pageSize);
            result.addProperty("total", all.size());
            return result;
        });
        // One message (with messageId) or every message of the category is marked read.
        s.route("POST", "/hqproxy/message/read/report/v1.0", req -> {
            JsonObject user = s.requireUser(req);
            String messageId = req.param("messageId");
            List<JsonObject> read = new ArrayList<>();
            for (JsonObject item : items(s, req.param("firstCategory"), req.param("secondCategory"))) {
                if (messageId == null || messageId.equals(item.get("messageId").getAsString())) {
                    read.add(item);
                }
            }
            if (read.isEmpty()) {
                throw new StandInServer.Fail(10004, "消息不存在");
            }
            for (JsonObject item : read) {
                if (!isRead(s, user, item)) {
                    JsonObject mark = new JsonObject();
                    mark.add("userId", user.get("userId"));
                    mark.add("messageId", item.get("messageId"));
                    messages(s).getAsJsonArray("reads").add(mark);
                }
            }
            return null;
        });
    }

    static JsonObject messages(StandInServer s) {
        return s.data.getAsJsonObject("messages");
    }

    /** The rows of a category list, each with its latest message and the user's unread count. */
    private static JsonObject rows(StandInServer s, JsonObject user, String list) {
        JsonArray rows = new JsonArray();
        for (JsonElement e : messages(s).getAsJsonArray(list)) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            List<JsonObject> items = items(s, row.get("firstCategory").getAsString(), row.get("secondCategory").getAsString());
            int unread = 0;
            for (JsonObject item : items) {
                unread += isRead(s, user, item) ? 0 : 1;
            }
            row.addProperty("unreadMessageNum", unread);
            if (!items.isEmpty()) {
                row.add("latestMessage", items.get(0).get("messageTitle"));
                row.add("datetime", items.get(0).get("effectiveTime"));
            }
            rows.add(row);
        }
        JsonObject result = new JsonObject();
        result.add("data", rows);
        return result;
    }

    /** The messages of a category (any second category when it is null), newest first. */
    private static List<JsonObject> items(StandInServer s, String firstCategory, String secondCategory) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement e : messages(s).getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            if (item.get("firstCategory").getAsString().equals(firstCategory)
                    && (secondCategory == null || item.get("secondCategory").getAsString().equals(secondCategory))) {
                items.add(item);
            }
        }
        items.sort((a, b) -> b.get("effectiveTime").getAsString().compareTo(a.get("effectiveTime").getAsString()));
        return items;
    }

    private static boolean isRead(StandInServer s, JsonObject user, JsonObject item) {
        for (JsonElement e : messages(s).getAsJsonArray("reads")) {
            JsonObject mark = e.getAsJsonObject();
            if (mark.get("userId").getAsString().equals(user.get("userId").getAsString())
                    && mark.get("messageId").getAsString().equals(item.get("messageId").getAsString())) {
                return true;
            }
        }
        return false;
    }
}
