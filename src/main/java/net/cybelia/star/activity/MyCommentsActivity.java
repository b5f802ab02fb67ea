/*
 * Shows the current user's comments in two swipeable tabs, one for test comments and one for news
 * comments. initView builds the tab titles and a matching list of fragments, giving each fragment
 * the current user. It then sets a CommentsFragmentPagerAdapter on the pager and attaches the tab
 * strip to that pager.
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
import net.cybelia.star.bmob.User;
import net.cybelia.star.fragment.MyNewsCommentFragment;
import net.cybelia.star.fragment.MyPsychologicalTestCommentFragment;

public class MyCommentsActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTextTitle;
    private ImageButton mBtnBack;

    private PagerSlidingTabStrip mTabs;
    private ViewPager mBodyPager;

    private CommentsFragmentPagerAdapter mBodyPagerAdapter;
    private ArrayList<Fragment> mBodyFragments;
    /**
     * Tab titles, aligned by index with mBodyFragments. The adapter reads both by position.
     */
    private String[] mTitles = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_comments);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        mBodyPager = (ViewPager) findViewById(R.id.bodyPager);
        mBtnBack.setOnClickListener(this);

        mTextTitle.setText(R.string.my_comments_label);

        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTabs.destroy();
    }

    private void initView() {
        // The order here must match the order in which fragments are added below, or the tabs
        // would show the wrong titles.
        mTitles = new String[]{
                getString(R.string.test_label),
                getString(R.string.news_label),
        };

        // The same current-user object is handed to both fragments as their argument.
        User user = User.getCurrentUser(User.class);
        mBodyFragments = new ArrayList<>(mTitles.length);
        MyPsychologicalTestCommentFragment psychologicalTestCommentFragment = new MyPsychologicalTestCommentFragment();
        psychologicalTestCommentFragment.setArguments(user);
        mBodyFragments.add(psychologicalTestCommentFragment);

        MyNewsCommentFragment newsCommentFragment = new MyNewsCommentFragment();
        newsCommentFragment.setArguments(user);
        mBodyFragments.add(newsCommentFragment);

        mBodyPagerAdapter = new CommentsFragmentPagerAdapter(mFragmentManager);
        mBodyPager.setAdapter(mBodyPagerAdapter);

        // Comes after setAdapter, because the tab strip reads the page count and titles from the
        // pager's adapter when it is attached.
        mTabs.setViewPager(mBodyPager);
    }

    @Override
    public void onClick(View view) {
        if (view == mBtnBack) {
            finish();
        }
    }

    public static void open(Context context) {
        Intent intent = new Intent(context, MyCommentsActivity.class);
        context.startActivity(intent);
    }

    /**
     * Pages come from the prebuilt list, and a null list gives zero pages. A title position
     * outside the array falls back to the literal "unknown".
     */
    private class CommentsFragmentPagerAdapter extends FragmentPagerAdapter {

        public CommentsFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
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
            return "unknown";
        }

        @Override
        public int getCount() {
            if (mBodyFragments != null) {
                return mBodyFragments.size();
            }
            return 0;
        }
    }
}
