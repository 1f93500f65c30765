package com.lanneria.athit.stubserver;

// Stands in for the university's servers the grade checker reads: the log-in service
// (ids.hit.edu.cn/authserver, with hidden fields, a captcha and a ticket), the grade system
// (jwts.hit.edu.cn: final marks, credit points, a course's detail) as HTML pages, the MobileApp
// grade endpoint on the fixed addresses (JSON), and the app API's ip / stu-info. Students, passwords
// and grades come from seed.json "university_students"; sessions live in memory.

import static com.lanneria.athit.stubserver.AppApi.obj;
import static com.lanneria.athit.stubserver.StubServer.route;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanneria.athit.stubserver.StubServer.Req;
import com.lanneria.athit.stubserver.StubServer.Resp;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public final class UniversityApi {
    /** Whether the ip check finds the phone on the campus network, and whether it may query from outside. */
    public static volatile boolean onCampus = true, canOut = true;

    /** A log-in page session (JSESSIONID on ids): the hidden fields handed out, the captcha shown, the user. */
    static final class Login {
        String lt, execution = "e1s1", captcha, user;
    }

    static final Map<String, Login> LOGINS = new ConcurrentHashMap<>();
    /** Service tickets and grade-system sessions (JSESSIONID on jwts) → student id. */
    static final Map<String, String> TICKETS = new ConcurrentHashMap<>(), JWTS = new ConcurrentHashMap<>();
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final Random RANDOM = new Random();

    static void install() {
        route("/authserver/login", UniversityApi::login);
        route("/authserver/captcha.html", UniversityApi::captchaImage);
        route("/loginCAS", UniversityApi::loginCas);
        route("/cjcx/queryQmcj", UniversityApi::finalMarks);
        route("/xfj/queryListXfj", UniversityApi::creditPoints);
        route("/cjcx/queryCjxxView", UniversityApi::markDetail);
        route("/MobileApp/undergraduateCj", UniversityApi::mobileGrades);
        route("/v1/openconnected/ip", r -> Resp.json(obj("is_campus", onCampus ? 1 : 0, "can_out", canOut ? 1 : 0)));
        route("/v1/openconnected/stu-info", r -> {
            JsonObject s = student(r.param("s_id"));
            return Resp.json(s == null ? new JsonObject() : obj("name", s.get("name"), "grade", s.get("grade")));
        });
    }

    /** The captcha last shown to the one logging in as user, or null. */
    public static String captchaFor(String user) {
        for (Login l : LOGINS.values()) if (user.equals(l.user) && l.captcha != null) return l.captcha;
        return null;
    }

    static JsonObject student(String id) {
        for (JsonElement e : AppApi.data.getAsJsonArray("university_students")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static Resp html(String body) {
        return Resp.of(200, "text/html; charset=utf-8", ("<html><body>\n" + body + "\n</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** GET shows the log-in form; POST checks lt/execution, the captcha if the student needs one, and the password. */
    private static Resp login(Req r) {
        String sid = r.cookies.get("JSESSIONID");
        Login l = sid == null ? null : LOGINS.get(sid);
        boolean fresh = l == null;
        if (fresh) LOGINS.put(sid = "IDS" + SEQ.incrementAndGet(), l = new Login());
        String msg = "";
        if (r.method.equals("POST")) {
            JsonObject s = student(r.param("username"));
            l.user = r.param("username");
            if (!r.param("lt", "").equals(l.lt) || !r.param("execution", "").equals(l.execution)) {
                msg = "页面已过期，请重新登录";
            } else if (s != null && s.get("captcha").getAsBoolean() && !r.param("captchaResponse", "").equalsIgnoreCase(String.valueOf(l.captcha))) {
                l.captcha = String.format("%04d", RANDOM.nextInt(10000));
                msg = r.param("captchaResponse") == null ? "请输入验证码" : "无效的验证码";
            } else if (s == null || !s.get("password").getAsString().equals(r.param("password"))) {
                msg = "您提供的用户名或者密码有误";
            } else {
                LOGINS.remove(sid);
                String ticket = "ST-" + SEQ.incrementAndGet();
                TICKETS.put(ticket, s.get("id").getAsString());
                return Resp.of(302, "text/plain", new byte[0]).header("Location", r.param("service") + "?ticket=" + ticket);
            }
        }
        l.lt = "LT-" + SEQ.incrementAndGet();
        Resp resp = html("<form id=\"casLoginForm\" method=\"post\">\n"
                + (msg.isEmpty() ? "" : "<div id=\"msg\" class=\"errors\">" + msg + "</div>\n")
                + "<input type=\"text\" name=\"username\" value=\"\"/>\n<input type=\"password\" name=\"password\" value=\"\"/>\n"
                + "<input type=\"hidden\" name=\"lt\" value=\"" + l.lt + "\"/>\n"
                + "<input type=\"hidden\" name=\"execution\" value=\"" + l.execution + "\"/>\n"
                + "<input type=\"hidden\" name=\"_eventId\" value=\"submit\"/>\n"
                + "<input type=\"hidden\" name=\"rmShown\" value=\"1\"/>\n</form>");
        return fresh ? resp.cookie("JSESSIONID", sid) : resp;
    }

    /** The session's captcha drawn as a PNG. */
    private static Resp captchaImage(Req r) throws Exception {
        Login l = LOGINS.get(r.cookies.getOrDefault("JSESSIONID", ""));
        BufferedImage img = new BufferedImage(80, 30, BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.drawString(l == null || l.captcha == null ? "" : l.captcha, 10, 20);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        return Resp.of(200, "image/png", png.toByteArray());
    }

    /** A ticket opens a grade-system session, then the main page greets the student by name. */
    private static Resp loginCas(Req r) {
        String ticket = r.param("ticket");
        if (ticket != null) {
            String id = TICKETS.remove(ticket);
            if (id == null) return html("<div id=\"msg\">ticket无效</div>");
            String sid = "JW" + SEQ.incrementAndGet();
            JWTS.put(sid, id);
            return Resp.of(302, "text/plain", new byte[0]).header("Location", "http://" + r.host + "/loginCAS").cookie("JSESSIONID", sid);
        }
        JsonObject s = jwtsStudent(r);
        if (s == null) return expired();
        return html("<div class=\"welcome\"> <p>" + s.get("name").getAsString() + "同学，欢迎您！<br/></p> </div>");
    }

    private static JsonObject jwtsStudent(Req r) {
        String id = JWTS.get(r.cookies.getOrDefault("JSESSIONID", ""));
        return id == null ? null : student(id);
    }

    private static Resp expired() {
        return html("<script>alert(\"页面过期，请重新登录\");</script>");
    }

    /** 2014-20151 → 2014秋季, 2014-20152 → 2015春季, 2014-20153 → 2015夏季. */
    private static String semesterTitle(String code) {
        char term = code.charAt(code.length() - 1);
        return term == '1' ? code.substring(0, 4) + "秋季" : code.substring(5, 9) + (term == '2' ? "春季" : "夏季");
    }

    private static final String[] HEAD = {"学年学期", "开课院系", "课程代码", "课程性质", "课程名称", "学分", "学时",
            "考核方式", "是否考试课", "平时成绩", "期末成绩", "总成绩", "是否及格", "备注", "操作"};

    private static String[] row(JsonObject s, JsonObject g) {
        String code = g.get("code").getAsString(), semester = g.get("semester").getAsString();
        return new String[]{semesterTitle(semester), "计算机学院", code, "必修", g.get("name").getAsString(),
                g.get("credit").getAsString(), String.valueOf(g.get("credit").getAsInt() * 16), "考试",
                g.get("exam").getAsString(), g.get("usual").getAsString(), g.get("final").getAsString(),
                g.get("total").getAsString(), isPass(g) ? "是" : "否", "",
                "<a href=\"#\" onclick=\"viewCjxx('" + code + "','" + semester + "','" + s.get("grade").getAsString() + "')\">查看</a>"};
    }

    private static boolean isPass(JsonObject g) {
        try { return Double.parseDouble(g.get("total").getAsString()) >= 60; } catch (NumberFormatException e) { return true; }
    }

    /** GET: the semester chooser; POST with pageXnxq: that semester's grade table, one row per course over several lines. */
    private static Resp finalMarks(Req r) {
        JsonObject s = jwtsStudent(r);
        if (s == null) return expired();
        TreeMap<String, String> semesters = new TreeMap<>();
        for (JsonElement e : s.getAsJsonArray("grades")) semesters.put(e.getAsJsonObject().get("semester").getAsString(), "");
        StringBuilder b = new StringBuilder("<select id=\"pageXnxq\" name=\"pageXnxq\">\n");
        for (String code : semesters.keySet()) b.append("<option value=\"").append(code).append("\">").append(semesterTitle(code)).append("</option>\n");
        b.append("</select>\n<table class=\"bot_line\">\n<tr>\n");
        for (String h : HEAD) b.append("<th>").append(h).append("</th>\n");
        b.append("</tr>\n");
        String wanted = r.param("pageXnxq");
        for (JsonElement e : s.getAsJsonArray("grades")) {
            if (wanted == null || !wanted.equals(e.getAsJsonObject().get("semester").getAsString())) continue;
            b.append("<tr>\n");
            for (String cell : row(s, e.getAsJsonObject())) b.append("<td>").append(cell).append("</td>\n");
            b.append("</tr>\n");
        }
        return html(b.append("</table>").toString());
    }

    /** Credit-weighted average of the numeric totals. */
    private static double average(JsonObject s) {
        double sum = 0, credits = 0;
        for (JsonElement e : s.getAsJsonArray("grades")) {
            JsonObject g = e.getAsJsonObject();
            try {
                sum += Double.parseDouble(g.get("total").getAsString()) * g.get("credit").getAsInt();
                credits += g.get("credit").getAsInt();
            } catch (NumberFormatException ignored) {
                // a graded (non-numeric) course does not count
            }
        }
        return credits == 0 ? 0 : sum / credits;
    }

    /** The student's average credit points and rank among all seed students of the same grade. */
    private static Resp creditPoints(Req r) {
        JsonObject s = jwtsStudent(r);
        if (s == null) return expired();
        int rank = 1, total = 0;
        for (JsonElement e : AppApi.data.getAsJsonArray("university_students")) {
            if (!e.getAsJsonObject().get("grade").equals(s.get("grade"))) continue;
            total++;
            if (average(e.getAsJsonObject()) > average(s)) rank++;
        }
        return html("<table>\n<tr>\n<td>\n<span class=\"blue bold\">平均学分绩：</span>\n<span id=\"pjxfj\">"
                + String.format("%.2f", average(s)) + "</span>\n<span id=\"zrs\">" + rank + "/" + total + "</span>\n</td>\n</tr>\n</table>");
    }

    /** One course: four rows of course data, then one row per part of the mark. */
    private static Resp markDetail(Req r) {
        JsonObject s = jwtsStudent(r);
        if (s == null) return expired();
        for (JsonElement e : s.getAsJsonArray("grades")) {
            JsonObject g = e.getAsJsonObject();
            if (!g.get("code").getAsString().equals(r.param("id")) || !g.get("semester").getAsString().equals(r.param("rwh"))) continue;
            return html("<table class=\"form\">\n<tr><th>课程名称：</th><td>" + g.get("name").getAsString() + "</td></tr>\n"
                    + "<tr><th>课程代码：</th><td>" + g.get("code").getAsString() + "</td></tr>\n"
                    + "<tr><th>学分：</th><td>" + g.get("credit").getAsString() + "</td></tr>\n"
                    + "<tr><th>总成绩：</th><td>" + g.get("total").getAsString() + "</td></tr>\n"
                    + "<tr><th>平时成绩：</th><td>" + g.get("usual").getAsString() + "</td><th>占比：</th><td>30%</td></tr>\n"
                    + "<tr><th>期末成绩：</th><td>" + g.get("final").getAsString() + "</td><th>占比：</th><td>70%</td></tr>\n</table>");
        }
        return html("<table class=\"form\">\n</table>");
    }

    /** JSON rows (a head row, then one per course) for username/password, of one semester if xnxq is given; [] if refused. */
    private static Resp mobileGrades(Req r) {
        JsonObject s = student(r.param("username"));
        JsonArray out = new JsonArray();
        if (s == null || !s.get("password").getAsString().equals(r.param("password"))) return Resp.json(out);
        JsonArray head = new JsonArray();
        for (String h : HEAD) head.add(h);
        out.add(head);
        for (JsonElement e : s.getAsJsonArray("grades")) {
            if (r.param("xnxq") != null && !r.param("xnxq").equals(e.getAsJsonObject().get("semester").getAsString())) continue;
            JsonArray row = new JsonArray();
            for (String cell : row(s, e.getAsJsonObject())) row.add(cell);
            out.add(row);
        }
        return Resp.json(out);
    }
}
