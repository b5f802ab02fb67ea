/*
 * Checks three helper families against the current clock: the horoscope cache keys LuckUtils
 * builds from a period type and a sign index, the date-to-sign mapping in ConstellationUtils, and
 * the relative-time strings of DateTimeUtils. Expected values are rebuilt from a Calendar read at
 * test time, so they match only if no midnight passes between that read and the call under test.
 */
package net.cybelia.star.luck;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import net.cybelia.star.util.ConstellationUtils;
import net.cybelia.star.util.DateTimeUtils;
import net.cybelia.star.util.LuckUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LuckRulesTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    /**
     * Uses Locale.US so the digits stay ASCII whatever the default locale is. Every expected key
     * is built from this format.
     */
    private static String day(Calendar c) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(c.getTime());
    }

    @Test
    public void keysNameTheDayWeekMonthAndYearOfToday() {
        Calendar now = Calendar.getInstance();
        // Period type 0 is today, and sign index 9 is Capricorn.
        assertEquals(day(now) + "_Capricorn_Day.json", LuckUtils.getKey(mContext, 0, 9));
        Calendar c = (Calendar) now.clone();
        c.add(Calendar.DAY_OF_MONTH, 1);
        // Type 1 names tomorrow's date but still ends in _Day; index 0 is Aries.
        assertEquals(day(c) + "_Aries_Day.json", LuckUtils.getKey(mContext, 1, 0));

        c = (Calendar) now.clone();
        // DAY_OF_WEEK is 1 for Sunday, so on a Wednesday (4) this adds -3 days. The week key runs
        // from that Sunday to the Saturday six days later.
        c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - now.get(Calendar.DAY_OF_WEEK));
        String sunday = day(c);
        c.add(Calendar.DAY_OF_MONTH, 6);
        assertEquals(sunday + "-" + day(c) + "_Aries_Week.json", LuckUtils.getKey(mContext, 2, 0));

        c = (Calendar) now.clone();
        // The month key runs from day 1 to getActualMaximum, e.g. 20240201-20240229 in a leap
        // February.
        c.set(Calendar.DAY_OF_MONTH, 1);
        String first = day(c);
        c.set(Calendar.DAY_OF_MONTH, now.getActualMaximum(Calendar.DAY_OF_MONTH));
        assertEquals(first + "-" + day(c) + "_Pisces_Month.json", LuckUtils.getKey(mContext, 3, 11));

        int year = now.get(Calendar.YEAR);
        // Types 4 (Year) and 5 (Love) both cover the whole calendar year; type 6 has no key and
        // yields null.
        assertEquals(year + "0101-" + year + "1231_Leo_Year.json", LuckUtils.getKey(mContext, 4, 4));
        assertEquals(year + "0101-" + year + "1231_Leo_Love.json", LuckUtils.getKey(mContext, 5, 4));
        assertNull(LuckUtils.getKey(mContext, 6, 4));
        // a searched date: the month counts from 1
        assertEquals("20240229_Taurus_Day.json", LuckUtils.getKey(mContext, 2024, 2, 29, 1));
    }

    @Test
    public void capricornWrapsTheYearEnd() {
        // Each row is month, day and expected data id. Dec 22 and Jan 19 both give 9, so the sign
        // that wraps the year end must match on both sides; Dec 21 gives 8, Jan 20 gives 10, and
        // Mar 21 restarts at 0.
        int[][] cases = {{12, 22, 9}, {1, 19, 9}, {12, 21, 8}, {1, 20, 10}, {3, 20, 11}, {3, 21, 0}};
        for (int[] c : cases) {
            assertEquals(c[0] + "." + c[1], c[2], ConstellationUtils.getConstellationByDate(mContext, c[0], c[1]).getDataId());
        }
    }

    @Test
    public void relativeTimes() {
        long now = System.currentTimeMillis();
        // A 30-second gap still reads as 1 minute ago, and 125 seconds reads as 2.
        assertEquals("1分钟前", DateTimeUtils.date2String(mContext, now - 30 * 1000L));
        assertEquals("2分钟前", DateTimeUtils.date2String(mContext, now - 125 * 1000L));
        assertEquals("1小时前", DateTimeUtils.date2String(mContext, now - 90 * 60 * 1000L));
        // A time 90 minutes ahead reads as 1 hour later, so future times get their own suffix.
        assertEquals("1小时后", DateTimeUtils.date2String(mContext, now + 90 * 60 * 1000L));
        // At 48 hours the relative form is dropped and the full yyyy-MM-dd HH:mm stamp is
        // expected.
        long twoDaysAgo = now - 48 * 3600 * 1000L;
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(twoDaysAgo),
                DateTimeUtils.date2String(mContext, twoDaysAgo));

        String threeHoursAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now - 3 * 3600 * 1000L);
        assertEquals("3小时前", DateTimeUtils.shortDateTime(mContext, threeHoursAgo));
        // A string outside the yyyy-MM-dd HH:mm:ss pattern is returned as given.
        assertEquals("昨天", DateTimeUtils.shortDateTime(mContext, "昨天"));
    }
}
