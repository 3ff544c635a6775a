package hu.jalmetra.EContentViewer.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting and parsing helpers
 */
public class DateUtil {

    /**
     * Formats the server sends date-times in, tried in this order.
     */
    private static final String[] JSON_DATE_FORMATS = {
            "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"};
    /**
     * The instance is created lazily inside the synchronized getter, so only one is ever built.
     */
    private static DateUtil instance;
    /**
     * SimpleDateFormat is not thread-safe, which is why formatDateAndTime is synchronized on the
     * single instance.
     */
    private final SimpleDateFormat dateAndTimeFormat = new SimpleDateFormat("yyyy. MM. dd. HH:mm");

    public static synchronized DateUtil getInstance() {
        if (instance == null) {
            instance = new DateUtil();
        }
        return instance;
    }

    /**
     * @param millis the time in milliseconds
     * @return the date and time for display
     */
    public synchronized String formatDateAndTime(long millis) {
        return dateAndTimeFormat.format(new Date(millis));
    }

    /**
     * @return the start ([0]) and the end ([1]) of today in milliseconds
     */
    public static long[] getTodayRange() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long start = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        // The end is the last millisecond of today, inclusive. Adding a calendar day reaches the
        // next midnight even on a 23- or 25-hour day.
        return new long[]{start, calendar.getTimeInMillis() - 1};
    }

    /**
     * Parses a date-time string of the server's JSON.
     *
     * @return the date, or null if the string is empty or has none of the known formats
     */
    public static Date parseJsonDateTime(String value) {
        if (Toolkit.isNullOrEmpty(value)) {
            return null;
        }
        for (String format : JSON_DATE_FORMATS) {
            try {
                // parse accepts a matching prefix and ignores the rest, so the longer formats must
                // come first. Otherwise "...T10:00:00+02:00" would match without its offset.
                // Formats with no offset use the default time zone.
                return new SimpleDateFormat(format, Locale.US).parse(value);
            } catch (ParseException e) {
                // the next format is tried
            }
        }
        return null;
    }
}
