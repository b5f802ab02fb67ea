/*
 * Tests the news list and reader, and holds helpers the other reading tests share: network() swaps
 * the shadowed active network, laidOut() forces a tall layout so list children exist, and text()
 * reads a TextView. setUp puts each test online on mobile data, with sign 0 and images allowed.
 * The list pages twenty items at a time, caches them in LocalNews and reloads on a connectivity
 * broadcast. Opening an article stores a NewsReadRecord and rewrites its image tags before the
 * WebView loads it.
 */
package net.cybelia.star.reading;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.google.gson.Gson;

import net.cybelia.star.Idle;
import net.cybelia.star.R;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.NewsActivity;
import net.cybelia.star.activity.ReadNewsActivity;
import net.cybelia.star.bmob.News;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.fragment.NewsFragment;
import net.cybelia.star.litepal.LocalNews;
import net.cybelia.star.litepal.NewsReadRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * A connected mobile network; the other test classes pass it to network() to go online.
     */
    static final NetworkInfo MOBILE = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);

    private Application mApp;
    private Configuration mConfig;

    @Before
    public void setUp() {
        mApp = RuntimeEnvironment.getApplication();
        mConfig = Configuration.getInstance(mApp);
        mConfig.setConstellationId(0);
        mConfig.setNoImageWhereNoWifi(false);
        network(MOBILE);
    }

    /**
     * Passing null clears the active network, and the screens then behave as offline.
     */
    static void network(NetworkInfo info) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(info);
    }

    /**
     * Measures 480 by 20000 pixels so the short lists here get one child view per row; getChildAt
     * depends on this.
     */
    static ListView laidOut(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        return list;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private int cached() {
        return DataSupport.order("id").find(LocalNews.class).size();
    }

    @Test
    public void newsTabListsNewestFirstAndOpensTheArticle() {
        // A set news flag must be cleared when the news tab is opened.
        mConfig.setUpdatedOfNews(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btnNews).performClick();
        assertFalse(mConfig.getUpdatedOfNews());

        ListView list = main.findViewById(R.id.listData);
        // In every case here the adapter reports one more item than the rows stored in LocalNews:
        // 4 against 3 here, then 21/20, 25/24 and 21 from a 20-row cached page.
        Idle.until(() -> list.getAdapter().getCount() == 4);
        assertEquals("十二星座的冬日养生小贴士", text(laidOut(list).getChildAt(0), R.id.textTitle));
        assertEquals(3, cached());

        list.performItemClick(list.getChildAt(0), 0, 0);
        ReadNewsActivity read = Robolectric.buildActivity(ReadNewsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Opening the article writes a read record under its objectId.
        Idle.until(() -> DataSupport.isExist(NewsReadRecord.class, "objectId = ?", "Nw7kL8mN9o"));
        assertEquals("十二星座的冬日养生小贴士", text(read.getWindow().getDecorView(), R.id.textNewsTitle));
        String html = shadowOf((WebView) read.findViewById(R.id.webContent)).getLastLoadDataWithBaseURL().data;
        // Each img tag keeps its remote src and gains an onerror fallback to the bundled default
        // image.
        assertTrue(html, html.contains("<img onerror=\"this.src='file:///android_asset/ic_default.png'\" "
                + "src=\"http://pictures.stub/news_3.png\">"));
        assertTrue(html.contains("白羊座宜多运动"));
    }

    @Test
    public void listIsCachedAndPagedAndReloadsOnReconnect() {
        // Saves 21 extra visible items through the Bmob SDK; the save result is ignored.
        for (int i = 0; i < 21; i++) {
            new Gson().fromJson("{title:'n" + i + "',visibility:1}", News.class).save(new SaveListener<String>() {
                @Override
                public void done(String objectId, BmobException e) {
                }
            });
        }
        // Offline with nothing cached, the list shows the no_data hint.
        network(null);
        Intent intent = new Intent(mApp, NewsActivity.class).putExtra("extra_title", "news");
        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listData);
        TextView hint = activity.findViewById(R.id.textHint);
        Idle.until(() -> hint.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.no_data), hint.getText().toString());

        // back online: the receiver reloads the empty list, page 0 from the server
        network(MOBILE);
        // The CONNECTIVITY_ACTION broadcast is what triggers the reload.
        mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Idle.until(() -> list.getAdapter().getCount() == 21);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(20, cached());

        // scrolled to the end: page 1 is not cached, so the server skips the first 20
        NewsFragment fragment = (NewsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // An idle scroll state on the laid-out list asks for the next page.
        fragment.onScrollStateChanged(laidOut(list), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Idle.until(() -> list.getAdapter().getCount() == 25);
        assertEquals(24, cached());
        // The loading footer is hidden again once the page has arrived.
        assertEquals(View.GONE, activity.findViewById(R.id.footer).getVisibility());

        // offline again, a new list comes from the cache, objectIds and times kept
        network(null);
        // The offline list reads only page 0 back from LocalNews: 20 rows, so 21 in the adapter.
        NewsActivity again = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();
        ListView cachedList = again.findViewById(R.id.listData);
        Idle.until(() -> cachedList.getAdapter().getCount() == 21);
        News first = (News) cachedList.getAdapter().getItem(0);
        // The first item's objectId and updatedAt match a stored row, so caching keeps the
        // server's identity and time.
        assertTrue(DataSupport.isExist(LocalNews.class, "objectId = ? and updatedAt = ?", first.getObjectId(),
                first.getUpdatedAt()));
    }

    @Test
    public void readerReplacesImagesOfflineOrWhenImagesAreOffAndKeepsOneReadRecord() {
        News news = new Gson().fromJson("{objectId:'Nw1',title:'t',content:'<img src=\"http://x.example/a.png\">'}",
                News.class);
        // Two passes: first offline, then on mobile data with images turned off off Wi-Fi. Both
        // must replace the remote src with the bundled default image.
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                network(null);
            } else {
                network(MOBILE);
                mConfig.setNoImageWhereNoWifi(true);
            }
            Activity from = Robolectric.buildActivity(Activity.class).get();
            ReadNewsActivity.open(from, news);
            ReadNewsActivity read = Robolectric.buildActivity(ReadNewsActivity.class,
                    shadowOf(from).getNextStartedActivity()).setup().get();
            WebView web = read.findViewById(R.id.webContent);
            Idle.until(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
            String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
            assertTrue(html, html.contains("src=\"file:///android_asset/ic_default.png\""));
            assertFalse(html.contains("x.example"));
        }
        Idle.until(() -> DataSupport.isExist(NewsReadRecord.class, "objectId = ?", "Nw1"));
        // Opening the same article twice leaves a single read record.
        assertEquals(1, DataSupport.where("objectId = ?", "Nw1").find(NewsReadRecord.class).size());
    }
}
