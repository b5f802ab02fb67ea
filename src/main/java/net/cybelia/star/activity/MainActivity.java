/*
 * Hosts the app's main screen: four fragments in a ViewPager driven by a radio-button tab bar,
 * plus a header with a constellation button and a popup menu. Tab checks and page swipes feed each
 * other through onCheckedChanged and onPageSelected, both keyed by the ITEM_ID constants, so the
 * order in which initView adds fragments must match those constants. Startup may start location
 * requests, and it runs the update check, starts the notify service and cancels a posted
 * notification. Leaving needs two back presses, and the first press may show a one-time rating
 * prompt once the app has run for two days.
 */
package net.cybelia.star.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

import net.cybelia.star.NotifyService;
import net.cybelia.star.R;
import net.cybelia.star.app.PopupMenu;
import net.cybelia.star.bmob.User;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.fragment.ConstellationFragment;
import net.cybelia.star.fragment.DiscoverFragment;
import net.cybelia.star.fragment.MyFragment;
import net.cybelia.star.fragment.NewsFragment;
import net.cybelia.star.permission.PermissionAgent;
import net.cybelia.star.service.BaiduLocationService;
import net.cybelia.star.update.AppUpdateAgent;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;
import net.cybelia.star.view.FlagRadioButton;

public class MainActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, RadioGroup.OnCheckedChangeListener {

    /**
     * Popup menu item ids. The click listener compares them with its id argument, so each must be
     * unique among the items added in initMenu.
     */
    private static final int ID_FEEDBACK = 1;
    private static final int ID_RECOMMEND = 2;
    private static final int ID_BLOCK_ADS = 3;
    private static final int ID_SHARE_APP = 4;
    private static final int ID_LIKE_APP = 5;
    private static final int ID_ABOUT = 6;

    /**
     * Number of pages. It sizes the fragment list and sets the pager's offscreen limit.
     */
    private static final int COUNT_FRAGMENT = 4;

    /**
     * Pager positions. They match the order in which fragments are appended to mFragments in
     * initView.
     */
    private static final int ITEM_ID_CONSTELLATION = 0;
    private static final int ITEM_ID_DISCOVER = 1;
    private static final int ITEM_ID_NEWS = 2;
    private static final int ITEM_ID_MY = 3;

    private RadioGroup mGroupTabs;
    private FlagRadioButton mBtnConstellation, mBtnNews, mBtnMy, mBtnDiscover;
    private ViewPager mBodyPager;
    private MainFragmentPagerAdapter mPagerAdapter;
    private ArrayList<Fragment> mFragments;
    private MyFragment mMyFragment;
    private ConstellationFragment mConstellationFragment;
    private NewsFragment mNewsFragment;
    private DiscoverFragment mDiscoverFragment;

    private ImageButton mImageConstellation;
    private ImageButton mImageMenu;

    private BaiduLocationService mBaiduLocationService;
    private PopupMenu mPopupMenu;

    /**
     * Set once the rating prompt has been shown, so it appears at most once per activity instance,
     * whatever the stored flag says.
     */
    private boolean mLikeApp = false;

    private PermissionAgent mPermissionAgent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Location requests start only when this build constant enables them. For the same reason,
        // onDestroy checks mBaiduLocationService for null.
        if (Constants.OPEN_BAIDU_LOCATION) {
            mBaiduLocationService = BaiduLocationService.getInstance(getBaseContext());
            mBaiduLocationService.startRequestLocation();
        }

        mPermissionAgent = PermissionAgent.create(this);

        // 如果未选择过星座，则显示星座配置界面给用户选着
        if (mConfig.getConstellationId() < 0) {
            switchConstellation();
        }
        // initView must run before the badge setters below, because they dereference the tab
        // buttons it looks up.
        initView();
        initMenu();

        // The update agent gets the permission agent, and onRequestPermissionsResult forwards
        // permission results to that same agent.
        AppUpdateAgent.update(this, mPermissionAgent);

        // 记录首次启动时间，用于之后提示用户评价应用
        recordStartAppTime();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted under id 1000, if there is one, when the main screen
        // opens.
        notificationManager.cancel(1000);

        // Restores both 'new' badges from stored flags, so they survive restarts.
        setUpdatedOfPsychologicalTest(mConfig.getUpdatedOfPsychologicalTest());
        setUpdatedOfNews(mConfig.getUpdatedOfNews());
        NotifyService.open(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBaiduLocationService != null) {
            mBaiduLocationService.destroy();
        }
        // Detaches this activity from the pager, which has held it as a page-change listener since
        // initView.
        mBodyPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the request code is forwarded. The permission and grant arrays are not passed on.
        mPermissionAgent.onRequestPermissionsResult(requestCode);
    }

    /**
     * Stores the first launch time only once. It is written only while the stored value is still 0
     * and the user has not yet liked this version. displayForceRating measures the two-day wait
     * from this value.
     */
    private void recordStartAppTime() {
        boolean likeAppVersion = mConfig.getLikeAppOfVersion();
        if (!likeAppVersion && mConfig.getStartAppTime() == 0L) {
            long currentTime = System.currentTimeMillis();
            mConfig.setStartAppTime(currentTime);
        }
    }

    private void createShortCut() {
        boolean created = mConfig.getCreateShortCut();
        if (!created) {
            createShortCut(false);
        }
    }

    /**
     * Looks up views, wires listeners and fills the pager. Checking the constellation button at
     * the end fires onCheckedChanged, which selects page 0, so the bar and the pager start in
     * step.
     */
    private void initView() {
        mBtnConstellation = (FlagRadioButton) findViewById(R.id.btnConstellation);
        mBtnNews = (FlagRadioButton) findViewById(R.id.btnNews);
        mBtnDiscover = (FlagRadioButton) findViewById(R.id.btnDiscover);
        mBtnMy = (FlagRadioButton) findViewById(R.id.btnMy);
        mGroupTabs = (RadioGroup) findViewById(R.id.groupTabs);
        mBodyPager = (ViewPager) findViewById(R.id.bodyPager);
        mImageConstellation = (ImageButton) findViewById(R.id.imageConstellation);
        mImageMenu = (ImageButton) findViewById(R.id.imageMenu);

        mImageConstellation.setOnClickListener(this);
        mImageMenu.setOnClickListener(this);
        // The limit counts pages on each side of the current one. With four pages, a limit of 4
        // keeps every fragment alive, so each tab keeps its state when the user switches away.
        mBodyPager.setOffscreenPageLimit(COUNT_FRAGMENT);

        mFragments = new ArrayList<>(COUNT_FRAGMENT);
        mConstellationFragment = new ConstellationFragment();
        mFragments.add(mConstellationFragment);
        mDiscoverFragment = new DiscoverFragment();
        mFragments.add(mDiscoverFragment);
        mNewsFragment = new NewsFragment();
        mFragments.add(mNewsFragment);
        mMyFragment = new MyFragment();
        mFragments.add(mMyFragment);
        // The adapter reads mFragments, so the list must be filled before setAdapter is called.
        mPagerAdapter = new MainFragmentPagerAdapter(mFragmentManager);
        mBodyPager.setAdapter(mPagerAdapter);
        mBodyPager.addOnPageChangeListener(this);

        mGroupTabs.setOnCheckedChangeListener(this);

        mBtnConstellation.setChecked(true);
    }

    /**
     * Builds the header menu. Each item carries one of the ID constants, which comes back as the
     * id argument of mPopupMenuClickListener.
     */
    private void initMenu() {
        mPopupMenu = new PopupMenu(this);
        mPopupMenu.addItem(ID_LIKE_APP, R.drawable.ic_menu_star, R.string.like_the_version_app);
        mPopupMenu.addItem(ID_FEEDBACK, R.drawable.ic_menu_feedback, R.string.feedback);
        mPopupMenu.addItem(ID_SHARE_APP, R.drawable.ic_menu_share, R.string.share_app);
        mPopupMenu.addItem(ID_ABOUT, R.drawable.ic_menu_about, R.string.about);
        mPopupMenu.setOnItemClickListener(mPopupMenuClickListener);
    }

    /**
     * Dispatches a menu pick by its id. It then dismisses the menu every time, even when the id
     * matches no branch.
     */
    private AdapterView.OnItemClickListener mPopupMenuClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, final long id) {
            if (ID_FEEDBACK == id) {
                NormalUtils.openFeedback(MainActivity.this);
            } else if (ID_RECOMMEND == id) {
                MyAppsActivity.open(MainActivity.this);
            } else if (ID_BLOCK_ADS == id) {
                // The ad-blocking screen needs a signed-in user. Without one, the login screen
                // opens instead.
                boolean login = UserUtils.isLogin(User.getCurrentUser(User.class));
                if (login) {
                    VipActivity.open(MainActivity.this);
                } else {
                    LoginActivity.open(MainActivity.this);
                }
            } else if (ID_SHARE_APP == id) {
                shareApp();
            } else if (ID_LIKE_APP == id) {
                // Opens the store page for this app, identified by its package name.
                NormalUtils.installAppOnMarket(MainActivity.this, "net.cybelia.star");
            } else if (ID_ABOUT == id) {
                AboutActivity.open(MainActivity.this);
            }
            mPopupMenu.dismiss();
        }
    };

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    /**
     * Keeps the tab bar in step with swipes. Checking a button calls onCheckedChanged, which asks
     * the pager for the page it already shows, so the round trip stops there.
     */
    @Override
    public void onPageSelected(int which) {
        if (which == ITEM_ID_CONSTELLATION) {
            mBtnConstellation.setChecked(true);
        } else if (which == ITEM_ID_NEWS) {
            mBtnNews.setChecked(true);
            // Despite its name, this variable holds the stored 'news updated' flag. Opening the
            // news page clears both the flag and the tab badge.
            boolean readed = mConfig.getUpdatedOfNews();
            if (readed) {
                mConfig.setUpdatedOfNews(false);
                setUpdatedOfNews(false);
            }
        } else if (which == ITEM_ID_DISCOVER) {
            mBtnDiscover.setChecked(true);
        } else if (which == ITEM_ID_MY) {
            mBtnMy.setChecked(true);
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onEventMainThread(String event) {
        if ("event_update_new".equals(event)) {
            setUpdatedOfPsychologicalTest(mConfig.getUpdatedOfPsychologicalTest());
        } else if ("event_refresh_language".equals(event)) {
            recreate();
        }
    }

    /**
     * Psychological-test updates are shown as a badge on the discover tab.
     */
    public void setUpdatedOfPsychologicalTest(boolean updated) {
        mBtnDiscover.setNew(updated);
    }

    public void setUpdatedOfNews(boolean updated) {
        mBtnNews.setNew(updated);
    }

    /**
     * Serves the prebuilt fragments by position. A missing list gives a count of 0, and a position
     * out of range gives null.
     */
    private class MainFragmentPagerAdapter extends FragmentPagerAdapter {

        public MainFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            if (mFragments != null && position >= 0 && position < mFragments.size()) {
                return mFragments.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            if (mFragments != null) {
                return mFragments.size();
            }
            return 0;
        }
    }

    /**
     * Time of the last back press that did not exit. Its start value of 0 means the first press
     * always takes the toast branch.
     */
    private long mExitTime = 0L;
    /**
     * Both rating-prompt callbacks mark this version as liked. That stops the prompt, and it stops
     * recordStartAppTime from writing a start time.
     */
    private Callback mEncourage = new Callback() {

        @Override
        public void callback() {
            NormalUtils.installAppOnMarket(MainActivity.this, "net.cybelia.star");
            mConfig.setLikeAppOfVersion(true);
        }
    };

    private Callback mComplain = new Callback() {

        @Override
        public void callback() {
            NormalUtils.openFeedback(MainActivity.this);
            mConfig.setLikeAppOfVersion(true);
        }
    };

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit the activity. Example: a press at t=10000 shows the
        // toast and stores 10000. A press at 11500 gives 1500, which is not over 2000, so the
        // activity closes. A press at 12500 would show the toast again instead.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            toast(R.string.exit_again);
            mExitTime = System.currentTimeMillis();
            boolean displayForceRating = displayForceRating();

            //       如果还没有点过赞，并且，运行超过2天，则提示用户评价应用
            if (!mConfig.getLikeAppOfVersion() && !mLikeApp && displayForceRating && mOnlineDisplayAds) {
                // All four conditions must hold: this version is not yet liked, the prompt has not
                // been shown by this instance, two days have passed, and the inherited
                // mOnlineDisplayAds switch is on.
                evaluateApp(mEncourage, mComplain);
                mLikeApp = true;
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Returns true once more than two days (172,800,000 ms) have passed since the stored start
     * time. With a start time of 0 the difference is the whole current epoch time, so the result
     * is true as well.
     */
    private boolean displayForceRating() {
        boolean forceRating = true;
        long startAppTime = mConfig.getStartAppTime();
        if (System.currentTimeMillis() - startAppTime <= 2 * 24 * 60 * 60 * 1000) {
            forceRating = false;
        }
        return forceRating;
    }

    @Override
    public void onClick(View view) {
        // The constellation button reopens the picker. The menu button drops the popup below
        // itself.
        if (view == mImageConstellation) {
            switchConstellation();
        } else if (view == mImageMenu) {
            if (mPopupMenu != null) {
                mPopupMenu.showAsDropDown(mImageMenu);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int which) {
        if (which == R.id.btnConstellation) {
            mBodyPager.setCurrentItem(ITEM_ID_CONSTELLATION);
        } else if (which == R.id.btnNews) {
            mBodyPager.setCurrentItem(ITEM_ID_NEWS);
        } else if (which == R.id.btnDiscover) {
            mBodyPager.setCurrentItem(ITEM_ID_DISCOVER);
        } else if (which == R.id.btnMy) {
            mBodyPager.setCurrentItem(ITEM_ID_MY);
        }
    }

    /**
     * Starts the activity from any context, with no extras.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }
}
