package com.lanneria.athit.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date helpers. toDate turns a span of milliseconds into a Date, and getMonths/getYears count the
 * whole months (30 days) and years (365 days) in such a span.
 */
public class DateUtils {

    private static final long DAY = 24 * 60 * 60 * 1000L;

    /** Returns null when the text does not fit the pattern. */
    public static Date parseDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Date toDate(long millis) {
        return new Date(millis);
    }

    public static int getMonths(Date span) {
        return (int) (span.getTime() / (30 * DAY));
    }

    public static int getYears(Date span) {
        return (int) (span.getTime() / (365 * DAY));
    }
}
