/*
 * Exercises the profile screen for a logged-in xiaoming: logging out, deleting the account,
 * editing each field through its input dialog, picking birthday, sign and zodiac through dialog
 * fragments, and replacing the icon. The before-hook logs in first and only then builds
 * UserActivity, so the screen opens with a session. Each test clicks a row, acts on the newest
 * dialog and idles the main looper so server replies finish, then checks both the texts on screen
 * and the current User. Login, the idle helper and the server accounts are shared with the other
 * account tests.
 */
package net.cybelia.star.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import java.io.File;
import java.nio.file.Files;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.UserActivity;
import net.cybelia.star.bmob.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static net.cybelia.star.account.PasswordTest.logIn;
import static net.cybelia.star.account.SignUpLoginTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private UserActivity a;

    @Before
    public void openProfile() {
        // Login must come before the activity is built; the logOut test shows that UserActivity
        // without a session finishes at once.
        logIn("xiaoming", "123456");
        a = Robolectric.buildActivity(UserActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps a row, types into the input dialog and taps its update button. */
    private void edit(int row, String value) {
        // The value replaces the field's whole text, whereas the nickname case further down types
        // over the selection; button2 is the dialog's update button, and idle lets the save reply
        // arrive.
        a.findViewById(row).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.editText1)).setText(value);
        d.findViewById(R.id.button2).performClick();
        idle();
    }

    private void confirm(int row) {
        a.findViewById(row).performClick();
        // button2 is the confirming button of the yes/no dialog the row opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        idle();
    }

    @Test
    public void logOut() {
        confirm(R.id.btnLogout);
        assertTrue(a.isFinishing());
        assertNull(BmobUser.getCurrentUser(User.class));
        // A fresh UserActivity finishes right away once no user is current.
        assertTrue(Robolectric.buildActivity(UserActivity.class).setup().get().isFinishing());
    }

    @Test
    public void deleteAccountThenLogOut() {
        confirm(R.id.groupLogoff);
        assertTrue(a.isFinishing());
        assertNull(BmobUser.getCurrentUser(User.class));
        // The old password no longer logs in, showing the account was removed on the server and
        // not only logged out locally.
        assertNull(logIn("xiaoming", "123456"));
    }

    @Test
    public void editFieldsSavesEach() {
        edit(R.id.groupNickName, "明明");
        edit(R.id.groupMobile, "13900000009");
        edit(R.id.groupEmail, "ming@example.com");
        edit(R.id.groupQQ, "10001");
        a.findViewById(R.id.groupGender).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // Choosing female stores gender 0, which is also index 0 of gender_options, the text shown
        // in the row.
        d.findViewById(R.id.radioFemale).performClick();
        d.findViewById(R.id.button2).performClick();
        idle();
        assertEquals("明明", text(R.id.textNickName));
        assertEquals("13900000009", text(R.id.textMobile));
        assertEquals("ming@example.com", text(R.id.textEmail));
        assertEquals("10001", text(R.id.textQQ));
        assertEquals(a.getResources().getStringArray(R.array.gender_options)[0], text(R.id.textGender));
        User user = User.getCurrentUser(User.class);
        assertEquals("明明", user.getNickname());
        assertEquals(0, (int) user.getGender());
        // 30 GBK bytes typed over the selected old name fit the 32-byte cap
        a.findViewById(R.id.groupNickName).performClick();
        d = ShadowDialog.getLatestDialog();
        EditText name = d.findViewById(R.id.editText1);
        // Fifteen Chinese characters at two GBK bytes each give 30 bytes, under the 32-byte cap,
        // so the whole name is accepted.
        name.getText().replace(name.getSelectionStart(), name.getSelectionEnd(), "星座运势每日更新请多多关注我们");
        d.findViewById(R.id.button2).performClick();
        idle();
        assertEquals("星座运势每日更新请多多关注我们", text(R.id.textNickName));
    }

    @Test
    public void editRejectsBadOrTakenValues() {
        // 13800000002 belongs to another account, so the server answers code 209; the malformed
        // values after it are refused by format checks with their own toasts.
        edit(R.id.groupMobile, "13800000002");
        assertEquals(a.getString(R.string.error209), ShadowToast.getTextOfLatestToast());
        edit(R.id.groupMobile, "1380000000");
        assertEquals(a.getString(R.string.mobile_format_error_label), ShadowToast.getTextOfLatestToast());
        edit(R.id.groupEmail, "ming@");
        assertEquals(a.getString(R.string.email_format_error_label), ShadowToast.getTextOfLatestToast());
        edit(R.id.groupQQ, "01234");
        assertEquals(a.getString(R.string.qq_format_error_label), ShadowToast.getTextOfLatestToast());
        edit(R.id.groupNickName, "");
        assertEquals(a.getString(R.string.empty_error_label), ShadowToast.getTextOfLatestToast());
        // A rejected empty name leaves the input dialog open for another try, and the stored
        // nickname and shown mobile keep xiaoming's earlier values.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("小明", User.getCurrentUser(User.class).getNickname());
        assertEquals("13800000001", text(R.id.textMobile));
    }

    @Test
    public void pickBirthdayConstellationAndZodiac() {
        a.findViewById(R.id.groupBirthday).performClick();
        idle();
        DialogFragment picker = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("year_month_day");
        // The picker dialog's view is the DatePicker; updateDate takes a zero-based month, so 4
        // means May, and only the year prefix of the shown text is checked.
        android.app.AlertDialog d = (android.app.AlertDialog) picker.getDialog();
        ((DatePicker) shadowOf(d).getView()).updateDate(1990, 4, 20);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(text(R.id.textBirthday).startsWith("1990"));

        // Grid positions are stored unchanged: position 3 becomes constellation 3, and the row
        // shows entry 3 of constellation_options.
        pick(R.id.groupConstellation, "UserActivity_pick_constellation", R.id.gridConstellation, 3);
        assertEquals(a.getResources().getStringArray(R.array.constellation_options)[3], text(R.id.textConstellation));
        pick(R.id.groupZodiac, "UserActivity_pick_zodiac", R.id.griZodiac, 2);
        assertEquals(a.getResources().getStringArray(R.array.zodiac_options)[2], text(R.id.textZodiac));
        User user = User.getCurrentUser(User.class);
        assertEquals(3, (int) user.getConstellation());
        assertEquals(2, (int) user.getZodiac());
    }

    /**
     * Opens a row's dialog fragment by its tag and waits until the grid has an adapter, because
     * the items are filled in after the dialog shows; it then clicks the position, passing it as
     * the item id too.
     */
    private void pick(int row, String tag, int gridId, int position) {
        a.findViewById(row).performClick();
        idle();
        DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        GridView grid = f.getDialog().findViewById(gridId);
        Idle.until(() -> grid.getAdapter() != null);
        grid.performItemClick(null, position, position);
        idle();
    }

    @Test
    public void changeIconUploadsAndDeletesOld() throws Exception {
        // Storage permissions are granted up front so the image selector does not stop to ask for
        // them; three bytes are enough content for the upload to succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        String first = changeIcon(image);
        assertTrue(new File(Uri.parse(first).getPath()).exists());
        String second = changeIcon(image);
        // A second upload gets a new URL and the first file is deleted, so only the latest icon
        // remains on disk.
        assertFalse(first.equals(second));
        assertFalse(new File(Uri.parse(first).getPath()).exists());
        assertTrue(new File(Uri.parse(second).getPath()).exists());
    }

    /** Icon row -> the image selector stand-in -> the system picker answers the image. */
    private String changeIcon(File image) {
        a.findViewById(R.id.groupUserIcon).performClick();
        // The icon row starts the selector for a result with request code 3000.
        ShadowActivity.IntentForResult selector = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(3000, selector.requestCode);
        Activity s = Robolectric.buildActivity(MultiImageSelectorActivity.class, selector.intent).setup().get();
        // The selector in turn starts the system picker; answering it with the file URI makes the
        // selector set its own result, which is then handed back to UserActivity as the framework
        // would.
        ShadowActivity.IntentForResult system = shadowOf(s).getNextStartedActivityForResult();
        shadowOf(s).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        shadowOf(a).receiveResult(selector.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
        idle();
        assertEquals(a.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        // The icon URL's path names a local file, which the caller checks for on disk.
        return User.getCurrentUser(User.class).getIcon().getUrl();
    }
}
