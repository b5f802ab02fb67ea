/*
 * Robolectric tests for the pairing screens. Each test selects two spinner positions and presses
 * search, then checks the resulting screen's text. Spinner positions are zero-based sign indexes,
 * as the expected names show: man 2 and woman 5 yield Gemini and Virgo. The constellation and
 * zodiac match screens also list couples, and tapping a row opens that couple's result. The blood
 * and cross readings show their result on the same activity rather than a new one.
 */
package net.cybelia.star.discover;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.BloodMatchActivity;
import net.cybelia.star.activity.ConstellationBloodActivity;
import net.cybelia.star.activity.ConstellationFastMatchActivity;
import net.cybelia.star.activity.ConstellationMatchActivity;
import net.cybelia.star.activity.ConstellationMatchResultActivity;
import net.cybelia.star.activity.ConstellationZodiacActivity;
import net.cybelia.star.activity.ZodiacBloodActivity;
import net.cybelia.star.activity.ZodiacMatchActivity;
import net.cybelia.star.activity.ZodiacMatchResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MatchTest {

    /**
     * Both selections are made before search is clicked, so the search reads the two new picks.
     */
    private static void pick(Activity activity, int spinner1, int position1, int spinner2, int position2) {
        ((Spinner) activity.findViewById(spinner1)).setSelection(position1);
        ((Spinner) activity.findViewById(spinner2)).setSelection(position2);
        activity.findViewById(R.id.btnSearch).performClick();
    }

    /**
     * Waits until the result screen has filled groupConstellation, so the collected text already
     * holds the pairing.
     */
    private static String result(ConstellationMatchResultActivity result) {
        LinearLayout group = result.findViewById(R.id.groupConstellation);
        Idle.until(() -> group.getChildCount() > 0);
        return Discover.texts(result.getWindow().getDecorView());
    }

    @Test
    public void constellationMatchShowsThePickedPairAndTheCouple() {
        ConstellationMatchActivity match = Discover.open(ConstellationMatchActivity.class);
        pick(match, R.id.spinnerMan, 2, R.id.spinnerWoman, 5);
        String shown = result(Discover.next(match, ConstellationMatchResultActivity.class));
        assertTrue(shown, shown.contains("双子座男 ❤ 处女座女|"));
        assertTrue(shown, shown.contains("双子座男与处女座女的配对指数"));

        // the third couple is "3,7": Cancer and Scorpio
        ListView couples = match.findViewById(R.id.listStar);
        // Tapping list row 2 opens the result for that couple, the same way a spinner search does.
        couples.performItemClick(null, 2, 2);
        shown = result(Discover.next(match, ConstellationMatchResultActivity.class));
        assertTrue(shown, shown.contains("巨蟹座男 ❤ 天蝎座女|"));
    }

    @Test
    public void fastMatchListsEachPartnerOnceBestFirst() {
        ConstellationFastMatchActivity fast = Discover.open(ConstellationFastMatchActivity.class);
        View group = fast.findViewById(R.id.groupResult);
        // The result group becomes visible when the screen is ready; the first search is made only
        // after that.
        Idle.until(() -> group.getVisibility() == View.VISIBLE);
        ((Spinner) fast.findViewById(R.id.spinnerConstellation)).setSelection(4);
        fast.findViewById(R.id.btnSearch).performClick();
        Idle.until(() -> Discover.texts(group).contains("狮子座男 ❤"));
        String shown = Discover.texts(group);

        // each title "狮子座男 ❤ X女" is followed by "配对指数|N result"
        Matcher m = Pattern.compile("狮子座男 ❤ (.+?)女\\|+配对指数\\|(\\d+) ").matcher(shown);
        List<String> women = new ArrayList<>();
        // Starts at the maximum so the first index always passes; each later index must not exceed
        // the previous one, giving best-first order.
        int last = Integer.MAX_VALUE;
        while (m.find()) {
            // A repeated partner fails here, and twelve matches with no repeats means each sign
            // appears once.
            assertTrue(shown, !women.contains(m.group(1)));
            women.add(m.group(1));
            int index = Integer.parseInt(m.group(2));
            assertTrue(shown, index <= last);
            last = index;
        }
        assertEquals(12, women.size());
        // each row also gives the reverse pair's advice
        assertTrue(shown, shown.contains("白羊座男与狮子座女|"));
    }

    @Test
    public void zodiacMatchShowsThePickedPairAndTheCouple() {
        ZodiacMatchActivity match = Discover.open(ZodiacMatchActivity.class);
        // Zodiac positions count from the rat, so 3 is the rabbit and 7 the goat.
        pick(match, R.id.spinnerMan, 3, R.id.spinnerWoman, 7);
        Discover.page(Discover.next(match, ZodiacMatchResultActivity.class), "属兔男与属羊女");

        ((ListView) match.findViewById(R.id.listStar)).performItemClick(null, 1, 1);
        // List row 1 is the tiger-and-pig couple.
        Discover.page(Discover.next(match, ZodiacMatchResultActivity.class), "属虎男与属猪女");
    }

    @Test
    public void bloodAndCrossReadingsShowThePickedPair() {
        BloodMatchActivity blood = Discover.open(BloodMatchActivity.class);
        // Blood positions run A, B, AB, O, so 1 and 2 are B and AB.
        pick(blood, R.id.spinnerMan, 1, R.id.spinnerWoman, 2);
        Discover.page(blood, "B型男与AB型女");

        ConstellationBloodActivity constellationBlood = Discover.open(ConstellationBloodActivity.class);
        // Constellation 3 is Cancer and blood 2 is AB; the reading names the blood type first.
        pick(constellationBlood, R.id.spinnerConstellation, 3, R.id.spinnerBlood, 2);
        Discover.page(constellationBlood, "AB型巨蟹座");

        ZodiacBloodActivity zodiacBlood = Discover.open(ZodiacBloodActivity.class);
        // Zodiac 4 is the dragon and blood 3 is O.
        pick(zodiacBlood, R.id.spinnerZodiac, 4, R.id.spinnerBlood, 3);
        Discover.page(zodiacBlood, "O型属龙");

        ConstellationZodiacActivity constellationZodiac = Discover.open(ConstellationZodiacActivity.class);
        // Constellation 5 is Virgo and zodiac 6 is the horse.
        pick(constellationZodiac, R.id.spinnerConstellation, 5, R.id.spinnerZodiac, 6);
        Discover.page(constellationZodiac, "处女座属马");
    }
}
