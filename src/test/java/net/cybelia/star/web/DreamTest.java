/*
 * Robolectric tests of the dream search, result and detail screens, run against the local web
 * stub. Before each test Web.start points the JVM HTTP proxy at the stub. Each screen is opened
 * the way the app opens it, and Web.next builds the activity the previous screen started.
 * Asynchronous loads are awaited with Idle.until before anything is asserted. Web.fail later
 * points the proxy at a closed port, which makes every request in the rest of that test fail.
 */
package net.cybelia.star.web;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.DreamDetailsActivity;
import net.cybelia.star.activity.DreamResultActivity;
import net.cybelia.star.activity.DreamSearchActivity;
import net.cybelia.star.litepal.KeywordRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DreamTest {

    @Before
    public void setUp() throws Exception {
        // This runs before every test and sets the proxy port again, so a Web.fail from an earlier
        // test does not carry over.
        Web.start();
    }

    @Test
    public void keywordListsDreamsAndATapShowsTheExplanation() {
        // The screen is launched through DiscoverBaseActivity.openDiscover with this title, as the
        // Discover grid does.
        DreamSearchActivity search = Web.open(DreamSearchActivity.class, "周公解梦");
        EditText edit = search.findViewById(R.id.editKeywords);
        edit.setText("蛇");
        // Sending the IME search action on the field must start the result screen, just as the
        // search button does in the next test.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        // Web.next first asserts that the started intent names DreamResultActivity, and only then
        // builds that activity.
        DreamResultActivity result = Web.next(search, DreamResultActivity.class);
        ListView list = result.findViewById(R.id.listResult);
        // The list is filled from the stub's answer after a delay, so reading the adapter before
        // this wait could find it null.
        Idle.until(() -> list.getAdapter() != null);
        // For "蛇" the stub gives two dreams, and position 1 is the one whose title is checked
        // below.
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(1);
        DreamDetailsActivity details = Web.next(result, DreamDetailsActivity.class);
        TextView title = details.findViewById(R.id.textDreamTitle);
        // The details also arrive after a delay; a non-empty title shows that they have been
        // bound.
        Idle.until(() -> title.length() > 0);
        assertEquals("梦见大蛇", title.getText().toString());
        TextView content = details.findViewById(R.id.textDreamContent);
        assertTrue(content.getText().toString().contains("梦见大蛇追赶"));
    }

    @Test
    public void historyKeepsOneRowPerKeywordAndRowsSearchOrDelete() {
        DreamSearchActivity search = Web.open(DreamSearchActivity.class, "周公解梦");
        EditText edit = search.findViewById(R.id.editKeywords);
        View button = search.findViewById(R.id.btnSearch);
        ListView history = search.findViewById(R.id.listKeyword);

        // an empty keyword is refused
        button.performClick();
        // An empty keyword only sets the field's error, and no activity is started.
        assertEquals(search.getString(R.string.keyword_is_empty), String.valueOf(edit.getError()));
        assertNull(shadowOf(search).getNextStartedActivity());

        String[] keywords = {"蛇", "水"};
        for (int i = 0; i < keywords.length; i++) {
            int rows = i + 1;
            edit.setText(keywords[i]);
            button.performClick();
            // rows is copied into a local so the lambda can use it. The wait ends once history
            // shows one row per keyword searched so far: 1 after 蛇, then 2 after 水.
            Idle.until(() -> history.getAdapter() != null && history.getAdapter().getCount() == rows);
        }

        // a tapped row searches its keyword again and only moves the stored row
        ListAdapter before = history.getAdapter();
        // The test does not assume a row order. If row 0 holds 水, snake becomes 1.
        int snake = ((KeywordRecord) before.getItem(0)).getKeyword().equals("蛇") ? 0 : 1;
        // The two searches above each started an activity, so the queue is cleared to make the
        // next check read only the tap's intent.
        shadowOf(search).clearNextStartedActivities();
        shadowOf(history).performItemClick(snake);
        assertEquals("蛇", shadowOf(search).getNextStartedActivity().getStringExtra("extra_keyword"));
        // After the tap the adapter is replaced. Two rows on screen and two in the database show
        // that searching a stored keyword again does not add a duplicate.
        Idle.until(() -> history.getAdapter() != before);
        assertEquals(2, history.getAdapter().getCount());
        assertEquals(2, DataSupport.where().find(KeywordRecord.class).size());

        // a row's delete button removes it; the last one leaves the empty message
        for (int i = 0; i < 2; i++) {
            // Each pass builds a fresh view for whatever row is at position 0 at that moment, so
            // two passes delete both rows.
            history.getAdapter().getView(0, null, history).findViewById(R.id.btnDelete).performClick();
        }
        assertEquals(0, DataSupport.where().find(KeywordRecord.class).size());
        assertEquals(View.VISIBLE, search.findViewById(R.id.textEmpty).getVisibility());
    }

    @Test
    public void noMatchOrAFailedRequestShowsTheEmptyState() throws Exception {
        // A bare Activity stands in as the caller of the static open methods.
        Activity home = Robolectric.setupActivity(Activity.class);
        DreamResultActivity.open(home, "没有这个梦");
        assertEmpty(Web.next(home, DreamResultActivity.class));

        // From here on, every request goes to a closed port and fails.
        Web.fail();
        DreamResultActivity.open(home, "蛇");
        assertEmpty(Web.next(home, DreamResultActivity.class));
        DreamDetailsActivity.open(home, "1001");
        DreamDetailsActivity details = Web.next(home, DreamDetailsActivity.class);
        TextView empty = details.findViewById(R.id.textEmpty);
        Idle.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(details.getString(R.string.no_data), empty.getText().toString());
    }

    private static void assertEmpty(DreamResultActivity result) {
        Idle.until(() -> result.findViewById(R.id.textEmpty).getVisibility() == View.VISIBLE);
        // An empty result leaves the list with no adapter, not an empty one.
        assertNull(((ListView) result.findViewById(R.id.listResult)).getAdapter());
    }
}
