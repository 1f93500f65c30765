package com.lanneria.athit.stubserver;

// Stands in for the app's servers (the app API hosts, later the university's pages): a local HTTP
// proxy on 127.0.0.1 that answers every request itself. Plain requests arrive with their absolute
// URL, https ones as CONNECT followed by TLS with the key target/stub.p12 made by build-res.sh.

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class StubServer {

    /** One request: host without port, path without query, parameters, body, cookies. */
    public static final class Req {
        public String method, host, path;
        public final Map<String, String> query = new LinkedHashMap<>(), form = new LinkedHashMap<>(),
                cookies = new LinkedHashMap<>(), headers = new LinkedHashMap<>();
        public byte[] body = new byte[0];
        public JsonElement json;

        /** A query, form or JSON-body parameter, or null. */
        public String param(String k) {
            if (query.containsKey(k)) return query.get(k);
            if (form.containsKey(k)) return form.get(k);
            if (json != null && json.isJsonObject() && json.getAsJsonObject().has(k)) {
                JsonElement e = json.getAsJsonObject().get(k);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return null;
        }

        public String param(String k, String def) {
            String v = param(k);
            return v == null ? def : v;
        }

        public int intParam(String k, int def) {
            try { return Integer.parseInt(param(k, "").trim()); } catch (NumberFormatException e) { return def; }
        }
    }

    public static final class Resp {
        public int status = 200;
        public final List<String[]> headers = new ArrayList<>();
        public byte[] body = new byte[0];

        public static Resp of(int status, String type, byte[] body) {
            Resp r = new Resp();
            r.status = status;
            r.body = body;
            return r.header("Content-Type", type);
        }

        public static Resp json(JsonElement j) {
            return of(200, "application/json; charset=utf-8", j.toString().getBytes(StandardCharsets.UTF_8));
        }

        public Resp header(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }

        public Resp cookie(String name, String value) {
            return header("Set-Cookie", name + "=" + value + "; Path=/");
        }
    }

    public interface Handler {
        Resp handle(Req r) throws Exception;
    }

    /** Handlers by full path or by one path segment (e.g. "get-uuid"), the later segments first. */
    public static final Map<String, Handler> ROUTES = new ConcurrentHashMap<>();
    /** Uploaded objects by host + path (PUT stores, GET serves). */
    public static final Map<String, byte[]> OBJECTS = new ConcurrentHashMap<>();
    private static int port;
    private static SSLContext tls;

    public static void route(String key, Handler h) {
        ROUTES.put(key, h);
    }

    /** Starts the server once, points the JVM's proxy settings at it and returns its port. */
    public static synchronized int start() {
        if (port != 0) return port;
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            char[] pw = "stubpass".toCharArray();
            try (InputStream in = new FileInputStream("target/stub.p12")) { ks.load(in, pw); }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            AppApi.install();
            final ServerSocket ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            daemon(() -> {
                while (true) {
                    try {
                        final Socket s = ss.accept();
                        daemon(() -> serve(s, null));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
            port = ss.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String p = String.valueOf(port);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", p);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", p);
        System.setProperty("http.nonProxyHosts", "");
        return port;
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        t.start();
    }

    /** Answers requests on one connection (kept alive) until it closes; tunnelHost is set inside CONNECT. */
    private static void serve(Socket s, String tunnelHost) {
        try (Socket sock = s) {
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            String line;
            while ((line = readLine(in)) != null) {
                if (line.isEmpty()) continue;
                String[] first = line.split(" ");
                Req r = new Req();
                r.method = first[0];
                for (String h; !(h = readLine(in)).isEmpty(); ) {
                    int c = h.indexOf(':');
                    r.headers.put(h.substring(0, c).trim().toLowerCase(), h.substring(c + 1).trim());
                }
                if (r.method.equals("CONNECT")) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    // Unlike a standard HTTP proxy, which after CONNECT relays bytes untouched to
                    // the named host, this one ends the TLS session on the same socket with its
                    // own key and answers the tunnelled requests itself, so the client must trust
                    // that key's certificate for every host.
                    SSLSocket t = (SSLSocket) tls.getSocketFactory().createSocket(sock, null, sock.getPort(), false);
                    t.setUseClientMode(false);
                    serve(t, first[1].replaceFirst(":\\d+$", ""));
                    return;
                }
                String target = first[1];
                if (target.startsWith("http://")) {
                    target = target.substring(7);
                    int i = target.indexOf('/');
                    r.host = i < 0 ? target : target.substring(0, i);
                    target = i < 0 ? "/" : target.substring(i);
                } else {
                    r.host = tunnelHost != null ? tunnelHost : r.headers.getOrDefault("host", "");
                }
                r.host = r.host.replaceFirst(":\\d+$", "");
                int q = target.indexOf('?');
                r.path = q < 0 ? target : target.substring(0, q);
                if (q >= 0) parseParams(target.substring(q + 1), r.query);
                readBody(in, r);
                boolean close = "close".equalsIgnoreCase(r.headers.get("connection")) || line.endsWith("1.0");
                write(out, r, answer(r), close);
                if (close) return;
            }
        } catch (Exception e) {
            // the client went away
        }
    }

    private static void readBody(InputStream in, Req r) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(r.headers.get("transfer-encoding"))) {
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                b.write(readFully(in, n));
            }
            while (!readLine(in).isEmpty()) { /* trailers */ }
        } else if (r.headers.containsKey("content-length")) {
            b.write(readFully(in, Integer.parseInt(r.headers.get("content-length"))));
        }
        r.body = b.toByteArray();
        String type = r.headers.getOrDefault("content-type", "");
        String text = new String(r.body, StandardCharsets.UTF_8);
        if (type.contains("x-www-form-urlencoded")) parseParams(text, r.form);
        else if (r.body.length > 0 && (type.contains("json") || text.trim().startsWith("{"))) {
            try { r.json = new JsonParser().parse(text); } catch (RuntimeException e) { /* not JSON */ }
        }
        for (String c : r.headers.getOrDefault("cookie", "").split(";")) {
            int i = c.indexOf('=');
            if (i > 0) r.cookies.put(c.substring(0, i).trim(), c.substring(i + 1).trim());
        }
    }

    private static Resp answer(Req r) {
        try {
            Handler h = ROUTES.get(r.path);
            String[] segs = r.path.split("/");
            for (int i = segs.length - 1; h == null && i >= 0; i--) h = ROUTES.get(segs[i]);
            if (h != null) return h.handle(r);
            String key = r.host + r.path;
            if (r.method.equals("PUT")) {
                OBJECTS.put(key, r.body);
                return Resp.of(201, "text/plain", "stored".getBytes(StandardCharsets.UTF_8));
            }
            byte[] obj = OBJECTS.get(key);
            if (obj != null) {
                String type = URLConnection.guessContentTypeFromName(r.path);
                return Resp.of(200, type == null ? "application/octet-stream" : type, obj);
            }
            return Resp.of(404, "text/plain", ("no route for " + r.path).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            JsonObject err = new JsonObject();
            err.addProperty("message", String.valueOf(e));
            Resp resp = Resp.json(err);
            resp.status = 500;
            return resp;
        }
    }

    private static void write(OutputStream out, Req req, Resp r, boolean close) throws IOException {
        StringBuilder sb = new StringBuilder("HTTP/1.1 ").append(r.status).append(r.status < 300 ? " OK" : " Error").append("\r\n");
        for (String[] h : r.headers) sb.append(h[0]).append(": ").append(h[1]).append("\r\n");
        sb.append("Content-Length: ").append(r.body.length).append("\r\nConnection: ")
                .append(close ? "close" : "keep-alive").append("\r\n\r\n");
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
        if (!req.method.equals("HEAD")) out.write(r.body);
        out.flush();
    }

    static void parseParams(String s, Map<String, String> into) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            try {
                into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                into.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : kv.substring(i + 1));
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') if (c != '\r') b.write(c);
        return c == -1 && b.size() == 0 ? null : new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] buf = new byte[n];
        for (int off = 0, k; off < n; off += k) if ((k = in.read(buf, off, n - off)) < 0) throw new IOException("short body");
        return buf;
    }
}
