/*
 * Shows the reading records on two swipeable pages: psychological test records first, then news
 * records. A tab strip sits above the pages, and a back button closes the screen. onCreate looks
 * up the views and then calls initView. initView fills the title array and the fragment list
 * before it creates the pager adapter. The inner adapter reads those two outer fields by index, so
 * the title at position n labels the fragment at position n.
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
import net.cybelia.star.fragment.NewsRecordFragment;
import net.cybelia.star.fragment.PsychologicalTestRecordFragment;

/**
 * 阅读记录查看
 *
 * @ClassName: ReadRecordActivity
 */
public class ReadRecordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Runs parallel to mBodyFragments: entry n is the tab label for page n, so both must be filled
     * in the same order.
     */
    private String[] mTitles = null;
    private ArrayList<Fragment> mBodyFragments = null;

    private TextView mTextTitle = null;
    private ImageButton mBtnBack = null;
    private PagerSlidingTabStrip mTabs = null;
    private ViewPager mBodyPager = null;
    private RecordFragmentPagerAdapter mBodyPagerAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_record);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mBodyPager = (ViewPager) findViewById(R.id.bodyPager);

        mBtnBack.setOnClickListener(this);
        mTextTitle.setText(R.string.read_record_label);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTabs.destroy();
    }

    /**
     * Must run after onCreate has found the views. The lists are filled before setAdapter because
     * the adapter reports its count from them. The tab strip is bound last, once the pager has an
     * adapter whose page titles it can show.
     */
    private void initView() {
        mTitles = new String[]{getString(R.string.test_label),
                getString(R.string.news_label)};
        mBodyFragments = new ArrayList<Fragment>(mTitles.length);
        PsychologicalTestRecordFragment psychologicalTestRecordFragment = new PsychologicalTestRecordFragment();
        mBodyFragments.add(psychologicalTestRecordFragment);
        NewsRecordFragment newsRecordFragment = new NewsRecordFragment();
        mBodyFragments.add(newsRecordFragment);

        mBodyPagerAdapter = new RecordFragmentPagerAdapter(mFragmentManager);
        mBodyPager.setAdapter(mBodyPagerAdapter);

        mTabs.setViewPager(mBodyPager);
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        }
    }

    /**
     * Starts the screen with a plain intent carrying no extras.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, ReadRecordActivity.class);
        context.startActivity(intent);
    }

    private class RecordFragmentPagerAdapter extends FragmentPagerAdapter {
        public RecordFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for positions outside the list; the pager only asks for positions below
            // getCount, which comes from the same list.
            if (mBodyFragments != null && position >= 0 && position < mBodyFragments.size()) {
                return mBodyFragments.get(position);
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Falls back to the literal "unknown" if the title array is shorter than the fragment
            // list or not yet filled.
            if (mTitles != null && position >= 0 && position < mTitles.length) {
                return mTitles[position];
            }
            return "unknown";
        }

        @Override
        public int getCount() {
            // Reports zero pages until initView has filled the list.
            if (mBodyFragments != null) {
                return mBodyFragments.size();
            }
            return 0;
        }
    }
}
