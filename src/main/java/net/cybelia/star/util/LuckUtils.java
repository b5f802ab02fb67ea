/*
 * Builds names ending in .json from a formatted date or date range plus an entry of the
 * constellation_en_options string array. Date names come from Calendar arithmetic on the current
 * time, or on a given day, and are formatted with string resources, so the exact text depends on
 * those resources. getKey chooses the period by type and fills it into one of the name patterns.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Calendar;

import net.cybelia.star.R;

public class LuckUtils {

  /**
   * Each pattern takes the date name first, then the English name, giving
   * "<date>_<name>_Week.json" and so on.
   */
  private static final String KEY_DAY_FORMAT = "%s_%s_Day.json";
  private static final String KEY_WEEK_FORMAT = "%s_%s_Week.json";
  private static final String KEY_MONTH_FORMAT = "%s_%s_Month.json";
  private static final String KEY_YEAR_FORMAT = "%s_%s_Year.json";
  private static final String KEY_LOVE_FORMAT = "%s_%s_Love.json";

  public static String getKey(Context context, int type, int which) {
    String key = null;

    // which indexes the resource array and must be within its bounds, or an
    // ArrayIndexOutOfBoundsException is thrown.
    String about_en = context.getResources().getStringArray(R.array.constellation_en_options)[which];
    // Types 0 and 1 both use the Day pattern, for today and tomorrow; types 2 to 5 select week,
    // month, year and love; any other type returns null.
    if (0 == type) {
      key = String.format(KEY_DAY_FORMAT, getTodayDataName(context), about_en);
    } else if (1 == type) {
      key = String.format(KEY_DAY_FORMAT, getTomorrowDataName(context), about_en);
    } else if (2 == type) {
      key = String.format(KEY_WEEK_FORMAT, getWeekDataName(context), about_en);
    } else if (3 == type) {
      key = String.format(KEY_MONTH_FORMAT, getMonthDataName(context), about_en);
    } else if (4 == type) {
      key = String.format(KEY_YEAR_FORMAT, getYearDataName(context), about_en);
    } else if (5 == type) {
      // The love key uses the same year range as type 4 and differs only in its suffix.
      key = String.format(KEY_LOVE_FORMAT, getLoveDataName(context), about_en);
    }

    return key;
  }

  /**
   * Builds the Day key for a chosen date instead of today; monthOfYear is one-based here.
   */
  public static String getKey(Context context, int year, int monthOfYear, int dayOfMonth, int which) {
    String about_en = context.getResources().getStringArray(R.array.constellation_en_options)[which];
    return String.format(KEY_DAY_FORMAT, getDayDataName(context, year, monthOfYear, dayOfMonth), about_en);
  }

  public static CharSequence getTodayDataName(Context context) {
    final long date = System.currentTimeMillis();
    final java.util.Calendar current = java.util.Calendar.getInstance();
    current.setTimeInMillis(date);
    final String formatString = context.getString(R.string.start_day_date_format);
    return DateFormat.format(formatString, current);
  }

  public static CharSequence getTomorrowDataName(Context context) {
    final long date = System.currentTimeMillis();
    final java.util.Calendar current = java.util.Calendar.getInstance();
    current.setTimeInMillis(date);
    // Adding to DAY_OF_MONTH carries over month and year ends, so 31 December becomes 1 January.
    current.add(Calendar.DAY_OF_MONTH, 1);
    final String formatString = context.getString(R.string.start_day_date_format);
    return DateFormat.format(formatString, current);
  }

  public static CharSequence getWeekDataName(Context context) {
    final String startFormat = context.getString(R.string.start_day_date_format);
    final String endFormat = context.getString(R.string.end_day_date_format);

    final long date = System.currentTimeMillis();
    final Calendar current = Calendar.getInstance();
    current.setFirstDayOfWeek(Calendar.SUNDAY);
    current.setTimeInMillis(date);

    // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), and the range produced is the Sunday to
    // Saturday of the current week.
    final int april = current.get(Calendar.DAY_OF_WEEK);
    // Steps back to Sunday: on a Wednesday the value is 4, so the date moves back 3 days.
    current.add(Calendar.DAY_OF_WEEK, -(april - Calendar.SUNDAY));
    CharSequence first = DateFormat.format(startFormat, current);
    // Then moves forward six days to the Saturday of the same week.
    current.add(Calendar.DAY_OF_WEEK, Calendar.SATURDAY - Calendar.SUNDAY);
    CharSequence last = DateFormat.format(endFormat, current);
    // The while_date_format resource receives the formatted start and end as its two arguments.
    return context.getString(R.string.while_date_format, first, last);
  }

  public static CharSequence getMonthDataName(Context context) {
    final String startFormat = context.getString(R.string.start_day_date_format);
    final String endFormat = context.getString(R.string.end_day_date_format);

    final long date = System.currentTimeMillis();
    final Calendar current = Calendar.getInstance();
    current.setFirstDayOfWeek(Calendar.SUNDAY);
    current.setTimeInMillis(date);

    // Read before moving to day 1; for the current month it is the last date, such as 28, 30 or
    // 31.
    final int maxDate = current.getActualMaximum(Calendar.DATE);
    current.set(Calendar.DAY_OF_MONTH, 1);
    CharSequence first = DateFormat.format(startFormat, current);
    current.set(Calendar.DATE, maxDate);
    CharSequence last = DateFormat.format(endFormat, current);
    return context.getString(R.string.while_date_format, first, last);
  }

  public static CharSequence getYearDataName(Context context) {
    final String startFormat = context.getString(R.string.start_day_date_format);
    final String endFormat = context.getString(R.string.end_day_date_format);

    final long date = System.currentTimeMillis();
    final Calendar current = Calendar.getInstance();
    current.setFirstDayOfWeek(Calendar.SUNDAY);
    current.setTimeInMillis(date);

    // Read before moving to day 1, so the range ends on the last day of the current year.
    int maxDate = current.getActualMaximum(Calendar.DAY_OF_YEAR);
    current.set(Calendar.DAY_OF_YEAR, 1);
    CharSequence first = DateFormat.format(startFormat, current);
    current.set(Calendar.DAY_OF_YEAR, maxDate);
    CharSequence last = DateFormat.format(endFormat, current);
    return context.getString(R.string.while_date_format, first, last);
  }

  public static CharSequence getLoveDataName(Context context) {
    return getYearDataName(context);
  }

  public static CharSequence getDayDataName(Context context, int year, int monthOfYear, int dayOfMonth) {
    final java.util.Calendar current = Calendar.getInstance();
    // Calendar months are zero-based, so one is subtracted: monthOfYear 3 becomes Calendar value
    // 2, which is March.
    current.set(year, monthOfYear - 1, dayOfMonth);
    final String formatString = context.getString(R.string.start_day_date_format);
    return DateFormat.format(formatString, current);
  }
}
