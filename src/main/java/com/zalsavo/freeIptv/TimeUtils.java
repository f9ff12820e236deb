/*
 * Builds year/month/day strings and shifts EPG hours by a GMT offset. The date methods pad month
 * and day to two digits. Three hour methods parse both arguments with an "HH" pattern in UTC, so
 * each becomes that many hours of milliseconds, then add or subtract them and format the hour
 * back, wrapping past midnight. They share the static timeOffsetMillis, so a failed parse formats
 * whatever the previous call left there.
 */
package com.zalsavo.freeIptv;

import android.util.Log;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class TimeUtils {
    public static String getCurrentDate() {
        Calendar c = Calendar.getInstance();
        String year = String.valueOf(c.get(Calendar.YEAR));
        // Calendar.MONTH counts from 0, so one is added; month 3 and day 7 become 03 and 07.
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String day = String.valueOf(c.get(Calendar.DATE));
        if (Integer.parseInt(day) <= 9)
            day = "0" + String.valueOf(Integer.parseInt(day));
        if (Integer.parseInt(month) <= 9)
            month = "0" + String.valueOf(Integer.parseInt(month));
        String date = year + "/" + month + "/" + day;
        return date;
    }
    /**
     * Reads a year/month/day date, as getCurrentDate gives it, as a count of days, so that two
     * counts subtract to days. It is read in UTC, where a day is always 24 hours long. Any other
     * form makes parse return null, and this throws.
     */
    public static int getDayCount(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return (int) TimeUnit.MILLISECONDS.toDays(sdf.parse(date, new ParsePosition(0)).getTime());
    }
    public static String getDateForOffset(String offset) {
        // A signed offset such as "+3" selects a fixed zone three hours ahead of GMT; an ID that
        // TimeZone cannot read falls back to GMT.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"+offset));
        String year = String.valueOf(c.get(Calendar.YEAR));
        String month = String.valueOf(c.get(Calendar.MONTH) + 1);
        String day = String.valueOf(c.get(Calendar.DATE));
        if (Integer.parseInt(day) <= 9)
            day = "0" + String.valueOf(Integer.parseInt(day));
        if (Integer.parseInt(month) <= 9)
            month = "0" + String.valueOf(Integer.parseInt(month));
        String date = year + "/" + month + "/" + day;
        return date;
    }
    /**
     * Last computed hour in milliseconds, shared by the hour methods and formatted as their
     * result.
     */
    private static long timeOffsetMillis;
    /**
     * Device raw offset in whole hours, daylight saving excluded, refreshed by getAdjustedHour and
     * subtractHourOffset.
     */
    private static long rawHourOffset;
    public static String getAdjustedHour(String epgGmt,String epghour){
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        TimeZone tz = TimeZone.getDefault();
        // An offset of "0" is replaced by the device's raw offset in hours, so the device zone is
        // used.
        if(epgGmt.equals("0"))
            epgGmt = String.valueOf(TimeUnit.MILLISECONDS.toHours(tz.getRawOffset()));
        // An offset of exactly "3" is always added, without comparing it to the device offset.
        if (epgGmt.equals("3")) {
            try {
                Date offDate = sdf.parse(epgGmt);
                Date hour = sdf.parse(epghour);
                timeOffsetMillis=offDate.getTime() + hour.getTime();
                Log.e("time -",epgGmt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else {
            rawHourOffset=TimeUnit.MILLISECONDS.toHours(tz.getRawOffset());
            Log.e("hour +",String.valueOf(rawHourOffset));
            // Strips the sign from the device offset and compares it with epgGmt: if they differ
            // the offset is added, if equal it is subtracted. With a device at +5, ("5","20")
            // gives "15" and ("2","23") gives "01".
            if (!String.valueOf(rawHourOffset).replaceAll("-", "").replaceAll("\\+", "").equals(epgGmt))
                try {
                    Date offDate = sdf.parse(epgGmt);
                    Date hour = sdf.parse(epghour);
                    timeOffsetMillis=hour.getTime() + offDate.getTime();
                    Log.e("time -",epgGmt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            else
                try {
                    Date offDate = sdf.parse(epgGmt);
                    Date hour = sdf.parse(epghour);
                    timeOffsetMillis=hour.getTime() - offDate.getTime();
                    Log.e("time -",epgGmt);
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        // sdf parses and formats in UTC, so the result is the hour sum or difference itself.
        return String.valueOf(sdf.format(timeOffsetMillis));
    }
    /**
     * Both arguments are parsed as "HH" in UTC, so "3" and "20" give "23" in any device zone.
     * The result is stored in the shared timeOffsetMillis.
     */
    public static String addHourOffset(String epgGmt,String epghour){
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        TimeZone tz = TimeZone.getDefault();
        try {
            Date offDate = sdf.parse(epgGmt);
            Date hour = sdf.parse(epghour);
            timeOffsetMillis=offDate.getTime() + hour.getTime();
            Log.e("time -",epgGmt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(sdf.format(timeOffsetMillis));
    }
    public static String subtractHourOffset(String epgGmt,String epghour){
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        TimeZone tz = TimeZone.getDefault();
        if(epgGmt.equals("0")) {
            // As in getAdjustedHour, "0" is replaced by the device's raw offset.
            epgGmt = String.valueOf(rawHourOffset = TimeUnit.MILLISECONDS.toHours(tz.getRawOffset()));
        }
        // rawHourOffset is refreshed here on every call, inside the log argument, before the
        // comparison below reads it.
        Log.e("hour -",String.valueOf(rawHourOffset=TimeUnit.MILLISECONDS.toHours(tz.getRawOffset())));
        // Both branches compute hour minus offset, so the result is the same either way:
        // ("3","20") gives "17" and ("3","01") wraps to "22".
        if (!String.valueOf(rawHourOffset).replaceAll("-", "").replaceAll("\\+", "").equals(epgGmt))
            try {
                Date offDate = sdf.parse(epgGmt);
                Date hour = sdf.parse(epghour);
                timeOffsetMillis=hour.getTime() - offDate.getTime();
                Log.e("time -",epgGmt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        else
            try {
                Date offDate = sdf.parse(epgGmt);
                Date hour = sdf.parse(epghour);
                timeOffsetMillis=hour.getTime() - offDate.getTime();
                Log.e("time -",epgGmt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        return String.valueOf(sdf.format(timeOffsetMillis));
    }
    public static String getUtcHourAfterAdd(String gmt,String epgHour){
        SimpleDateFormat sdf = new SimpleDateFormat("HH");
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The gmt terms cancel, so only epgHour is added to the current UTC hour; at 22 UTC an
        // epgHour of "5" gives 3. Non-numeric input makes parseInt throw.
        calendar.add(Calendar.HOUR_OF_DAY, Integer.parseInt(epgHour) - Integer.parseInt(gmt) + Integer.parseInt(gmt));
        // HOUR_OF_DAY is returned without padding, so 3 comes back as "3", not "03" as from the
        // "HH" methods.
        return String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
    }
}
