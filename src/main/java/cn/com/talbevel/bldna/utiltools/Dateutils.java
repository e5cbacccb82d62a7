/*
 * Every helper makes a new SimpleDateFormat per call, so no formatter, which is not thread-safe,
 * is shared between threads. The plain helpers use the device zone; only the two East8 methods
 * move between that zone and UTC+8.
 */
package cn.com.talbevel.bldna.utiltools;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Date helpers. Device schedules are kept in UTC+8 wall-clock time ("+0800"); the screens show
 * local time. A text that does not match its pattern gives null (or 0 for a long).
 */
@SuppressLint("SimpleDateFormat")
public class Dateutils {

    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE_TIME_NO_SECONDS = "yyyy-MM-dd HH:mm";
    private static final TimeZone EAST8 = TimeZone.getTimeZone("GMT+08:00");

    public static String dateToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date stringToDate(String str, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static long stringToLong(String str, String pattern) {
        Date date = stringToDate(str, pattern);
        return date == null ? 0 : date.getTime();
    }

    public static String longToString(long time, String pattern) {
        return dateToString(new Date(time), pattern);
    }

    /**
     * The time cut to the pattern's precision, e.g. "yyyy-MM-dd HH:mm" drops the seconds.
     */
    public static Date longToDate(long time, String pattern) {
        // Rounds the time through text. With "yyyy-MM-dd HH:mm", a time of 10:15:42 comes back as
        // 10:15:00 on the same day.
        return stringToDate(longToString(time, pattern), pattern);
    }

    /**
     * Shifts a local time so that, shown in the local zone, it reads as the same moment's UTC+8
     * wall clock.
     */
    public static Date localChangeEast8Time(Date date) {
        long time = date.getTime();
        // The offsets are taken at that instant, so daylight saving in the local zone is counted.
        // For example, in a UTC+1 zone the shift is 8h - 1h = 7h, and 10:00 local becomes 17:00,
        // the UTC+8 clock reading.
        long shift = EAST8.getOffset(time) - TimeZone.getDefault().getOffset(time);
        return new Date(time + shift);
    }

    /**
     * Reads a UTC+8 wall-clock time "yyyy-MM-dd HH:mm:ss" (or without seconds) and returns that
     * moment, which shows as local time.
     */
    public static Date east8ChangeLocalTime(String east8Time) {
        // Picks the pattern by length. A 19-character text with seconds is longer than the
        // 16-character pattern, so it is parsed with seconds; a text of 16 characters or fewer is
        // parsed with minutes only.
        String pattern = east8Time.length() > DATE_TIME_NO_SECONDS.length() ? DATE_TIME : DATE_TIME_NO_SECONDS;
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(EAST8);
        try {
            return format.parse(east8Time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True when the local time "yyyy-MM-dd HH:mm:ss" is before now.
     */
    public static boolean compareTimeNow(String dateTime) {
        Date date = stringToDate(dateTime, DATE_TIME);
        return date != null && date.getTime() < System.currentTimeMillis();
    }
}
