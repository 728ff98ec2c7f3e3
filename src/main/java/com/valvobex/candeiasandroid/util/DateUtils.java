/*
 * Converts between Date objects and strings in the default locale and time zone. It provides
 * display formats for screens, parsing of "yyyy-MM-dd" and "dd/MM/yyyy" text, and small day-level
 * checks. The three parsers that return a Date give null on any failure instead of throwing, and
 * the formatters return an empty string for a null date. Each call builds its own
 * SimpleDateFormat, so no formatter instance is shared between threads.
 */
package com.valvobex.candeiasandroid.util;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static String formatDate(Date date, String pattern) {
        if (date == null) return "";

        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
        // Uppercasing applies to the whole result, so month and day names come out in capitals.
        return sdf.format(date).toUpperCase();
    }

    /**
     * Builds "day MONTH year" with an unpadded day, so day 5 of a month gives "5" and not "05".
     */
    public static String formatDateToCalendarViewPattern(Date date) {
        if (date == null) return "";
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.getDefault());
        String month = sdf.format(date).toUpperCase();
        String year = String.valueOf(cal.get(Calendar.YEAR));
        String day = String.valueOf(cal.get(Calendar.DAY_OF_MONTH));
        return day + " " + month + " " + year;
    }

    public static String formatDateToCompleteNewPatternDate(Date date) {
        if (date == null) return "";
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        SimpleDateFormat sdf = new SimpleDateFormat("E dd'/'MMM", Locale.getDefault());
        // Strip the dots that abbreviated day and month names may carry.
        return sdf.format(date).replaceAll("\\.", "");
    }

    public static String formatDateToCompleteNewPatternDateWithYear(Date date) {
        if (date == null) return "";
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        SimpleDateFormat sdf = new SimpleDateFormat("E dd'/'MMM'/'yyyy", Locale.getDefault());
        // Strip the dots that abbreviated day and month names may carry.
        return sdf.format(date).replaceAll("\\.", "");
    }


    public static Date stringDateToDate(String date) {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            // This formatter is lenient and DateFormat.parse may stop before the end of the text.
            // As a result, out-of-range fields roll over instead of failing, and trailing text is
            // ignored. A null string throws, and the catch turns that into null.
            return formatter.parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    public static Date stringDateToDate(String date, String pattern) {
        // A null pattern falls back to the same pattern as the one-argument overload.
        pattern = pattern == null ? "yyyy-MM-dd" : pattern;
        DateFormat formatter = new SimpleDateFormat(pattern, Locale.getDefault());
        try {
            return formatter.parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    public static Date brazilianStringDateToDate(String date) {
        DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        try {
            return formatter.parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Accepts only strict dd/MM/yyyy dates whose year is not after the current year. Only the
     * years are compared, so a later date within the current year still passes.
     */
    public static boolean isDateValid(String inputDate) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            // With leniency on, a day such as 31/02 would roll into March and be accepted.
            dateFormat.setLenient(false);
            dateFormat.parse(inputDate);

            Calendar cal = Calendar.getInstance();
            // This second parse is lenient, but the strict parse above has already accepted the
            // text, so both give the same date.
            cal.setTime(brazilianStringDateToDate(inputDate));

            if (cal.get(Calendar.YEAR) <= Calendar.getInstance().get(Calendar.YEAR)) {
                return true; // Year is either the past or the current year.
            }

            return false; // Year is on the future.
        } catch (Exception e) {
            return false; // Date is invalid.
        }
    }

    /**
     * Compares calendar days only, by zeroing the time of both dates. A null date throws inside
     * setTimeToMidnight, and the catch returns false.
     */
    public static boolean isDateGreaterThanOrEqualToToday(Date date) {
        try {
            Date actualDate = setTimeToMidnight(date);
            Date todayDate = setTimeToMidnight(new Date());
            return actualDate.after(todayDate) || actualDate.equals(todayDate);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Reformats "yyyy-MM-dd" into "dd/MM/yyyy". On a parse failure it logs the error and returns
     * an empty string.
     */
    public static String stringDbDataToBrazilianStringDate(String dbDate) {
        DateFormat sourceFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        try {
            Date sourceDate = sourceFormatter.parse(dbDate);
            return formatDate(sourceDate, "dd/MM/yyyy");
        } catch (Exception pe) {
            Log.d("PARSE_DATE_ERROR", pe.getMessage());
        }
        return "";
    }

    /**
     * Keeps the calendar day and clears hour, minute, second and millisecond in the default time
     * zone.
     */
    public static Date setTimeToMidnight(Date input) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(input);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Encodes both dates as yyyyMMdd integers, so the difference divided by 10000 gives whole
     * years. For example, a birth date ending 0615 and a day ending 0614 thirty years later differ
     * by 299999, which truncates to 29. The result is 29 because the birthday has not yet been
     * reached that year.
     */
    public static int calculateAge(Date date) {
        DateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        int birthDate = Integer.parseInt(formatter.format(date));
        int today = Integer.parseInt(formatter.format(new Date()));

        return (today - birthDate) / 10000;
    }
}
