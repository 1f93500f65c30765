package com.lanneria.athit;

import android.app.Activity;
import android.content.Intent;

import com.lanneria.athit.ui.activity.MainActivity;
import com.lanneria.athit.ui.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: `mvn -B -ntp test -Dtest=Start` starts the stub server, applies the proxy setting and
 * launches the launcher activity with the real Application, then follows each screen it starts and
 * prints the text it shows, until the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        AppDriver.serve();
        Activity screen = AppDriver.open(WelcomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        for (int i = 0; screen != null && i < 5; i++) {
            AppDriver.settle(1000);
            System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + AppDriver.text(screen) + "\n");
            if (screen instanceof MainActivity) break;
            screen = AppDriver.follow(15000);
        }
    }
}
