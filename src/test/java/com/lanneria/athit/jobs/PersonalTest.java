package com.lanneria.athit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;

import com.lanneria.athit.AppDriver;
import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.model.account.UserSession;
import com.lanneria.athit.stubserver.AppApi;
import com.lanneria.athit.stubserver.LoginApi;
import com.lanneria.athit.ui.activity.MainActivity;
import com.lanneria.athit.util.ApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest {
    private AppPreferences prefs;
    private String uuid;

    @Before
    public void setUp() {
        AppDriver.serve();
        uuid = "personal-test-" + System.nanoTime();
        AppApi.UUIDS.add(uuid);
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.setUuid(uuid);
        // the start's check gives the uuid its session cookie
        new ApiClient(RuntimeEnvironment.getApplication()).httpGet("http://app.campus.example/v3/api/initial-check-login?uuid=" + uuid);
    }

    @After
    public void tearDown() {
        LoginApi.UUID_USER.remove(uuid);
        for (String k : new String[]{"stub.weibo.token", "stub.weibo.uid"}) System.clearProperty(k);
    }

    @Test
    public void weiboLogInThenLogOut() {
        System.setProperty("stub.weibo.token", "wb-token-1");
        System.setProperty("stub.weibo.uid", "wb-uid-1");
        MainActivity main = AppDriver.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        main.getFragmentTabHost().setCurrentTabByTag("personal");
        AppDriver.settle(200);
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("personal");
        View v = tab.getView();

        v.findViewById(R.id.weibo_login).performClick();
        assertTrue(AppDriver.waitFor(() -> prefs.getBooleanOrDefault("is_login", false), 5000));
        AppDriver.settle(200);
        assertEquals("1", prefs.getUserId());
        assertEquals("1", LoginApi.UUID_USER.get(uuid));
        assertTrue(AppDriver.text(main).contains("张同学"));
        assertEquals(View.VISIBLE, v.findViewById(R.id.logout_button).getVisibility());

        v.findViewById(R.id.logout_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_btn).performClick();
        assertTrue(AppDriver.waitFor(() -> !prefs.getBooleanOrDefault("is_login", false), 5000));
        assertEquals("", prefs.getUserId());
        assertEquals("", prefs.getString("token"));
        assertNull(LoginApi.UUID_USER.get(uuid));
        assertEquals(View.GONE, v.findViewById(R.id.logout_button).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.weibo_login).getVisibility());
        assertFalse(AppDriver.text(main).contains("张同学"));
        assertEquals(0, UserSession.getInstance().getUnreadCount());
        AppDriver.settle(1000); // the read tab's reloads after log-out end here
    }
}
