/*
 * Robolectric tests that drive the About screen, the developer options it unlocks, the main menu's
 * rate and feedback rows, the recommended-apps list and the online-parameter defaults. startMain
 * stores constellation id 0 in Configuration before building MainActivity. menu opens the main
 * menu popup, taps a row and returns the intent that tap started. Screens started by a tap are not
 * run by themselves: each test pulls the next started intent from a shadow and builds the target
 * activity with it, so the tap must come before the intent is read.
 */
package net.cybelia.star.settings;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.AboutActivity;
import net.cybelia.star.activity.DeveloperOptionsActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.MyAppsActivity;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.OnlineConfigAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    /**
     * Stores a chosen constellation (id 0) before MainActivity is built; setup() then runs create,
     * start and resume, so the main screen starts with that value already in Configuration.
     */
    static MainActivity startMain() {
        Configuration.getInstance(RuntimeEnvironment.getApplication()).setConstellationId(0);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Taps the main menu's row at position. */
    static Intent menu(MainActivity main, int position) {
        // The menu is a popup window, not part of the activity's view tree, so its list is found
        // through the application shadow's latest popup; the click on imageMenu has to come first
        // so that popup exists.
        main.findViewById(R.id.imageMenu).performClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listMenu);
        // performItemClick is given the row id the adapter reports for that position, with no row
        // view; the returned intent is whatever the shadow recorded next, or null if the row
        // started nothing.
        list.performItemClick(null, position, list.getAdapter().getItemId(position));
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Reads a TextView's text by id as a plain String; a view of another type fails with
     * ClassCastException.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Row 3 of the main menu opens About, and its intent is passed to buildActivity so
     * AboutActivity gets the same extras as in the app. A single tap on textCommunication must
     * both copy the group number and start a view intent, so both checks follow that one click.
     */
    @Test
    public void aboutShowsVersionAndCopiesTheQqGroup() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = startMain();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, menu(main, 3)).setup().get();
        assertEquals("版本 1.0", text(about, R.id.textVersion));

        about.findViewById(R.id.textCommunication).performClick();
        // The copied text is read from the Application's clipboard service, while the started
        // intent comes from the About activity's shadow.
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("mqqwpa://im/chat?chat_type=group&uin=123456789",
                shadowOf(about).getNextStartedActivity().getData().toString());
    }

    /**
     * The developer option row stays GONE until the logo gets 18 taps close together; the test
     * first shows that a 5.1 second pause resets the count, then that 18 further quick taps make
     * the row VISIBLE.
     */
    @Test
    public void developerOptionsNeedEighteenTapsWithinFiveSeconds() throws Exception {
        // Fetches the online config before any screen reads it; later the developer screen's text
        // is compared with getConfigParams().
        OnlineConfigAgent.getInstance().updateOnlineConfig();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View logo = about.findViewById(R.id.appLogo);
        View option = about.findViewById(R.id.textDeveloperOptions);
        for (int i = 0; i < 18; i++) {
            logo.performClick();
        }
        // the app reads the wall clock
        Thread.sleep(5100);
        logo.performClick();
        // too slow: counting starts over
        assertEquals(View.GONE, option.getVisibility());
        // After the reset, 18 quick taps in a row reveal the option.
        for (int i = 0; i < 18; i++) {
            logo.performClick();
        }
        assertEquals(View.VISIBLE, option.getVisibility());

        // Tapping the revealed row starts DeveloperOptionsActivity, built here from the intent
        // About recorded.
        option.performClick();
        DeveloperOptionsActivity developer = Robolectric.buildActivity(DeveloperOptionsActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        assertEquals("渠道：official", text(developer, R.id.textChannel));
        View channel = developer.findViewById(R.id.textChannel);
        View group = developer.findViewById(R.id.groupParams);
        // isShown is true only if the view and all its ancestors are visible, so the channel and
        // data source rows are really on screen while the parameter group is GONE.
        assertTrue(channel.isShown() && developer.findViewById(R.id.textDataSource).isShown());
        assertEquals(View.GONE, group.getVisibility());
        // The channel row needs 19 taps to reveal the parameter group, one more than the About
        // logo.
        for (int i = 0; i < 19; i++) {
            channel.performClick();
        }
        assertTrue(group.isShown());
        assertTrue(text(developer, R.id.textDisplayAds).startsWith("显示广告："));
        assertTrue(text(developer, R.id.textDisplayVip).startsWith("显示会员："));
        // The online-parameter row shows the raw config string after a fixed prefix, and tapping
        // it copies that string; both sides are trimmed so surrounding whitespace does not affect
        // the clipboard check.
        String params = OnlineConfigAgent.getInstance().getConfigParams();
        assertEquals("在线参数：" + params, text(developer, R.id.textOnlineParams));
        developer.findViewById(R.id.textOnlineParams).performClick();
        ClipboardManager clipboard = (ClipboardManager) developer.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(params.trim(), clipboard.getPrimaryClip().getItemAt(0).getText().toString().trim());
    }

    /**
     * With the config loaded, the agent returns null for an absent key, and each of NormalUtils'
     * String, int and boolean overloads is expected to return the default the caller passed.
     */
    @Test
    public void onlineParametersFallBackToTheCallersDefaults() {
        OnlineConfigAgent.getInstance().updateOnlineConfig();
        assertEquals(null, OnlineConfigAgent.getInstance().getConfigParams("discover_list"));
        assertEquals("def", NormalUtils.getConfigParams("download_url", "def"));
        assertEquals(8, NormalUtils.getConfigParams("pay_plugin_version", 8));
        assertTrue(NormalUtils.getConfigParams("display_comments", true));
    }

    /**
     * Rows 0 and 1 of the main menu start the rate intent (market scheme) and the feedback intent
     * (ACTION_SENDTO with mailto); both are kept so the My tab's rows can be checked to start
     * intents with the same data.
     */
    @Test
    public void feedbackAndRateFromTheMenuAndTheMyTab() {
        MainActivity main = startMain();
        Intent rate = menu(main, 0);
        assertEquals("market://details?id=net.cybelia.star", rate.getData().toString());
        Intent feedback = menu(main, 1);
        assertEquals(Intent.ACTION_SENDTO, feedback.getAction());
        assertEquals("mailto:feedback@starapp.example", feedback.getData().toString());

        main.findViewById(R.id.btnMy).performClick();
        // Switching to the My tab posts work to the main looper; idling runs it so the My tab's
        // rows are in place before they are clicked.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.groupLikeApp).performClick();
        assertEquals(rate.getData(), shadowOf(main).getNextStartedActivity().getData());
        main.findViewById(R.id.groupFeedback).performClick();
        assertEquals(feedback.getData(), shadowOf(main).getNextStartedActivity().getData());
    }

    /**
     * The recommended-apps list fills in later, so the test waits with Idle.until for an adapter
     * before counting two rows; tapping row 1 starts an intent that carries the app's title and
     * page address as extras.
     */
    @Test
    public void recommendedAppsListTheOwnAppsAndOpenOne() {
        MainActivity main = startMain();
        main.findViewById(R.id.btnMy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.groupRecommendApps).performClick();
        MyAppsActivity apps = Robolectric.buildActivity(MyAppsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = apps.findViewById(R.id.listApps);
        Idle.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        Intent web = shadowOf(apps).getNextStartedActivity();
        assertEquals("周公解梦大全", web.getStringExtra("extra_title"));
        assertEquals("http://www.horoscope-site.example/apps/dream.html", web.getStringExtra("extra_url"));
    }
}
