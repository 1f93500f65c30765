package com.lanneria.athit.stubserver;

// Stands in for the app API's user-profile endpoints used by the IM screens: user-detail,
// add-blacklist (a toggle: the app posts it both to block and to unblock), user-articles,
// user-comments, change-avatar, set-privacy, change-sex, change-name and recommend-users.
// Profiles (name, sex, avatar, privacy) are kept in the seed users themselves, the one record of a
// user that log-in reads too; blacklists per unionid in BLACKLISTS. The caller is the user of the
// request's sessionid cookie (LoginApi.sessionUser).

import static com.lanneria.athit.stubserver.AppApi.data;
import static com.lanneria.athit.stubserver.AppApi.find;
import static com.lanneria.athit.stubserver.AppApi.obj;
import static com.lanneria.athit.stubserver.StubServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanneria.athit.stubserver.StubServer.Req;
import com.lanneria.athit.stubserver.StubServer.Resp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ImApi {
    static final int PAGE = 10;
    /** unionid → the unionids that user has blacklisted. */
    public static final Map<String, Set<String>> BLACKLISTS = new ConcurrentHashMap<>();

    static void install() {
        route("user-detail", ImApi::detail);
        route("add-blacklist", ImApi::blacklist);
        route("user-articles", ImApi::articles);
        route("user-comments", ImApi::comments);
        route("change-avatar", r -> change(r, "avatar", r.param("new_avatar", ""), "new_avatar"));
        route("set-privacy", ImApi::privacy);
        route("change-sex", r -> {
            String sex = r.param("new_sex", "");
            if (!sex.equals("1") && !sex.equals("2")) return Resp.json(obj("success", 0, "message", "性别无效"));
            return change(r, "sex", Integer.parseInt(sex), "new_sex");
        });
        route("change-name", r -> {
            String name = r.param("new_name", "").trim();
            if (name.isEmpty()) return Resp.json(obj("success", 0, "message", "昵称不能为空"));
            return change(r, "screen_name", name, "new_name");
        });
        route("recommend-users", ImApi::recommend);
    }

    /** A user's profile, which is the seed user itself: sex, avatar, registry_time, is_certificated and privacy get defaults on first use. */
    public static synchronized JsonObject profile(JsonObject user) {
        JsonObject p = obj("sex", 0, "avatar", "", "registry_time", "2024-09-01", "is_certificated", 0, "article_private", false, "comment_private", false);
        for (Map.Entry<String, JsonElement> e : p.entrySet()) if (!user.has(e.getKey())) user.add(e.getKey(), e.getValue());
        return user;
    }

    private static JsonObject caller(Req r) {
        return find("users", "id", LoginApi.sessionUser(r));
    }

    private static Set<String> blacklist(String unionid) {
        return BLACKLISTS.computeIfAbsent(unionid, k -> ConcurrentHashMap.newKeySet());
    }

    /** 1 when the user has blacklisted the caller. */
    private static int blocked(JsonObject user, JsonObject caller) {
        return caller != null && blacklist(user.get("unionid").getAsString()).contains(caller.get("unionid").getAsString()) ? 1 : 0;
    }

    private static List<JsonObject> articlesOf(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (user.get("id").getAsString().equals(LoginApi.articleOwner(a.get("id").getAsInt()))) out.add(0, a);
        }
        for (JsonObject a : PublishApi.ARTICLES) {
            if (a.get("user_id").getAsString().equals(user.get("id").getAsString()) && a.get("status").getAsString().equals("p")) out.add(0, a);
        }
        return out;
    }

    private static List<JsonObject> commentsOf(JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : CommentsApi.comments()) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("user_id").isJsonNull() && c.get("user_id").getAsString().equals(user.get("id").getAsString())) out.add(0, c);
        }
        return out;
    }

    private static Resp detail(Req r) {
        JsonObject u = find("users", "unionid", r.param("unionid"));
        if (u == null) return Resp.json(obj("success", 0, "errmsg", "用户不存在"));
        JsonObject p = profile(u);
        return Resp.json(obj("success", 1, "username", p.get("screen_name"), "unionid", u.get("unionid"), "user_id", u.get("id"),
                "avatar", p.get("avatar"), "user_login_type", u.get("login_type"), "sex", p.get("sex"),
                "articles_count", p.get("article_private").getAsBoolean() ? -1 : articlesOf(u).size(),
                "comments_count", p.get("comment_private").getAsBoolean() ? -1 : commentsOf(u).size(),
                "is_in_blacklist", blocked(u, caller(r)), "is_certificated", p.get("is_certificated"),
                "registry_time", p.get("registry_time"), "user_level", u.get("level")));
    }

    /** from blacklists to, or takes to off from's blacklist when there. */
    private static Resp blacklist(Req r) {
        JsonObject me = caller(r);
        JsonObject to = find("users", "unionid", r.param("to"));
        if (me == null || !me.get("unionid").getAsString().equals(r.param("from"))) return Resp.json(obj("success", 0, "message", "请先登录"));
        if (to == null) return Resp.json(obj("success", 0, "message", "用户不存在"));
        Set<String> list = blacklist(r.param("from"));
        boolean added = list.add(r.param("to"));
        if (!added) list.remove(r.param("to"));
        return Resp.json(obj("success", 1, "is_in_blacklist", added ? 1 : 0));
    }

    private static Resp articles(Req r) {
        JsonObject u = find("users", "unionid", r.param("unionid"));
        if (u == null) return Resp.json(obj("JsonError", 5004, "message", "用户不存在"));
        if (profile(u).get("article_private").getAsBoolean()) return Resp.json(obj("Code", 400, "message", "该用户的文章不公开"));
        List<JsonObject> all = articlesOf(u);
        int page = Math.max(1, r.intParam("page", 1));
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
            JsonObject a = all.get(i);
            JsonObject x = ReadApi.extras(a);
            JsonObject column = find("columns", "id", (a.has("column_id") ? a.get("column_id") : a.get("subscribe_id")).getAsString());
            JsonArray subscribes = new JsonArray();
            if (column != null) subscribes.add(obj("subscribe_name", column.get("name")));
            list.add(obj("id", a.get("id"), "title", a.get("title"), "url", ReadApi.url(r.host, a), "author", a.get("author"),
                    "publish_time", a.get("publish_time"), "click_count", x.has("click_count") ? x.get("click_count") : 0,
                    "like_count", 0, "comments_count", countComments(a.get("id").getAsString()), "is_checked", 1,
                    "status", "p", "subscribes", subscribes));
        }
        if (list.size() == 0) return Resp.json(obj("Code", 400, "message", "没有更多文章了"));
        return Resp.json(obj("Code", 200, "articles", list, "current_page", page, "page_count", (all.size() + PAGE - 1) / PAGE));
    }

    private static int countComments(String articleId) {
        int n = 0;
        for (JsonElement e : CommentsApi.comments()) if (e.getAsJsonObject().get("article_id").getAsString().equals(articleId)) n++;
        return n;
    }

    /** Newest first, PAGE at a time, older than from_id when it is not 0. */
    private static Resp comments(Req r) {
        JsonObject u = find("users", "unionid", r.param("unionid"));
        if (u == null) return Resp.json(obj("JsonError", 5004, "message", "用户不存在"));
        JsonObject p = profile(u);
        if (p.get("comment_private").getAsBoolean()) return Resp.json(obj("Code", 400, "message", "该用户的评论不公开"));
        int from = r.intParam("from_id", 0);
        JsonArray list = new JsonArray();
        for (JsonObject c : commentsOf(u)) {
            if ((from > 0 && c.get("id").getAsInt() >= from) || list.size() == PAGE) continue;
            JsonObject a = find("articles", "id", c.get("article_id").getAsString());
            JsonArray parents = new JsonArray();
            JsonElement re = c.get("re_comment_id");
            JsonObject parent = re == null || re.isJsonNull() ? null : find("comments", "id", re.getAsString());
            if (parent != null) parents.add(obj("content", parent.get("content")));
            list.add(obj("id", c.get("id"), "username", p.get("screen_name"), "is_certificated", p.get("is_certificated"),
                    "create_time", c.get("create_time"), "avatar", p.get("avatar"), "content", c.get("content"),
                    "parent_comments", parents, "article", a == null ? "" : a.get("title"), "article_id", c.get("article_id"),
                    "url", a == null ? "" : ReadApi.url(r.host, a), "publish_time", a == null ? "" : a.get("publish_time")));
        }
        if (list.size() == 0) return Resp.json(obj("Code", 400, "message", "没有更多评论了"));
        return Resp.json(obj("Code", 200, "comments", list));
    }

    private static Resp change(Req r, String field, Object value, String answerKey) {
        JsonObject me = caller(r);
        if (me == null) return Resp.json(obj("success", 0, "message", "请先登录"));
        JsonObject p = profile(me);
        p.add(field, obj("v", value).get("v"));
        return Resp.json(obj("success", 1, answerKey, p.get(field)));
    }

    private static Resp privacy(Req r) {
        String type = r.param("type", "");
        if (!type.equals("article") && !type.equals("comment")) return Resp.json(obj("success", 0, "message", "类型无效"));
        JsonObject me = caller(r);
        if (me == null) return Resp.json(obj("success", 0, "message", "请先登录"));
        JsonObject p = profile(me);
        p.addProperty(type + "_private", !p.get(type + "_private").getAsBoolean());
        return Resp.json(obj("success", 1));
    }

    /** Every other user. */
    private static Resp recommend(Req r) {
        JsonObject me = caller(r);
        if (me == null) return Resp.json(obj("success", 0, "message", "请先登录"));
        JsonArray users = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u == me) continue;
            JsonObject p = profile(u);
            users.add(obj("is_certificated", p.get("is_certificated"), "sex", p.get("sex"), "unionid", u.get("unionid"),
                    "avatar", p.get("avatar"), "username", p.get("screen_name"), "is_in_blacklist", blocked(u, me)));
        }
        return Resp.json(obj("success", 1, "users", users));
    }
}
