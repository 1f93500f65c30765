package com.lanneria.athit.stubserver;

// Stands in for the app server's publishing endpoints: get-sign (the OSS upload signature),
// circle-post-article, circle-update-article (load with GET, save with POST), my-articles and
// delete-my-article. Posted articles are kept per user with their pictures and review state; the
// uploaded pictures themselves are StubServer.OBJECTS (stored by PUT, served by GET).

import static com.lanneria.athit.stubserver.AppApi.find;
import static com.lanneria.athit.stubserver.AppApi.obj;
import static com.lanneria.athit.stubserver.StubServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanneria.athit.stubserver.StubServer.Req;
import com.lanneria.athit.stubserver.StubServer.Resp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PublishApi {
    /** Posted articles, newest last: id, user_id, subscribe_id, title, content, images, allow_comment, status, audit_message, publish_time. */
    public static final List<JsonObject> ARTICLES = new CopyOnWriteArrayList<>();
    static final int PAGE_SIZE = 10;
    private static int nextId = 5001;

    static void install() {
        route("get-sign", PublishApi::sign);
        route("circle-post-article", PublishApi::post);
        route("circle-update-article", r -> r.method.equals("POST") ? update(r) : load(r));
        route("my-articles", PublishApi::myArticles);
        route("delete-my-article", PublishApi::delete);
    }

    /** The OSS signature of the string to sign: base64 of its SHA-1 digest keyed with the app's secret. */
    private static Resp sign(Req r) throws Exception {
        // Unlike OSS's V1 signing, which base64-encodes an HMAC-SHA1 of the string to sign keyed
        // with the secret, this takes a plain SHA-1 over a fixed key followed by the content, so
        // its value never matches a real OSS signature.
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        md.update("stub-oss-secret".getBytes(StandardCharsets.UTF_8));
        byte[] d = md.digest(r.param("content", "").getBytes(StandardCharsets.UTF_8));
        return Resp.json(obj("signature", "OSS stub:" + Base64.getEncoder().encodeToString(d)));
    }

    private static Resp post(Req r) {
        String user = LoginApi.sessionUser(r);
        if (user == null) return Resp.json(obj("success", 0, "errmsg", "请先登录"));
        String problem = check(r);
        if (problem != null) return Resp.json(obj("success", 0, "errmsg", problem));
        JsonObject a = obj("id", nextId++, "user_id", user, "status", "w", "is_checked", 0, "audit_message", "",
                "publish_time", LocalDateTime.now().withNano(0).format(DateTimeFormatter.ISO_LOCAL_DATE_TIME));
        fill(a, r);
        ARTICLES.add(a);
        return Resp.json(obj("success", 1, "article_id", a.get("id").getAsInt()));
    }

    /** Why a post or update can't be taken, or null: the circle must exist and every picture must be uploaded. */
    private static String check(Req r) {
        if (find("columns", "id", r.param("subscribe_id")) == null) return "圈子不存在";
        for (JsonElement e : r.json.getAsJsonObject().getAsJsonArray("images")) {
            String url = e.getAsJsonObject().get("url").getAsString().replaceFirst("^https?://", "");
            if (!StubServer.OBJECTS.containsKey(url)) return "图片未上传";
        }
        return null;
    }

    private static void fill(JsonObject a, Req r) {
        JsonObject body = r.json.getAsJsonObject();
        for (String k : new String[]{"title", "content", "images", "allow_comment"}) a.add(k, body.get(k));
        a.addProperty("subscribe_id", r.intParam("subscribe_id", 0));
    }

    private static JsonObject own(Req r) {
        for (JsonObject a : ARTICLES) {
            if (a.get("id").getAsString().equals(r.param("article_id")) && a.get("user_id").getAsString().equals(r.param("user_id"))) return a;
        }
        return null;
    }

    private static Resp load(Req r) {
        JsonObject a = own(r);
        if (a == null) return Resp.json(obj("success", 0, "errmsg", "文章不存在"));
        JsonArray subscribe = new JsonArray();
        subscribe.add(obj("subscribe_id", a.get("subscribe_id").getAsInt(), "subscribe_name", circleName(a)));
        return Resp.json(obj("success", 1, "subscribe", subscribe, "images", a.get("images"),
                "allow_comment", a.get("allow_comment"), "content", a.get("content"), "title", a.get("title")));
    }

    /** Saves the change; the article goes back to review. */
    private static Resp update(Req r) {
        JsonObject a = own(r);
        if (a == null) return Resp.json(obj("success", 0, "errmsg", "文章不存在"));
        String problem = check(r);
        if (problem != null) return Resp.json(obj("success", 0, "errmsg", problem));
        fill(a, r);
        a.addProperty("status", "w");
        a.addProperty("is_checked", 0);
        return Resp.json(obj("success", 1));
    }

    private static Resp myArticles(Req r) {
        String user = r.param("user_id", "");
        if (find("users", "id", user) == null) return Resp.json(obj("Code", 400, "message", "请先登录"));
        List<JsonObject> mine = new ArrayList<>();
        for (int i = ARTICLES.size() - 1; i >= 0; i--) {
            if (ARTICLES.get(i).get("user_id").getAsString().equals(user)) mine.add(ARTICLES.get(i));
        }
        int pages = Math.max(1, (mine.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int page = Math.max(1, r.intParam("page", 1));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) {
            JsonObject a = mine.get(i);
            JsonArray subscribes = new JsonArray();
            subscribes.add(obj("subscribe_name", circleName(a)));
            out.add(obj("id", a.get("id"), "title", a.get("title"), "url", "http://app.campusnews.example/articles/article/" + a.get("id").getAsString(),
                    "author", find("users", "id", user).get("screen_name"), "publish_time", a.get("publish_time"),
                    "click_count", 0, "like_count", 0, "comments_count", 0, "is_checked", a.get("is_checked"),
                    "status", a.get("status"), "audit_message", a.get("audit_message"), "subscribes", subscribes));
        }
        return Resp.json(obj("Code", 200, "current_page", page, "page_count", pages, "articles", out));
    }

    private static Resp delete(Req r) {
        JsonObject a = own(r);
        if (a == null) return Resp.json(obj("success", 0, "message", "文章不存在"));
        ARTICLES.remove(a);
        return Resp.json(obj("success", 1, "message", "删除成功"));
    }

    private static String circleName(JsonObject a) {
        return find("columns", "id", a.get("subscribe_id").getAsString()).get("name").getAsString();
    }
}
