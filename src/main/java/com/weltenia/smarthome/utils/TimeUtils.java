package com.weltenia.smarthome.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    /**
     * These formats are shared, and SimpleDateFormat is not thread-safe, so use them from one
     * thread only.
     */
    public static final SimpleDateFormat DEFAULT_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat DATE_FORMAT_DATE = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * A prefix of DATE_FORMAT_DATE's text: PowerInfoActivity finds a day's month with contains.
     */
    public static final SimpleDateFormat DATE_FORMAT_MONTH = new SimpleDateFormat("yyyy-MM", Locale.getDefault());

    public static long getCurrentTimeInLong() {
        return System.currentTimeMillis();
    }

    /**
     * Formats epoch milliseconds with the given format.
     */
    public static String getTime(long timeInMillis, SimpleDateFormat dateFormat) {
        // The text is in the format's time zone, which is the device default.
        return dateFormat.format(new Date(timeInMillis));
    }

    public static Date getDate(long timeInMillis) {
        return new Date(timeInMillis);
    }
}
