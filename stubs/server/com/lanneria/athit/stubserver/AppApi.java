package com.lanneria.athit.stubserver;

// Stands in for the app's servers: the app API (api.example, app.campus.example,
// app.campusapp.example, ... are all this one API), its state in memory, loaded from
// stubs/server/seed.json, and its endpoints. Every answer is computed from that state and the request.

import static com.lanneria.athit.stubserver.StubServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanneria.athit.stubserver.StubServer.Req;
import com.lanneria.athit.stubserver.StubServer.Resp;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class AppApi {
    /** The seed data, changed in place: groups, columns, articles, users, messages, boot_screens. */
    public static JsonObject data;
    /** Every uuid handed out by get-uuid. */
    public static final Set<String> UUIDS = ConcurrentHashMap.newKeySet();
    /** Log-in token → user id. */
    public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** sessionid cookie → uuid. */
    public static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    /** Subscribed column ids, in order, per "user:<id>" or (logged out) "uuid:<uuid>". */
    public static final Map<String, List<Integer>> SUBSCRIBED = new ConcurrentHashMap<>();
    static long startedAt;

    static void install() throws IOException {
        data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        startedAt = System.currentTimeMillis();
        route("get-uuid", r -> {
            String uuid = UUID.randomUUID().toString();
            UUIDS.add(uuid);
            return Resp.json(obj("uuid", uuid));
        });
        route("initial-check-login", AppApi::checkLogin);
        route("has-message", AppApi::hasMessage);
        route("get-subscribes", AppApi::subscribes);
        route("get-boot-screen", AppApi::bootScreens);
        route("boot-screen", AppApi::bootScreenImage);
        LoginApi.install();
        UniversityApi.install();
        ReadApi.install();
        PublishApi.install();
        CommentsApi.install();
        ColumnsApi.install();
        AppsApi.install();
        ImApi.install();
        PersonalApi.install();
    }

    /** A JSON object from key, value pairs (String, Number, Boolean or JsonElement values). */
    public static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? null : v.toString());
        }
        return o;
    }

    /** The first element of data[list] whose field equals value (compared as strings), or null. */
    public static JsonObject find(String list, String field, String value) {
        if (value == null) return null;
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) return o;
        }
        return null;
    }

    public static String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, userId);
        return token;
    }

    /** The owner key of a request's subscriptions: the user when user_id names one, else the uuid. */
    public static String owner(Req r) {
        JsonObject user = find("users", "id", r.param("user_id"));
        return user != null ? "user:" + user.get("id").getAsString() : "uuid:" + r.param("uuid", "");
    }

    public static List<Integer> subscribed(String owner) {
        return SUBSCRIBED.computeIfAbsent(owner, k -> {
            List<Integer> ids = new CopyOnWriteArrayList<>();
            for (JsonElement c : data.getAsJsonArray("columns")) {
                if (c.getAsJsonObject().get("default_subscribed").getAsBoolean()) ids.add(c.getAsJsonObject().get("id").getAsInt());
            }
            return ids;
        });
    }

    private static Resp checkLogin(Req r) {
        String uuid = r.param("uuid", "");
        if (!UUIDS.contains(uuid)) return Resp.json(obj("errcode", 5005, "message", "uuid无效"));
        JsonObject user = find("users", "id", TOKENS.get(r.param("token", "")));
        boolean in = user != null && user.get("id").getAsString().equals(r.param("user_id"));
        // a user named with a token that is not theirs: the identity check fails (5001)
        if (!in && find("users", "id", r.param("user_id")) != null) return Resp.json(obj("errcode", 5001, "message", "身份校验失败"));
        if (in) LoginApi.loggedIn(uuid, user.get("id").getAsString());
        JsonObject o = obj("errcode", 0, "is_login", in ? 1 : 0, "user_id", in ? user.get("id").getAsString() : "");
        if (in) {
            o.add("unionid", user.get("unionid"));
            o.add("yun_psw", user.get("yun_psw"));
            o.add("user_login_type", user.get("login_type"));
            o.add("user_level", user.get("level"));
        }
        String sid = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(sid, uuid);
        return Resp.json(o).cookie("sessionid", sid);
    }

    private static Resp hasMessage(Req r) {
        JsonObject user = find("users", "id", r.param("user_id"));
        if (user == null) return Resp.json(obj("Code", 400, "message", "请先登录"));
        int comments = 0, likes = 0;
        for (JsonElement e : data.getAsJsonArray("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (!m.get("to_user").getAsString().equals(user.get("id").getAsString()) || m.get("read").getAsBoolean()) continue;
            if (m.get("type").getAsString().endsWith("_like")) likes++;
            else comments++;
        }
        return Resp.json(obj("Code", 200, "count", comments + likes, "comment_count", comments,
                "like_count", likes, "message", ""));
    }

    private static Resp subscribes(Req r) {
        JsonArray list = new JsonArray();
        if (!UUIDS.contains(r.param("uuid", "")) && find("users", "id", r.param("user_id")) == null) {
            return Resp.json(obj("success", 0, "subscribe_count", 0, "subscribes", list));
        }
        List<Integer> mine = subscribed(owner(r));
        List<JsonObject> others = new ArrayList<>();
        for (Integer id : mine) list.add(column(find("columns", "id", "" + id), 1));
        for (JsonElement c : data.getAsJsonArray("columns")) {
            if (!mine.contains(c.getAsJsonObject().get("id").getAsInt())) others.add(column(c.getAsJsonObject(), 0));
        }
        for (JsonObject o : others) list.add(o);
        return Resp.json(obj("success", 1, "subscribe_count", list.size(), "subscribes", list));
    }

    private static JsonObject column(JsonObject c, int subscribed) {
        return obj("id", c.get("id"), "subscribe_name", c.get("name"), "subscribed", subscribed,
                "group_id", c.get("group_id"), "description", c.get("description"));
    }

    private static Resp bootScreens(Req r) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        long now = System.currentTimeMillis(), day = 24L * 3600 * 1000;
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("boot_screens")) {
            JsonObject ad = e.getAsJsonObject();
            long from = startedAt + ad.get("from_days").getAsLong() * day, to = startedAt + ad.get("to_days").getAsLong() * day;
            if (from > now || now > to) continue;
            list.add(obj("id", ad.get("id"), "from", f.format(new Date(from)), "to", f.format(new Date(to)),
                    "count_down", ad.get("count_down"), "link", ad.get("link"),
                    "boot_screen_url", "http://" + r.host + "/media/boot-screen/" + ad.get("id").getAsString() + ".png"));
        }
        return Resp.json(obj("success", list.size() > 0 ? 1 : 0, "boot_screens", list));
    }

    /** /media/boot-screen/<id>.png: a one-colour PNG in the ad's colour. */
    private static Resp bootScreenImage(Req r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        JsonObject ad = find("boot_screens", "id", name.replaceFirst("\\.png$", ""));
        if (ad == null) return Resp.of(404, "text/plain", new byte[0]);
        BufferedImage img = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(ad.get("color").getAsString()).getRGB();
        for (int x = 0; x < img.getWidth(); x++) for (int y = 0; y < img.getHeight(); y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return Resp.of(200, "image/png", png.toByteArray());
    }
}
