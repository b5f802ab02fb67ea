/*
 * Robolectric tests for the single-pick reading screens. The character and analysis screens open
 * on the constellation id saved in Configuration, and picking a spinner position and pressing
 * search replaces the shown reading. The birthday screens take a month and day from a dialog; the
 * test finds that dialog's DatePicker by searching the view tree depth-first and confirms February
 * 29.
 */
package net.cybelia.star.discover;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.Spinner;

import net.cybelia.star.R;
import net.cybelia.star.activity.BirthdayFlowerActivity;
import net.cybelia.star.activity.BirthdayPasswordActivity;
import net.cybelia.star.activity.BloodCharacterActivity;
import net.cybelia.star.activity.ConstellationAnalysisActivity;
import net.cybelia.star.activity.ConstellationCharacterActivity;
import net.cybelia.star.activity.ZodiacCharacterActivity;
import net.cybelia.star.config.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

    private static void pick(Activity activity, int spinner, int position) {
        ((Spinner) activity.findViewById(spinner)).setSelection(position);
        activity.findViewById(R.id.btnSearch).performClick();
    }

    @Test
    public void characterReadingsOpenOnTheSavedSignAndShowThePick() {
        // Saved before the screens open, so both the character screen and the analysis screen
        // start on Cancer.
        Configuration.getInstance(RuntimeEnvironment.getApplication()).setConstellationId(3);
        ConstellationCharacterActivity character = Discover.open(ConstellationCharacterActivity.class);
        Discover.page(character, "巨蟹座的性格");
        // Position 9 is Capricorn; the pick replaces the Cancer reading on the same screen.
        pick(character, R.id.spinnerConstellation, 9);
        Discover.page(character, "摩羯座的性格");

        Discover.page(Discover.open(ConstellationAnalysisActivity.class), "巨蟹座解析");

        ZodiacCharacterActivity zodiac = Discover.open(ZodiacCharacterActivity.class);
        pick(zodiac, R.id.spinnerZodiac, 2);
        Discover.page(zodiac, "属虎的性格");

        BloodCharacterActivity blood = Discover.open(BloodCharacterActivity.class);
        pick(blood, R.id.spinnerBlood, 2);
        Discover.page(blood, "AB型血的性格");
    }

    /**
     * Depth-first search returning the first DatePicker in child order, or null when the tree has
     * none.
     */
    private static DatePicker find(View view) {
        if (view instanceof DatePicker) {
            return (DatePicker) view;
        }
        // The instanceof test sits in the loop condition, so a leaf view skips the loop and
        // returns null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            DatePicker picker = find(((ViewGroup) view).getChildAt(i));
            if (picker != null) {
                return picker;
            }
        }
        return null;
    }

    /** Picks February 29 in the screen's month-day picker. */
    private static void pickLeapDay(Activity activity) {
        activity.findViewById(R.id.btnDate).performClick();
        // Runs the pending main-thread work so the date dialog is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = find(dialog.getWindow().getDecorView());
        // DatePicker months are zero-based, so month 1 is February; the picker's own year is kept.
        picker.updateDate(picker.getYear(), 1, 29);
        // The positive button confirms the date, and the screen then shows that day's reading.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void birthdayReadingsShowThePickedDay() {
        BirthdayFlowerActivity flower = Discover.open(BirthdayFlowerActivity.class);
        pickLeapDay(flower);
        Discover.page(flower, "2月29日的生日花");

        BirthdayPasswordActivity password = Discover.open(BirthdayPasswordActivity.class);
        pickLeapDay(password);
        Discover.page(password, "2月29日的生日密码");
    }
}
