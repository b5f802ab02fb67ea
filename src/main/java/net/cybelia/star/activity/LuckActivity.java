/*
 * Shows horoscope readings in six swipeable tabs, each backed by its own LuckFragment. initView
 * builds the category list, creates one fragment per category with that category's id and the
 * configured constellation id, and binds the adapter to the pager and the tab strip. The adapter
 * reads fragments from mBodyFragments and titles from mCategoryList by the same index, so the two
 * lists must stay in step. When a page becomes selected its fragment starts loading, unless it is
 * already loading. The right action button calls switchConstellation.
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
import net.cybelia.star.fragment.LuckFragment;

public class LuckActivity extends DiscoverBaseActivity implements
		View.OnClickListener {

	private TextView mTextTitle;

	private ImageButton mBtnBack;
	private ImageButton mBtnRight;
	private PagerSlidingTabStrip mTabs;
	private ViewPager mBodyPager;

	private LuckFragmentPagerAdapter mBodyPagerAdapter;

	private ArrayList<LuckFragment> mBodyFragments;

	private Category[] mCategoryList = null;

	/**
	 * Registered through mTabs rather than directly on the pager; only page selection is handled,
	 * and scroll events are ignored.
	 */
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
			// Loading is deferred until a page is selected; the size check ignores an index past
			// the fragment list.
			if (mBodyFragments != null && index < mBodyFragments.size()) {
				LuckFragment fragment = mBodyFragments.get(index);
				if (fragment != null && !fragment.isLoading()) {
					fragment.startLoad();
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luck);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mBtnRight = (ImageButton) findViewById(R.id.btnRight);
		mTabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		mBodyPager = (ViewPager) findViewById(R.id.bodyPager);

		mBtnBack.setOnClickListener(this);
		mTabs.setOnPageChangeListener(mOnPageChangeListener);

		mTextTitle.setText(R.string.more_luck_detailed);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setImageResource(R.drawable.ic_actionbar_constellation);
		mBtnRight.setOnClickListener(this);

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mTabs.destroy();
	}

	private void initView() {
		// 今日、明日、本周、本月、今年、爱情
		mCategoryList = new Category[] {
				new Category(0,
						getString(R.string.today_constellation_label)),
				new Category(1,
						getString(R.string.tomorrow_constellation_label)),
				new Category(2,
						getString(R.string.week_constellation_label)),
				new Category(3,
						getString(R.string.month_constellation_label)),
				new Category(4,
						getString(R.string.year_constellation_label)),
				new Category(5,
						getString(R.string.love_constellation_label)), };

		int count = mCategoryList.length;
		// With the limit equal to the page count, every page stays alive while swiping, so a
		// fragment that has loaded keeps its content instead of being recreated.
		mBodyPager.setOffscreenPageLimit(count);
		mBodyFragments = new ArrayList<LuckFragment>(count);
		LuckFragment fragment;
		// Read once, so every fragment gets the same constellation id; the fragments differ only
		// in category id, 0 to 5.
		int id = mConfig.getConstellationId();
		for (Category item : mCategoryList) {
			// Every entry is non-null here, so each category gets a fragment and the fragment list
			// lines up index for index with mCategoryList.
			if (item != null) {
				fragment = new LuckFragment();
				fragment.setArguments(item.getId(), id);
				mBodyFragments.add(fragment);
			}
		}
		mBodyPagerAdapter = new LuckFragmentPagerAdapter(mFragmentManager);
		mBodyPager.setAdapter(mBodyPagerAdapter);
		mTabs.setViewPager(mBodyPager);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		} else if (v == mBtnRight) {
			switchConstellation();
		}
	}

	/**
	 * 打开星座运势界面
	 */
	public static void open(Context context) {
		Intent intent = new Intent(context, LuckActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Pairs the category id handed to LuckFragment with the title shown on its tab.
	 */
	private final static class Category {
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

	private class LuckFragmentPagerAdapter extends FragmentPagerAdapter {

		public LuckFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// Hands back the prebuilt fragment for the position; getCount keeps the pager inside
			// this range.
			if (mBodyFragments != null && index >= 0
					&& index < mBodyFragments.size()) {
				return mBodyFragments.get(index);
			}

			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles come from mCategoryList at the same index as the fragment, e.g. position 5
			// gives the love label.
			if (mCategoryList != null && position >= 0
					&& position < mCategoryList.length) {
				Category item = mCategoryList[position];
				if (item != null) {
					return item.getTitle();
				}
			}
			// Fallback title for a position with no category.
			return "unknown";
		}

		@Override
		public int getCount() {
			// The page count follows the fragment list, which is six once initView has run.
			if (mBodyFragments != null) {
				return mBodyFragments.size();
			}

			return 0;
		}

	}
}
