/*
 * Robolectric tests for the Settings screen: the reminder switch and time picker, hiding images
 * off Wi-Fi, clearing the image cache, and how the text size and language choices reach the help
 * page. openSettings goes through MainActivity's My tab as a user does, idling the main looper so
 * posted tab and screen setup has run. pick taps a row of the app's own list dialog and is also
 * called from BrowserTest; openHelp opens help from About in BrowserActivity and waits for its
 * HTML. Choices are written to the shared Configuration instance, which later screens and
 * NormalUtils read.
 */
package net.cybelia.star.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.format.Formatter;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.jzxiang.pickerview.TimePickerDialog;

import net.cybelia.star.Idle;
import net.cybelia.star.NotifyService;
import net.cybelia.star.R;
import net.cybelia.star.activity.AboutActivity;
import net.cybelia.star.activity.BrowserActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.SettingsActivity;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.util.NormalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens Settings from the My tab as a user does. */
    static SettingsActivity openSettings() {
        Configuration.getInstance(RuntimeEnvironment.getApplication()).setConstellationId(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMy).performClick();
        // The My tab appears through work posted to the main looper, so it is idled before
        // groupSettings is looked up; the second idle lets SettingsActivity's own posted setup run
        // before the screen is returned.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.groupSettings).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return settings;
    }

    /**
     * The reminder starts enabled; the first tap on groupAlarmSettings turns it off, and the
     * second turns it back on and opens the time picker fragment tagged hour_minute.
     */
    @Test
    public void reminderTimeIsSavedAndTheServiceStarted() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = openSettings();
        Configuration config = Configuration.getInstance(app);
        assertTrue(config.getAlarmConstellation());
        settings.findViewById(R.id.groupAlarmSettings).performClick();
        assertFalse(config.getAlarmConstellation());
        settings.findViewById(R.id.groupAlarmSettings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog picker = (TimePickerDialog) settings.getSupportFragmentManager().findFragmentByTag("hour_minute");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        // The picker dialog's custom container holds the TimePicker as its first child; hour 7 and
        // minute 5, once confirmed, are saved to Configuration and shown zero-padded as 07:05.
        TimePicker time = (TimePicker) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        time.setHour(7);
        time.setMinute(5);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, config.getAlarmHour());
        assertEquals(5, config.getAlarmMinute());
        assertEquals("07:05", ((TextView) settings.findViewById(R.id.textAlarmTime)).getText().toString());
        // Confirming the time also starts NotifyService, seen as the next service start the
        // application recorded.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(NotifyService.class.getName(), service.getComponent().getClassName());
    }

    /** Picks a row of the app's list dialog shown last. */
    static void pick(int position) {
        // The list is found by the app's dialogItems id, so this works for the app's own list
        // dialogs only; the position is also passed as the row id, and idling afterwards lets the
        // choice's posted work run.
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems);
        items.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * displayImage is true by default; once the no-images-off-Wi-Fi box is checked it turns false
     * on mobile data and with no network at all, and true again when the active network is Wi-Fi.
     */
    @Test
    public void noImagesWithoutWifi() {
        Application app = RuntimeEnvironment.getApplication();
        SettingsActivity settings = openSettings();
        assertTrue(NormalUtils.displayImage(app));
        settings.findViewById(R.id.groupNoImageNoWifi).performClick();
        assertTrue(((CheckBox) settings.findViewById(R.id.checkNoImageNoWifi)).isChecked());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertFalse(NormalUtils.displayImage(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NormalUtils.displayImage(app));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NormalUtils.displayImage(app));
    }

    @Test
    public void clearingTheImageCacheEmptiesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A 3000-byte file is placed in Glide's photo cache folder before Settings opens, giving
        // the cache content to clear and a file whose removal can be checked.
        File image = new File(Glide.getPhotoCacheDir(app), "a.0");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(new byte[3000]);
        }
        SettingsActivity settings = openSettings();
        // formatFileSize of 0 gives the locale's text for an empty size, which the size field must
        // show once clearing has finished.
        String empty = Formatter.formatFileSize(app, 0);
        // the size shown counts the images the start has cached beside this one
        Idle.until(() -> text(settings, R.id.textCacheSize).length() > 0);
        assertNotEquals(empty, text(settings, R.id.textCacheSize));
        // Glide and its disk cache keep the folder of the Application that first asked for them
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        Field wrapper = DiskLruCacheWrapper.class.getDeclaredField("wrapper");
        wrapper.setAccessible(true);
        wrapper.set(null, null);
        // groupClearData asks for confirmation in a dialog, and button2 confirms; the size text
        // updates later, so the test waits until it reads as empty before checking the file is
        // gone.
        settings.findViewById(R.id.groupClearData).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        Idle.until(() -> empty.equals(text(settings, R.id.textCacheSize)));
        assertFalse(image.exists());
    }

    @Test
    public void textSizeAndLanguageReachTheHelpPage() {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.groupContentTextSize).performClick();
        pick(0);
        assertEquals("特小", text(settings, R.id.textContentTextSize));
        settings.findViewById(R.id.groupLanguage).performClick();
        pick(2);
        assertEquals(2, Configuration.getInstance(settings).getLanguageIndex());
        // the screens recreate in the new language
        assertEquals(Lifecycle.State.DESTROYED, settings.getLifecycle().getCurrentState());

        WebView web = openHelp();
        assertEquals(80, web.getSettings().getTextZoom());
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("使用幫助"));

        // back to the default language: the page stays as written
        Configuration.getInstance(settings).setLanguageIndex(0);
        assertTrue(shadowOf(openHelp()).getLastLoadDataWithBaseURL().data.contains("使用帮助"));
    }

    /** About -> help, in BrowserActivity. */
    static WebView openHelp() {
        // Help is loaded as HTML data with a base URL rather than by address, and not at once, so
        // the helper waits for getLastLoadDataWithBaseURL to be set before returning the WebView.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.textHelp).performClick();
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        WebView web = browser.findViewById(R.id.webContent);
        Idle.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return web;
    }
}
