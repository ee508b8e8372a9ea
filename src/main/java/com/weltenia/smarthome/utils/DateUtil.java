package com.weltenia.smarthome.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Today's day of the week: 0 = Sunday, 1 = Monday ... 6 = Saturday.
     */
    public static int getWeek() {
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one gives 0 to
        // 6.
        return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Parses text with the pattern, e.g. "HH:mm"; null when the text does not match.
     */
    public static Date parseDate(String date, String pattern) {
        try {
            // A new format on each call, since SimpleDateFormat is not thread-safe. A pattern
            // without a date gives that time on the epoch's first day.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows an epoch-milliseconds text as the time of day "HH:mm"; text that is no number is
     * returned as it is.
     */
    public static String stampToHour(String timestamp) {
        try {
            // The text is milliseconds, not seconds: "3600000" is one hour after the epoch, shown
            // in the default time zone.
            long time = Long.parseLong(timestamp);
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
        } catch (NumberFormatException e) {
            return timestamp;
        }
    }
}
