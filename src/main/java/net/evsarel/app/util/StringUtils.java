/*
 * Formats time strings as relative Chinese labels, parses ints with a fallback, and tests for
 * blank strings; FileUtils and TDevice also call isEmpty. friendly_time compares local calendar
 * days rather than 24-hour spans.
 */
package net.evsarel.app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 字符串工具：友好时间、数字转换、判空。
 */
public class StringUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * 把 "yyyy-MM-dd HH:mm:ss" 的时间显示成友好的相对时间：刚刚、5分钟前、3小时前、昨天、
     * 2天前（10 天以内），更早的显示日期 "yyyy-MM-dd"。null 或格式不对时返回 ""。
     */
    public static String friendly_time(String sdate) {
        if (isEmpty(sdate)) {
            return "";
        }
        Date time;
        try {
            // Surrounding spaces are trimmed before parsing; a string that does not match yields
            // "".
            time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(sdate.trim());
        } catch (ParseException e) {
            return "";
        }
        long now = System.currentTimeMillis();
        // Days are counted by calendar day, so 23:50 yesterday seen at 00:10 gives days 1, "昨天",
        // not "20分钟前".
        int days = dayNumber(now) - dayNumber(time.getTime());
        if (days == 0) {
            // A time later today gives a negative diff, which is below MINUTE and shows "刚刚".
            long diff = now - time.getTime();
            if (diff < MINUTE) {
                return "刚刚";
            } else if (diff < HOUR) {
                // Whole minutes, rounded down: 150 seconds gives "2分钟前".
                return diff / MINUTE + "分钟前";
            }
            return diff / HOUR + "小时前";
        } else if (days == 1) {
            return "昨天";
        } else if (days > 1 && days <= 10) {
            return days + "天前";
        }
        // Used for anything more than 10 days old and for any future day, since days is then
        // negative.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(time);
    }

    /** 本地时区里从 1970 年算起的第几天 */
    private static int dayNumber(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // Adding the zone and DST offsets for that instant puts day boundaries at local midnight;
        // Math.floor keeps times before 1970 on the right day.
        long local = millis + c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
        return (int) Math.floor(local / (24.0 * HOUR));
    }

    /**
     * 转成 int，null 或不是数字时返回 defValue。
     */
    public static int toInt(String str, int defValue) {
        try {
            // A null str throws inside the try and returns defValue; trim lets " 42 " parse as 42.
            return Integer.parseInt(str.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * null、"" 或只有空白字符时为 true。
     */
    public static boolean isEmpty(String input) {
        return input == null || input.trim().length() == 0;
    }
}
