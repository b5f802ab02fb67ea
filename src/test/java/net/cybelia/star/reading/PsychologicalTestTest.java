/*
 * Covers the psychological test screen, a ten-page pager of category tabs in which each page is a
 * fragment with its own list. Opening the screen clears the update flag. Each tab fetches its
 * category and caches the rows in LocalPsychologicalTest, tagged with that category. Offline, a
 * tab shows its cache, or the hint when nothing is cached. Tapping a row opens
 * ReadPsychologicalTestActivity, which stores a read record and loads the question and result HTML
 * into two WebViews.
 */
package net.cybelia.star.reading;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.DiscoverBaseActivity;
import net.cybelia.star.activity.PsychologicalTestActivity;
import net.cybelia.star.activity.ReadPsychologicalTestActivity;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.litepal.LocalPsychologicalTest;
import net.cybelia.star.litepal.PsychologicalTestReadRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PsychologicalTestTest {

    private PsychologicalTestActivity open() {
        Activity from = Robolectric.buildActivity(Activity.class).get();
        DiscoverBaseActivity.openDiscover(from, "net.cybelia.star.activity.PsychologicalTestActivity", 0, "心理测试",
                new Bundle());
        return Robolectric.buildActivity(PsychologicalTestActivity.class, shadowOf(from).getNextStartedActivity())
                .setup().get();
    }

    /** The list of the pager's page at position. */
    private static ListView page(PsychologicalTestActivity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.bodyPager);
        // Selecting the page makes the pager create its fragment. The lookup by position then
        // relies on fragments having been added in page order.
        pager.setCurrentItem(position);
        return activity.getSupportFragmentManager().getFragments().get(position).getView().findViewById(R.id.listData);
    }

    private static String title(ListView list, int index) {
        // Reads the item from the adapter, so no layout is needed.
        return ((PsychologicalTest) list.getAdapter().getItem(index)).getTitle();
    }

    @Test
    public void categoryTabsListTestsAndOpenTheReader() {
        Configuration config = Configuration.getInstance(RuntimeEnvironment.getApplication());
        config.setUpdatedOfPsychologicalTest(true);
        PsychologicalTestActivity activity = open();
        // Opening the screen clears the flag set just before.
        assertFalse(config.getUpdatedOfPsychologicalTest());
        assertEquals(10, ((ViewPager) activity.findViewById(R.id.bodyPager)).getAdapter().getCount());

        ListView all = page(activity, 0);
        // Page 0 lists every category, with the love test as the third item.
        Idle.until(() -> all.getAdapter().getCount() == 4);
        assertEquals("你的兴趣天赋在哪里", title(all, 0));
        assertEquals("你的恋爱类型是什么", title(all, 2));

        ListView love = page(activity, PsychologicalTestActivity.CATEGORY_ID_LOVE);
        // As in the news list, the count is one above the stored rows: this tab has a single
        // cached row under category 1.
        Idle.until(() -> love.getAdapter().getCount() == 2);
        assertEquals("你的恋爱类型是什么", title(love, 0));

        // A child row exists only after layout, and only then can it be clicked.
        NewsTest.laidOut(love);
        love.performItemClick(love.getChildAt(0), 0, 0);
        ReadPsychologicalTestActivity read = Robolectric.buildActivity(ReadPsychologicalTestActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // Opening the test stores a read record under its objectId.
        Idle.until(() -> DataSupport.isExist(PsychologicalTestReadRecord.class, "objectId = ?", "Pt1qR2sT3u"));
        assertTrue(shadowOf((WebView) read.findViewById(R.id.webContent)).getLastLoadDataWithBaseURL().data
                .contains("周末约会"));
        assertTrue(shadowOf((WebView) read.findViewById(R.id.webResult)).getLastLoadDataWithBaseURL().data
                .contains("浪漫型"));
    }

    @Test
    public void eachTabIsCachedUnderItsCategoryAndReadOfflineFromTheCache() {
        ListView love = page(open(), PsychologicalTestActivity.CATEGORY_ID_LOVE);
        Idle.until(() -> love.getAdapter().getCount() == 2);
        assertEquals(1, DataSupport.where("category = ?", "1").find(LocalPsychologicalTest.class).size());

        NewsTest.network(null);
        PsychologicalTestActivity offline = open();
        ListView again = page(offline, PsychologicalTestActivity.CATEGORY_ID_LOVE);
        Idle.until(() -> again.getAdapter().getCount() == 2);
        // The row read offline keeps the objectId it had from the server.
        assertEquals("Pt1qR2sT3u", ((PsychologicalTest) again.getAdapter().getItem(0)).getObjectId());
        // nothing cached for this tab while offline: no rows, the hint
        View hint = ((View) page(offline, PsychologicalTestActivity.CATEGORY_ID_CHARACTER).getParent())
                .findViewById(R.id.textHint);
        // The character tab has no cache while offline, so only the hint beside its list appears.
        Idle.until(() -> hint.getVisibility() == View.VISIBLE);
    }
}
