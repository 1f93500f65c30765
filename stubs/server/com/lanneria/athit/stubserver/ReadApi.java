package com.lanneria.athit.stubserver;

// Stands in for the app API's reading endpoints: the new-article list, the log-in check
// "initial", an article's data and page, likes/dislikes/favours per user (article-interact),
// a user's favoured articles (interactive-articles) and the search over article titles.
// Answers are computed from AppApi.data (seed articles, columns, article_extras) and the state below.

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class ReadApi {
    /** Articles per page of every list here. */
    public static final int PAGE = 2;
    /** Owners (AppApi.owner) who like / dislike each article id. */
    public static final Map<String, Set<String>> LIKES = new ConcurrentHashMap<>(), DISLIKES = new ConcurrentHashMap<>();
    /** Favoured article ids with the time they were favoured, newest last, per owner. */
    public static final Map<String, Map<String, String>> FAVOURS = new ConcurrentHashMap<>();

    static void install() {
        route("new-article-list", ReadApi::newArticles);
        route("initial", ReadApi::initial);
        route("article", ReadApi::article);
        route("article-interact", ReadApi::interact);
        route("interactive-articles", ReadApi::favoured);
        route("search", ReadApi::search);
    }

    /** The seed articles, newest first. */
    static List<JsonObject> articles() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("articles")) list.add(e.getAsJsonObject());
        list.sort((a, b) -> b.get("publish_time").getAsString().compareTo(a.get("publish_time").getAsString()));
        return list;
    }

    static String url(String host, JsonObject a) {
        return "http://app.campusnews.example/articles/article/" + a.get("id").getAsString();
    }

    static JsonObject extras(JsonObject a) {
        JsonObject x = find("article_extras", "id", a.get("id").getAsString());
        return x != null ? x : new JsonObject();
    }

    static JsonArray columnOf(JsonObject a) {
        JsonArray s = new JsonArray();
        JsonObject c = find("columns", "id", a.get("column_id").getAsString());
        if (c != null) s.add(obj("id", c.get("id"), "subscribe_name", c.get("name")));
        return s;
    }

    static int count(Map<String, Set<String>> m, String id) {
        Set<String> s = m.get(id);
        return s == null ? 0 : s.size();
    }

    static JsonArray comments(String id) {
        JsonArray list = new JsonArray();
        if (!data.has("comments")) return list;
        for (JsonElement e : data.getAsJsonArray("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (c.has("article_id") && c.get("article_id").getAsString().equals(id)) list.add(c);
        }
        return list;
    }

    /** o with an article's click_count (article_extras), like_count and comments_count, as lists show them. */
    static JsonObject counts(JsonObject a, JsonObject o) {
        String id = a.get("id").getAsString();
        JsonObject x = extras(a);
        o.addProperty("click_count", x.has("click_count") ? x.get("click_count").getAsInt() : 0);
        o.addProperty("like_count", count(LIKES, id));
        o.addProperty("comments_count", comments(id).size());
        return o;
    }

    /** From..to of a list's page (1-based), or null past the last page. */
    static <T> List<T> page(List<T> all, int page) {
        int from = (Math.max(page, 1) - 1) * PAGE;
        return from >= all.size() && from > 0 ? null : all.subList(from, Math.min(all.size(), from + PAGE));
    }

    static int pageCount(int n) {
        return (n + PAGE - 1) / PAGE;
    }

    private static Resp newArticles(Req r) {
        if (!AppApi.UUIDS.contains(r.param("uuid", ""))) return Resp.json(obj("JsonError", 5005, "message", "uuid无效"));
        int p = r.intParam("page", 1);
        List<JsonObject> page = page(articles(), p);
        if (page == null) return Resp.json(obj("Code", 400, "message", "没有更多文章了"));
        JsonArray list = new JsonArray();
        for (JsonObject a : page) {
            JsonObject x = extras(a);
            list.add(counts(a, obj("id", a.get("id"), "title", a.get("title"), "url", url(r.host, a),
                    "is_local", x.has("is_local") ? x.get("is_local").getAsInt() : 0,
                    "author", a.get("author"), "publish_time", a.get("publish_time"),
                    "is_recommended", x.has("is_recommended") ? x.get("is_recommended").getAsInt() : 0,
                    "is_competetive", x.has("is_competetive") ? x.get("is_competetive").getAsInt() : 0,
                    "images", x.has("images") ? x.get("images") : new JsonArray(),
                    "title_image", x.has("title_image") ? x.get("title_image").getAsString() : "")));
        }
        return Resp.json(obj("Code", 200, "current_page", Math.max(p, 1), "page_count", pageCount(articles().size()),
                "articles", list));
    }

    /** The log-in check: records the uuid, says whether user_id and token belong together, sets a session cookie. */
    private static Resp initial(Req r) {
        String uuid = r.param("uuid", "");
        AppApi.UUIDS.add(uuid);
        String user = AppApi.TOKENS.get(r.param("token", ""));
        boolean in = user != null && user.equals(r.param("user_id"));
        String sid = UUID.randomUUID().toString().replace("-", "");
        AppApi.SESSIONS.put(sid, uuid);
        return Resp.json(obj("errcode", 0, "is_login", in ? 1 : 0, "user_id", in ? user : "")).cookie("sessionid", sid);
    }

    /** /v1/openconnected/article/ID/: the article's data for this owner; /articles/article/ID: its page. */
    private static Resp article(Req r) {
        String[] segs = r.path.split("/");
        String id = segs[segs.length - 1];
        JsonObject a = find("articles", "id", id);
        if (!r.path.contains("/openconnected/")) {
            if (a == null) return Resp.of(404, "text/html", new byte[0]);
            String html = "<html><body><h1>" + a.get("title").getAsString() + "</h1><p>" + a.get("content").getAsString() + "</p></body></html>";
            return Resp.of(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        if (a == null) return Resp.json(obj("JsonError", 5001, "message", "文章不存在"));
        String owner = AppApi.owner(r);
        JsonObject x = extras(a);
        JsonArray images = new JsonArray();
        if (x.has("images")) for (JsonElement e : x.getAsJsonArray("images")) images.add(obj("img_url", e.getAsString()));
        JsonArray comments = new JsonArray();
        for (JsonElement e : comments(id)) comments.add(CommentsApi.view(e.getAsJsonObject(), owner));
        return Resp.json(obj("url", url(r.host, a), "title", a.get("title"), "description", a.get("content"),
                "share_url", url(r.host, a), "title_image", x.has("title_image") ? x.get("title_image").getAsString() : "",
                "allow_comment", 1, "publish_time", a.get("publish_time"), "subscribe", columnOf(a), "images", images,
                "like", LIKES.getOrDefault(id, Set.of()).contains(owner) ? 1 : 0,
                "dislike", DISLIKES.getOrDefault(id, Set.of()).contains(owner) ? 1 : 0,
                "favor", FAVOURS.getOrDefault(owner, Map.of()).containsKey(id) ? 1 : 0,
                "like_count", count(LIKES, id), "dislike_count", count(DISLIKES, id),
                "comments_count", comments.size(), "comments", comments));
    }

    /** like / dislike / favor an article (actions 1) or take it back (actions 0). */
    private static Resp interact(Req r) {
        String id = r.param("article_id", "");
        if (find("articles", "id", id) == null) return Resp.json(obj("success", 0, "message", "文章不存在"));
        String owner = AppApi.owner(r), type = r.param("type", "");
        boolean add = r.intParam("actions", 0) == 1;
        if (type.equals("favor")) {
            Map<String, String> mine = FAVOURS.computeIfAbsent(owner, k -> java.util.Collections.synchronizedMap(new LinkedHashMap<>()));
            if (add) mine.put(id, new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));
            else mine.remove(id);
        } else if (type.equals("like") || type.equals("dislike")) {
            Set<String> set = (type.equals("like") ? LIKES : DISLIKES).computeIfAbsent(id, k -> ConcurrentHashMap.newKeySet());
            if (add && type.equals("like") && !set.contains(owner) && owner.startsWith("user:")) {
                LoginApi.record(owner.substring(5), "article_like", Integer.parseInt(id), Integer.parseInt(id), "", "", LoginApi.articleOwner(Integer.parseInt(id)));
            }
            if (add) set.add(owner);
            else set.remove(owner);
        } else {
            return Resp.json(obj("success", 0, "message", "未知操作"));
        }
        return Resp.json(obj("success", 1, "message", ""));
    }

    /** The owner's favoured articles, newest favour first, page by page (an empty page means 1). */
    private static Resp favoured(Req r) {
        List<String[]> all = new ArrayList<>();
        for (Map.Entry<String, String> e : FAVOURS.getOrDefault(AppApi.owner(r), Map.of()).entrySet()) {
            all.add(0, new String[]{e.getKey(), e.getValue()});
        }
        int p = r.intParam("page", 1);
        List<String[]> page = page(all, p);
        JsonArray list = new JsonArray();
        if (page != null) for (String[] f : page) {
            JsonObject a = find("articles", "id", f[0]);
            list.add(obj("id", a.get("id"), "title", a.get("title"), "url", url(r.host, a),
                    "publish_time", a.get("publish_time"), "create_time", f[1]));
        }
        return Resp.json(obj("total_count", all.size(), "current_page", Math.max(p, 1), "page_count", pageCount(all.size()),
                "articles", list));
    }

    /** Articles whose title contains q, newest first, page by page. */
    private static Resp search(Req r) {
        String q = r.param("q", "").trim();
        if (q.isEmpty()) return Resp.json(obj("Code", 400, "total_count", 0, "messages", "请输入关键词"));
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject a : articles()) if (a.get("title").getAsString().contains(q)) hits.add(a);
        int p = r.intParam("page", 1);
        List<JsonObject> page = page(hits, p);
        JsonArray list = new JsonArray();
        if (page != null) for (JsonObject a : page) {
            list.add(obj("id", a.get("id"), "title", a.get("title"), "url", url(r.host, a),
                    "content", a.get("content"), "subscribe", columnOf(a)));
        }
        return Resp.json(obj("total_count", hits.size(), "current_page", Math.max(p, 1), "page_count", pageCount(hits.size()),
                "articles", list));
    }
}
