/*
 * Shows the user's error records on two swipeable tabs, psychological tests and news, using a
 * ViewPager whose tab strip is a PagerSlidingTabStrip. initView builds the title array and the
 * fragment list in the same order, so index 0 pairs the test title with the test fragment and
 * index 1 pairs news with news. The pager adapter reads both from the activity's fields. The strip
 * is bound after the adapter is set, and it is released in onDestroy.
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
import net.cybelia.star.fragment.NewsErrorFragment;
import net.cybelia.star.fragment.PsychologicalTestErrorFragment;

/**
 * 我错在哪儿
 * 
 */
public class ErrorsActivity extends BaseActivity implements View.OnClickListener {

    private ImageButton mBtnBack;
    private PagerSlidingTabStrip mTabs;
    private ViewPager mBodyPager;
    private TextView mTextTitle;

    private ArrayList<Fragment> mBodyFragments;
    private ErrorsFragmentPagerAdapter mBodyPagerAdapter;
    /**
     * Tab titles, indexed in step with mBodyFragments.
     */
    private String mTitles[] = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_errors);

        mTextTitle = (TextView)findViewById(R.id.textTitle);
        mBtnBack = (ImageButton)findViewById(R.id.btnBack);
        mTabs = (PagerSlidingTabStrip)findViewById(R.id.tabs);
        mBodyPager = (ViewPager)findViewById(R.id.bodyPager);

        mBtnBack.setOnClickListener(this);

        mTextTitle.setText(R.string.my_report_error_label);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTabs.destroy();
    }

    private void initView() {
        mTitles = new String[] {getString(R.string.test_label), getString(R.string.news_label)};

        // Fragments are added in the same order as mTitles; reordering one without the other would
        // put the wrong title over a page.
        mBodyFragments = new ArrayList<Fragment>(mTitles.length);
        PsychologicalTestErrorFragment psyErrorFragment = new PsychologicalTestErrorFragment();
        mBodyFragments.add(psyErrorFragment);
        NewsErrorFragment newsErrorFragment = new NewsErrorFragment();
        mBodyFragments.add(newsErrorFragment);
        mBodyPagerAdapter = new ErrorsFragmentPagerAdapter(mFragmentManager);
        mBodyPager.setAdapter(mBodyPagerAdapter);

        // PagerSlidingTabStrip takes its tab count and titles from the pager's adapter, so this
        // call must come after setAdapter.
        mTabs.setViewPager(mBodyPager);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        }
    }

    private class ErrorsFragmentPagerAdapter extends FragmentPagerAdapter {

        public ErrorsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions outside the list give null; the count reported by getCount keeps the pager
            // within range.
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
            // Fallback label for any position with no matching entry in mTitles.
            return "unknown";
        }

        @Override
        public int getCount() {
            // The page count follows the fragment list, not mTitles, so the two arrays must stay
            // the same length.
            if (mBodyFragments != null) {
                return mBodyFragments.size();
            }
            return 0;
        }

    }

    public static void open(Context context) {
        Intent intent = new Intent(context, ErrorsActivity.class);
        context.startActivity(intent);
    }

}
