/*
 * Turns millisecond timestamps and "yyyy-MM-dd[ HH:mm:ss]" strings into Chinese display labels for
 * chat messages, conversation lists, feeds and visit records. Labels are picked by comparing a
 * time against boundaries such as today's midnight, the previous two midnights, the calendar week,
 * or fixed durations measured from ImMessageManager's current time. Day-distance and parsing work
 * goes to the base module's TimeUtil, while the calendar helpers here (time buckets, weekday
 * names, same-day and same-week tests) support getTimeShowString. Every method is static and
 * builds a fresh SimpleDateFormat on each call, so no formatter state is shared between calls.
 */
package com.fenvolin.feelike.utils;

import android.text.TextUtils;

import com.mimeren.basemodule.utils.TextUtil;
import com.fenvolin.feelike.message.ImMessageManager;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

/**
 * 时间工具类
 */
public class TimeUtil {

    /**
     * Chat timestamp label: clock time for today, a yesterday or day-before prefix with clock
     * time, otherwise just the date.
     */
    public static String getMsgShowTime(long time) {
        long now = System.currentTimeMillis() - time;
        String str;
        // A time equal to or later than the current clock skips the day checks and shows only
        // HH:mm.
        if (now > 0) {
            //同一天
            if (com.mimeren.basemodule.utils.TimeUtil.isToday(time)) {
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                str = sdf.format(time);
            } else {
                // getBetweenDay is called again for the second comparison rather than being
                // stored.
                if (com.mimeren.basemodule.utils.TimeUtil.getBetweenDay(time, System.currentTimeMillis()) == 1) {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    str = "昨天 " + sdf.format(time);
                } else if (com.mimeren.basemodule.utils.TimeUtil.getBetweenDay(time, System.currentTimeMillis()) == 2) {
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                    str = "前天 " + sdf.format(time);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    str = sdf.format(time);
                }
            }
        } else {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            str = sdf.format(time);
        }
        return str;
    }


    /**
     * Label for list items; non-conversation mode returns day label plus HH:mm, and conversation
     * mode returns a time bucket for today and the bare day label otherwise.
     */
    public static String getTimeShowString(long time, boolean isConversation) {
        Date currentTime = new Date(time);
        Date now = new Date();
        Calendar calendar = Calendar.getInstance();
        // Clearing the time fields leaves calendar at the current day's midnight, which is the
        // lower bound of "today".
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Date today = calendar.getTime();
        //昨天 86400000=24*60*60*1000 一天
        Date yesterday = new Date(today.getTime() - 86400000);
        Date beforeYesterday = new Date(yesterday.getTime() - 86400000);
        String timeStr = null;
        // Checks run from latest to earliest, so each branch only sees times before the previous
        // boundary; times later than now also count as today.
        if (!currentTime.before(today)) {
            timeStr = "今天";
        } else if (!currentTime.before(yesterday)) {
            timeStr = "昨天";
        } else if (!currentTime.before(beforeYesterday)) {
            timeStr = "前天";
        } else if (isSameWeekDates(currentTime, now)) {
            timeStr = getWeekOfDate(currentTime);
        } else {
            timeStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(currentTime);
        }
        String detailTimeStr = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(currentTime);

        // In conversation mode only today's entries show a time, as a bucket; all other days fall
        // through to the bare label.
        if (isConversation) {
            if (!currentTime.before(today)) {//今天
                detailTimeStr = getTodayTimeBucket(currentTime);
                return detailTimeStr;
            }
        } else {
            return timeStr + " " + detailTimeStr;
        }

        return timeStr;
    }

    /**
     * Prefixes a time of day with a period name; the morning buckets use KK (hours 0 to 11) and
     * the later ones hh (hours 1 to 12).
     */
    public static String getTodayTimeBucket(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        SimpleDateFormat f1 = new SimpleDateFormat("KK:mm", Locale.getDefault());
        SimpleDateFormat f12 = new SimpleDateFormat("hh:mm", Locale.getDefault());

        String bucket = "";
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // Bucket ranges split 0 to 23 without gaps, for example 03:10 becomes "凌晨 03:10", 11:15
        // "上午 11:15" and 13:05 "下午 01:05".
        if (hour >= 0 && hour < 5) {
            bucket = "凌晨 " + f1.format(date);
        } else if (hour >= 5 && hour < 12) {
            bucket = "上午 " + f1.format(date);
        } else if (hour >= 12 && hour < 18) {
            bucket = "下午 " + f12.format(date);
        } else if (hour >= 18 && hour < 24) {
            bucket = "晚上 " + f12.format(date);
        }
        return bucket;
    }

    public static String getWeekOfDate(Date currentTime) {
        String[] weekDaysName = {"星期日", "星期一", "星期二",
                "星期三", "星期四", "星期五", "星期六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentTime);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
        // array from Sunday at 0.
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        return weekDaysName[dayOfWeek];
    }

    public static boolean isSameDay(long time1, long time2) {
        Date d1 = new Date(time1);
        Date d2 = new Date(time2);
        return isSameDay(d1, d2);
    }

    public static boolean isSameDay(Date d1, Date d2) {
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        c1.setTime(d1);
        c2.setTime(d2);
        return ((c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)) && (c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)));
    }

    /**
     * Compares WEEK_OF_YEAR under the default locale's week rules, also allowing a match across a
     * year boundary when the earlier date is in December.
     */
    public static boolean isSameWeekDates(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();
        cal1.setTime(date1);
        cal2.setTime(date2);

        // A late-December date can already carry week 1 of the next year, so with year difference
        // one and the earlier date in December, equal week numbers still count as the same week;
        // the opposite order is handled the same way.
        int subYear = cal1.get(Calendar.YEAR) - cal2.get(Calendar.YEAR);
        if (0 == subYear) {
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)) {
                return true;
            }
        } else if (1 == subYear && 11 == cal2.get(Calendar.MONTH)) {
            // 如果12月的最后一周横跨来年第一周的话则最后一周即为来年的第一周
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)) {
                return true;
            }
        } else if (-1 == subYear
                && 11 == cal1.get(Calendar.MONTH)) {
            if (cal1.get(Calendar.WEEK_OF_YEAR) == cal2.get(Calendar.WEEK_OF_YEAR)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return 毫秒换算成的秒数，四舍五入
     */
    public static long getSecondsByMilliseconds(long dynamicTime) {
        // Divides as float and rounds half up, so 1500 ms gives 2 and 1499 ms gives 1; intValue
        // then widens to the long return type.
        return new BigDecimal((float) dynamicTime / 1000).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    public static @Nullable
    CharSequence getDynamicShowTime(@Nullable String time) {
        if (TextUtils.isEmpty(time)) return "";
        // matches() must cover the whole string, so only a bare date or a full date-time with
        // seconds is accepted.
        Pattern p = Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2}");
        Matcher m = p.matcher(time);
        Pattern p2 = Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}");
        Matcher m2 = p2.matcher(time);
        if (m.matches()) {
            long date = com.mimeren.basemodule.utils.TimeUtil.parseTime(time, "yyyy-MM-dd");
            // Durations are measured from ImMessageManager's time rather than the device clock.
            long now = ImMessageManager.getInstance().getTime();
            long duration = now - date;
            // Anything under a minute, including negative durations for times ahead of now, reads
            // as "刚刚".
            if (duration < 60000L) {
                return "刚刚";
            } else if (duration < 3600000L) {
                return (duration / 60000L) + "分钟前";
            } else if (duration < 86400000L) {
                // Whole hours by truncation, for example 7,500,000 ms is 125 minutes and gives
                // "2小时前".
                return (duration / 60000L / 60) + "小时前";
            } else if (com.mimeren.basemodule.utils.TimeUtil.getBetweenDay(date, now) == 1) {//昨天
                return "昨天";
            } else if (com.mimeren.basemodule.utils.TimeUtil.getBetweenDay(date, now) == 2) {//前天
                return "前天";
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                return sdf.format(date);
            }
        } else if (m2.matches()) {
            long date = com.mimeren.basemodule.utils.TimeUtil.parseTime(time, "yyyy-MM-dd HH:mm:ss");
            long now = ImMessageManager.getInstance().getTime();
            long duration = now - date;
            if (duration < 60000L) {
                return "刚刚";
            } else if (duration < 3600000L) {
                return (duration / 60000L) + "分钟前";
            } else if (duration < 86400000L) {
                return (duration / 60000L / 60) + "小时前";
            } else if (com.mimeren.basemodule.utils.TimeUtil.getBetweenDay(date, now) == 1) {//昨天
                return "昨天";
            } else if (com.mimeren.basemodule.utils.TimeUtil.getBetweenDay(date, now) == 2) {
                return "前天";
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                return sdf.format(date);
            }
        } else {
            // Text matching neither pattern gives an empty label.
            return "";
        }
    }

    /**
     * Coarse visit recency label from the same two string formats as getDynamicShowTime.
     */
    public static CharSequence getVisitTimeShow(@Nullable String time) {
        if (TextUtil.isEmpty(time)) return "";
        Pattern p = Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2}");
        Matcher m = p.matcher(time);
        Pattern p2 = Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2} [0-9]{2}:[0-9]{2}:[0-9]{2}");
        Matcher m2 = p2.matcher(time);
        if (m.matches()) {
            long date = com.mimeren.basemodule.utils.TimeUtil.parseTime(time, "yyyy-MM-dd");
            long now = ImMessageManager.getInstance().getTime();

            // The today check runs first, so a visit earlier today reports "今日有访问" even when its
            // duration would fit a later branch.
            if (com.mimeren.basemodule.utils.TimeUtil.isToday(date)) {
                return "今日有访问";
            }
            long duration = now - date;
            // The L suffix keeps the limits in long arithmetic; 3 days is 259,200,000 ms and 30
            // days is 2,592,000,000 ms.
            if (duration < 3 * 86400000L) {
                return "3日内有访问";
            } else if (duration < 30 * 86400000L) {
                return "1个月内有访问";
            } else {
                return "1个月以前";
            }
        } else if (m2.matches()) {
            long date = com.mimeren.basemodule.utils.TimeUtil.parseTime(time, "yyyy-MM-dd HH:mm:ss");
            long now = ImMessageManager.getInstance().getTime();

            if (com.mimeren.basemodule.utils.TimeUtil.isToday(date)) {
                return "今日有访问";
            }
            long duration = now - date;
            if (duration < 3 * 86400000L) {
                return "3日内有访问";
            } else if (duration < 30 * 86400000L) {
                return "1个月内有访问";
            } else {
                return "1个月以前";
            }
        } else {
            // Input matching neither pattern gives an empty label.
            return "";
        }
    }
}
