/*
 * Plain JUnit test, without Robolectric, of the stub HTTP server. After start, it fetches get-uuid
 * through two different hosts, one over https and one over http. It checks that the two uuids
 * differ and that both are recorded in AppApi.UUIDS. It then asks initial-check-login with a known
 * uuid, which answers is_login 0, and with an unknown one, which answers errcode 5005.
 */
package com.lanneria.athit.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class StubServerTest {

    /**
     * Fails the test unless the status is 200, then reads the body one byte at a time until -1 and
     * decodes it as UTF-8.
     */
    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int n; (n = in.read()) >= 0; ) b.write(n);
            return new String(b.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void uuidsThroughTheProxyAreNewEachTimeAndKnownToTheLoginCheck() throws Exception {
        StubServer.start();
        // The https URL and the http URL name different hosts, yet both must reach the stub
        // server, which answers by path.
        String a = new JsonParser().parse(get("https://app.campus.example/v1/openconnected/get-uuid")).getAsJsonObject().get("uuid").getAsString();
        String b = new JsonParser().parse(get("http://api.example/v1/openconnected/get-uuid")).getAsJsonObject().get("uuid").getAsString();
        assertNotEquals(a, b);
        assertTrue(AppApi.UUIDS.contains(a) && AppApi.UUIDS.contains(b));
        // user_id and token are sent empty, so only the uuid decides between the is_login answer
        // and the errcode answer.
        JsonObject known = new JsonParser().parse(get("http://api.example/v3/api/initial-check-login?uuid=" + a + "&user_id=&token=")).getAsJsonObject();
        assertEquals(0, known.get("is_login").getAsInt());
        JsonObject unknown = new JsonParser().parse(get("http://api.example/v3/api/initial-check-login?uuid=nope&user_id=&token=")).getAsJsonObject();
        assertEquals(5005, unknown.get("errcode").getAsInt());
    }
}
