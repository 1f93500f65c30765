package com.lanneria.athit;

import com.bumptech.glide.request.target.ViewTarget;
import com.lanneria.athit.app.CrashApplication;

import java.lang.reflect.Field;

/**
 * The app's Application for tests (robolectric.properties): Robolectric creates it once per test in
 * one JVM, but Glide's ViewTarget.setTagId may be called only once per process, so its static
 * state is cleared before the real onCreate runs.
 */
public class TestApplication extends CrashApplication {
    @Override
    public void onCreate() {
        try {
            for (String name : new String[]{"tagId", "isTagUsedAtLeastOnce"}) {
                Field f = ViewTarget.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(null, name.equals("tagId") ? null : Boolean.FALSE);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
