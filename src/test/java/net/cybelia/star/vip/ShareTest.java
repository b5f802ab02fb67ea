/*
 * Robolectric tests of the share dialog. tap finds the DialogFragment tagged with the activity's
 * mTag plus "_share", waits for its six-item grid, taps one target and waits for the toast it
 * answers with. The main-menu test opens the dialog once per target through item 2 of the popup
 * menu. It expects not-installed or failure answers from the first five targets and a copy from
 * the last, which leaves the app link on the clipboard. The image test shares from
 * PreviewImageActivity and expects the image URL itself to be the copied text.
 */
package net.cybelia.star.vip;

import android.support.v4.app.DialogFragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.BaseActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.PreviewImageActivity;
import net.cybelia.star.data.ShareItem;
import net.cybelia.star.util.ClipboardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static net.cybelia.star.vip.VipTest.str;
import static net.cybelia.star.vip.VipTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** Taps a target of the share dialog the activity shows and waits for its answer. */
    static void tap(BaseActivity activity, int id) {
        // The tag is built from the activity's own mTag, so the lookup only finds a dialog that
        // this activity showed.
        DialogFragment share = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(activity.mTag + "_share");
        GridView grid = share.getDialog().findViewById(R.id.gridShare);
        // The grid's adapter is set after the dialog appears, so tap polls for it.
        Idle.until(() -> grid.getAdapter() != null);
        assertEquals(6, grid.getAdapter().getCount());
        // The copy target is the last of the six, at position 5.
        assertEquals(str(R.string.share_copy), ((ShareItem) grid.getAdapter().getItem(5)).getName());
        // The reset makes the wait below end only on this target's answer.
        ShadowToast.reset();
        grid.performItemClick(null, id, id);
        Idle.until(() -> toast() != null);
    }

    @Test
    public void shareAppFromMainMenu() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] targets = {0, 1, 2, 3, 4, 5};
        String[] answers = {str(R.string.not_installed_weixin), str(R.string.not_installed_weixin),
                str(R.string.not_installed_weibo), str(R.string.share_failure), str(R.string.share_failure),
                str(R.string.copy_success)};
        for (int i = 0; i < targets.length; i++) {
            // The menu is opened afresh on each pass, and its share item is clicked again.
            main.findViewById(R.id.imageMenu).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView menu = popup.getContentView().findViewById(R.id.listMenu);
            menu.performItemClick(null, 2, menu.getAdapter().getItemId(2));
            // Runs queued main-looper tasks so the dialog fragment exists before tap looks it up.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            tap(main, targets[i]);
            assertEquals(answers[i], toast());
        }
        // After the copy target, the clipboard holds the app's link.
        assertEquals("http://www.horoscope-site.example/net.cybelia.star.html",
                ClipboardUtils.paste(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void shareImageLinkAsTextCopiesTheText() {
        String url = "http://cdn.horoscope-images.example/a.jpg";
        PreviewImageActivity.open(Robolectric.buildActivity(android.app.Activity.class).setup().get(), url);
        PreviewImageActivity preview = VipTest.next(PreviewImageActivity.class);
        preview.findViewById(R.id.btnShare).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Target 0 answers not_installed_weixin, the same as from the main menu.
        tap(preview, 0);
        assertEquals(str(R.string.not_installed_weixin), toast());
        preview.findViewById(R.id.btnShare).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        tap(preview, 5);
        // Copying shares the image link as text, so the clipboard gets the URL itself.
        assertEquals(url, ClipboardUtils.paste(RuntimeEnvironment.getApplication()));
    }
}
