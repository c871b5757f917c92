/*
 * Date and time helpers built on SimpleDateFormat and Calendar in the device's default time zone
 * and locale: formatting millisecond timestamps, parsing strings back to millis, checks for today,
 * day counts across years, leap-year tests, zodiac sign lookup by month and day, and age from a
 * birth date. Most methods build a fresh formatter per call; only the "yyyy-MM-dd" parser is
 * cached, one per thread, since SimpleDateFormat is not thread-safe. Most failures become 0 or
 * false, while IsToday passes its ParseException to the caller.
 */
package com.mimeren.basemodule.utils;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {
    /**
     * Holds one "yyyy-MM-dd" formatter per thread, created lazily by getDateFormat, so threads
     * never share an instance.
     */
    private static ThreadLocal<SimpleDateFormat> DateLocal = new ThreadLocal<>();

    /**
     * An invalid pattern makes the SimpleDateFormat constructor throw IllegalArgumentException.
     */
    public static String format(long time, String pattern) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
        return dateFormat.format(new Date(time));
    }

    /**
     * Underscores in place of ':' and spaces keep the result usable in a file name, and the
     * fixed-width fields run from year down to milliseconds, so names sort by time.
     */
    public static String formatToFileName(long time) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
        return dateFormat.format(new Date(time));
    }

    /**
     * Same layout as formatToFileName, applied to the current time.
     */
    public static String getTickName() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS");
        return dateFormat.format(new Date());
    }

    /**
     * Returns epoch millis, or 0 when parsing fails, so a failure looks the same as the epoch
     * itself.
     */
    public static long parseTime(String time, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);

        try {
            Date date = dateFormat.parse(time);
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" and counts the time as today when it lies less than the time
     * elapsed since midnight before now; any parse error leaves the result false.
     */
    public static boolean isToday(String time) {
        boolean result = false;
        try {
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sf.parse(time);
            long sdkTime = date.getTime();

            Calendar cd = Calendar.getInstance();
            // Elapsed time since midnight in ms: at 10:00:00 it is (10 × 3600) × 1000 =
            // 36,000,000, so a time up to ten hours before now counts.
            long spendTime = (cd.get(Calendar.HOUR_OF_DAY) * 3600 + cd.get(Calendar.MINUTE) * 60 + cd.get(Calendar.SECOND)) * 1000;
            long today = cd.getTimeInMillis();
            if (today - sdkTime < spendTime) {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }


    /**
     * Same elapsed-since-midnight test as the String version, applied to an epoch millis value.
     */
    public static boolean isToday(long time) {
        boolean result = false;
        try {
            Calendar cd = Calendar.getInstance();
            long spendTime = (cd.get(Calendar.HOUR_OF_DAY) * 3600 + cd.get(Calendar.MINUTE) * 60 + cd.get(Calendar.SECOND)) * 1000;
            long today = cd.getTimeInMillis();
            if (today - time < spendTime) {
                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }


    /**
     * Compares calendar year and day of year, so any time on the current date matches; stringDate
     * is parsed as "yyyy-MM-dd" with this thread's formatter.
     */
    public static boolean IsToday(String stringDate) throws ParseException {
        Calendar today = Calendar.getInstance();
        today.setTime(new Date(System.currentTimeMillis()));
        Calendar date = Calendar.getInstance();
        date.setTime(getDateFormat().parse(stringDate));
        return date.get(Calendar.YEAR) == today.get(Calendar.YEAR) && date.get(Calendar.DAY_OF_YEAR) - today.get(Calendar.DAY_OF_YEAR) == 0;
    }

    /**
     * Creates this thread's formatter on first use; later calls on the same thread reuse it.
     */
    private static SimpleDateFormat getDateFormat() {
        if (null == DateLocal.get()) {
            DateLocal.set(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA));
        }
        return DateLocal.get();
    }

    /**
     * get two different timestamp intervals num of between day.
     */

    public static int getBetweenDay(long time1, long time2) {
        Calendar dayOne = Calendar.getInstance();
        Calendar dayTwo = Calendar.getInstance();

        // Orders the two times so dayOne is the earlier one and the count runs forward.
        if (time1 > time2) {
            dayOne.setTimeInMillis(time2);
            dayTwo.setTimeInMillis(time1);
        } else {
            dayOne.setTimeInMillis(time1);
            dayTwo.setTimeInMillis(time2);
        }
        Log.d("TimeUtil", dayTwo.get(Calendar.DAY_OF_YEAR) + "----" + dayOne.get(Calendar.DAY_OF_YEAR));
        int dayNumOne = dayOne.get(Calendar.DAY_OF_YEAR);
        int dayNumTwo = dayTwo.get(Calendar.DAY_OF_YEAR);
        int betweenDay = 0;
        //同一年
        if (dayOne.get(Calendar.YEAR) == dayTwo.get(Calendar.YEAR)) {
            betweenDay = dayNumTwo - dayNumOne;
        } else {
            // Across years, starts from the difference of the day-of-year numbers and adds the
            // full length of each year from dayOne's up to, not including, dayTwo's. Example: day
            // 365 of a 365-day year to day 2 of the next gives 2 - 365 + 365 = 2.
            betweenDay = dayNumTwo - dayNumOne;
            for (int year = dayOne.get(Calendar.YEAR); year < dayTwo.get(Calendar.YEAR); year++) {
                betweenDay += isLeapYear(year) ? 366 : 365;
            }
        }

        return betweenDay;
    }


    /**
     * 判断闰年
     */
    public static boolean isLeapYear(int year) {
        // Gregorian rule: divisible by 4 but not by 100, or divisible by 400, so 2000 is leap and
        // 1900 is not.
        if ((year % 4 == 0 && (year % 100) != 0) || (year % 400) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns the zodiac sign name in Chinese for the month and day in the default time zone; each
     * month splits at a fixed cutoff day and the later sign starts on that day. Example: month 3,
     * day 20 gives 双鱼座 and day 21 gives 白羊座.
     */
    public static String getConstellation(long time) {
        String constellation = "";
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Calendar.MONTH is zero-based, hence the +1 to match cases 1–12.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        switch (month) {
            case 1:
                if (day < 21)
                    constellation = "摩羯座";
                else
                    constellation = "水瓶座";
                break;
            case 2:
                if (day < 20)
                    constellation = "水瓶座";
                else
                    constellation = "双鱼座";
                break;
            case 3:
                if (day < 21)
                    constellation = "双鱼座";
                else
                    constellation = "白羊座";
                break;
            case 4:
                if (day < 21)
                    constellation = "白羊座";
                else
                    constellation = "金牛座";
                break;
            case 5:
                if (day < 22)
                    constellation = "金牛座";
                else
                    constellation = "双子座";
                break;
            case 6:
                if (day < 22)
                    constellation = "双子座";
                else
                    constellation = "巨蟹座";
                break;
            case 7:
                if (day < 23)
                    constellation = "巨蟹座";
                else
                    constellation = "狮子座";
                break;
            case 8:
                if (day < 24)
                    constellation = "狮子座";
                else
                    constellation = "处女座";
                break;
            case 9:
                if (day < 24)
                    constellation = "处女座";
                else
                    constellation = "天秤座";
                break;
            case 10:
                if (day < 24)
                    constellation = "天秤座";
                else
                    constellation = "天蝎座";
                break;
            case 11:
                if (day < 23)
                    constellation = "天蝎座";
                else
                    constellation = "射手座";
                break;
            case 12:
                if (day < 22)
                    constellation = "射手座";
                else
                    constellation = "摩羯座";
                break;
        }
        // Every month 1–12 has a case, so the empty starting value is always replaced.
        return constellation;
    }

    /**
     * Counts completed years: the year difference, less one while this year's month and day of
     * birth have not been reached. Example: born month 6 day 15, and today is month 6 day 14
     * thirty years later, gives ageMonth 0 and ageDay -1, so 29. A future birth date, a null date
     * or any other exception gives 0.
     */
    public static int getAgeByBirth(Date birthDay) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            Calendar born = Calendar.getInstance();

            born.setTime(birthDay);
            if (born.after(cal)) {
                return 0;
            }
            int age = 0;
            int yearNow = cal.get(Calendar.YEAR); // 当前年份
            int monthNow = cal.get(Calendar.MONTH) + 1; // 当前月份
            int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH); // 当前日期
            int yearBirth = born.get(Calendar.YEAR);
            int monthBirth = born.get(Calendar.MONTH) + 1;
            int dayOfMonthBirth = born.get(Calendar.DAY_OF_MONTH);
            int ageYear = yearNow - yearBirth;
            int ageMonth = monthNow - monthBirth;
            int ageDay = dayOfMonthNow - dayOfMonthBirth;
            age = 0;

            // A birth earlier in the current year leaves age at 0; future dates already returned
            // above.
            if (ageYear > 0) {
                age = ageYear;
                if (ageMonth < 0) {
                    age = ageYear - 1;
                } else if (ageMonth == 0) {
                    if (ageDay < 0) {
                        age = ageYear - 1;
                    }
                }
            }
            return age;
        } catch (Exception e) {//兼容性更强,异常后返回数据
            return 0;
        }
    }


    /**
     * Only subtracts the birth year from the current year, ignoring month and day, so before this
     * year's birthday it is one higher than getAgeByBirth.
     */
    public static int getAgeByBirth1(Date birthDay) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            Calendar born = Calendar.getInstance();

            born.setTime(birthDay);
            if (born.after(cal)) {
                return 0;
            }
            int age = 0;
            int yearNow = cal.get(Calendar.YEAR); // 当前年份
            int yearBirth = born.get(Calendar.YEAR);
            age = yearNow - yearBirth;
            return age;
        } catch (Exception e) {//兼容性更强,异常后返回数据
            return 0;
        }

    }
}
