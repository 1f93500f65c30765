/*
 * Tests the launch path that starts at WelcomeActivity: the intro on a first launch, the
 * boot-screen ad on later launches, the ad's skip button and link, and the path when no ad is
 * current. launchedBefore sets the two preference flags that the splash checks, and the ad comes
 * from AppApi.data's boot_screens. Several tests settle and then assert that nextStarted is null,
 * to prove the main screen was started once and not again by the count-down.
 */
package com.lanneria.athit.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.lanneria.athit.AppDriver;
import com.lanneria.athit.R;
import com.lanneria.athit.model.AppPreferences;
import com.lanneria.athit.stubserver.AppApi;
import com.lanneria.athit.ui.activity.MainActivity;
import com.lanneria.athit.ui.welcome.AdsWebviewActivity;
import com.lanneria.athit.ui.welcome.IntroduceActivity;
import com.lanneria.athit.ui.welcome.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: splash → intro on a first launch, splash → main later, the boot-screen ad. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private AppPreferences prefs;

    @Before
    public void setUp() {
        AppDriver.serve();
        prefs = new AppPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        AppDriver.quiet();
    }

    private Activity launch() throws Exception {
        return AppDriver.open(WelcomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
    }

    /** A launch after the first: the splash's one-time clearing and the intro are done. */
    private void launchedBefore() {
        // With both flags set, the splash skips its one-time clearing and the intro.
        prefs.putBoolean("clear2.2", true).putBoolean("is_first_load", false);
    }

    private static void assertMainWithTabs(Activity main) {
        AppDriver.settle(500);
        String text = AppDriver.text(main);
        // Main counts as shown only when all three tab labels appear in the collected text.
        assertTrue(text, text.contains("阅读") && text.contains("应用") && text.contains("我的"));
    }

    @Test
    public void firstLaunchGoesThroughIntroOnceThenMain() throws Exception {
        launch();
        // The 15 s wait covers the splash's delay before it starts the intro.
        Activity intro = AppDriver.follow(15000);
        assertTrue(intro instanceof IntroduceActivity);
        AppDriver.settle(3000);
        assertNull("the splash starts the next screen once", AppDriver.nextStarted());

        intro.findViewById(R.id.introduce_start).performClick();
        Activity main = AppDriver.follow(1000);
        assertTrue(main instanceof MainActivity);
        // The intro's start button must clear is_first_load, so the next launch goes through the
        // later-launch path.
        assertFalse(prefs.getBooleanOrDefault("is_first_load", true));
        assertMainWithTabs(main);
        assertEquals("1.0", com.lanneria.athit.model.account.UserSession.getInstance().getAppVersion());
    }

    @Test
    public void laterLaunchShowsCurrentAdAndSkipGoesToMain() throws Exception {
        launchedBefore();
        Activity welcome = launch();
        View ad = welcome.findViewById(R.id.ads_img);
        assertTrue(AppDriver.waitFor(() -> ad.getVisibility() == View.VISIBLE, 15000));
        assertTrue(welcome.findViewById(R.id.ads_skip).getVisibility() == View.VISIBLE);
        // (?s) lets . match across the newlines in the collected text. The pattern requires the
        // skip label followed somewhere by a digit and "s", the count-down.
        assertTrue(AppDriver.text(welcome).matches("(?s).*跳过.*\\ds.*"));

        welcome.findViewById(R.id.ads_skip).performClick();
        Activity main = AppDriver.follow(1000);
        assertTrue(main instanceof MainActivity);
        AppDriver.settle(4000);
        assertNull("the count-down does not start a second main screen", AppDriver.nextStarted());
        assertMainWithTabs(main);
    }

    @Test
    public void skipOnTheStoredAdStartsMainOnce() throws Exception {
        launchedBefore();
        Activity first = launch();
        assertTrue(AppDriver.waitFor(() -> first.findViewById(R.id.ads_img).getVisibility() == View.VISIBLE, 15000));
        first.findViewById(R.id.ads_skip).performClick();
        AppDriver.settle(4000);
        // Drains the intents the first launch started, so that the next assertions only see the
        // second launch.
        while (AppDriver.nextStarted() != null) { }
        // the ad is on the device now, so this launch shows it from there
        Activity welcome = launch();
        assertTrue(AppDriver.waitFor(() -> welcome.findViewById(R.id.ads_skip).getVisibility() == View.VISIBLE, 5000));
        welcome.findViewById(R.id.ads_skip).performClick();
        assertTrue(AppDriver.follow(1000) instanceof MainActivity);
        AppDriver.settle(4000);
        assertNull("the count-down does not start a second main screen", AppDriver.nextStarted());
    }

    @Test
    public void tapOnAdOpensItsLink() throws Exception {
        launchedBefore();
        Activity welcome = launch();
        View ad = welcome.findViewById(R.id.ads_img);
        assertTrue(AppDriver.waitFor(() -> ad.getVisibility() == View.VISIBLE, 15000));
        ad.performClick();
        Intent next = AppDriver.nextStarted();
        assertEquals(AdsWebviewActivity.class.getName(), next.getComponent().getClassName());
        // The started link must equal the first boot screen's link in the stub data.
        assertEquals(AppApi.data.getAsJsonArray("boot_screens").get(0).getAsJsonObject().get("link").getAsString(),
                next.getStringExtra("link"));
    }

    @Test
    public void laterLaunchWithoutCurrentAdGoesStraightToMain() throws Exception {
        JsonObject seedAd = AppApi.data.getAsJsonArray("boot_screens").get(0).getAsJsonObject();
        long to = seedAd.get("to_days").getAsLong();
        // to_days of -1 makes the seed ad not current. AppApi.data is shared static data, so the
        // finally block puts the old value back for the other tests.
        seedAd.addProperty("to_days", -1);
        try {
            launchedBefore();
            Activity welcome = launch();
            Activity main = AppDriver.follow(15000);
            assertTrue(main instanceof MainActivity);
            assertTrue(welcome.findViewById(R.id.ads_img).getVisibility() != View.VISIBLE);
            assertMainWithTabs(main);
        } finally {
            seedAd.addProperty("to_days", to);
        }
    }
}
