/*
 * Robolectric tests of the text conversion screen, run against the local web stub. The tests check
 * that a conversion shows its output and the share button. They also check that empty input is
 * never sent, and that a failed request shows the no-data message.
 */
package net.cybelia.star.web;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.LeetSpeakActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LeetSpeakTest {

    @Before
    public void setUp() throws Exception {
        Web.start();
    }

    @Test
    public void textIsConvertedByTheChosenType() {
        LeetSpeakActivity leet = Web.open(LeetSpeakActivity.class, "火星文");
        ((EditText) leet.findViewById(R.id.editInStr)).setText("简体中文");
        ((Spinner) leet.findViewById(R.id.spinnerLanguage)).setSelection(1);
        leet.findViewById(R.id.btnConvert).performClick();
        TextView out = leet.findViewById(R.id.textOutStr);
        // The output view becomes visible only once an answer has been shown, so the test waits
        // for that.
        Idle.until(() -> out.getVisibility() == View.VISIBLE);
        assertEquals("簡體中文", out.getText().toString());
        assertEquals(View.VISIBLE, leet.findViewById(R.id.btnShare).getVisibility());
    }

    @Test
    public void emptyTextIsNotSentAndAFailedRequestShowsNoData() throws Exception {
        LeetSpeakActivity leet = Web.open(LeetSpeakActivity.class, "火星文");
        TextView empty = leet.findViewById(R.id.textEmpty);
        leet.findViewById(R.id.btnConvert).performClick();
        // With empty input the progress view stays GONE, which shows that no request was started.
        assertEquals(View.GONE, leet.findViewById(R.id.progress).getVisibility());

        // Text is only entered after the proxy points at a closed port, so this conversion request
        // fails.
        Web.fail();
        ((EditText) leet.findViewById(R.id.editInStr)).setText("你好");
        leet.findViewById(R.id.btnConvert).performClick();
        Idle.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(leet.getString(R.string.no_data), empty.getText().toString());
    }
}
