/*
 * Robolectric tests of the favourites and read-history screens. read builds a news reader from
 * CommentTest.news, favor drives the reader's popup menu, and open walks from MainActivity's My
 * tab to a group's screen and returns the list of one tab. Writes to the LitePal tables happen
 * asynchronously, so the tests poll count before checking the UI. Each test creates rows through
 * the reader, waits a second so the two articles get distinct stored times, then checks
 * newest-first order, that a row click starts the reader with the right News, and that delete
 * removes one row from both the adapter and the table.
 */
package net.cybelia.star.social;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.FavoritesActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.ReadNewsActivity;
import net.cybelia.star.activity.ReadRecordActivity;
import net.cybelia.star.bmob.News;
import net.cybelia.star.litepal.NewsFavorites;
import net.cybelia.star.litepal.NewsReadRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FavoritesRecordsTest {

    /**
     * Passes the News under "extra_data", the same key the favourites list fills when it starts
     * the reader again, as the first test reads back.
     */
    static ReadNewsActivity read(String objectId) {
        News news = CommentTest.news(objectId);
        return Robolectric.buildActivity(ReadNewsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ReadNewsActivity.class).putExtra("extra_data", news)).setup().get();
    }

    /** Taps the favourite item of the reader's menu and waits until the favourites count is n. */
    static void favor(Activity reader, int n) {
        reader.findViewById(R.id.btnRight).performClick();
        // The menu lives in a popup window, so its list is reached through the application's
        // latest popup and not through the activity's views.
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listMenu);
        shadowOf(menu).performItemClick(1);
        // The item toggles, so n is the count expected after this tap. Polling the table keeps the
        // next tap from racing the asynchronous write.
        Idle.until(() -> count(NewsFavorites.class) == n);
    }

    static int count(Class<?> table) {
        // Loads every row ordered by id and keeps only the size.
        return DataSupport.order("id").find(table).size();
    }

    /** My tab -> the group's screen; the list of its tab. */
    static ListView open(int group, Class<? extends Activity> clz, int tab) {
        // Each call builds a fresh MainActivity, so the list reflects the tables as they are now.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMy).performClick();
        main.findViewById(group).performClick();
        return CommentTest.tab(CommentTest.next(clz), tab);
    }

    static String title(ListView list, int position) {
        return CommentTest.row(list, position, R.id.textTitle).getText().toString();
    }

    /** Long-press, then OK in the confirm dialog. */
    static void delete(ListView list, int position) {
        // Calls the long-click listener directly with a null view, passing the position as the id
        // as well.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        // The deletion is checked right after this click, so the confirm step is expected to apply
        // it at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
    }

    @Test
    public void favouritesToggleAndListNewestFirst() throws InterruptedException {
        // Favour, unfavour, favour: the count goes 1, 0, 1, so the first article ends up
        // favourited once.
        ReadNewsActivity reader = read("Nw1aB2cD3e");
        favor(reader, 1);
        favor(reader, 0);
        favor(reader, 1);
        Thread.sleep(1000); // times are kept to the second
        favor(read("Nw4fG5hI6j"), 2);

        ListView list = open(R.id.groupFavorites, FavoritesActivity.class, 1);
        // The adapter reports three entries for two favourites, so one entry is not a data row.
        assertEquals(3, list.getAdapter().getCount());
        // Newest first: the second article, favourited after the wait, comes first.
        assertEquals("射手座的冬季运势提示", title(list, 0));
        assertEquals("双子座流星雨本周迎来极大", title(list, 1));
        shadowOf(list).performItemClick(1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("Nw1aB2cD3e", ((News) intent.getSerializableExtra("extra_data")).getObjectId());
        delete(list, 0);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, count(NewsFavorites.class));
    }

    @Test
    public void readRecordsOpenAndDelete() throws InterruptedException {
        // A second open of the same article does not add a row: three opens leave two records.
        read("Nw1aB2cD3e");
        Idle.until(() -> count(NewsReadRecord.class) == 1);
        Thread.sleep(1000); // times are kept to the second
        read("Nw4fG5hI6j");
        read("Nw1aB2cD3e");
        Idle.until(() -> count(NewsReadRecord.class) == 2);

        ListView list = open(R.id.groupReadRecord, ReadRecordActivity.class, 1);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("射手座的冬季运势提示", title(list, 0));
        shadowOf(list).performItemClick(1);
        // Consumes the intent the row click started, via CommentTest.next.
        CommentTest.next(ReadNewsActivity.class);
        delete(list, 0);
        assertEquals(2, list.getAdapter().getCount());
        // After deleting the newest record, the other article moves up to position 0.
        assertEquals("双子座流星雨本周迎来极大", title(list, 0));
        assertEquals(1, count(NewsReadRecord.class));
    }
}
