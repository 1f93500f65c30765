// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat.StatService): nothing is sent;
// custom event ids are only kept in memory so a run can read what was counted.
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class StatService {

    /** Ids of the custom events tracked so far, in order. */
    public static final List<String> TRACKED_EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void startStatService(Context context, String appKey, String sdkVersion) throws MtaSDkException {
    }

    public static void trackCustomEvent(Context context, String eventId, String... args) {
        TRACKED_EVENTS.add(eventId);
    }

    public static void trackCustomKVEvent(Context context, String eventId, Properties properties) {
        TRACKED_EVENTS.add(eventId);
    }

    public static void trackCustomBeginKVEvent(Context context, String eventId, Properties properties) {
    }

    public static void trackCustomEndKVEvent(Context context, String eventId, Properties properties) {
        TRACKED_EVENTS.add(eventId);
    }

    public static void reportException(Context context, Throwable ex) {
    }

    public static void testSpeed(Context context, Map<String, Integer> domainToPort) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
