/*
 * Covers registering and logging in, and holds the helpers the other account tests import. next
 * checks which activity was started and builds it, type and error write and read an EditText, idle
 * runs the main-looper work that is due, and login fills the login form and submits it. Sign-up
 * ends with no user logged in, so logging in by mobile is tested right after it. The rejection
 * tests read either a field's error or the latest toast.
 */
package net.cybelia.star.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;

import net.cybelia.star.R;
import net.cybelia.star.activity.LoginActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.SignUpActivity;
import net.cybelia.star.bmob.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpLoginTest {

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started intent, asserts it names type, and builds and sets up that
        // activity from the same intent so its extras reach it.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static CharSequence error(Activity a, int id) {
        // Returns the field's error as a String, or null when none is set, so assertEquals
        // compares plain text.
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    static void idle() {
        // Runs only work that is already due and does not advance the clock; timed work such as
        // the SMS countdown needs idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void login(LoginActivity login, String account, String password) {
        type(login, R.id.editUser, account);
        type(login, R.id.editPassword, password);
        login.findViewById(R.id.btnLogin).performClick();
        idle();
    }

    @Test
    public void logInFromMyTabRefreshesHeaderAndRemembersName() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMy).performClick();
        idle();
        TextView nick = main.findViewById(R.id.textNickName);
        // Before login, the My tab header shows the sign-up/login label in textNickName.
        assertEquals(main.getString(R.string.signup_login), nick.getText().toString());
        main.findViewById(R.id.groupUser).performClick();
        LoginActivity login = next(main, LoginActivity.class);
        login(login, "xiaoming", "123456");
        assertTrue(login.isFinishing());
        // The same header view shows the nickname once login finishes, without MainActivity being
        // rebuilt.
        assertEquals("小明", nick.getText().toString());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A new login screen is prefilled with the last account name used.
        assertEquals("xiaoming", ((EditText) again.findViewById(R.id.editUser)).getText().toString());
    }

    /**
     * Builds a fresh login screen for each attempt, opens sign-up from it, fills the form and
     * submits; agree sets the privacy checkbox.
     */
    private static SignUpActivity signUp(String user, String password, String nick, String mobile, boolean agree) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnSignUp).performClick();
        SignUpActivity a = next(login, SignUpActivity.class);
        type(a, R.id.editUser, user);
        type(a, R.id.editPassword, password);
        type(a, R.id.editNickName, nick);
        type(a, R.id.editMobile, mobile);
        ((CheckBox) a.findViewById(R.id.checkAgreePrivacyServices)).setChecked(agree);
        a.findViewById(R.id.btnSignUp).performClick();
        idle();
        return a;
    }

    @Test
    public void signUpLogsOutThenLogInByMobile() {
        SignUpActivity a = signUp("xiaoli_88", "abc123", "小李", "13900000003", true);
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.sign_up_success), ShadowToast.getTextOfLatestToast());
        // Sign-up leaves no current user, so logging in is a separate step, here by mobile number.
        assertNull(BmobUser.getCurrentUser(User.class));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(login, "13900000003", "abc123");
        assertTrue(login.isFinishing());
        assertEquals("小李", User.getCurrentUser(User.class).getNickname());
    }

    @Test
    public void signUpRejectsTakenNameOrMobileAndBadInput() {
        SignUpActivity a = signUp("xiaoming", "abc123", "n", "13900000003", true);
        assertFalse(a.isFinishing());
        // xiaoming is taken (code 202) and 13800000002 is taken (code 209); each error is set on
        // its own field.
        assertEquals(a.getString(R.string.error202), error(a, R.id.editUser));
        a = signUp("xiaoli_88", "abc123", "n", "13800000002", true);
        assertEquals(a.getString(R.string.error209), error(a, R.id.editMobile));
        assertEquals(a.getString(R.string.password_format_error_label),
                error(signUp("xiaoli_88", "abc 123", "n", "13900000003", true), R.id.editPassword));
        assertEquals(a.getString(R.string.password_error_label),
                error(signUp("xiaoli_88", "12345678901234567", "n", "13900000003", true), R.id.editPassword));
        assertEquals(a.getString(R.string.empty_error_label),
                error(signUp("xiaoli_88", "abc123", "", "13900000003", true), R.id.editNickName));
        assertEquals(a.getString(R.string.mobile_format_error_label),
                error(signUp("xiaoli_88", "abc123", "n", "12900000003", true), R.id.editMobile));
        // With the agreement unchecked, the screen stays open and the toast names both documents.
        a = signUp("xiaoli_88", "abc123", "n", "13900000003", false);
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.check_privacy_services_format, a.getString(R.string.services_agreement),
                a.getString(R.string.privacy_policy)), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logInFailsWithWrongPasswordOrBadAccount() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(login, "xiaohong@example.com", "123456");
        assertFalse(login.isFinishing());
        // An email is accepted as the account, but the wrong password gives the failure toast;
        // then a name starting with a digit and a 5-character password are flagged on their
        // fields, and the right email and password log in.
        assertEquals(login.getString(R.string.login_failure), ShadowToast.getTextOfLatestToast());
        login(login, "1bad", "654321");
        assertEquals(login.getString(R.string.username_error_label), error(login, R.id.editUser));
        login(login, "xiaohong", "12345");
        assertEquals(login.getString(R.string.password_error_label), error(login, R.id.editPassword));
        login(login, "xiaohong@example.com", "654321");
        assertTrue(login.isFinishing());
    }
}
