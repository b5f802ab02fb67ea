/*
 * Converts between timestamp strings and epoch milliseconds, and turns recent times into "N
 * minutes/hours ago" or "in N minutes/hours" text. Times a day or more away, or exactly now, fall
 * back to the absolute date_format pattern.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.text.format.DateFormat;

import cn.bmob.v3.datatype.BmobDate;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import net.cybelia.star.R;

public class DateTimeUtils {

    /**
     * Returns the input unchanged when it is null or fails to parse, because string2Time then
     * yields 0.
     */
    public static String shortDateTime(Context context, String dateTime) {

        long times = string2Time(context, dateTime);

        if (times > 0) {

            return date2String(context, times);
        }

        return dateTime;
    }

    public static long string2Time(Context context, String dateTime) {

        // Parses with the date_format2 pattern and Locale.CHINESE. A failure is only logged, and
        // the result stays 0.
        SimpleDateFormat formatter = new SimpleDateFormat(context.getString(R.string.date_format2), Locale.CHINESE);

        long result = 0;

        if (dateTime != null) {

            try {

                result = formatter.parse(dateTime).getTime();
            } catch (ParseException e) {

                e.printStackTrace();
            }
        }

        return result;
    }

    public static String date2String(Context context, long times) {

        String diffTime;

        long diff = System.currentTimeMillis() - times;

        boolean positive = diff > 0;

        if (!positive) {

            diff = Math.abs(diff);
        }

        diffTime = DateFormat.format(context.getString(R.string.date_format), times).toString();

        // Rounds up to whole minutes. For a 90 s difference, (90000 − 60000) / 60000 + 1 gives 1.
        // For 30 s, the integer division truncates −0.5 to 0, which also gives 1.
        if (diff < 60 * 60 * 1000 && diff > 0) {

            diffTime = String.valueOf((diff - 60 * 1000) / (60 * 1000) + 1) + context.getString(positive ? R.string.minutes_ago : R.string.after_minutes);
        } else if (diff >= 60 * 60 * 1000 && diff < 24 * 60 * 60 * 1000) {

            // For 2 h 30 min (9,000,000 ms), (9000000 − 3600000) / 3600000 + 1 gives 2 hours.
            diffTime = String.valueOf((diff - 60 * 60 * 1000) / (60 * 60 * 1000) + 1) + context.getString(positive ? R.string.hours_ago : R.string.after_hours);
        }

        return diffTime;
    }

    public static String getNowTime(Context context) {

        return DateFormat.format(context.getString(R.string.date_format2), System.currentTimeMillis()).toString();
    }

    public static String getDateTime(Context context, long times) {

        return DateFormat.format(context.getString(R.string.date_format), times).toString();
    }

    /**
     * A null date falls back to the current time instead of failing.
     */
    public static String getDateString(Context context, BmobDate date) {

        long times = System.currentTimeMillis();

        if (date != null) {

            times = UserUtils.getTimeMillis(date);
        }

        return getDateTime(context, times);
    }
}
