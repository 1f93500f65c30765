/*
 * Checks CacheStore's per-entry lifetime, where the third argument to put is in seconds. After a
 * 1100 ms sleep, the 1-second WX_type entry reads back as null, while the 60-second list is still
 * returned equal to the original.
 */
package com.lanneria.athit.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CacheStoreTest {

    @Test
    public void anEntryIsKeptUntilItsTimeRunsOut() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        CacheStore.get(context).put("WX_type", "auth", 1);
        ArrayList<String> list = new ArrayList<>();
        list.add("a");
        CacheStore.get(context).put("subscribed_columnlist", list, 60);

        assertEquals("auth", CacheStore.get(context).getAsString("WX_type"));
        assertEquals(list, CacheStore.get(context).getAsObject("subscribed_columnlist"));

        // 1100 ms leaves a 100 ms margin past the 1-second lifetime, so the expiry does not depend
        // on exact timing.
        Thread.sleep(1100);
        assertNull(CacheStore.get(context).getAsString("WX_type"));
        assertEquals(list, CacheStore.get(context).getAsObject("subscribed_columnlist"));
    }
}
