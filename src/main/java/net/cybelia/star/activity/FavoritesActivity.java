/*
 * Shows the user's saved favorites on two swipeable tabs, psychological tests and news, using a
 * ViewPager whose tab strip is a PagerSlidingTabStrip. initView builds the title array and the
 * fragment list in the same order, so each index pairs one title with its page. The pager adapter
 * reads both from the activity's fields. The strip is bound after the adapter is set, and it is
 * released in onDestroy.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;

import java.util.ArrayList;

import net.cybelia.star.R;
import net.cybelia.star.fragment.NewsFavoritesFragment;
import net.cybelia.star.fragment.PsychologicalTestFavoritesFragment;

/**
 * 我的收藏
 * 
 */
public class FavoritesActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mBtnBack;
    private PagerSlidingTabStrip mTabs;
    private ViewPager mBodyPager;
    private TextView mTextTitle;

    private ArrayList<Fragment> mBodyFragments;
    private FavoritesFragmentPagerAdapter mBodyPagerAdapter;
    /**
     * Tab titles, indexed in step with mBodyFragments.
     */
    private String mTitles[] = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favorites);

        mTextTitle = (TextView)findViewById(R.id.textTitle);
        mBtnBack = (ImageButton)findViewById(R.id.btnBack);
        mTabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        mBodyPager = (ViewPager)findViewById(R.id.bodyPager);

        mBtnBack.setOnClickListener(this);

        mTextTitle.setText(R.string.my_favorites_label);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTabs.destroy();
    }

    private void initView() {
        mTitles = new String[] {getString(R.string.test_label), getString(R.string.news_label)};

        // The test fragment is added first and the news fragment second, matching the order of
        // mTitles above; changing one order without the other mismatches tabs and pages.
        mBodyFragments = new ArrayList<Fragment>(mTitles.length);
        PsychologicalTestFavoritesFragment psyFavoritesFragment = new PsychologicalTestFavoritesFragment();
        mBodyFragments.add(psyFavoritesFragment);
        NewsFavoritesFragment newsFavoritesFragment = new NewsFavoritesFragment();
        mBodyFragments.add(newsFavoritesFragment);
        mBodyPagerAdapter = new FavoritesFragmentPagerAdapter(mFragmentManager);
        mBodyPager.setAdapter(mBodyPagerAdapter);

        // The strip reads its tab count and page titles from the pager's adapter, so the adapter
        // must already be set when this runs.
        mTabs.setViewPager(mBodyPager);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        }
    }

    private class FavoritesFragmentPagerAdapter extends FragmentPagerAdapter {

        public FavoritesFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for positions outside the list; getCount keeps the pager from asking
            // for them.
            if (mBodyFragments != null && position >= 0 && position < mBodyFragments.size()) {
                return mBodyFragments.get(position);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (mTitles != null && position >= 0 && position < mTitles.length) {
                return mTitles[position];
            }
            // Label shown for any position that has no entry in mTitles.
            return "unknown"; //$NON-NLS-1$
        }

        @Override
        public int getCount() {
            // The page count comes from the fragment list, so mTitles must have at least as many
            // entries to avoid the fallback label.
            if (mBodyFragments != null) {
                return mBodyFragments.size();
            }
            return 0;
        }

    }

    public static void open(Context context) {
        Intent intent = new Intent(context, FavoritesActivity.class);
        context.startActivity(intent);
    }

}
