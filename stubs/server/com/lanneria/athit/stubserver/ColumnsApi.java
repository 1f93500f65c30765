package com.lanneria.athit.stubserver;

// Stands in for the app API's column endpoints: column groups and their columns, a column's
// detail and articles, subscribing, unsubscribing and the order of a user's subscribed columns
// (kept in AppApi.SUBSCRIBED per owner). Every answer is computed from AppApi.data and the request.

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

public final class ColumnsApi {
    /** Articles per page of a column's list. */
    public static final int PAGE_SIZE = 10;

    static void install() {
        route("get-subscribe-groups", ColumnsApi::groups);
        route("get-subscribes-in-group", ColumnsApi::inGroup);
        route("subscribe", ColumnsApi::subscribe);
        route("subscribe-sort", ColumnsApi::sort);
        route("subscribeDetail", ColumnsApi::detail);
        route("subscribe_2", ColumnsApi::columnArticles);
        route("circle-article-list-more", ColumnsApi::circleArticles);
    }

    /** Whether the request names a known uuid or user, as get-subscribes requires. */
    private static boolean known(Req r) {
        return AppApi.UUIDS.contains(r.param("uuid", "")) || find("users", "id", r.param("user_id")) != null;
    }

    private static Resp groups(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            list.add(obj("id", g.get("id"), "group_name", g.get("name"), "description", g.get("description"),
                    "background_images", ""));
        }
        return Resp.json(obj("groups", list));
    }

    private static Resp inGroup(Req r) {
        List<Integer> mine = AppApi.subscribed(AppApi.owner(r));
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("columns")) {
            JsonObject c = e.getAsJsonObject();
            if (!c.get("group_id").getAsString().equals(r.param("id", ""))) continue;
            list.add(obj("id", c.get("id"), "subscribe_name", c.get("name"), "description", c.get("description"),
                    "background_images", "", "subscribed", mine.contains(c.get("id").getAsInt()) ? 1 : 0,
                    "background_colour", "", "title_image", ""));
        }
        return Resp.json(obj("subscribes", list));
    }

    /** actions 1 appends the column to the owner's subscriptions, 0 removes it. */
    private static Resp subscribe(Req r) {
        JsonObject c = find("columns", "id", r.param("subscribe_id"));
        int actions = r.intParam("actions", -1);
        if (!known(r) || c == null || (actions != 0 && actions != 1)) {
            return Resp.json(obj("success", 0, "message", "订阅失败"));
        }
        List<Integer> mine = AppApi.subscribed(AppApi.owner(r));
        Integer id = c.get("id").getAsInt();
        if (actions == 1 && !mine.contains(id)) mine.add(id);
        if (actions == 0) mine.remove(id);
        return Resp.json(obj("success", 1));
    }

    /** subscribes "[5, 3]": those subscribed columns first in that order, the others after. */
    private static Resp sort(Req r) {
        if (!known(r)) return Resp.json(obj("success", 0));
        List<Integer> mine = AppApi.subscribed(AppApi.owner(r));
        List<Integer> order = new ArrayList<>();
        for (String s : r.param("subscribes", "").replaceAll("[\\[\\]\\s+]", "").split(",")) {
            if (s.matches("\\d+") && mine.contains(Integer.valueOf(s)) && !order.contains(Integer.valueOf(s))) {
                order.add(Integer.valueOf(s));
            }
        }
        for (Integer id : mine) if (!order.contains(id)) order.add(id);
        synchronized (mine) {
            mine.clear();
            mine.addAll(order);
        }
        return Resp.json(obj("success", 1));
    }

    private static Resp detail(Req r) {
        JsonObject c = find("columns", "id", r.param("subscribe_id"));
        if (c == null) return Resp.json(obj("Code", 400, "message", "栏目不存在"));
        int id = c.get("id").getAsInt(), count = 0;
        for (List<Integer> ids : AppApi.SUBSCRIBED.values()) if (ids.contains(id)) count++;
        return Resp.json(obj("id", id, "subscribe_name", c.get("name"), "description", c.get("description"),
                "subscribed_count", count, "subscribed", AppApi.subscribed(AppApi.owner(r)).contains(id) ? 1 : 0,
                "banner_image", "", "background_images", "", "background_colour", ""));
    }

    /** The articles of a column, newest first. */
    private static List<JsonObject> articles(String columnId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("column_id").getAsString().equals(columnId)) list.add(a);
        }
        list.sort((a, b) -> b.get("publish_time").getAsString().compareTo(a.get("publish_time").getAsString()));
        return list;
    }

    private static JsonObject article(JsonObject a) {
        JsonObject c = find("columns", "id", a.get("column_id").getAsString());
        String url = "http://app.campusnews.example/articles/article/" + a.get("id").getAsString() + "/";
        return ReadApi.counts(a, obj("id", a.get("id"), "title", a.get("title"), "load_url", url, "url", url, "is_local", 1,
                "author", a.get("author"), "department", a.get("author"), "publish_time", a.get("publish_time"),
                "title_image", "", "title_images", new JsonArray(),
                "images", new JsonArray(), "source_site_name", c == null ? "" : c.get("name").getAsString()));
    }

    /** The page (1-based, below 1 counts as 1) of a column's articles, with page_count. */
    private static JsonObject page(String columnId, int page) {
        List<JsonObject> all = articles(columnId);
        int pages = (all.size() + PAGE_SIZE - 1) / PAGE_SIZE;
        page = Math.max(page, 1);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) list.add(article(all.get(i)));
        return obj("page_count", pages, "current_page", page, "articles", list);
    }

    /** /subscribe_2/<id>/?page=: a column page's articles; Code 400 when the page is empty. */
    private static Resp columnArticles(Req r) {
        String[] segs = r.path.split("/");
        JsonObject p = page(segs[segs.length - 1], r.intParam("page", 1));
        if (p.getAsJsonArray("articles").size() == 0) return Resp.json(obj("Code", 400, "message", "该栏目下暂时还没有文章"));
        p.addProperty("Code", 200);
        return Resp.json(p);
    }

    /** A column's articles as the read tab's column tabs list them; success 0 when the page is empty. */
    private static Resp circleArticles(Req r) {
        JsonObject p = page(r.param("circle_id", ""), r.intParam("page", 1));
        if (p.getAsJsonArray("articles").size() == 0) return Resp.json(obj("success", 0, "message", "暂时还没有文章"));
        return Resp.json(obj("success", 1, "page_count", p.get("page_count"), "current_page", p.get("current_page"),
                "common_articles", p.get("articles")));
    }
}
