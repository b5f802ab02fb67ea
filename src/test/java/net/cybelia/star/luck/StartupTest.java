/*
 * Runs the first launch end to end. The launcher intent opens LoadingActivity, which shows a
 * consent dialog with two policy links. Agreeing stores the flag and requests permissions; once
 * the results arrive and the timers run, MainActivity is started and LoadingActivity finishes.
 * Background checks then raise the news and psychological-test flags and prune cached horoscopes
 * down to the chosen sign's current key. Declining must finish the activity without asking for
 * permissions.
 */
package net.cybelia.star.luck;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.BrowserActivity;
import net.cybelia.star.activity.LoadingActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.bmob.Luck;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.litepal.LocalLuck;
import net.cybelia.star.util.LuckUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    private Application mApp;
    private Configuration mConfig;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mConfig = Configuration.getInstance(mApp);
        // Configuration is a singleton whose values outlive a single test, so consent is cleared
        // here for the dialog to appear.
        mConfig.setAgreePrivacyPolicy(false);
    }

    @Test
    public void consentLinksAgreeAndUpdateChecksLeadToMainOnce() {
        // Sign 2 is Gemini. Today's Gemini key is seeded alongside a LocalLuck row under an old
        // key, which the update check is expected to delete.
        mConfig.setConstellationId(2);
        String key = LuckUtils.getKey(mApp, 0, 2);
        Horoscopes.save(key, "双子今日");
        new LocalLuck(new Luck("old_Gemini_Day.json", "{}")).save();

        Intent launch = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        // Confirms the manifest makes LoadingActivity the launcher entry.
        assertEquals(LoadingActivity.class.getName(), launch.getComponent().getClassName());
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, launch).setup().get();
        ShadowActivity shadow = shadowOf(loading);
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        TextView text = consent.findViewById(R.id.textUseInstructions);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // There are exactly two links: the services agreement first, then the privacy policy. Both
        // open BrowserActivity with the address in extra_url.
        assertEquals(2, links.length);
        links[0].onClick(text);
        assertEquals("http://www.starapp.example/services_agreement.html", shadow.getNextStartedActivity().getStringExtra("extra_url"));
        links[1].onClick(text);
        Intent web = shadow.getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.starapp.example/privacy_policy.html", web.getStringExtra("extra_url"));

        // button2 agrees; consent must be saved before the permission request is made.
        consent.findViewById(R.id.button2).performClick();
        assertTrue(mConfig.getAgreePrivacyPolicy());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(LoadingActivity.PERMISSION_REQUEST_CODE, request.requestCode);
        // A new int[3] holds zeros, and zero is PERMISSION_GRANTED, so all three permissions count
        // as granted.
        loading.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[3]);
        shadowOf(Looper.getMainLooper()).idle(); // the splash stand-in answers no ad
        // Advances the main looper four seconds so any delayed start of MainActivity fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next = shadow.getNextStartedActivity();
        // Started intents are dequeued in order, so an intent with no component has to be skipped
        // before the real one.
        if (next.getComponent() == null) {
            next = shadow.getNextStartedActivity(); // the permission request's own
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // The main screen has four tabs backed by a four-page pager.
        assertEquals(4, ((ViewGroup) main.findViewById(R.id.groupTabs)).getChildCount());
        assertEquals(4, ((ViewPager) main.findViewById(R.id.bodyPager)).getAdapter().getCount());

        // The update checks: the "new" flags are set, and LocalLuck holds only the sign's rows.
        Idle.until(() -> mConfig.getUpdatedOfNews() && mConfig.getUpdatedOfPsychologicalTest()
                && DataSupport.where("key = ?", key).find(LocalLuck.class).size() == 1);
        // Counting every row, not just this key, proves the old-key row was removed.
        assertEquals(1, DataSupport.order("key").find(LocalLuck.class).size());

        // A second launch reuses the same latest dialog, so no new consent dialog appears, and the
        // permissions are requested at once.
        LoadingActivity again = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertSame(consent, ShadowDialog.getLatestDialog());
        assertEquals(LoadingActivity.PERMISSION_REQUEST_CODE, shadowOf(again).getLastRequestedPermission().requestCode);
    }

    @Test
    public void disagreeClosesTheApp() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // button1 declines.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertTrue(loading.isFinishing());
        assertFalse(mConfig.getAgreePrivacyPolicy());
        // Declining must not lead to any permission request.
        assertNull(shadowOf(loading).getLastRequestedPermission());
    }
}
