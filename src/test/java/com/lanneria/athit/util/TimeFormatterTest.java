/*
 * Checks TimeFormatter on dates measured back from the current time. Ages under a day give
 * relative texts in seconds, minutes or hours, and an age of three days gives the date as MM-dd
 * HH:mm in the CHINA locale.
 */
package com.lanneria.athit.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;

/** The comment and message lists show times through TimeFormatter. */
public class TimeFormatterTest {

    private static Date ago(long millis) {
        // The formatter reads the clock again a little later, so the age it sees is never smaller
        // than the one requested here.
        return new Date(System.currentTimeMillis() - millis);
    }

    @Test
    public void withinADayTheTimeIsRelative() {
        assertEquals("刚刚", TimeFormatter.format(ago(30 * 1000L)));
        // The extra 500 ms keeps the age past the whole 5 minutes, and past 3 hours in the next
        // line.
        assertEquals("5分钟前", TimeFormatter.format(ago(5 * 60 * 1000L + 500)));
        assertEquals("3小时前", TimeFormatter.format(ago(3 * 60 * 60 * 1000L + 500)));
    }

    @Test
    public void olderThanADayTheDateIsShown() {
        Date date = ago(3 * 24 * 60 * 60 * 1000L);
        // The expected text is built with the same pattern and locale, so the test does not depend
        // on the time zone.
        assertEquals(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date), TimeFormatter.format(date));
    }
}
