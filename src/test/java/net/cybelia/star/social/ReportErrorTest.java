/*
 * Robolectric tests of error reports. report opens the reader's popup menu, taps its item at
 * position 3, and builds the ReportErrorActivity that click started. A commit finishes the
 * activity and leaves one Bmob row (NewsError or PsychologicalError) and one LitePal row. The
 * tests query the Bmob table through a FindListener, wait for the callback, and compare the stored
 * reason, which is built from the checked causes and the typed text. The reports then show up in
 * ErrorsActivity, reached through FavoritesRecordsTest.open. The last test round-trips cached
 * reports through CommentTest.reload.
 */
package net.cybelia.star.social;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.List;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.ErrorsActivity;
import net.cybelia.star.activity.ReadNewsActivity;
import net.cybelia.star.activity.ReadPsychologicalTestActivity;
import net.cybelia.star.activity.ReportErrorActivity;
import net.cybelia.star.bmob.NewsError;
import net.cybelia.star.bmob.PsychologicalError;
import net.cybelia.star.litepal.LocalNewsError;
import net.cybelia.star.litepal.LocalPsychologicalTestError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportErrorTest {

    /** Reader menu -> report error. */
    static ReportErrorActivity report(Activity reader) {
        reader.findViewById(R.id.btnRight).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listMenu);
        // As with favor, the menu list is taken from the application's latest popup window.
        shadowOf(menu).performItemClick(3);
        return CommentTest.next(ReportErrorActivity.class);
    }

    @Test
    public void reportNewsErrorSavesAndLists() {
        ReportErrorActivity report = report(FavoritesRecordsTest.read("Nw1aB2cD3e"));
        LinearLayout causes = report.findViewById(R.id.groupCause);
        // There are four causes. Only the first is ticked here, yet the fourth reads as checked
        // once text is typed, so typing into editCause checks the last box.
        assertEquals(4, causes.getChildCount());
        ((CheckBox) causes.getChildAt(0)).setChecked(true);
        ((EditText) report.findViewById(R.id.editCause)).setText("图片模糊");
        assertTrue(((CheckBox) causes.getChildAt(3)).isChecked());
        report.findViewById(R.id.btnCommit).performClick();
        Idle.until(report::isFinishing);
        // Each checked cause contributes its number, its label and a full-width semicolon, and the
        // typed text follows. Causes 1 and 4 plus the text give this string.
        String reason = "1.内容有错别字；4.其他；图片模糊";
        // A one-slot array lets the anonymous listener hand its list back. Null means the callback
        // has not run yet.
        List<?>[] saved = new List<?>[1];
        new BmobQuery<NewsError>().findObjects(new FindListener<NewsError>() {
            @Override
            public void done(List<NewsError> list, BmobException e) {
                saved[0] = list;
            }
        });
        Idle.until(() -> saved[0] != null);
        assertEquals(1, saved[0].size());
        NewsError error = (NewsError) saved[0].get(0);
        assertEquals(reason, error.getReason());
        assertEquals("Nw1aB2cD3e", error.getNewsObjectId());
        // Besides the Bmob row, the commit also stores one local copy.
        assertEquals(1, FavoritesRecordsTest.count(LocalNewsError.class));

        ListView list = FavoritesRecordsTest.open(R.id.groupReportError, ErrorsActivity.class, 1);
        // Two entries on tab 1 for the single report, so one of them is not a data row.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(reason, CommentTest.row(list, 0, R.id.textContent).getText().toString());
        // Clicking a news report opens the reader for the reported article.
        shadowOf(list).performItemClick(0);
        CommentTest.next(ReadNewsActivity.class);
        FavoritesRecordsTest.delete(list, 0);
        // Deleting from the list removes the local copy.
        assertEquals(0, FavoritesRecordsTest.count(LocalNewsError.class));
    }

    @Test
    public void reportTestErrorNeedsAReason() {
        ReportErrorActivity report = report(Robolectric.buildActivity(ReadPsychologicalTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReadPsychologicalTestActivity.class)
                        .putExtra("extra_data", CommentTest.test("Pt1qR2sT3u"))).setup().get());
        // With no cause checked and no text typed, the commit shows content_is_empty and the
        // screen stays open.
        report.findViewById(R.id.btnCommit).performClick();
        Idle.until(() -> true);
        assertEquals(report.getString(R.string.content_is_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(report.isFinishing());

        LinearLayout causes = report.findViewById(R.id.groupCause);
        ((CheckBox) causes.getChildAt(1)).setChecked(true);
        report.findViewById(R.id.btnCommit).performClick();
        Idle.until(report::isFinishing);
        List<?>[] saved = new List<?>[1];
        new BmobQuery<PsychologicalError>().findObjects(new FindListener<PsychologicalError>() {
            @Override
            public void done(List<PsychologicalError> list, BmobException e) {
                saved[0] = list;
            }
        });
        Idle.until(() -> saved[0] != null);
        // A single cause with no text ends in the semicolon with nothing after it.
        assertEquals("2.内容与标题不符；", ((PsychologicalError) saved[0].get(0)).getReason());
        assertEquals(1, FavoritesRecordsTest.count(LocalPsychologicalTestError.class));
        // Tab 0 of the same screen lists the reports on tests.
        ListView list = FavoritesRecordsTest.open(R.id.groupReportError, ErrorsActivity.class, 0);
        assertEquals("2.内容与标题不符；", CommentTest.row(list, 0, R.id.textContent).getText().toString());
    }

    @Test
    public void cachedReportsWithoutTheirPageLoadBack() {
        // CommentTest.reload takes a filled report and a blank instance and returns the blank one
        // refilled. A report cached with a null page comes back with that page null and its reason
        // kept.
        NewsError news = CommentTest.reload(new NewsError("Nw1aB2cD3e", "标题", "错字", null), new NewsError());
        assertNull(news.getNews());
        assertEquals("错字", news.getReason());
        PsychologicalError test = CommentTest.reload(new PsychologicalError("Pt1qR2sT3u", "标题", "错字", null),
                new PsychologicalError());
        assertNull(test.getTest());
    }
}
