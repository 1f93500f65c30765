package com.lanneria.athit.app;

import android.webkit.CookieSyncManager;

import com.bumptech.glide.request.target.ViewTarget;
import com.lanneria.athit.evtdroid.eventmanager.SingletonEventManager;

import java.lang.reflect.Field;

/**
 * Robolectric runs this in place of the manifest's CrashApplication ("Test" + its name): the real
 * Application, made once per test, where a device makes it once per process. So Glide's view tag
 * id, which may be set only once per process, is cleared first, and the JVM keeps its own
 * uncaught-exception handler (CrashHandler's ends the process; its tests call it directly). The
 * event bus starts empty, as in a new process, without the listeners of an earlier test's screens.
 * Android 5+ makes the CookieSyncManager on first use; Robolectric's must be made first.
 */
public class TestCrashApplication extends CrashApplication {
    /** The uncaught-exception handler the Application installed. */
    public static Thread.UncaughtExceptionHandler installedHandler;

    @Override
    public void onCreate() {
        try {
            for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
                Field field = ViewTarget.class.getDeclaredField(name);
                field.setAccessible(true);
                field.set(null, name.equals("tagId") ? null : false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        SingletonEventManager.getInstance().getEvents().clear();
        Thread.UncaughtExceptionHandler jvmHandler = Thread.getDefaultUncaughtExceptionHandler();
        super.onCreate();
        installedHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(jvmHandler);
        CookieSyncManager.createInstance(this);
    }
}
