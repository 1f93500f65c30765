package com.lanneria.athit.stubserver;

// Stands in for the app API's log-in, personal-tab and message endpoints: the campus log-in page
// (sso-login), the QQ/WeChat/Weibo log-in check (an open account's token or code maps to a user,
// seed "open_accounts"), Weibo's revoke of such a token, log-out, profile, score task, the update
// and share files, and the messages (comments and likes others made on a user's articles and
// comments, seed "messages").

import static com.lanneria.athit.stubserver.AppApi.data;
import static com.lanneria.athit.stubserver.AppApi.find;
import static com.lanneria.athit.stubserver.AppApi.obj;
import static com.lanneria.athit.stubserver.StubServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanneria.athit.stubserver.StubServer.Req;
import com.lanneria.athit.stubserver.StubServer.Resp;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LoginApi {
    /** uuid → id of the user logged in on it (set by a passed log-in check, removed by logout). */
    public static final Map<String, String> UUID_USER = new ConcurrentHashMap<>();
    /** user id → the day (epoch day) the score task last paid out. */
    public static final Map<String, Long> SCORED = new ConcurrentHashMap<>();

    static void install() {
        route("sso-login", LoginApi::ssoLogin);
        route("auth-login-check", LoginApi::authLoginCheck);
        route("/oauth2/revokeoauth2", LoginApi::revokeWeibo);
        route("logout", r -> {
            String uuid = sessionUuid(r);
            if (uuid != null) UUID_USER.remove(uuid);
            return Resp.json(obj("success", 1));
        });
        route("profile", r -> {
            JsonObject u = find("users", "id", r.param("user_id"));
            return Resp.json(obj("is_certificated", u != null && u.has("is_certificated") ? u.get("is_certificated") : 0));
        });
        route("score-task", r -> {
            JsonObject u = find("users", "id", sessionUser(r));
            long day = System.currentTimeMillis() / 86400000L;
            if (u == null || Long.valueOf(day).equals(SCORED.get(u.get("id").getAsString()))) return Resp.json(obj("success", 0));
            SCORED.put(u.get("id").getAsString(), day);
            int score = (u.has("score") ? u.get("score").getAsInt() : 0) + 5;
            u.addProperty("score", score);
            return Resp.json(obj("success", 1, "today_score", 5, "score", score));
        });
        route("/apk/update.json", r -> Resp.json(data.getAsJsonObject("app_update")));
        route("/static/app/share-to-friends.json", r -> Resp.json(data.getAsJsonObject("share_app")));
        route("my-messages", LoginApi::myMessages);
    }

    /** The id of the user logged in on the uuid of the request's sessionid cookie, or null. */
    static String sessionUser(Req r) {
        return UUID_USER.get(String.valueOf(sessionUuid(r)));
    }

    /** The uuid of the request's sessionid cookie, or null. */
    static String sessionUuid(Req r) {
        String sid = r.cookies.get("sessionid");
        return sid == null ? null : AppApi.SESSIONS.get(sid);
    }

    /** GET: the log-in form; POST username/password: what the page hands to CommonPlugin.loginSuccess. */
    private static Resp ssoLogin(Req r) {
        if (!r.method.equals("POST")) {
            return Resp.of(200, "text/html; charset=utf-8", ("<html><body><form method=\"post\">"
                    + "<input name=\"username\"><input name=\"password\" type=\"password\"></form></body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }
        JsonObject u = find("users", "username", r.param("username"));
        if (u == null || !u.get("password").getAsString().equals(r.param("password"))) {
            return Resp.json(obj("success", 0, "message", "用户名或密码错误"));
        }
        JsonObject o = user(u);
        o.addProperty("success", 1);
        o.addProperty("token", AppApi.issueToken(u.get("id").getAsString()));
        return Resp.json(o);
    }

    private static JsonObject user(JsonObject u) {
        JsonObject p = ImApi.profile(u);
        return obj("user_id", u.get("id").getAsInt(), "screen_name", p.get("screen_name"),
                "sex", p.get("sex"), "avatar", p.get("avatar"), "is_certificated", p.get("is_certificated"));
    }

    private static Resp authLoginCheck(Req r) {
        String type = r.param("type", "");
        JsonObject account = null;
        for (JsonElement e : data.getAsJsonArray("open_accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (!a.get("type").getAsString().equals(type)) continue;
            if (type.equals("Weixin") ? a.get("code").getAsString().equals(r.param("code"))
                    : a.get("access_token").getAsString().equals(r.param("access_token")) && a.get("uid").getAsString().equals(r.param("uid"))) account = a;
        }
        JsonObject u = account == null ? null : find("users", "id", account.get("user_id").getAsString());
        if (u == null) return Resp.json(obj("success", 0, "message", "授权无效，请重新登录"));
        if (AppApi.UUIDS.contains(r.param("uuid", ""))) UUID_USER.put(r.param("uuid"), u.get("id").getAsString());
        JsonObject o = user(u);
        o.addProperty("success", 1);
        o.addProperty("token", AppApi.issueToken(u.get("id").getAsString()));
        o.add("unionid", u.get("unionid"));
        o.add("yun_psw", u.get("yun_psw"));
        o.add("user_level", u.get("level"));
        o.addProperty("user_login_type", type.toLowerCase());
        o.addProperty("access_token", r.param("access_token", ""));
        o.addProperty("expire_in", r.param("expire_in", ""));
        o.addProperty("refresh_token", r.param("refresh_token", ""));
        return Resp.json(o);
    }

    /** Weibo's revokeoauth2: result "true" for the token of a Weibo open account, Weibo's error for an unknown one. */
    private static Resp revokeWeibo(Req r) {
        JsonObject a = find("open_accounts", "access_token", r.param("access_token"));
        if (a != null && a.get("type").getAsString().equals("Weibo")) return Resp.json(obj("result", "true"));
        Resp refused = Resp.json(obj("error", "invalid_access_token", "error_code", 21332, "request", r.path));
        refused.status = 400;
        return refused;
    }

    /** Called by initial-check-login when its token names its user: the uuid is now that user's. */
    static void loggedIn(String uuid, String userId) {
        UUID_USER.put(uuid, userId);
    }

    /** type=comment|like, newest first, 10 a page, older than from_id when given; marks them read. */
    private static Resp myMessages(Req r) {
        JsonObject me = find("users", "id", r.param("user_id"));
        if (me == null || !me.get("id").getAsString().equals(UUID_USER.get(r.param("uuid", "")))) {
            return Resp.json(obj("Code", 400, "message", "请先登录"));
        }
        boolean likes = "like".equals(r.param("type"));
        int from = r.intParam("from_id", Integer.MAX_VALUE);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("to_user").getAsString().equals(me.get("id").getAsString())
                    && m.get("type").getAsString().endsWith("_like") == likes && m.get("id").getAsInt() < from) mine.add(0, m);
        }
        JsonArray list = new JsonArray();
        for (JsonObject m : mine.subList(0, Math.min(10, mine.size()))) {
            m.addProperty("read", true);
            JsonObject from_user = find("users", "id", m.get("from_user").getAsString());
            JsonObject article = find("articles", "id", m.get("article_id").getAsString());
            JsonObject content = obj("article_id", m.get("article_id"), "article_title", article.get("title"),
                    "article_publish_time", article.get("publish_time"),
                    "article_url", "http://app.campus.example/article/" + m.get("article_id").getAsString(),
                    "reply_message", m.has("content") ? m.get("content") : "", "to_message", m.has("to_message") ? m.get("to_message") : "");
            list.add(obj("message_id", m.get("id"), "record_id", m.has("record_id") ? m.get("record_id") : m.get("id"),
                    "type", m.get("type"), "create_time", m.has("create_time") ? m.get("create_time") : AppApi.startedAt / 1000,
                    "from_user", obj("username", from_user.get("screen_name"), "avatar", "", "color", "",
                            "is_certificated", from_user.has("is_certificated") ? from_user.get("is_certificated") : 0,
                            "unionid", from_user.get("unionid")),
                    "content", content));
        }
        return Resp.json(obj("Code", 200, "messages", list));
    }

    /** Tells the owner of an article (seed "article_owners") or of the comment replied to. */
    public static void record(String fromUser, String type, int articleId, int recordId, String content, String toMessage, String toUser) {
        if (toUser == null || toUser.equals(fromUser)) return;
        JsonArray messages = data.getAsJsonArray("messages");
        messages.add(obj("id", messages.size() + 1, "to_user", toUser, "from_user", fromUser, "type", type,
                "article_id", articleId, "record_id", recordId, "content", content, "to_message", toMessage,
                "create_time", System.currentTimeMillis() / 1000, "read", false));
    }

    /** The user who owns an article, or null. */
    public static String articleOwner(int articleId) {
        JsonObject o = find("article_owners", "article_id", "" + articleId);
        return o == null ? null : o.get("user_id").getAsString();
    }
}
