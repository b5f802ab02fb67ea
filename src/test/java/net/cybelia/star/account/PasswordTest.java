/*
 * Drives the password screens end to end against the Bmob backend: resetting by SMS code or by
 * email from the login screen, and changing a password from the profile screen. Each test builds
 * activities with Robolectric, types into fields and clicks, then runs the main looper so server
 * callbacks land before anything is asserted. Whether a reset or change took effect is checked by
 * logging in again with logIn, which the profile tests also reuse. The typing, navigation and idle
 * helpers come from SignUpLoginTest, and the seeded accounts xiaoming and xiaohong must hold the
 * passwords the assertions use.
 */
package net.cybelia.star.account;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

import java.time.Duration;

import net.cybelia.star.R;
import net.cybelia.star.activity.LoginActivity;
import net.cybelia.star.activity.ResetPasswordActivity;
import net.cybelia.star.activity.UpdatePasswordActivity;
import net.cybelia.star.activity.UserActivity;
import net.cybelia.star.bmob.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static net.cybelia.star.account.SignUpLoginTest.error;
import static net.cybelia.star.account.SignUpLoginTest.idle;
import static net.cybelia.star.account.SignUpLoginTest.next;
import static net.cybelia.star.account.SignUpLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {

    /** Logs in through the Bmob stand-in; returns the user or null. */
    static User logIn(String account, String password) {
        // A one-slot array lets the anonymous listener hand back its result, since it can only
        // capture effectively final locals; the slot stays null if the callback never runs or gets
        // no user.
        final User[] user = new User[1];
        BmobUser.loginByAccount(account, password, new LogInListener<User>() {
            @Override
            public void done(User u, BmobException e) {
                user[0] = u;
            }
        });
        // Runs the queued main-looper work so the login callback has fired before the slot is
        // read; without it the method would return null even for a good password.
        idle();
        return user[0];
    }

    /** Login -> forgot password -> the dialog's item. */
    private static ResetPasswordActivity forgot(int item) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnForgetPassword).performClick();
        // Item 0 of the forgot-password list opens the SMS flow and item 1 the email flow, as the
        // tests below use them; next then checks that the started intent names
        // ResetPasswordActivity before building it.
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems);
        shadowOf(items).performItemClick(item);
        return next(login, ResetPasswordActivity.class);
    }

    @Test
    public void resetBySmsCodeWithCountdown() {
        ResetPasswordActivity a = forgot(0);
        type(a, R.id.editMobile, "13800000002");
        // The mobile number is submitted first, and idle lets the reply arrive before a code is
        // requested.
        a.findViewById(R.id.btnForgetPassword).performClick();
        idle();
        Button send = a.findViewById(R.id.btnSendCode);
        send.performClick();
        // One second after sending, the button is disabled and shows the countdown format with
        // 119, so the count starts at 120 and drops once per second; 120 more seconds bring it to
        // the end, re-enabling it with the plain label.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(send.isEnabled());
        assertEquals(a.getString(R.string.sms_code_time_format, "119"), send.getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        assertTrue(send.isEnabled());
        assertEquals(a.getString(R.string.get_sms_code_label), send.getText().toString());
        // The code is taken from the first BmobSMS log entry as the six characters starting at
        // offset 5, so this depends on the exact message the SMS call logs.
        String log = ShadowLog.getLogsForTag("BmobSMS").get(0).msg;
        String code = log.substring(5, 11);
        // Prefixing x makes the code wrong, so the update must fail with a toast; the same screen
        // then accepts the right code and finishes.
        type(a, R.id.editCode, "x" + code);
        type(a, R.id.editNewPassword, "newpass1");
        a.findViewById(R.id.btnUpdatePassword).performClick();
        idle();
        assertEquals(a.getString(R.string.update_failure), ShadowToast.getTextOfLatestToast());
        type(a, R.id.editCode, code);
        a.findViewById(R.id.btnUpdatePassword).performClick();
        idle();
        assertTrue(a.isFinishing());
        // The old password stops working and the new one logs in, showing the reset was saved for
        // the account that owns that mobile number.
        assertNull(logIn("xiaohong", "654321"));
        assertNotNull(logIn("xiaohong", "newpass1"));
    }

    @Test
    public void resetByEmail() {
        ResetPasswordActivity a = forgot(1);
        // An address with no account yields the failure text in textHint rather than a toast.
        type(a, R.id.editEmail, "nobody@example.com");
        a.findViewById(R.id.btnForgetPassword).performClick();
        idle();
        a.findViewById(R.id.btnUpdatePassword).performClick();
        idle();
        TextView hint = a.findViewById(R.id.textHint);
        assertEquals(a.getString(R.string.reset_password_by_email_failure), hint.getText().toString());

        a = forgot(1);
        type(a, R.id.editEmail, "xiaohong@example.com");
        a.findViewById(R.id.btnForgetPassword).performClick();
        idle();
        Button button = a.findViewById(R.id.btnUpdatePassword);
        button.performClick();
        idle();
        hint = a.findViewById(R.id.textHint);
        assertEquals(a.getString(R.string.reset_password_by_email_success, "xiaohong@example.com"),
                hint.getText().toString());
        // After the success text, a second click on the same button finishes the screen at once,
        // with no idle and no further reply needed.
        button.performClick();
        assertTrue(a.isFinishing());

        // The user leaves before the server answers.
        ActivityController<ResetPasswordActivity> left =
                Robolectric.buildActivity(ResetPasswordActivity.class, a.getIntent()).setup();
        type(left.get(), R.id.editEmail, "xiaohong@example.com");
        left.get().findViewById(R.id.btnForgetPassword).performClick();
        idle();
        left.get().findViewById(R.id.btnUpdatePassword).performClick();
        // Destroying the activity before idle means the email reply arrives after the screen is
        // gone; the test passes as long as handling that late callback throws nothing.
        left.pause().stop().destroy();
        idle();
    }

    @Test
    public void resetKeepsItsSecondStepWhenRecreated() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btnForgetPassword).performClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogItems)).performItemClick(1);
        ActivityController<ResetPasswordActivity> reset =
                Robolectric.buildActivity(ResetPasswordActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        type(reset.get(), R.id.editEmail, "xiaohong@example.com");
        reset.get().findViewById(R.id.btnForgetPassword).performClick();
        idle();
        // recreate runs the save and restore cycle; the update button must still be present, so
        // the screen keeps its second step instead of falling back to the first.
        reset.recreate();
        assertNotNull(reset.get().findViewById(R.id.btnUpdatePassword));
    }

    /**
     * Opens UserActivity, taps the change-password row and fills both fields without submitting,
     * leaving the click to the caller; a user must already be logged in.
     */
    private static UpdatePasswordActivity update(String oldPassword, String newPassword) {
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.groupUpdatePassword).performClick();
        UpdatePasswordActivity a = next(user, UpdatePasswordActivity.class);
        type(a, R.id.editOldPassword, oldPassword);
        type(a, R.id.editNewPassword, newPassword);
        return a;
    }

    @Test
    public void changePassword() {
        logIn("xiaoming", "123456");
        // A wrong old password makes the server answer code 210, shown as the old-password field's
        // error while the screen stays open.
        UpdatePasswordActivity a = update("1234567", "abcdef");
        a.findViewById(R.id.btnUpdatePassword).performClick();
        idle();
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.error210), error(a, R.id.editOldPassword));
        type(a, R.id.editOldPassword, "123456");
        a.findViewById(R.id.btnUpdatePassword).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertNotNull(logIn("xiaoming", "abcdef"));
    }

    @Test
    public void changePasswordRulesAndLostSession() {
        logIn("xiaoming", "123456");
        UpdatePasswordActivity a = update("123456", "123456");
        a.findViewById(R.id.btnUpdatePassword).performClick();
        // Equal passwords are refused before any request, so the toast is there without an idle.
        assertEquals(a.getString(R.string.old_new_password_equal_failure), ShadowToast.getTextOfLatestToast());
        // Seventeen characters exceed the allowed length and are flagged on the new-password
        // field.
        type(a, R.id.editNewPassword, "12345678901234567");
        a.findViewById(R.id.btnUpdatePassword).performClick();
        assertEquals(a.getString(R.string.password_error_label), error(a, R.id.editNewPassword));
        type(a, R.id.editNewPassword, "abcdef");
        // The session ends while the screen is open: the stand-in answers 206.
        BmobUser.logOut();
        a.findViewById(R.id.btnUpdatePassword).performClick();
        idle();
        assertTrue(a.isFinishing());
        assertEquals(a.getString(R.string.error206), ShadowToast.getTextOfLatestToast());
        // The lost session also sends the user to LoginActivity; next fails if a different
        // activity was started.
        next(a, LoginActivity.class);
    }
}
