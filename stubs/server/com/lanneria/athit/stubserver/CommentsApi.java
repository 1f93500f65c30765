package com.lanneria.athit.stubserver;

// Stands in for the app API's comment endpoints: the comments of each article (seed key "comments")
// with their reply chains, likes and reports, kept in memory; get-comments, circle-article-comment,
// circle-comment-action and interactive-comments compute every answer from them.

import static com.lanneria.athit.stubserver.AppApi.data;
import static com.lanneria.athit.stubserver.AppApi.find;
import static com.lanneria.athit.stubserver.AppApi.obj;
import static com.lanneria.athit.stubserver.StubServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.lanneria.athit.stubserver.StubServer.Req;
import com.lanneria.athit.stubserver.StubServer.Resp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class CommentsApi {
    /** Comments per page of get-comments. */
    public static final int PAGE = 10;
    /** Likes a comment needs to be among the (at most 3) hottest. */
    public static final int HOT_LIKES = 3;

    static void install() {
        route("get-comments", CommentsApi::list);
        route("circle-article-comment", CommentsApi::post);
        route("circle-comment-action", CommentsApi::like);
        route("interactive-comments", CommentsApi::report);
    }

    static JsonArray comments() {
        return data.getAsJsonArray("comments");
    }

    /** Who acts: the user named by user_id, else the user logged in on the uuid, else the uuid. */
    static String actor(Req r) {
        JsonObject user = find("users", "id", r.param("user_id"));
        if (user == null) user = find("users", "id", LoginApi.UUID_USER.get(r.param("uuid", "")));
        return user != null ? "user:" + user.get("id").getAsString() : "uuid:" + r.param("uuid", "");
    }

    /** get-comments/<article_id>/?uuid&user_id&from_id: the first page with the hottest, or the page older than from_id. */
    private static Resp list(Req r) {
        String[] segs = r.path.split("/");
        String articleId = segs[segs.length - 1];
        String me = actor(r);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : comments()) {
            if (e.getAsJsonObject().get("article_id").getAsString().equals(articleId)) mine.add(0, e.getAsJsonObject());
        }
        String fromId = r.param("from_id", "");
        int from = fromId.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(fromId);
        JsonArray page = new JsonArray();
        for (JsonObject c : mine) {
            if (c.get("id").getAsInt() < from && page.size() < PAGE) page.add(view(c, me));
        }
        if (!fromId.isEmpty()) {
            return Resp.json(page.size() == 0 ? obj("Code", 400, "message", "没有更多的评论了") : obj("Code", 200, "comments", page));
        }
        List<JsonObject> hot = new ArrayList<>();
        for (JsonObject c : mine) if (c.getAsJsonArray("likers").size() >= HOT_LIKES) hot.add(c);
        hot.sort((a, b) -> b.getAsJsonArray("likers").size() - a.getAsJsonArray("likers").size());
        JsonArray hottest = new JsonArray();
        for (JsonObject c : hot.subList(0, Math.min(3, hot.size()))) hottest.add(view(c, me));
        JsonObject article = find("articles", "id", articleId);
        return Resp.json(obj("success", 1, "total_count", mine.size(),
                "article_title", article == null ? "" : article.get("title").getAsString(),
                "hottest_comments", hottest, "comments", page));
    }

    /** A comment as the list shows it, with the chain of comments it replies to, the nearest first. */
    static JsonObject view(JsonObject c, String me) {
        JsonObject o = author(c);
        o.add("id", c.get("id"));
        o.add("content", c.get("content"));
        o.add("create_time", c.get("create_time"));
        o.addProperty("like_count", c.getAsJsonArray("likers").size());
        o.addProperty("like", c.getAsJsonArray("likers").contains(new JsonPrimitive(me)) ? 1 : 0);
        JsonArray parents = new JsonArray();
        for (JsonObject p = parent(c); p != null; p = parent(p)) {
            JsonObject q = author(p);
            q.add("id", p.get("id"));
            q.add("content", p.get("content"));
            q.add("create_time", p.get("create_time"));
            parents.add(q);
        }
        o.add("parent_comments", parents);
        return o;
    }

    private static JsonObject parent(JsonObject c) {
        JsonElement re = c.get("re_comment_id");
        return re == null || re.isJsonNull() ? null : find("comments", "id", re.getAsString());
    }

    private static JsonObject author(JsonObject c) {
        JsonObject user = c.get("user_id").isJsonNull() ? null : find("users", "id", c.get("user_id").getAsString());
        if (user == null) return obj("user", "匿名用户", "unionid", "", "avatar", "", "color", "", "is_certificated", 0);
        return obj("user", user.get("screen_name"), "unionid", user.get("unionid"),
                "avatar", "", "color", "", "is_certificated", 0);
    }

    /** circle-article-comment?article_id&uuid&re_comment_id&content: the logged-in user comments or replies. */
    private static synchronized Resp post(Req r) {
        String userId = LoginApi.UUID_USER.get(r.param("uuid", ""));
        String articleId = r.param("article_id", "");
        String content = r.param("content", "").trim();
        String re = r.param("re_comment_id", "");
        JsonObject parent = re.isEmpty() ? null : find("comments", "id", re);
        String error = userId == null ? "请先登录"
                : find("articles", "id", articleId) == null ? "文章不存在"
                : content.isEmpty() ? "评论不能为空"
                : !re.isEmpty() && (parent == null || !parent.get("article_id").getAsString().equals(articleId)) ? "回复的评论不存在"
                : null;
        if (error != null) return Resp.json(obj("success", 0, "message", error, "errmsg", error));
        int id = 1;
        for (JsonElement e : comments()) id = Math.max(id, e.getAsJsonObject().get("id").getAsInt() + 1);
        comments().add(obj("id", id, "article_id", Integer.parseInt(articleId), "user_id", userId, "content", content,
                "create_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()),
                "re_comment_id", parent == null ? null : parent.get("id"), "likers", new JsonArray()));
        if (parent == null) LoginApi.record(userId, "article_comment", Integer.parseInt(articleId), id, content, "", LoginApi.articleOwner(Integer.parseInt(articleId)));
        else LoginApi.record(userId, "comment_comment", Integer.parseInt(articleId), id, content, parent.get("content").getAsString(),
                parent.get("user_id").isJsonNull() ? null : parent.get("user_id").getAsString());
        return Resp.json(obj("success", 1, "comment_id", id, "message", "评论成功", "errmsg", ""));
    }

    /** circle-comment-action?type=1&comment_id&uuid&action: like (action 1) or take the like back (0), once per actor. */
    private static synchronized Resp like(Req r) {
        JsonObject c = find("comments", "id", r.param("comment_id"));
        if (c == null || !"1".equals(r.param("type"))) return Resp.json(obj("success", 0, "errmsg", "评论不存在"));
        JsonArray likers = c.getAsJsonArray("likers");
        JsonPrimitive me = new JsonPrimitive(actor(r));
        if ("1".equals(r.param("action"))) {
            if (!likers.contains(me) && me.getAsString().startsWith("user:") && !c.get("user_id").isJsonNull()) {
                LoginApi.record(me.getAsString().substring(5), "comment_like", c.get("article_id").getAsInt(), c.get("id").getAsInt(),
                        "", c.get("content").getAsString(), c.get("user_id").getAsString());
            }
            if (!likers.contains(me)) likers.add(me);
        } else {
            likers.remove(me);
        }
        return Resp.json(obj("success", 1, "like_count", likers.size()));
    }

    /** interactive-comments?type=3&comment_id&uuid&user_id&actions=1: report a comment, once per actor. */
    private static synchronized Resp report(Req r) {
        JsonObject c = find("comments", "id", r.param("comment_id"));
        if (c == null || !"3".equals(r.param("type"))) return Resp.json(obj("success", 0, "errmsg", "评论不存在"));
        if (!c.has("reporters")) c.add("reporters", new JsonArray());
        JsonPrimitive me = new JsonPrimitive(actor(r));
        if (!c.getAsJsonArray("reporters").contains(me)) c.getAsJsonArray("reporters").add(me);
        return Resp.json(obj("success", 1, "message", "举报成功"));
    }
}
