/*
 * Converts a timestamp written as yyyyMMddHHmmss text into epoch milliseconds, read in the default
 * time zone used by SimpleDateFormat and Calendar.getInstance. Both methods run the same parse and
 * return 0 when parsing fails.
 */
package com.lanneria.athit.ui.welcome;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateParser {
	private long startTime = System.currentTimeMillis();;
	public long parseTimeMillis(final String date)
	{
		// date 日期的格式为yyyyMMddHHmmss
		long timeMillis = 0;
		try 
		{
			Calendar calendar = Calendar.getInstance();
			// A new SimpleDateFormat is made on each call, so no formatter state is shared between
			// calls or threads. Parsing is lenient by default, so an out-of-range field such as
			// month 13 rolls into the next year instead of failing.
			calendar.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(date));
			timeMillis = calendar.getTimeInMillis();
		} 
		catch (ParseException ex) 
		{
			ex.printStackTrace();
			// 0 is the failure value, so a caller cannot tell a failed parse from the epoch
			// instant itself.
			return 0;
		}
		
		
		return timeMillis;
	}

    public long parseDateMillis(final String date)
    {
        // date 日期的格式为yyyyMMddHHmmss
        long timeMillis = 0;
        try
        {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(date));
            timeMillis = calendar.getTimeInMillis();
        }
        catch (ParseException ex)
        {
            ex.printStackTrace();
            return 0;
        }

        return timeMillis;
    }
}
