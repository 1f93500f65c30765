package com.lanneria.athit.stubserver;

// Stands in for the app API's circle-post endpoints (circle-article-detail-abstract,
// circle-article-action, circle-article-comment) and the circle pages (statics/circle/*.html).
// The posts, with the uuids that favour them and their comments, are data.circle_posts.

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

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class CirclesApi {
    static final String PAGES = "http://circles.example/statics/circle/";

    static void install() {
        route("circle-article-detail-abstract", CirclesApi::abstractOf);
        route("circle-article-action", CirclesApi::favor);
        // The articles' comment box uses the same path: comments on anything but a circle post go
        // on to the route named circle-article-comment (the comments' stand-in), looked up per request.
        route("/v3/api/circle-article-comment", r -> {
            if (post(r.param("article_id")) != null) return comment(r);
            StubServer.Handler articles = StubServer.ROUTES.get("circle-article-comment");
            return articles != null ? articles.handle(r) : Resp.json(obj("success", 0, "errmsg", "帖子不存在", "message", "帖子不存在"));
        });
        for (String page : new String[]{"article_list.html", "post_detail.html", "choose_circle.html"}) {
            StubServer.ROUTES.putIfAbsent(page, CirclesApi::page);
        }
    }

    public static JsonObject post(String id) {
        return find("circle_posts", "id", id);
    }

    private static Resp abstractOf(Req r) {
        JsonObject p = post(r.param("article_id"));
        if (p == null) return Resp.json(obj("success", 0, "errmsg", "帖子不存在"));
        boolean favor = p.getAsJsonArray("favors").contains(new JsonPrimitive(r.param("uuid", "")));
        return Resp.json(obj("success", 1, "title", p.get("title"), "desc", p.get("desc"),
                "share_url", PAGES + "post_detail.html?id=" + p.get("id").getAsString(), "title_image", p.get("title_image"),
                "is_favor", favor ? 1 : 0, "allow_comment", p.get("allow_comment")));
    }

    /** controller=favor, action 1 adds the uuid to the post's favours, 0 takes it away. */
    private static Resp favor(Req r) {
        JsonObject p = post(r.param("article_id"));
        String uuid = r.param("uuid", "");
        if (p == null || uuid.isEmpty() || !"favor".equals(r.param("controller"))) {
            return Resp.json(obj("success", 0, "errmsg", "操作失败"));
        }
        JsonArray favors = p.getAsJsonArray("favors");
        favors.remove(new JsonPrimitive(uuid));
        if ("1".equals(r.param("action"))) favors.add(uuid);
        return Resp.json(obj("success", 1));
    }

    private static Resp comment(Req r) {
        JsonObject p = post(r.param("article_id"));
        String content = r.param("content", "").trim();
        String error = p.get("allow_comment").getAsInt() == 0 ? "该文章禁止评论"
                : content.isEmpty() ? "评论不能为空" : null;
        if (error != null) return Resp.json(obj("success", 0, "errmsg", error, "message", error));
        JsonArray comments = p.getAsJsonArray("comments");
        comments.add(obj("id", p.get("id").getAsInt() * 1000 + comments.size() + 1, "uuid", r.param("uuid", ""),
                "re_comment_id", r.param("re_comment_id", ""), "content", content,
                "create_time", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date())));
        return Resp.json(obj("success", 1, "errmsg", ""));
    }

    /** The circle pages: the post page lists its comments; the page scripts call the app's plugins. */
    private static Resp page(Req r) {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        StringBuilder body = new StringBuilder("<h1>" + name + "</h1>");
        JsonObject p = post(r.param("id"));
        if (p != null) {
            body.append("<h2>").append(p.get("title").getAsString()).append("</h2><ul>");
            for (JsonElement c : p.getAsJsonArray("comments")) {
                body.append("<li>").append(c.getAsJsonObject().get("content").getAsString()).append("</li>");
            }
            body.append("</ul><button onclick=\"cordova.exec(null, null, 'CirclePlugin', 'callCommentBox', [")
                    .append(p.get("id").getAsString()).append(", 0])\">评论</button>");
        } else {
            for (JsonElement e : data.getAsJsonArray("circle_posts")) {
                JsonObject o = e.getAsJsonObject();
                body.append("<a onclick=\"cordova.exec(null, null, 'CirclePlugin', 'callToPostDetail', ['")
                        .append(PAGES).append("post_detail.html?id=").append(o.get("id").getAsString())
                        .append("', true, '帖子详情', '', '{\\'articleId\\':").append(o.get("id").getAsString())
                        .append(",\\'commentCount\\':").append(o.getAsJsonArray("comments").size()).append("}', true])\">")
                        .append(o.get("title").getAsString()).append("</a>");
            }
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><script src=\"cordova.js\"></script></head><body>"
                + body + "</body></html>";
        return Resp.of(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
