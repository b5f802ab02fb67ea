/*
 * Robolectric tests of the order screens. save writes an OrderForm for a given user through Bmob.
 * The first test passes the login gate, opens OrderActivity from MainActivity's My tab, and checks
 * that only the current user's orders are listed, newest first. It then opens OrderDetailsActivity
 * for a paid and an unpaid order, copies the code and the order id to the clipboard, and deletes
 * an order through the long-press dialog. The second test loads back a cached order that has no
 * user via CommentTest.reload.
 */
package net.cybelia.star.vip;

import android.app.Dialog;
import android.widget.ListView;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.LoginActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.OrderActivity;
import net.cybelia.star.activity.OrderDetailsActivity;
import net.cybelia.star.bmob.BlockAdsVip;
import net.cybelia.star.bmob.OrderForm;
import net.cybelia.star.bmob.User;
import net.cybelia.star.util.ClipboardUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static net.cybelia.star.vip.VipTest.login;
import static net.cybelia.star.vip.VipTest.next;
import static net.cybelia.star.vip.VipTest.nextIntent;
import static net.cybelia.star.vip.VipTest.orders;
import static net.cybelia.star.vip.VipTest.str;
import static net.cybelia.star.vip.VipTest.text;
import static net.cybelia.star.vip.VipTest.toast;
import static net.cybelia.star.social.CommentTest.reload;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {

    static void save(User user, String orderId, boolean paid) {
        // Every field but the user, the order id and the paid flag is fixed to one monthly plan at
        // 6.0. VipTest.SAVED ignores the result, so later reads wait on the list instead.
        new OrderForm(user, orderId, null, "去除广告", "一个月会员", paid, "微信支付", "official", false, 6.0).save(VipTest.SAVED);
    }

    @Test
    public void myOrdersListOpensDetailsCopiesAndDeletes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMy).performClick();
        main.findViewById(R.id.groupOrder).performClick();
        // Without a logged-in user, the group click starts LoginActivity instead of the order
        // list.
        assertEquals(LoginActivity.class.getName(), nextIntent().getComponent().getClassName());

        // This order belongs to another user and is saved before switching accounts, so it must
        // stay out of the list.
        save(login("xiaohong", "654321"), "other", false);
        User me = login("xiaoming", "123456");
        save(me, "first", false);
        save(me, "second", true);
        // After login, the same click starts OrderActivity.
        main.findViewById(R.id.groupOrder).performClick();
        OrderActivity activity = next(OrderActivity.class);
        ListView list = activity.findViewById(R.id.listData);
        Idle.until(() -> list.getAdapter().getCount() == 3); // two rows and the footer
        // Row 0 is the order saved last, the paid one.
        assertEquals(str(R.string.already_payment), text(list.getAdapter().getView(0, null, list), R.id.textState));
        assertEquals(str(R.string.no_payment), text(list.getAdapter().getView(1, null, list), R.id.textState));

        list.performItemClick(null, 0, 0);
        OrderDetailsActivity details = next(OrderDetailsActivity.class);
        OrderForm paid = (OrderForm) list.getAdapter().getItem(0);
        // The code shown for a paid order is its Bmob objectId.
        assertEquals(str(R.string.order_code_format, paid.getObjectId()), text(details.getWindow().getDecorView(), R.id.textOrderCode));
        assertEquals(str(R.string.order_pay_format, str(R.string.true_label)), text(details.getWindow().getDecorView(), R.id.textOrderPay));
        details.findViewById(R.id.textOrderCode).performClick();
        // Tapping the code copies the objectId; tapping the order id copies the order id string,
        // with a copy_success toast.
        assertEquals(paid.getObjectId(), ClipboardUtils.paste(RuntimeEnvironment.getApplication()));
        details.findViewById(R.id.textOrderId).performClick();
        assertEquals("second", ClipboardUtils.paste(RuntimeEnvironment.getApplication()));
        assertEquals(str(R.string.copy_success), toast());

        list.performItemClick(null, 1, 1);
        OrderDetailsActivity unpaid = next(OrderDetailsActivity.class);
        // An unpaid order has no code, so its code line is gone.
        assertEquals(android.view.View.GONE, unpaid.findViewById(R.id.textOrderCode).getVisibility());

        // Long-pressing row 0 and confirming deletes the paid order.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button2).performClick();
        Idle.until(() -> list.getAdapter().getCount() == 2);
        assertEquals(str(R.string.delete_success), toast());
        // orders() queries every user's rows, so two remain: the other user's order and "first".
        assertEquals(2, orders().size());
        assertEquals("first", ((OrderForm) list.getAdapter().getItem(0)).getOrderId());
    }

    @Test
    public void aCachedOrderWithoutAUserLoadsBack() {
        BlockAdsVip vip = new BlockAdsVip("一个月会员", "去除广告", 6, 1, "月", 1, true);
        // The order is cached with a null user and a nested BlockAdsVip. The user comes back null,
        // and the plan's name and unit survive.
        OrderForm back = reload(new OrderForm(null, "first", vip, "去除广告", "一个月会员", true, "微信支付", "official", false, 6.0),
                new OrderForm());
        assertNull(back.getUser());
        assertEquals("一个月会员", back.getVip().getName());
        assertEquals("月", back.getVip().getUnit());
    }
}
