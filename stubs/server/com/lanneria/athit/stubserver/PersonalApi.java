package com.lanneria.athit.stubserver;

// Stands in for the app API's real-name certification page (v1/openconnected/certify): GET is the
// form; POST real_name and student_no certifies the user logged in on the request's session
// (the personal tab then reads it back through `profile`).

import static com.lanneria.athit.stubserver.AppApi.find;
import static com.lanneria.athit.stubserver.AppApi.obj;
import static com.lanneria.athit.stubserver.StubServer.route;

import com.google.gson.JsonObject;
import com.lanneria.athit.stubserver.StubServer.Resp;

import java.nio.charset.StandardCharsets;

public final class PersonalApi {
    static void install() {
        route("certify", r -> {
            if (!r.method.equals("POST")) {
                return Resp.of(200, "text/html; charset=utf-8", ("<html><body><form method=\"post\">"
                        + "<input name=\"real_name\"><input name=\"student_no\"></form></body></html>").getBytes(StandardCharsets.UTF_8));
            }
            JsonObject u = find("users", "id", LoginApi.sessionUser(r));
            if (u == null) return Resp.json(obj("success", 0, "message", "请先登录"));
            if (r.param("real_name", "").isEmpty() || r.param("student_no", "").isEmpty()) {
                return Resp.json(obj("success", 0, "message", "请填写姓名和学号"));
            }
            u.addProperty("is_certificated", 1);
            return Resp.json(obj("success", 1));
        });
    }
}
