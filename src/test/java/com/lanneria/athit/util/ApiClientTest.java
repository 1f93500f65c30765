/*
 * Robolectric tests of ApiClient.httpGetWithParams against an echo route on the stub server. setUp
 * registers the route, saves the UserSession cookie and clears it; tearDown removes the route and
 * puts the saved cookie back. The echo answers with each query parameter and the received Cookie
 * header as JSON, and sets a sessionid cookie to the value of sid when one is sent.
 */
package com.lanneria.athit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lanneria.athit.AppDriver;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** ApiClient's GET: the query it builds and the session cookie it keeps. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    /**
     * The last path segment is the route name registered in setUp.
     */
    private static final String URL = "http://api.service.example/v1/openconnected/api-client-echo";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Kept so tearDown can restore the session that other tests expect.
     */
    private String sessionBefore;

    @Before
    public void setUp() {
        AppDriver.serve();
        // this test's route: answers with the parameters and the Cookie header it got, and sets the sessionid given as sid
        StubServer.route("api-client-echo", r -> {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, String> e : r.query.entrySet()) o.addProperty(e.getKey(), e.getValue());
            o.addProperty("cookie", r.headers.getOrDefault("cookie", ""));
            StubServer.Resp resp = StubServer.Resp.json(o);
            // The cookie is only set when sid is present, and its value is the sid value; other
            // requests get no Set-Cookie.
            return r.query.containsKey("sid") ? resp.cookie("sessionid", r.query.get("sid")) : resp;
        });
        sessionBefore = UserSession.getSessionCookie();
        // Starting with no cookie means the first request sends none, and the echo reports "".
        UserSession.getInstance().setSessionCookie(null);
    }

    @After
    public void tearDown() {
        StubServer.ROUTES.remove("api-client-echo");
        UserSession.getInstance().setSessionCookie(sessionBefore);
    }

    @Test
    public void queryIsEncodedInOrderWithNullsEmpty() {
        // A LinkedHashMap keeps insertion order, so the expected JSON lists q, none, page. The raw
        // value with a space, & , = and / must come back unchanged, which shows it was encoded and
        // then decoded. null becomes "", and the integer 3 becomes "3".
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("q", "x y&z=1/2");
        params.put("none", null);
        params.put("page", 3);
        assertEquals("{\"q\":\"x y&z=1/2\",\"none\":\"\",\"page\":\"3\",\"cookie\":\"\"}",
                new ApiClient(app).httpGetWithParams(URL, params));
        // A null map sends no parameters, so only the cookie field is echoed.
        assertEquals("{\"cookie\":\"\"}", new ApiClient(app).httpGetWithParams(URL, null));
    }

    @Test
    public void sessionCookieIsSentNextAndStoredOnlyAfterTheCheck() {
        // Trace: the s1 call sets the session cookie to sessionid=s1, but the stored cookie stays
        // "" because the check flag is off. With the flag on, the s2 call sends sessionid=s1,
        // stores sessionid=s2 and clears the flag. The s3 call then updates only the session, so
        // the stored cookie stays sessionid=s2.
        AppPreferences prefs = new AppPreferences(app);
        ApiClient client = new ApiClient(app);
        client.httpGetWithParams(URL, Collections.singletonMap("sid", "s1"));
        assertEquals("sessionid=s1", UserSession.getSessionCookie());
        assertEquals("", prefs.getCookie());

        prefs.setCheckDone(true);
        assertEquals("{\"sid\":\"s2\",\"cookie\":\"sessionid=s1\"}", client.httpGetWithParams(URL, Collections.singletonMap("sid", "s2")));
        assertEquals("sessionid=s2", prefs.getCookie());
        assertFalse(prefs.isCheckDone());

        client.httpGetWithParams(URL, Collections.singletonMap("sid", "s3"));
        assertEquals("sessionid=s3", UserSession.getSessionCookie());
        assertEquals("sessionid=s2", prefs.getCookie());
    }
}
