/*
 * Robolectric tests of the QQ and phone number fortune screens, run against the local web stub.
 * The search helper enters a number, clicks search and waits for the progress view to hide. It
 * then returns the HTML last loaded into the WebView. Invalid numbers, failed requests and a
 * missing network are checked through the field error or the empty-state text.
 */
package net.cybelia.star.web;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.PhoneLuckActivity;
import net.cybelia.star.activity.QQLuckActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NumberLuckTest {

    @Before
    public void setUp() throws Exception {
        Web.start();
    }

    /** Enters a number, taps search, waits for the answer and returns the page shown, if any. */
    private static String search(Activity activity, int edit, String number) {
        ((EditText) activity.findViewById(edit)).setText(number);
        activity.findViewById(R.id.btnSearch).performClick();
        // Progress that is not visible covers both a finished request and one that never started,
        // such as a refused number.
        Idle.until(() -> activity.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) activity.findViewById(R.id.webContent))
                .getLastLoadDataWithBaseURL();
        // This is null when the WebView has never been given data, which the tests use to tell
        // that nothing was shown.
        return page == null ? null : page.data;
    }

    @Test
    public void qqFortuneIsShown() {
        QQLuckActivity qq = Web.open(QQLuckActivity.class, "QQ号吉凶");
        String page = search(qq, R.id.editQQ, "123456789");
        // The page is passed as the failure message, so a failed match prints the HTML that was
        // received.
        assertTrue(page, page.contains("<dt>123456789</dt><dt><span style='color: #f93967;'>数理</span></dt>"));
    }

    @Test
    public void phoneFortuneIsShown() {
        PhoneLuckActivity phone = Web.open(PhoneLuckActivity.class, "手机号吉凶");
        String page = search(phone, R.id.editPhone, "13800138000");
        assertTrue(page, page.contains("<p><span style='color: #f93967;'>手机号码</span>13800138000</p>"));
    }

    @Test
    public void invalidNumbersAreRefusedAndFailuresShowAMessage() throws Exception {
        QQLuckActivity qq = Web.open(QQLuckActivity.class, "QQ号吉凶");
        EditText editQQ = qq.findViewById(R.id.editQQ);
        assertNull(search(qq, R.id.editQQ, ""));
        assertEquals(qq.getString(R.string.empty_error_label), String.valueOf(editQQ.getError()));
        // A QQ number that starts with 0 gets the format error.
        assertNull(search(qq, R.id.editQQ, "01234"));
        assertEquals(qq.getString(R.string.qq_format_error_label), String.valueOf(editQQ.getError()));

        PhoneLuckActivity phone = Web.open(PhoneLuckActivity.class, "手机号吉凶");
        // Eleven digits that start with "12" are still refused as a mobile number.
        assertNull(search(phone, R.id.editPhone, "12345678901"));
        assertEquals(phone.getString(R.string.mobile_format_error_label),
                String.valueOf(((EditText) phone.findViewById(R.id.editPhone)).getError()));

        TextView empty = qq.findViewById(R.id.textEmpty);
        Web.fail();
        // The QQ WebView has not loaded any page in this test yet, so a null here shows that the
        // failed request displayed nothing.
        assertNull(search(qq, R.id.editQQ, "123456789"));
        assertEquals(qq.getString(R.string.no_data), empty.getText().toString());

        // Once there is no active network, the message changes from no_data to no_network. The
        // page the helper returns is not needed here.
        shadowOf((ConnectivityManager) qq.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        search(qq, R.id.editQQ, "123456789");
        assertEquals(qq.getString(R.string.no_network), empty.getText().toString());
    }
}
