/*
 * Robolectric tests that play each game and quiz screen through its views. Each test opens an
 * activity with Discover.open, taps buttons and grid cells, and moves the main looper's clock
 * forward so timers fire. It then checks the record text, the latest toast or dialog, or the
 * activity that Discover.next picks up. playShure and playSeeColor each play one round and can be
 * called again on the same activity, which lets a test check how the stored record compares
 * rounds. answer fills a question list and presses search, and rule checks each game's rule page.
 */
package net.cybelia.star.discover;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.BrowserActivity;
import net.cybelia.star.activity.DuxinActivity;
import net.cybelia.star.activity.DuxinResultActivity;
import net.cybelia.star.activity.FingerPrintActivity;
import net.cybelia.star.activity.JiuxingActivity;
import net.cybelia.star.activity.JiyiActivity;
import net.cybelia.star.activity.QizhiActivity;
import net.cybelia.star.activity.QizhiResultActivity;
import net.cybelia.star.activity.SeeColorActivity;
import net.cybelia.star.activity.ShureBoxActivity;
import net.cybelia.star.util.NormalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Comparator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

    /**
     * Moves the main looper's clock forward so posted timer callbacks run; the games measure
     * elapsed time on this simulated clock, so a round lasts exactly the given seconds.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(Activity activity, int id) {
        // The id must name a TextView; any other view type fails the cast.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rule button opens the game's rule page. */
    private static void rule(Activity game, String text) {
        game.findViewById(R.id.btnRule).performClick();
        // Pressing the rule button starts a BrowserActivity, and its page is expected to contain
        // the given text.
        Discover.page(Discover.next(game, BrowserActivity.class), text);
    }

    /**
     * Plays one Schulte-grid round lasting the given seconds: taps start, waits, then taps the
     * cells in value order 1 to 25.
     */
    private static void playShure(ShureBoxActivity shure, int seconds) {
        shure.findViewById(R.id.btnStart).performClick();
        GridView grid = shure.findViewById(R.id.gridPattern);
        // The first cell turns positive only once the round has filled the grid, so this waits for
        // that before the clock starts counting.
        Idle.until(() -> (Integer) grid.getAdapter().getItem(0) > 0);
        // The taps below take no simulated time, so the recorded time equals the seconds waited
        // here.
        wait(seconds);
        // For each number the loop scans all 25 positions, so the taps happen in ascending value
        // order whatever the layout.
        for (int number = 1; number <= 25; number++) {
            for (int i = 0; i < 25; i++) {
                if ((Integer) grid.getAdapter().getItem(i) == number) {
                    grid.performItemClick(new View(shure), i, i);
                }
            }
        }
    }

    @Test
    public void shureBoxKeepsTheShortestTime() {
        ShureBoxActivity shure = Discover.open(ShureBoxActivity.class);
        playShure(shure, 3);
        playShure(shure, 5);
        // The 5-second round is slower than the 3-second one, so the record stays at 3 and only
        // the later 1-second round replaces it.
        assertEquals("最好成绩：3秒", text(shure, R.id.textRecordTime));
        playShure(shure, 1);
        assertEquals("最好成绩：1秒", text(shure, R.id.textRecordTime));
        rule(shure, "舒尔特方格规则");
    }

    @Test
    public void jiyiRecordsTheTimeOfAClearedBoard() {
        JiyiActivity jiyi = Discover.open(JiyiActivity.class);
        jiyi.findViewById(R.id.btnStart).performClick();
        GridView grid = jiyi.findViewById(R.id.gridPattern);
        // The adapter can be null, or its items empty, until start has dealt the board.
        Idle.until(() -> grid.getAdapter() != null && grid.getAdapter().getItem(0) != null);
        wait(4);
        // cells sorted by icon, so that taps in this order turn up pair after pair
        Integer[] order = new Integer[36];
        Arrays.setAll(order, i -> i);
        // After sorting, equal icons sit next to each other, so each pair of consecutive taps
        // reveals a matching pair and the 36 taps clear the board.
        Arrays.sort(order, Comparator.comparingInt(i -> ((JiyiActivity.PatternData) grid.getAdapter().getItem(i)).getIcon()));
        for (int position : order) {
            grid.performItemClick(new View(jiyi), position, position);
        }
        // The board is cleared after the 4 seconds waited above, which becomes the record.
        assertEquals("最好成绩：4秒", text(jiyi, R.id.textRecordTime));
        rule(jiyi, "记忆");
    }

    /**
     * Plays one color round that scores the given number of hits, then lets the timer end it.
     */
    private static void playSeeColor(SeeColorActivity see, int hits) {
        see.findViewById(R.id.btnStart).performClick();
        GridView grid = see.findViewById(R.id.gridCell);
        for (int hit = 1; hit <= hits; hit++) {
            // Tries positions 0, 1, 2 and so on until the score text reaches the next hit, so this
            // finds the odd cell without knowing where it is.
            for (int i = 0; !text(see, R.id.textScore).equals("得分：" + hit); i++) {
                grid.performItemClick(null, i, i);
            }
        }
        // the game ends when the 90 seconds run out
        wait(91);
    }

    @Test
    public void seeColorKeepsTheHighestScore() {
        SeeColorActivity see = Discover.open(SeeColorActivity.class);
        playSeeColor(see, 2);
        // The second round scores 1, below the earlier 2, so the highest score stays 2.
        playSeeColor(see, 1);
        assertEquals("最高分：2", text(see, R.id.textRecordScore));
        rule(see, "找色块");
    }

    @Test
    public void aNewSeeColorGameStartsWideAgain() {
        SeeColorActivity see = Discover.open(SeeColorActivity.class);
        playSeeColor(see, 195); // every channel narrowed to its last step
        // The second game in the same activity must give a cell that a plain scan can find, just
        // as the first one did.
        see.findViewById(R.id.btnStart).performClick();
        GridView grid = see.findViewById(R.id.gridCell);
        // Bounded by the grid's size, so if no tap scores the loop still ends and the assertion
        // reports the failure.
        for (int i = 0; i < grid.getCount() && text(see, R.id.textScore).equals("得分：0"); i++) {
            grid.performItemClick(null, i, i);
        }
        assertEquals("得分：1", text(see, R.id.textScore));
    }

    private static int resource(ImageView view) {
        // The drawable's source resource id lets two image views be compared by symbol.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Position 27 is a multiple of nine; the symbol drawn in that cell should be the one the
     * result screen shows.
     */
    @Test
    public void duxinShowsTheSymbolOfEveryNinthCell() {
        DuxinActivity duxin = Discover.open(DuxinActivity.class);
        GridView grid = duxin.findViewById(R.id.gridPattern);
        Idle.until(() -> grid.getVisibility() == View.VISIBLE);
        // Builds cell 27 from the adapter before start is pressed, so the symbol is captured as
        // the grid showed it.
        View cell = grid.getAdapter().getView(27, null, grid);
        duxin.findViewById(R.id.btnStart).performClick();
        DuxinResultActivity result = Discover.next(duxin, DuxinResultActivity.class);
        assertEquals(resource((ImageView) cell.findViewById(R.id.imagePattern)),
                resource((ImageView) result.findViewById(R.id.imagePattern)));
    }

    /** Taps answer (1-based) in each row of the screen's question list; 0 leaves a row open. */
    private static void answer(Activity test, int... answers) {
        // An answer value n taps radioAnswer n; values above 5 would overrun this array.
        int[] buttons = {R.id.radioAnswer1, R.id.radioAnswer2, R.id.radioAnswer3, R.id.radioAnswer4, R.id.radioAnswer5};
        ViewGroup rows = test.findViewById(R.id.groupTest);
        Idle.until(() -> rows.getChildCount() > 0);
        for (int i = 0; i < answers.length; i++) {
            if (answers[i] > 0) {
                rows.getChildAt(i).findViewById(buttons[answers[i] - 1]).performClick();
            }
        }
        // Search is pressed even when rows were left open, so the screen's check for missing
        // answers runs.
        test.findViewById(R.id.btnSearch).performClick();
    }

    @Test
    public void qizhiSumsTheAnswersPerTemperament() {
        QizhiActivity qizhi = Discover.open(QizhiActivity.class);
        // rows are two questions each of types 1 to 4; answers score 2, 1, 0, -1, -2
        answer(qizhi, 1, 2, 0, 4, 5, 1, 2, 3);
        // Row 3 was passed as 0, so the check names question 3.
        assertEquals("第3题还没有选择", ShadowToast.getTextOfLatestToast());
        // The earlier picks stay, and row 3 now gets answer 3 (score 0). Per type: rows 1 and 2
        // give 2 + 1 = 3, rows 3 and 4 give 0 − 1 = −1, rows 5 and 6 give −2 + 2 = 0, and rows 7
        // and 8 give 1 + 0 = 1.
        answer(qizhi, 0, 0, 3);
        String shown = Discover.texts(Discover.next(qizhi, QizhiResultActivity.class).getWindow().getDecorView());
        assertTrue(shown, shown.contains("胆汁质：3 多血质：-1 粘液质：0 抑郁质：1"));
    }

    @Test
    public void jiuxingOpensTheMostTickedTypeOrRefusesATie() {
        JiuxingActivity jiuxing = Discover.open(JiuxingActivity.class);
        ViewGroup boxes = jiuxing.findViewById(R.id.groupTest);
        Idle.until(() -> boxes.getChildCount() > 0);
        // Searching with nothing ticked must only show a toast.
        jiuxing.findViewById(R.id.btnSearch).performClick();
        assertEquals("请至少选择一项", ShadowToast.getTextOfLatestToast());
        // the questions run through types 1 to 9, three times
        for (int i : new int[] {2, 11, 4}) {
            boxes.getChildAt(i).performClick();
        }
        jiuxing.findViewById(R.id.btnSearch).performClick();
        Discover.page(Discover.next(jiuxing, BrowserActivity.class), "第3型");

        // Child 13 gives type 5 a second tick, tying it with type 3, so a dialog replaces the
        // page.
        boxes.getChildAt(13).performClick();
        jiuxing.findViewById(R.id.btnSearch).performClick();
        assertTrue(Discover.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("结果不唯一"));
        // The tie must not open any activity.
        assertNull(shadowOf(jiuxing).getNextStartedActivity());
    }

    @Test
    public void fingerPrintOpensThePageOfTheAnswers() {
        FingerPrintActivity finger = Discover.open(FingerPrintActivity.class);
        // Only three answers are given, so row 4 stays open and the screen asks for all of them.
        answer(finger, 1, 2, 2);
        assertEquals("请回答全部问题", ShadowToast.getTextOfLatestToast());
        answer(finger, 0, 0, 0, 1);
        // Answer 1 reads as yes and answer 2 as no, so the four rows become yes, no, no, yes.
        Discover.page(Discover.next(finger, BrowserActivity.class), "第1题是、第2题否、第3题否、第4题是");
    }

    @Test
    public void normalUtilsRanksAndShuffles() {
        // Three filled symbols followed by empty ones up to five; a rank of 0 gives five empty
        // symbols.
        assertEquals("★★★☆☆", NormalUtils.getRank("★", "☆", 3));
        assertEquals("☆☆☆☆☆", NormalUtils.getRank("★", "☆", 0));
        // Sorted, the result must equal 1 to 25, so every value appears exactly once.
        int[] numbers = NormalUtils.randomArray(25);
        Arrays.sort(numbers);
        int[] expected = new int[25];
        Arrays.setAll(expected, i -> i + 1);
        assertArrayEquals(expected, numbers);
    }
}
