/*
 * Robolectric test of the reward payment screen. It fetches a News through Bmob, opens the reader
 * as a logged-in user, then calls PayActivity.open the way the reward button would and builds the
 * screen from the started intent. pay types an amount, clears earlier toasts, taps pay and waits
 * for a fresh toast, so each call checks exactly one answer. Amounts outside 0.01 to 200 are
 * refused before any order is saved. An accepted amount saves an unpaid OrderForm.
 * BP.setPaidForTest makes the payment succeed, which finishes the screen with a result that the
 * reader turns into a reward toast.
 */
package net.cybelia.star.vip;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import c.b.BP;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;

import java.util.List;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.PayActivity;
import net.cybelia.star.activity.ReadNewsActivity;
import net.cybelia.star.bmob.News;
import net.cybelia.star.bmob.OrderForm;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static net.cybelia.star.vip.VipTest.install;
import static net.cybelia.star.vip.VipTest.login;
import static net.cybelia.star.vip.VipTest.next;
import static net.cybelia.star.vip.VipTest.nextIntent;
import static net.cybelia.star.vip.VipTest.orders;
import static net.cybelia.star.vip.VipTest.str;
import static net.cybelia.star.vip.VipTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    static void pay(PayActivity pay, String amount) {
        ((EditText) pay.findViewById(R.id.editMoney)).setText(amount);
        // The reset makes the wait below end only on a toast raised by this tap.
        ShadowToast.reset();
        pay.findViewById(R.id.btnWeixinPay).performClick();
        Idle.until(() -> toast() != null);
    }

    @Test
    public void rewardScreenChecksAmountAndAnswersUnpaid() {
        News[] news = new News[1];
        // The one-slot array carries the fetched News out of the listener; the wait ends once it
        // is set.
        new BmobQuery<News>().getObject("Nw1aB2cD3e", new QueryListener<News>() {
            @Override
            public void done(News n, BmobException e) {
                news[0] = n;
            }
        });
        Idle.until(() -> news[0] != null);
        login("xiaoming", "123456");
        ReadNewsActivity.open(Robolectric.buildActivity(Activity.class).setup().get(), news[0]);
        ReadNewsActivity reader = next(ReadNewsActivity.class);
        // The reward button is hidden on this reader, so its action is called directly below.
        assertEquals(View.GONE, reader.findViewById(R.id.btnReward).getVisibility());

        // what the hidden reward button opens (ReadNewsActivity.reward)
        PayActivity.open(reader, str(R.string.reward_news), news[0].getTitle(), true, 2.0);
        Intent intent = nextIntent();
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // The amount passed to open, 2.0, prefills the money field.
        assertEquals("2.0", ((EditText) pay.findViewById(R.id.editMoney)).getText().toString());
        // Without these two packages, the pay button answers with install prompts instead of
        // checking the amount, as VipTest shows.
        install("com.tencent.mm", 1);
        install("cn.bmob.knowledge", 8);
        // 0.009 is below the 0.01 minimum, text that does not parse gets the same answer, and
        // 200.01 is above the 200.0 maximum.
        pay(pay, "0.009");
        assertEquals(str(R.string.pay_minimum_amount, "0.01"), toast());
        pay(pay, "abc");
        assertEquals(str(R.string.pay_minimum_amount, "0.01"), toast());
        pay(pay, "200.01");
        assertEquals(str(R.string.pay_maximum_amount, "200.0"), toast());
        // None of the refused amounts saved an order.
        assertTrue(orders().isEmpty());

        // The smallest allowed amount passes the checks and is saved unpaid before the default
        // payment fails.
        pay(pay, "0.01");
        assertEquals(str(R.string.pay_failure), toast());
        List<OrderForm> saved = orders();
        assertEquals(1, saved.size());
        assertFalse(saved.get(0).getIsPay());
        assertEquals(0.01, saved.get(0).getMoney(), 0);
        // The order's description is the title passed to PayActivity.open.
        assertEquals(news[0].getTitle(), saved.get(0).getDescript());
        assertFalse(pay.isFinishing());

        BP.setPaidForTest(true);
        // The upper bound itself is accepted.
        pay(pay, "200");
        assertEquals(str(R.string.pay_success), toast());
        // The successful payment is the second order saved, and it is marked paid.
        assertTrue(orders().get(1).getIsPay());
        assertTrue(pay.isFinishing());
        // The pay screen's result is handed to the reader by hand, using the result code the
        // screen set.
        shadowOf(reader).receiveResult(intent, shadowOf(pay).getResultCode(), null);
        assertEquals(str(R.string.reward_success), toast());
    }
}
