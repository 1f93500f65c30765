package com.lanneria.athit.app;

import com.bumptech.glide.request.target.ViewTarget;

import java.lang.reflect.Field;

/**
 * The real Application (CrashApplication) as a fresh process starts it. Robolectric creates the
 * Application for every test in one JVM, where library statics set by an earlier test's onCreate
 * remain; Glide refuses a second ViewTarget.setTagId, so its tag id is cleared first.
 * Set for all tests in src/test/resources/robolectric.properties.
 */
public class FreshProcessApplication extends CrashApplication {
    @Override
    public void onCreate() {
        try {
            for (String name : new String[] {"tagId", "isTagUsedAtLeastOnce"}) {
                Field f = ViewTarget.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, name.equals("tagId") ? null : false);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
