/*
 * Shows psychological tests in a swipeable pager with one tab per category. On creation it reads
 * and clears a stored update flag, posting an event if the flag was set. It then builds ten
 * categories and one fragment per category, and binds them to the pager and the tab strip. The
 * adapter looks up both mBodyFragments and mCategoryList by pager position, so the two must stay
 * in the same order. Selecting a page asks that page's fragment to start loading, unless it
 * reports a load already running.
 */
package net.cybelia.star.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.ypy.eventbus.EventBus;

import java.util.ArrayList;

import net.cybelia.star.R;
import net.cybelia.star.fragment.PsychologicalTestFragment;

public class PsychologicalTestActivity extends DiscoverBaseActivity implements View.OnClickListener {

    /**
     * Each id is handed to its page's fragment through setArguments and matches the slot initView
     * puts it in, e.g. CATEGORY_ID_IQ = 5 goes to list[5].
     */
    public static final int CATEGORY_ID_ALL = 0;
    public static final int CATEGORY_ID_LOVE = 1;
    public static final int CATEGORY_ID_CHARACTER = 2;
    public static final int CATEGORY_ID_INTEREST = 3;
    public static final int CATEGORY_ID_WEALTH = 4;
    public static final int CATEGORY_ID_IQ = 5;
    public static final int CATEGORY_ID_OCCUPATION = 6;
    public static final int CATEGORY_ID_SOCIAL = 7;
    public static final int CATEGORY_ID_HOAX = 8;
    public static final int CATEGORY_ID_COMPREHENSIVE = 9;

    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private PagerSlidingTabStrip mTabs;
    private ViewPager mBodyPager;

    private TestFragmentPagerAdapter mBodyPagerAdapter;
    private ArrayList<PsychologicalTestFragment> mBodyFragments;

    /**
     * Copied from config in onCreate, and the config flag is then reset to false, so the event
     * below fires only once per stored update.
     */
    private boolean mUpdatedOfPsychologicalTest = false;

    /**
     * Tab categories in page order; getPageTitle indexes this by pager position, so it must line
     * up with mBodyFragments.
     */
    private Category[] mCategoryList = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psychological_test);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mBodyPager = (ViewPager) findViewById(R.id.bodyPager);

        mBtnBack.setOnClickListener(this);
        // Page-change callbacks are registered on the tab strip, which is bound to the pager at
        // the end of initView.
        mTabs.setOnPageChangeListener(mOnPageChangeListener);

        mTextTitle.setText(R.string.psychological_test_title);

        mUpdatedOfPsychologicalTest = mConfig.getUpdatedOfPsychologicalTest();
        if (mUpdatedOfPsychologicalTest) {
            // Clearing before posting makes this one-shot: the next creation reads false and posts
            // nothing.
            mConfig.setUpdatedOfPsychologicalTest(false);

            // A plain string event on the default EventBus, delivered to whatever subscribers are
            // registered for String events.
            EventBus.getDefault().post("event_update_new");
        }

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTabs.destroy();
    }

    private void initView() {
        // Ten fixed slots, one per id constant; titles come from string resources so they follow
        // the device language.
        Category[] list = new Category[10];
        list[0] = new Category(CATEGORY_ID_ALL, getString(R.string.all));
        list[1] = new Category(CATEGORY_ID_LOVE, getString(R.string.love));
        list[2] = new Category(CATEGORY_ID_CHARACTER, getString(R.string.character));
        list[3] = new Category(CATEGORY_ID_INTEREST, getString(R.string.interest));
        list[4] = new Category(CATEGORY_ID_WEALTH, getString(R.string.wealth));
        list[5] = new Category(CATEGORY_ID_IQ, getString(R.string.iq));
        list[6] = new Category(CATEGORY_ID_OCCUPATION, getString(R.string.occupation));
        list[7] = new Category(CATEGORY_ID_SOCIAL, getString(R.string.sociality));
        list[8] = new Category(CATEGORY_ID_HOAX, getString(R.string.hoax));
        list[9] = new Category(CATEGORY_ID_COMPREHENSIVE, getString(R.string.comprehensive));
        mCategoryList = list;

        int count = mCategoryList.length;
        // With the limit equal to the page count (10), every page's fragment is kept once created,
        // so swiping back does not rebuild it or lose its loaded state.
        mBodyPager.setOffscreenPageLimit(count);

        // 初使化Fragment
        mBodyFragments = new ArrayList<>(count);

        for (Category category : mCategoryList) {
            // All ten slots are filled above, so the fragment list also has 10 entries and
            // fragment i pairs with list[i].
            if (category != null) {
                PsychologicalTestFragment fragment = new PsychologicalTestFragment();
                fragment.setArguments(category.getId());
                mBodyFragments.add(fragment);
            }
        }

        // The adapter serves these prebuilt fragments rather than creating new ones in getItem.
        mBodyPagerAdapter = new TestFragmentPagerAdapter(mFragmentManager);
        mBodyPager.setAdapter(mBodyPagerAdapter);
        // Bound after setAdapter so the strip can read the count and the titles from getPageTitle.
        mTabs.setViewPager(mBodyPager);
    }

    @Override
    public void onClick(View view) {
        if (view == mBtnBack) {
            finish();
        }
    }

    private static final class Category {

        private int id;
        private String title;

        public Category(int id, String title) {
            this.id = id;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public String toString() {
            return "Category [id=" + id + ", title=" + title + "]";
        }
    }

    private class TestFragmentPagerAdapter extends FragmentPagerAdapter {

        public TestFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A bad position returns null instead of throwing an index error.
            if (mBodyFragments == null || position < 0 || position >= mBodyFragments.size()) {
                return null;
            }

            return mBodyFragments.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // An out-of-range position or an empty slot gets the literal "unknown" as its tab
            // text.
            if (mCategoryList == null || position < 0 || position >= mCategoryList.length) {
                return "unknown";
            }

            Category o = mCategoryList[position];
            if (o == null) {
                return "unknown";
            }

            return o.getTitle();
        }

        @Override
        public int getCount() {
            // The tab count follows the fragment list, not the category array.
            return mBodyFragments != null ? mBodyFragments.size() : 0;
        }
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Pages load lazily: a fragment fetches only when its page is selected, and the
            // isLoading check keeps a second start from overlapping one in progress.
            if (mBodyFragments != null && position < mBodyFragments.size()) {
                PsychologicalTestFragment fragment = mBodyFragments.get(position);
                if (fragment != null) {
                    if (!fragment.isLoading()) {
                        fragment.startLoad();
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
