/*
 * Converts millisecond time stamps to and from the pattern yyyy-MM-dd HH:mm:ss in the default
 * locale and time zone.
 */
package com.raldator.wallpaper.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** A time stamp in ms as "yyyy-MM-dd HH:mm:ss". */
    public static String timeStamp2Date(long timeStamp) {
        // A new SimpleDateFormat is made on each call because the class is not thread-safe to
        // share.
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date(timeStamp));
    }

    /** The time stamp in ms of a date written by timeStamp2Date, 0 when it can't be read. */
    public static long date2TimeStamp(String date) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.getDefault()).parse(date).getTime();
        } catch (ParseException e) {
            // Text that does not match the pattern gives 0.
            return 0;
        }
    }
}
