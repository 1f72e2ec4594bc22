/*
 * Turns the server's datetime strings into epoch milliseconds, using 0 for anything it cannot
 * read.
 */
package com.selbeza.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtil {

	/**
	 * The server's "yyyy-MM-dd HH:mm:ss" time in milliseconds; 0 when it is missing or in another
	 * form.
	 */
	public static long getLongTime(String datetime) {
		if (datetime == null) {
			return 0;
		}
		try {
			// A new formatter is made on each call because a SimpleDateFormat instance must not be
			// shared between threads. The time is read in the default time zone.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(datetime).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

}
