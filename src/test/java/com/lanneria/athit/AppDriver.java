package com.lanneria.athit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanneria.athit.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Runs the app's screens as the program joins them: starts, waits, follows started intents, reads text. */
public final class AppDriver {
    private AppDriver() {
    }

    /** Starts the stub server and points the JVM's proxy setting at it. */
    public static void serve() {
        StubServer.start();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lets the main looper, its timers and the app's network threads run for about ms of clock time. */
    public static void settle(long ms) {
        waitFor(() -> false, ms);
    }

    /** Runs the main looper in small clock steps, with real time for background threads, until done or ms. */
    public static boolean waitFor(Callable<Boolean> done, long ms) {
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                if (done.call()) return true;
                Thread.sleep(10);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return false;
    }

    /**
     * Waits until the app's worker threads (its plain `new Thread()`s) have ended and their answers
     * reached the screens, so none lands in the next test: call from @After of tests that open screens.
     */
    public static void quiet() {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.isAlive() && t.getName().matches("Thread-\\d+")), 5000);
    }

    /** The next activity some screen started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits up to ms for a screen to start another, then opens that one with the same intent. */
    @SuppressWarnings("unchecked")
    public static Activity follow(long ms) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null, ms);
        if (next[0] == null || next[0].getComponent() == null) return null;
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
        return open(type, next[0]);
    }

    /** The text of every shown TextView of a screen, one per line. */
    public static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    /** The text of every shown TextView under view, one per line. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().trim();
    }

    /** Every shown view of the given type under root, in layout order. */
    public static <T extends View> java.util.List<T> findAll(View root, Class<T> type) {
        java.util.List<T> out = new java.util.ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return out;
        if (type.isInstance(root)) out.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
        }
        return out;
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
