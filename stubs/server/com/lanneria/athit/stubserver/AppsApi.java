package com.lanneria.athit.stubserver;

// Stands in for the app API's applications endpoints (user-applications_2, get-applications_2,
// application?application_id=…&actions=…), the apps' icons and the web apps' pages. Each user's
// (or, logged out, each uuid's) apps are kept in memory, starting from the seed's default_subscribed.

import static com.lanneria.athit.stubserver.AppApi.data;
import static com.lanneria.athit.stubserver.AppApi.find;
import static com.lanneria.athit.stubserver.AppApi.obj;
import static com.lanneria.athit.stubserver.StubServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanneria.athit.stubserver.StubServer.Req;
import com.lanneria.athit.stubserver.StubServer.Resp;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AppsApi {
    /** Subscribed application ids per owner ("user:<id>" or "uuid:<uuid>", as AppApi.owner). */
    public static final Map<String, List<Integer>> APPS = new ConcurrentHashMap<>();

    static void install() {
        route("user-applications_2", r -> Resp.json(obj("applications", apps(r, true))));
        route("get-applications_2", r -> Resp.json(obj("applications", apps(r, false))));
        route("application", AppsApi::toggle);
        route("app-icon", AppsApi::icon);
        route("webapp", AppsApi::page);
        CirclesApi.install();
    }

    public static List<Integer> apps(String owner) {
        return APPS.computeIfAbsent(owner, k -> {
            List<Integer> ids = new CopyOnWriteArrayList<>();
            for (JsonElement a : data.getAsJsonArray("applications")) {
                if (a.getAsJsonObject().get("default_subscribed").getAsBoolean()) ids.add(a.getAsJsonObject().get("id").getAsInt());
            }
            return ids;
        });
    }

    /** The owner's apps (mine) or every app with its subscribed flag. */
    private static JsonArray apps(Req r, boolean mine) {
        List<Integer> ids = apps(AppApi.owner(r));
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("applications")) {
            JsonObject a = e.getAsJsonObject();
            boolean subscribed = ids.contains(a.get("id").getAsInt());
            if (mine && !subscribed) continue;
            list.add(obj("id", a.get("id"), "application_name", a.get("application_name"), "description", a.get("description"),
                    "link", a.get("link"), "images", "http://" + r.host + "/media/app-icon/" + a.get("id").getAsString() + ".png",
                    "is_native", a.get("is_native"), "is_support", a.get("is_support"), "subscribed", subscribed ? 1 : 0));
        }
        return list;
    }

    private static Resp toggle(Req r) {
        JsonObject app = find("applications", "id", r.param("application_id"));
        if (app == null) return Resp.json(obj("success", 0, "errmsg", "没有这个应用"));
        List<Integer> ids = apps(AppApi.owner(r));
        Integer id = app.get("id").getAsInt();
        if ("1".equals(r.param("actions"))) {
            if (!ids.contains(id)) ids.add(id);
        } else {
            ids.remove(id);
        }
        return Resp.json(obj("success", 1));
    }

    /** /media/app-icon/<id>.png: a square in the app's colour. */
    private static Resp icon(Req r) throws IOException {
        String name = r.path.substring(r.path.lastIndexOf('/') + 1);
        JsonObject app = find("applications", "id", name.replaceFirst("\\.png$", ""));
        if (app == null) return Resp.of(404, "text/plain", new byte[0]);
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(app.get("color").getAsString()).getRGB();
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(img, "png", png);
        return Resp.of(200, "image/png", png.toByteArray());
    }

    /** /webapp/<name>: the web app's page, which asks the app's plugins for the device ids. */
    private static Resp page(Req r) {
        JsonObject app = find("applications", "link", "http://" + r.host + r.path);
        if (app == null) return Resp.of(404, "text/plain", new byte[0]);
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + app.get("application_name").getAsString()
                + "</title><script src=\"cordova.js\"></script></head><body><h1>" + app.get("application_name").getAsString()
                + "</h1><script>document.addEventListener('deviceready', function () {"
                + " cordova.exec(function (uuid) { document.body.dataset.uuid = uuid; }, null, 'DevicePlugin', 'getUuid', []);"
                + " }, false);</script></body></html>";
        return Resp.of(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
