/*
 * Date helpers in the default time zone and locale: formatting millis by a pattern, moving a
 * yyyy.MM.dd day to the Monday or Sunday of its week, listing every day between two dates, and
 * counting the days of a month.
 */
package com.sydarex.pwc.hwbj4.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateUtils {
    private static final String DAY_PATTERN = "yyyy.MM.dd";

    public static String convertToHMS(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /**
     * The Monday of the week of that yyyy.MM.dd day.
     */
    public static String getWeekFirstDay(String day) throws ParseException {
        return weekDay(day, 0);
    }

    /**
     * The Sunday of the week of that yyyy.MM.dd day.
     */
    public static String getWeekLastDay(String day) throws ParseException {
        return weekDay(day, 6);
    }

    private static String weekDay(String day, int daysAfterMonday) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(DAY_PATTERN);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(sdf.parse(day));
        // Calendar numbers Sunday 1 through Saturday 7; adding 5 mod 7 maps Monday to 0 and Sunday
        // to 6. Example: a Sunday gives (1 + 5) % 7 = 6, so its Monday is six days back and its
        // Sunday is the day itself.
        int fromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DAY_OF_MONTH, daysAfterMonday - fromMonday);
        return sdf.format(calendar.getTime());
    }

    /**
     * Every day from start to end, both included.
     */
    public static List<Date> findDates(Date start, Date end) {
        List<Date> dates = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        // A start later than end gives an empty list. Each entry keeps start's time of day, so an
        // end earlier in its day than start drops that last day.
        while (!calendar.getTime().after(end)) {
            dates.add(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return dates;
    }

    public static int getDayOfMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // The month is 1-based here and is shifted to Calendar's 0-based month; clear() drops the
        // current time, so only year and month count. Example: month 2 of a leap year gives 29.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
