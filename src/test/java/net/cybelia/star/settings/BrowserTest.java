/*
 * Robolectric tests for BrowserActivity opened on the services agreement: loading the page, the
 * share and text-size rows of its top-right menu, and the offline error page with its retry
 * button. openAgreement reaches the page as a user does, by invoking the first clickable span in
 * About's privacy text and building BrowserActivity from the intent that click started. menu opens
 * the popup from btnRight, taps a row and idles the main looper so any dialog or fragment the row
 * posts exists afterwards.
 */
package net.cybelia.star.settings;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.activity.AboutActivity;
import net.cybelia.star.activity.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

    /**
     * The address the agreement link is expected to load; the offline test also passes it to the
     * error callback as the failing URL.
     */
    private static final String URL = "http://www.horoscope-site.example/services_agreement.html";

    /** The services agreement, opened from About's link. */
    static BrowserActivity openAgreement() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView links = about.findViewById(R.id.textPrivacyServices);
        ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class)[0].onClick(links);
        Intent intent = shadowOf(about).getNextStartedActivity();
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    static void menu(BrowserActivity browser, int position) {
        browser.findViewById(R.id.btnRight).performClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listMenu);
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadsThePageAndItsMenuSharesAndSizesText() {
        BrowserActivity browser = openAgreement();
        WebView web = browser.findViewById(R.id.webContent);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        // Row 0 must add a share fragment tagged BrowserActivity_share; row 1 opens the app's list
        // dialog, where row 4 sets the WebView text zoom to 130.
        menu(browser, 0);
        assertNotNull(browser.getSupportFragmentManager().findFragmentByTag("BrowserActivity_share"));
        menu(browser, 1);
        SettingsTest.pick(4);
        assertEquals(130, web.getSettings().getTextZoom());
    }

    @Test
    public void offlineShowsTheErrorPageAndRetryReloads() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, calling the page client's onReceivedError with an error code
        // drives the error branch: the WebView is hidden and btnRetry shown.
        shadowOf(cm).setActiveNetworkInfo(null);
        BrowserActivity browser = openAgreement();
        WebView web = browser.findViewById(R.id.webContent);
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", URL);
        assertEquals(View.GONE, web.getVisibility());
        View retry = browser.findViewById(R.id.btnRetry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // Retry must show the WebView again and reload exactly once.
        retry.performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}
