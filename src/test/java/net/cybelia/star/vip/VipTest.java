/*
 * Robolectric tests of the ad-free membership flow, plus helpers that OrderTest, PayTest and
 * ShareTest import statically. The helpers log in through BmobUser, start the next launched
 * activity from its intent, read toasts and strings, register fake installed packages, and query
 * or save Bmob rows. Where a Bmob callback is asynchronous, they wait with Idle.until. The tests
 * buy a plan from SettingsActivity without paying, pay for one with BP.setPaidForTest, and redeem
 * activation codes that are the objectIds of seller-made orders. They then check how the stored
 * VIP deadline grows by each plan's length and unit, and how UserUtils.isVIP and
 * BaseActivity.mDisplayAds follow it.
 */
package net.cybelia.star.vip;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import c.b.BP;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import java.util.Date;
import java.util.List;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.BaseActivity;
import net.cybelia.star.activity.LoginActivity;
import net.cybelia.star.activity.OrderActivity;
import net.cybelia.star.activity.SettingsActivity;
import net.cybelia.star.activity.VipActivity;
import net.cybelia.star.bmob.BlockAdsVip;
import net.cybelia.star.bmob.OrderForm;
import net.cybelia.star.bmob.User;
import net.cybelia.star.util.UserUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipTest {

    /**
     * One day is 86,400,000 ms. The long literal keeps multiples such as 12 * 31 * DAY in long
     * arithmetic.
     */
    static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Ignores both the result and any error, so a save made with it reports nothing back to the
     * caller.
     */
    static final SaveListener<String> SAVED = new SaveListener<String>() {
        @Override
        public void done(String s, BmobException e) {
        }
    };

    static Intent nextIntent() {
        // Pops the next start recorded by the shadow application. Each call consumes one start, so
        // repeated calls walk through them in order, and the result is null once none are left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static <T extends Activity> T next(Class<T> clz) {
        Intent intent = nextIntent();
        // Fails the test if a different activity was started before building the expected one.
        assertEquals(clz.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clz, intent).setup().get();
    }

    static User login(String name, String password) {
        // The listener ignores the outcome. Success is detected only by polling for a current
        // user, so a failed login leaves the wait with no user to see.
        BmobUser.loginByAccount(name, password, new LogInListener<User>() {
            @Override
            public void done(User user, BmobException e) {
            }
        });
        Idle.until(() -> User.getCurrentUser(User.class) != null);
        return User.getCurrentUser(User.class);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static String str(int id, Object... args) {
        // Formats the resource string with the given arguments, so expected toasts and labels
        // match the app's text exactly.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /**
     * Registers a package with the given versionCode in the shadow package manager, so the app's
     * install checks find it.
     */
    static void install(String pkg, int version) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static List<OrderForm> orders() {
        // A one-slot array carries the listener's list out. Null means the query has not answered
        // yet.
        final Object[] found = new Object[1];
        new BmobQuery<OrderForm>().findObjects(new FindListener<OrderForm>() {
            @Override
            public void done(List<OrderForm> list, BmobException e) {
                found[0] = list;
            }
        });
        Idle.until(() -> found[0] != null);
        @SuppressWarnings("unchecked") List<OrderForm> list = (List<OrderForm>) found[0];
        return list;
    }

    /** A row the seller adds on the server by hand: the activation code is its objectId. */
    static String order(BlockAdsVip vip, boolean paid, boolean used) {
        // Only the plan and the paid and used flags vary. The user is null, and the amount is 0.0.
        OrderForm form = new OrderForm(null, "seller", vip, "code", "code", paid, "seller", "official", used, 0.0);
        form.save(SAVED);
        return form.getObjectId();
    }

    static BlockAdsVip vip(int length, String unit) {
        // The plan's price is 1; its length and unit decide how far a redeemed code moves the
        // deadline.
        BlockAdsVip vip = new BlockAdsVip("v", "v", 1, length, unit, 9, false);
        vip.save(SAVED);
        return vip;
    }

    static void setDeadline(User user, long millis) {
        // A fresh User holding only the new deadline is sent as an update of the given user's
        // objectId.
        User change = new User();
        change.setVipDeadline(new BmobDate(new Date(millis)));
        change.update(user.getObjectId(), new UpdateListener() {
            @Override
            public void done(BmobException e) {
            }
        });
        // Runs queued main-looper tasks once instead of waiting for the update callback.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static long deadline() {
        // Reads the deadline from the cached current user and converts it to milliseconds.
        return UserUtils.getTimeMillis(User.getCurrentUser(User.class).getVipDeadline());
    }

    static VipActivity openVip() {
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        ListView list = vip.findViewById(R.id.listVip);
        // The screen is ready only once all three plans are listed.
        Idle.until(() -> list.getAdapter().getCount() == 3);
        return vip;
    }

    static void activate(VipActivity vip, String code) {
        ((EditText) vip.findViewById(R.id.editCode)).setText(code);
        // Clearing old toasts makes the wait end only on this redemption's answer.
        ShadowToast.reset();
        vip.findViewById(R.id.btnActivate).performClick();
        Idle.until(() -> toast() != null);
    }

    @Test
    public void buyFromSettingsSavesUnpaidOrderAndUserStaysWithoutVip() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        View blockAds = settings.findViewById(R.id.groupBlockAds);
        // The block-ads entry is shown in settings, and tapping it before login starts
        // LoginActivity.
        assertEquals(View.VISIBLE, blockAds.getVisibility());
        blockAds.performClick();
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());

        login("xiaoming", "123456");
        blockAds.performClick();
        VipActivity vip = next(VipActivity.class);
        ListView list = vip.findViewById(R.id.listVip);
        Idle.until(() -> list.getAdapter().getCount() == 3);
        assertEquals("一个月会员", ((BlockAdsVip) list.getAdapter().getItem(0)).getName());
        // The money line follows the selected plan: 6.0 for row 0, and 15.0 after row 1 is picked
        // further down.
        assertEquals("6.0", text(vip.findViewById(R.id.groupMoney), R.id.textMoney));
        // A user with no deadline sees the buy state.
        assertEquals(str(R.string.vip_state_buy), text(vip.findViewById(R.id.groupUser), R.id.textVipState));
        // pay_state 1: WeChat only
        assertEquals(View.VISIBLE, vip.findViewById(R.id.btnWeixinPay).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.btnAlipay).getVisibility());
        assertEquals(View.GONE, vip.findViewById(R.id.btnGetActivationCode).getVisibility());

        // no WeChat: the market page opens
        vip.findViewById(R.id.btnWeixinPay).performClick();
        assertEquals(str(R.string.please_install_weixin), toast());
        // With the package missing, the app starts the market page for it.
        assertEquals("market://details?id=com.tencent.mm", nextIntent().getDataString());
        // WeChat but no pay plugin: the install dialog
        install("com.tencent.mm", 1);
        vip.findViewById(R.id.btnWeixinPay).performClick();
        android.app.Dialog plugin = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.not_install_plugin), text(plugin.getWindow().getDecorView(), R.id.dialogMessage));
        // Confirming the dialog tries to open the plugin, which fails with open_failure.
        plugin.findViewById(R.id.button2).performClick();
        assertEquals(str(R.string.open_failure), toast()); // the plugin APK (bp.db) is not shipped
        install("cn.bmob.knowledge", 8);

        list.performItemClick(null, 1, 1);
        // Selecting row 1 updates the amount before paying.
        assertEquals("15.0", text(vip.findViewById(R.id.groupMoney), R.id.textMoney));
        vip.findViewById(R.id.btnWeixinPay).performClick();
        // Payment fails by default, so the order is saved unpaid and no deadline is set.
        Idle.until(() -> str(R.string.pay_failure).equals(toast()));
        assertEquals("com.bmob.app.sport", nextIntent().getComponent().getPackageName());
        List<OrderForm> saved = orders();
        assertEquals(1, saved.size());
        assertFalse(saved.get(0).getIsPay());
        // The saved order carries the selected plan's amount, 15.0.
        assertEquals(15.0, saved.get(0).getMoney(), 0);
        assertNull(User.getCurrentUser(User.class).getVipDeadline());
        assertFalse(vip.isFinishing());

        // btnRight opens the order list. Its two entries are the one order and the footer, as
        // OrderTest counts them.
        vip.findViewById(R.id.btnRight).performClick();
        ListView orders = next(OrderActivity.class).findViewById(R.id.listData);
        Idle.until(() -> orders.getAdapter().getCount() == 2);
    }

    @Test
    public void paidOrderExtendsDeadlineFromServerTimeAndHidesAds() {
        login("xiaohong", "654321");
        install("com.tencent.mm", 1);
        install("cn.bmob.knowledge", 8);
        // Switches the payment outcome to success for this test.
        BP.setPaidForTest(true);
        VipActivity vip = openVip();
        long before = System.currentTimeMillis();
        vip.findViewById(R.id.btnWeixinPay).performClick();
        Idle.until(vip::isFinishing);
        assertEquals(str(R.string.block_ads_success), toast());
        long month = 31 * DAY;
        // A one-month plan adds 31 days to server time. The lower bound drops the milliseconds of
        // before, because the stored deadline keeps whole seconds. The upper bound allows for the
        // time the payment took.
        assertTrue(deadline() >= before / 1000 * 1000 + month && deadline() <= System.currentTimeMillis() + month);
        OrderForm order = orders().get(0);
        // The paid order is marked both paid and available.
        assertTrue(order.getIsPay());
        assertTrue(order.getAvailability());
        assertTrue(UserUtils.isVIP(User.getCurrentUser(User.class)));

        // the next screen shows the date and keeps the ads off
        VipActivity again = openVip();
        // With a live deadline, the state line shows its date.
        assertEquals(str(R.string.vip_state_date, User.getCurrentUser(User.class).getVipDeadline().getDate()),
                text(again.findViewById(R.id.groupUser), R.id.textVipState));
        // Opening the screen as a VIP turns ads off.
        assertFalse(BaseActivity.mDisplayAds);
    }

    @Test
    public void activationCodeRefusesUnknownUnpaidAndUsedCodes() {
        login("xiaoming", "123456");
        VipActivity vip = openVip();
        vip.findViewById(R.id.btnActivate).performClick();
        // An empty code sets an error on the field without any toast.
        assertEquals(str(R.string.empty_error_label), String.valueOf(((EditText) vip.findViewById(R.id.editCode)).getError()));
        // The three refusals are an unknown objectId (no_activation_code), an unpaid order
        // (activation_code_invalid) and a used order (activation_code_overdue).
        activate(vip, "noSuchCode");
        assertEquals(str(R.string.no_activation_code), toast());
        BlockAdsVip year = vip(1, "year");
        activate(vip, order(year, false, false));
        assertEquals(str(R.string.activation_code_invalid), toast());
        activate(vip, order(year, true, true));
        assertEquals(str(R.string.activation_code_overdue), toast());
        // None of the refused codes set a deadline.
        assertNull(User.getCurrentUser(User.class).getVipDeadline());

        String code = order(year, true, false);
        activate(vip, code);
        assertEquals(str(R.string.block_ads_success), toast());
        assertTrue(vip.isFinishing());
        assertTrue(UserUtils.isVIP(User.getCurrentUser(User.class)));
        VipActivity again = openVip();
        // Redeeming marks the order used, so the same code is refused afterwards as overdue.
        activate(again, code);
        assertEquals(str(R.string.activation_code_overdue), toast());
    }

    @Test
    public void deadlineGrowsFromTheLaterOfOldDeadlineAndServerTimePerUnit() {
        User user = login("xiaoming", "123456");
        // an old deadline in the past counts from server time
        setDeadline(user, System.currentTimeMillis() - 10 * DAY);
        assertFalse(UserUtils.isVIP(User.getCurrentUser(User.class)));
        VipActivity vip = openVip();
        assertEquals(str(R.string.vip_state_overdue), text(vip.findViewById(R.id.groupUser), R.id.textVipState));
        // Truncated to whole seconds to match the stored deadline's precision.
        long before = System.currentTimeMillis() / 1000 * 1000;
        activate(vip, order(vip(2, "day"), true, false));
        long after = System.currentTimeMillis();
        // The past deadline is ignored: the new one is about now plus 2 days, not ten days ago
        // plus 2.
        assertTrue(deadline() >= before + 2 * DAY && deadline() <= after + 2 * DAY);

        // a deadline still ahead is extended; each unit in turn
        String[] units = {"second", "minute", "hour", "day", "month", "year"};
        // Unit sizes as the deadline grows by them: a month is 31 days and a year is 12 such
        // months. For example, from deadline D, a plan of 3 hours gives D + 3 * 3,600,000.
        long[] sizes = {1000, 60 * 1000, 60 * 60 * 1000, DAY, 31 * DAY, 12 * 31 * DAY};
        for (int i = 0; i < units.length; i++) {
            long old = deadline();
            activate(openVip(), order(vip(3, units[i]), true, false));
            // The old deadline is still ahead, so the result is exact, and the unit's name is the
            // failure message.
            assertEquals(units[i], old + 3 * sizes[i], deadline());
        }

        // an unknown unit adds nothing and is refused
        long old = deadline();
        // "week" is not among the known units.
        activate(openVip(), order(vip(3, "week"), true, false));
        assertEquals(str(R.string.block_ads_failure), toast());
        assertEquals(old, deadline());

        // a deadline seconds ahead stops counting once the clock passes it
        setDeadline(user, System.currentTimeMillis() + 3000);
        assertTrue(UserUtils.isVIP(User.getCurrentUser(User.class)));
        // Waits in real time for the three seconds to run out.
        Idle.until(() -> !UserUtils.isVIP(User.getCurrentUser(User.class)));
        openVip();
        // Opening the screen after expiry turns ads back on.
        assertTrue(BaseActivity.mDisplayAds);
        BmobUser.logOut();
        // After logout, isVIP answers false.
        assertFalse(UserUtils.isVIP(User.getCurrentUser(User.class)));
    }
}
