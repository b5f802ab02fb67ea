/*
 * Robolectric tests for comments on news articles and psychological tests, the My Comments screen,
 * and the cache form of comment records. Helpers fetch records with BmobQuery and log in with
 * BmobUser, then block with Idle.until until the callback's result is visible; next builds
 * whichever activity the app last started after checking its class. Login state is shared through
 * the SDK's current user, so tests log in, log out and log in as another account in sequence to
 * see whose comments each screen lists. reload round-trips a record through saveData and loadData.
 */
package net.cybelia.star.social;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.LoginActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.MyCommentsActivity;
import net.cybelia.star.activity.PsychologicalTestCommentActivity;
import net.cybelia.star.activity.ReadPsychologicalTestActivity;
import net.cybelia.star.activity.NewsCommentActivity;
import net.cybelia.star.activity.ReadNewsActivity;
import net.cybelia.star.bmob.News;
import net.cybelia.star.bmob.NewsComment;
import net.cybelia.star.bmob.PsychologicalComment;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.bmob.User;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.data.IDataCache;
import net.cybelia.star.util.NormalUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    /** Opens the next activity the app started, with the intent it built. */
    static <T extends Activity> T next(Class<T> clz) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(clz.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clz, intent).setup().get();
    }

    static News news(String objectId) {
        // A one-element array lets the anonymous callback hand back the object; the wait ends only
        // once a non-null object is stored, and the error argument is not examined.
        News[] found = new News[1];
        new BmobQuery<News>().getObject(objectId, new QueryListener<News>() {
            @Override
            public void done(News news, BmobException e) {
                found[0] = news;
            }
        });
        Idle.until(() -> found[0] != null);
        return found[0];
    }

    static PsychologicalTest test(String objectId) {
        // Same pattern as news, for a psychological test record.
        PsychologicalTest[] found = new PsychologicalTest[1];
        new BmobQuery<PsychologicalTest>().getObject(objectId, new QueryListener<PsychologicalTest>() {
            @Override
            public void done(PsychologicalTest test, BmobException e) {
                found[0] = test;
            }
        });
        Idle.until(() -> found[0] != null);
        return found[0];
    }

    static void login(String name, String password) {
        // The login result is ignored; success is seen as getCurrentUser turning non-null, so if a
        // user is already logged in the wait ends at once, which is why the second login below
        // comes after logOut.
        BmobUser.loginByAccount(name, password, new LogInListener<User>() {
            @Override
            public void done(User user, BmobException e) {
            }
        });
        Idle.until(() -> User.getCurrentUser(User.class) != null);
    }

    /** Writes a record in its cache form and reads it back into another. */
    public static <T extends IDataCache> T reload(IDataCache saved, T loaded) {
        // The record passes through an in-memory byte buffer, so saveData and loadData must write
        // and read fields in the same order for the copy to match.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        saved.saveData(new DataOutputStream(bytes));
        loaded.loadData(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        return loaded;
    }

    static TextView row(ListView list, int position, int id) {
        // Asks the adapter to build a fresh row view instead of reading a shown child, so rows
        // outside the visible area can be checked too.
        return list.getAdapter().getView(position, null, list).findViewById(id);
    }

    /**
     * Province and city are stored first because the new comment's location line joins them with a
     * space. Sending while logged out starts LoginActivity and adds nothing; after login the
     * comment lands at row 0 with the user's display name and 1 minute ago, and the field is
     * cleared.
     */
    @Test
    public void commentOnNewsNeedsLoginAndAppearsOnTop() {
        Configuration.getInstance(RuntimeEnvironment.getApplication()).setProvince("广东省");
        Configuration.getInstance(RuntimeEnvironment.getApplication()).setCity("广州市");
        ReadNewsActivity reader = Robolectric.buildActivity(ReadNewsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                ReadNewsActivity.class).putExtra("extra_data", news("Nw1aB2cD3e"))).setup().get();
        reader.findViewById(R.id.btnRight2).performClick();
        NewsCommentActivity comments = next(NewsCommentActivity.class);
        ListView list = comments.findViewById(R.id.listData);
        Idle.until(() -> list.getAdapter().getCount() == 2);
        assertEquals("今年一定要去看流星雨！", row(list, 0, R.id.textContent).getText().toString());

        EditText edit = comments.findViewById(R.id.editComment);
        edit.setText("好期待");
        comments.findViewById(R.id.btnSend).performClick();
        next(LoginActivity.class);

        login("xiaohong", "654321");
        comments.findViewById(R.id.btnSend).performClick();
        Idle.until(() -> list.getAdapter().getCount() == 3);
        assertEquals("好期待", row(list, 0, R.id.textContent).getText().toString());
        assertEquals("小红", row(list, 0, R.id.textUser).getText().toString());
        assertEquals("广东省 广州市", row(list, 0, R.id.textLocation).getText().toString());
        assertEquals("1" + comments.getString(R.string.minutes_ago), row(list, 0, R.id.textUpdatedAt).getText().toString());
        assertEquals("", edit.getText().toString());

        // An empty comment is refused on the field.
        comments.findViewById(R.id.btnSend).performClick();
        Idle.until(() -> true);
        assertEquals(comments.getString(R.string.empty_error_label), edit.getError().toString());
        assertEquals(3, list.getAdapter().getCount());
    }

    /**
     * The pager adapter returns the page fragment for the position and its view holds the list.
     * With a footer added, getCount counts the footer as a row, so the wait needs more than one
     * row and a count of 3 below means two comments.
     */
    static ListView tab(Activity activity, int position) {
        ViewPager pager = activity.findViewById(R.id.bodyPager);
        ListView list = ((FragmentPagerAdapter) pager.getAdapter()).getItem(position).getView().findViewById(R.id.listData);
        Idle.until(() -> list.getFooterViewsCount() > 0 && list.getAdapter().getCount() > 1);
        return list;
    }

    @Test
    public void myCommentsListOnlyTheUsersOwn() {
        login("xiaoming", "123456");
        ReadPsychologicalTestActivity reader = Robolectric.buildActivity(ReadPsychologicalTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ReadPsychologicalTestActivity.class)
                        .putExtra("extra_data", test("Pt1qR2sT3u"))).setup().get();
        reader.findViewById(R.id.btnRight2).performClick();
        PsychologicalTestCommentActivity comments = next(PsychologicalTestCommentActivity.class);
        ListView list = comments.findViewById(R.id.listData);
        Idle.until(() -> list.getAdapter().getCount() == 2);
        ((EditText) comments.findViewById(R.id.editComment)).setText("我也是浪漫型");
        comments.findViewById(R.id.btnSend).performClick();
        Idle.until(() -> list.getAdapter().getCount() == 3);
        assertEquals("我也是浪漫型", row(list, 0, R.id.textContent).getText().toString());

        // Deleting the article leaves the user's news comment pointing at a missing record.
        new News().delete("Nw1aB2cD3e", new UpdateListener() {
            @Override
            public void done(BmobException e) {
            }
        });
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnMy).performClick();
        main.findViewById(R.id.groupComments).performClick();
        MyCommentsActivity mine = next(MyCommentsActivity.class);
        ListView tests = tab(mine, 0);
        assertEquals(3, tests.getAdapter().getCount());
        assertEquals("我也是浪漫型", row(tests, 0, R.id.textContent).getText().toString());
        assertEquals("测得挺准的。", row(tests, 1, R.id.textContent).getText().toString());
        row(tests, 0, R.id.textOriginal).performClick();
        next(ReadPsychologicalTestActivity.class);

        ListView news = tab(mine, 1);
        assertEquals(2, news.getAdapter().getCount());
        TextView original = row(news, 0, R.id.textOriginal);
        assertEquals(mine.getString(R.string.article_deleted), original.getText().toString());
        original.performClick();
        assertEquals(mine.getString(R.string.article_deleted), ShadowToast.getTextOfLatestToast());

        BmobUser.logOut();
        main.findViewById(R.id.groupComments).performClick();
        next(LoginActivity.class);
        login("xiaohong", "654321");
        main.findViewById(R.id.groupComments).performClick();
        ListView others = tab(next(MyCommentsActivity.class), 0);
        assertEquals(2, others.getAdapter().getCount());
        assertEquals("我选了海边，果然是浪漫型。", row(others, 0, R.id.textContent).getText().toString());
    }

    @Test
    public void displayCityJoinsProvinceAndCity() {
        assertEquals("北京市", NormalUtils.getDisplayCity("北京市", "北京市"));
        assertEquals("杭州市", NormalUtils.getDisplayCity(null, "杭州市"));
        assertEquals("浙江省", NormalUtils.getDisplayCity("浙江省", ""));
        assertEquals("", NormalUtils.getDisplayCity(null, null));
    }

    @Test
    public void cachedCommentsWithoutAUserLoadBack() {
        NewsComment onNews = new NewsComment();
        onNews.setUsername("游客");
        onNews.setContent("好文");
        onNews.setPublishAt("刚刚");
        onNews.setNews(news("Nw1aB2cD3e"));
        NewsComment newsBack = reload(onNews, new NewsComment());
        assertNull(newsBack.getUser());
        assertEquals(onNews.getNews().getTitle(), newsBack.getNews().getTitle());

        PsychologicalComment onTest = new PsychologicalComment();
        onTest.setUsername("游客");
        onTest.setContent("准");
        onTest.setPublishAt("刚刚");
        onTest.setTest(test("Pt1qR2sT3u"));
        PsychologicalComment testBack = reload(onTest, new PsychologicalComment());
        assertNull(testBack.getUser());
        assertEquals(onTest.getTest().getTitle(), testBack.getTest().getTitle());
    }
}
