/*
 * Covers the almanac search and history-of-today screens, plus round trips of their data objects
 * through storage. Each screen first loads today; onDateSet then swaps in a chosen date. The tests
 * wait with Idle.until on the visibility of the progress, result and empty views. Almanac rows are
 * cached in LocalAlmanac, so a date fetched once stays readable after NewsTest.network(null)
 * removes the shadowed connection. The layout and text helpers come from NewsTest.
 */
package net.cybelia.star.reading;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.AlmanacSearchActivity;
import net.cybelia.star.activity.DiscoverBaseActivity;
import net.cybelia.star.activity.HistoryTodayActivity;
import net.cybelia.star.activity.HistoryTodayDetailsActivity;
import net.cybelia.star.bmob.Almanac;
import net.cybelia.star.data.HistoryEventListDetail;
import net.cybelia.star.data.HistoryEventListDetail.EventDetailItem;
import net.cybelia.star.data.HistoryEventListDetail.PicData;
import net.cybelia.star.litepal.LocalAlmanac;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static net.cybelia.star.social.CommentTest.reload;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlmanacHistoryTest {

    /**
     * Launches the type the way the app does: openDiscover starts an intent from a bare activity,
     * and that captured intent builds the target, so the extras match real use.
     */
    private static <T extends Activity> T open(Class<T> type) {
        Activity from = Robolectric.buildActivity(Activity.class).get();
        DiscoverBaseActivity.openDiscover(from, type.getName(), 0, "title", new Bundle());
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * The month argument counts from 1 and is converted to Calendar's 0-based field. The time is
     * fixed at noon so the millis fall mid-day.
     */
    private static long date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, 12, 0, 0);
        return calendar.getTimeInMillis();
    }

    private static String text(Activity activity, int id) {
        return NewsTest.text(activity.getWindow().getDecorView(), id);
    }

    @Test
    public void almanacOfAChosenDateAndAFieldInADialog() {
        AlmanacSearchActivity activity = open(AlmanacSearchActivity.class);
        // today's row first, then the chosen date
        Idle.until(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        // The picker argument is null; the date comes from the millis.
        activity.onDateSet(null, date(2026, 12, 16));
        Idle.until(() -> activity.findViewById(R.id.groupAlmanac).getVisibility() == View.VISIBLE);
        // For 16 Dec 2026 the date line shows the lunar year and the lunar month and day.
        assertEquals("丙午年 冬月初八", text(activity, R.id.textDate));
        // The field holds dash-separated parts; only the second is checked.
        assertEquals("冲马", text(activity, R.id.textChongxiao).split("-")[1]);
        // One cached row for day 16 shows that the chosen date was stored.
        assertEquals(1, DataSupport.where("day = ?", "16").find(LocalAlmanac.class).size());

        // Tapping the Yi field opens a dialog that shows its full text.
        activity.findViewById(R.id.textYi).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("祭祀 祈福 出行 会友", ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
    }

    @Test
    public void almanacNeedsTheNetworkUntilCached() {
        // With no active network and an empty cache, both today and the chosen date end on the
        // empty view.
        NewsTest.network(null);
        AlmanacSearchActivity activity = open(AlmanacSearchActivity.class);
        View empty = activity.findViewById(R.id.textEmpty);
        View group = activity.findViewById(R.id.groupAlmanac);
        Idle.until(() -> empty.getVisibility() == View.VISIBLE);
        activity.onDateSet(null, date(2026, 12, 17));
        Idle.until(() -> empty.getVisibility() == View.VISIBLE);

        // One online load of the 17th fills the cache; the same date asked for offline is then
        // served from LocalAlmanac.
        NewsTest.network(NewsTest.MOBILE);
        activity.onDateSet(null, date(2026, 12, 17));
        Idle.until(() -> group.getVisibility() == View.VISIBLE);
        NewsTest.network(null);
        activity.onDateSet(null, date(2026, 12, 17));
        Idle.until(() -> group.getVisibility() == View.VISIBLE);
        assertEquals("纳财 开市 交易", text(activity, R.id.textYi));
    }

    @Test
    public void historyOfADayNewestFirstAndAnEventsDetail() {
        HistoryTodayActivity activity = open(HistoryTodayActivity.class);
        Idle.until(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE);
        // On 16 Dec the adapter holds four entries.
        activity.onDateSet(null, date(2000, 12, 16));
        ListView list = activity.findViewById(R.id.listEvents);
        Idle.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // A ListView has child views only after layout, so it is measured before any row is read.
        NewsTest.laidOut(list);
        // Rows run newest first: 1944 at index 1 comes before 1770 at index 3.
        assertEquals("1944年12月16日", NewsTest.text(list.getChildAt(1), R.id.textYear));
        assertEquals("1770年12月16日", NewsTest.text(list.getChildAt(3), R.id.textYear));

        // Clicking row 1 starts the details activity, whose intent is replayed to build it.
        list.performItemClick(list.getChildAt(1), 1, 1);
        HistoryTodayDetailsActivity details = Robolectric.buildActivity(HistoryTodayDetailsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        Idle.until(() -> "阿登战役爆发".equals(text(details, R.id.textEventTitle)));
        assertEquals(0, text(details, R.id.textEventContent).indexOf("第二次世界大战"));

        // A date with no events hides the list and shows the empty view.
        activity.onDateSet(null, date(2000, 3, 5));
        Idle.until(() -> activity.findViewById(R.id.textEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void cachedAlmanacAndEventDetailsLoadBack() {
        // reload, from CommentTest, stores the first object and reads it back into the second.
        // After the round trip the taishen field is an empty string, not null.
        Almanac almanac = reload(new Almanac(2026, 12, 18, "冬月初九", "丙午年", "祭祀", "动土", null, "冲鼠", "煞北",
                "庚子", "斗", "天德", "五虚", "丙不修灶", "天河水"), new Almanac());
        assertEquals("", almanac.getTaishen());
        assertEquals("天河水", almanac.getWuxing());

        EventDetailItem first = new EventDetailItem("1", "第一件", "内容", "1",
                new PicData[] {new PicData(1, "图一", "http://pictures.stub/1")});
        EventDetailItem second = new EventDetailItem("2", "第二件", "内容", "1",
                new PicData[] {new PicData(2, "图二", "http://pictures.stub/2")});
        // Nested arrays of events and their pictures must come back in order, with their picture
        // titles.
        HistoryEventListDetail events = reload(new HistoryEventListDetail("success",
                new EventDetailItem[] {first, second}, 0), new HistoryEventListDetail(null, null, 0));
        assertEquals(2, events.getResult().length);
        assertEquals("第二件", events.getResult()[1].getTitle());
        assertEquals("图二", events.getResult()[1].getPicUrl()[0].getPic_title());
    }
}
