/*
 * Checks the event bus by itself, using listeners that add their names to one list so the order of
 * calls can be compared as a string. A listener can also stop the event from going further. Each
 * test builds its own EventManager.
 */
package com.lanneria.athit.evtdroid;

import static org.junit.Assert.assertEquals;

import com.lanneria.athit.evtdroid.event.Event;
import com.lanneria.athit.evtdroid.eventmanager.EventInterface;
import com.lanneria.athit.evtdroid.eventmanager.EventManager;
import com.lanneria.athit.evtdroid.eventmanager.ListenerInterface;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EventManagerTest {
    private final List<String> heard = new ArrayList<>();

    /**
     * Each listener adds its name to heard when it runs. When stop is true it also calls
     * stopPropagation(true) on the event it received.
     */
    private ListenerInterface recorder(final String name, final boolean stop) {
        return new ListenerInterface() {
            @Override
            public void onEvent(EventInterface event) {
                heard.add(name);
                if (stop) event.stopPropagation(true);
            }
        };
    }

    @Test
    public void listenersRunByPriorityAndDetachRemovesOnlyTheGivenOne() {
        EventManager bus = new EventManager();
        ListenerInterface low = recorder("low", false);
        bus.attach("refresh", low);
        bus.attach("refresh", recorder("high", false), 5);
        bus.attach("refresh", recorder("middle", false), 3);
        bus.trigger(new Event("refresh"));
        // The expected order is high (5), middle (3), then low. So a higher priority runs first,
        // and a listener attached with no priority runs after priority 3.
        assertEquals("[high, middle, low]", heard.toString());

        heard.clear();
        bus.detach(low);
        bus.trigger(new Event("refresh"));
        assertEquals("[high, middle]", heard.toString());

        heard.clear();
        // Detaching by event name drops both remaining "refresh" listeners, so the third trigger
        // records nothing.
        bus.detach("refresh");
        bus.trigger(new Event("refresh"));
        assertEquals("[]", heard.toString());
    }

    @Test
    public void aStoppedEventReachesNoLowerListener() {
        EventManager bus = new EventManager();
        // "first" has priority 2 and stops the event, so "second", attached with no priority, is
        // never called.
        bus.attach("login", recorder("first", true), 2);
        bus.attach("login", recorder("second", false));
        bus.trigger(new Event("login"));
        assertEquals("[first]", heard.toString());
    }
}
