/*
 * Robolectric tests of the horoscope features. They cover the first-run sign picker, home loading
 * and local caching, the category tabs, date search, the three share actions and the ad carousel.
 * Rows are seeded with Horoscopes.save under keys from LuckUtils.getKey, and each test checks
 * results by finding shown text in the view tree. The constellation id stored in Configuration
 * decides which key the home screen loads, so each test sets it before building MainActivity.
 * Started activities are not launched automatically, so tests read the next started intent and
 * build that activity themselves.
 */
package net.cybelia.star.luck;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.Spinner;

import java.io.File;
import java.io.FileInputStream;
import java.util.Calendar;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.BrowserActivity;
import net.cybelia.star.activity.DiscoverBaseActivity;
import net.cybelia.star.activity.LuckActivity;
import net.cybelia.star.activity.LuckSearchActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.PreviewLuckActivity;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.data.ShareData;
import net.cybelia.star.fragment.AdsFragment;
import net.cybelia.star.fragment.ConstellationPickerFragment;
import net.cybelia.star.fragment.LuckFragment;
import net.cybelia.star.fragment.ShareFragment;
import net.cybelia.star.litepal.LocalCycleAd;
import net.cybelia.star.litepal.LocalLuck;
import net.cybelia.star.util.LuckUtils;
import net.cybelia.star.util.NormalUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HoroscopeTest {

    /**
     * Broadcasting this action, with the update permission, makes the home screen reload for the
     * currently saved sign.
     */
    private static final String ACTION_SWITCH = "net.cybelia.star.action.ACTION_SWITCH_CONSTELLATION";

    private Application mApp;
    private Configuration mConfig;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mConfig = Configuration.getInstance(mApp);
    }

    /**
     * An id of −1 leaves no sign chosen, which makes the main screen show the sign picker.
     */
    private MainActivity openMain(int constellationId) {
        mConfig.setConstellationId(constellationId);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return fragment(activity.getSupportFragmentManager(), type);
    }

    // The main screen's panels sit in ConstellationFragment's child manager.
    private static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        // Searches depth-first, checking each fragment before its children, and returns the first
        // fragment of the requested type, or null.
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Children are searched only for fragments that are added.
            T child = f.isAdded() ? fragment(f.getChildFragmentManager(), type) : null;
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    private static boolean shows(FragmentActivity activity, String text) {
        return Horoscopes.shows(activity.getWindow().getDecorView(), text);
    }

    /**
     * Waits for the picker dialog, taps a sign, then waits until the picker is gone so the new id
     * is saved before the caller checks it.
     */
    private void pick(MainActivity main, int position) {
        Idle.until(() -> fragment(main, ConstellationPickerFragment.class) != null);
        View dialog = fragment(main, ConstellationPickerFragment.class).getDialog().getWindow().getDecorView();
        AdapterView<?> grid = dialog.findViewById(R.id.gridConstellation);
        Idle.until(() -> grid.getAdapter() != null);
        grid.performItemClick(null, position, position);
        Idle.until(() -> fragment(main, ConstellationPickerFragment.class) == null);
    }

    @Test
    public void firstRunPicksTheSignAndHomeReloadsForIt() {
        // The key's arguments are category 0 and sign 1, the same key the home screen builds once
        // sign 1 is picked.
        Horoscopes.save(LuckUtils.getKey(mApp, 0, 1), "金牛今日");
        MainActivity main = openMain(-1);
        pick(main, 1);
        assertEquals(1, mConfig.getConstellationId());
        Idle.until(() -> shows(main, "金牛今日"));

        // the title-bar icon switches it again
        main.findViewById(R.id.imageConstellation).performClick();
        pick(main, 2);
        assertEquals(2, mConfig.getConstellationId());
    }

    @Test
    public void homeShowsTodaysHoroscopeFromBmobAndCachesIt() {
        String key = LuckUtils.getKey(mApp, 0, 2);
        Horoscopes.save(key, "双子今日");
        MainActivity main = openMain(2);
        Idle.until(() -> shows(main, "双子今日"));
        assertTrue(shows(main, "双子座"));
        assertTrue(shows(main, "综合运势"));
        // Exactly one local row under the key shows the remote reading was cached once.
        assertEquals(1, DataSupport.where("key = ?", key).find(LocalLuck.class).size());
    }

    @Test
    public void cachedRowComesFirstAndNoRowShowsTheEmptyText() {
        String key = LuckUtils.getKey(mApp, 0, 3);
        // A local row and a remote row share the key; the screen must show the local text and
        // never the remote one.
        new LocalLuck("local", key, Horoscopes.json("巨蟹座", "本地缓存"), "2026-12-16 00:00:00", "2026-12-16 00:00:00").save();
        Horoscopes.save(key, "云端");
        MainActivity main = openMain(3);
        Idle.until(() -> shows(main, "本地缓存"));
        assertFalse(shows(main, "云端"));

        // No row exists for sign 4, so after the reload broadcast the fragment shows its empty
        // text.
        mConfig.setConstellationId(4);
        mApp.sendBroadcast(new Intent(ACTION_SWITCH), "net.cybelia.star.permission.PERMISSION_UPDATE_DATA");
        View empty = fragment(main, LuckFragment.class).getView().findViewById(R.id.textEmpty);
        Idle.until(empty::isShown);
    }

    @Test
    public void luckActivityTabsLoadTheirOwnKeys() {
        // One row per category for sign 5, each with its own text.
        for (int category : LuckFragment.LuckParam.CATEGORIES) {
            Horoscopes.save(LuckUtils.getKey(mApp, category, 5), "运势" + category);
        }
        MainActivity main = openMain(5);
        main.findViewById(R.id.btnMoreLuck).performClick();
        // Robolectric records the start without launching it, so LuckActivity is built from the
        // recorded intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        LuckActivity luck = Robolectric.buildActivity(LuckActivity.class, intent).setup().get();
        ViewPager pager = luck.findViewById(R.id.bodyPager);
        for (int category : LuckFragment.LuckParam.CATEGORIES) {
            // Tab positions equal the category values here, so each tab must show the text saved
            // for its own category.
            pager.setCurrentItem(category, false);
            Idle.until(() -> shows(luck, "运势" + category));
        }
    }

    @Test
    public void luckSearchShowsASignOnAPastDate() {
        // Ten days back is a past date that can only be reached through search.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -10);
        // Calendar months are zero-based, so m is made 1-based for the key and the shown date, and
        // converted back for the picker.
        int y = day.get(Calendar.YEAR), m = day.get(Calendar.MONTH) + 1, d = day.get(Calendar.DAY_OF_MONTH);
        Horoscopes.save(LuckUtils.getKey(mApp, y, m, d, 1), "往日金牛");
        // The saved sign is 0, but the spinner picks 1, so the result must follow the spinner
        // rather than the saved id.
        mConfig.setConstellationId(0);
        DiscoverBaseActivity.openDiscover(mApp, LuckSearchActivity.class.getName(), 0, "运势查询", new Bundle());
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        LuckSearchActivity search = Robolectric.buildActivity(LuckSearchActivity.class, intent).setup().get();

        ((Spinner) search.findViewById(R.id.spinnerConstellation)).setSelection(1);
        search.findViewById(R.id.btnDate).performClick();
        Idle.until(() -> fragment(search, DialogFragment.class) != null);
        AlertDialog dialog = (AlertDialog) fragment(search, DialogFragment.class).getDialog();
        Horoscopes.find(dialog.getWindow().getDecorView(), null, DatePicker.class).updateDate(y, m - 1, d);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Idle.until(() -> shows(search, "往日金牛"));
        // The date is shown as year, month and day without zero padding.
        assertTrue(shows(search, y + "年" + m + "月" + d + "日"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareCopyAndSaveTheHoroscopeImage() throws Exception {
        Horoscopes.save(LuckUtils.getKey(mApp, 0, 6), "天秤今日");
        MainActivity main = openMain(6);
        Idle.until(() -> shows(main, "天秤今日"));
        View share = fragment(main, LuckFragment.class).getView().findViewById(R.id.btnShare);

        share.performClick();
        // Item 2 copies the reading text to the clipboard.
        choose(2);
        ClipboardManager clipboard = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("天秤今日"));

        share.performClick();
        // Item 0 opens ShareFragment, whose arguments carry a type-0 ShareData holding the text.
        choose(0);
        Idle.until(() -> fragment(main, ShareFragment.class) != null);
        ShareData data = fragment(main, ShareFragment.class).getArguments().getParcelable("extra_data");
        assertEquals(0, data.getType());
        assertTrue(data.getText().contains("天秤今日"));

        share.performClick();
        // Item 1 starts PreviewLuckActivity, which is built from the recorded intent.
        choose(1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        PreviewLuckActivity preview = Robolectric.buildActivity(PreviewLuckActivity.class, intent).setup().get();
        Idle.until(() -> shows(preview, "天秤今日"));
        // Permissions are granted before the save button, since the preview needs them to write
        // the image.
        shadowOf(mApp).grantPermissions(PreviewLuckActivity.PERMISSIONS);
        preview.findViewById(R.id.btnRight2).performClick();
        File root = NormalUtils.getImageRoot(mApp);
        // Waits until exactly one file exists with content, so a partly written file is not read.
        Idle.until(() -> root.list() != null && root.list().length == 1 && root.listFiles()[0].length() > 0);
        File image = root.listFiles()[0];
        assertTrue(image.getName().matches("luck_\\d{14}\\.jpg"));
        try (FileInputStream in = new FileInputStream(image)) {
            // 0xFF 0xD8 is the JPEG start-of-image marker.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    @Test
    public void carouselShowsTheBundledAdsThenBmobsAndATapOpensTheBrowser() {
        ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored below.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity main = openMain(0);
        ViewPager pager = fragment(main, AdsFragment.class).getView().findViewById(R.id.viewPager);
        // offline: the three bundled ads, each end padded with a copy of the other end
        Idle.until(() -> pager.getAdapter() != null);
        // Three bundled ads plus a copy at each end gives 5 pages.
        assertEquals(5, pager.getAdapter().getCount());
        // back online, and no cycle_ad_version saved: the two Bmob rows replace them and are stored
        shadowOf(cm).setActiveNetworkInfo(online);
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Two rows plus the two end copies gives 4 pages.
        Idle.until(() -> pager.getAdapter().getCount() == 4);
        assertEquals(2, DataSupport.order("orderIndex asc").find(LocalCycleAd.class).size());

        // Tapping a page opens BrowserActivity with the ad's title and URL as extras.
        pager.getChildAt(0).performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("星座运势", web.getStringExtra("extra_title"));
        assertEquals("file:///android_asset/help/help.html", web.getStringExtra("extra_url"));
    }

    /**
     * Taps an entry in the latest dialog's list; in the share dialog above, 0 shares, 1 previews
     * and 2 copies.
     */
    private static void choose(int item) {
        AdapterView<?> items = ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems);
        items.performItemClick(null, item, item);
    }
}
