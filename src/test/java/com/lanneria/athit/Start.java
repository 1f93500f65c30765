package com.lanneria.athit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanneria.athit.ui.activity.MainActivity;
import com.lanneria.athit.ui.welcome.IntroduceActivity;
import com.lanneria.athit.ui.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: `mvn -B -ntp test -Dtest=Start` starts the stub server, applies the proxy setting and
 * launches the launcher activity with the real Application, then follows each screen it starts and
 * prints the text it shows, until the main screen: first a first launch (the intro's "开始使用" is
 * tapped as a user would), then a later launch (with the boot-screen ad while the server's is current).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void run() throws Exception {
        AppDriver.serve();
        System.out.println("#### first launch ####");
        launch();
        System.out.println("#### later launch ####");
        launch();
    }

    private static void launch() throws Exception {
        Activity screen = AppDriver.open(WelcomeActivity.class, new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class));
        for (int i = 0; screen != null && i < 5; i++) {
            if (screen instanceof MainActivity || screen instanceof IntroduceActivity) {
                AppDriver.settle(1000);
            } else {
                final Activity shown = screen;
                AppDriver.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
                        || shown instanceof WelcomeActivity && shown.findViewById(R.id.ads_img).getVisibility() == View.VISIBLE, 15000);
                AppDriver.settle(100);
            }
            System.out.println("== " + screen.getClass().getSimpleName() + " ==\n" + AppDriver.text(screen) + "\n");
            if (screen instanceof WelcomeActivity && screen.findViewById(R.id.ads_img).getVisibility() == View.VISIBLE) {
                System.out.println("(boot-screen ad image shown)\n");
            }
            if (screen instanceof MainActivity) break;
            if (screen instanceof IntroduceActivity) {
                System.out.println("-- tap 开始使用 --\n");
                screen.findViewById(R.id.introduce_start).performClick();
            }
            screen = AppDriver.follow(15000);
        }
    }
}
