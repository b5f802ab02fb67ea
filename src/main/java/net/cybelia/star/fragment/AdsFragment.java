/*
 * Shows a looping, auto-advancing banner of cycle ads in a ViewPager whose height follows a
 * 650:300 aspect ratio. CycleAdManager loads ads when the view is created and again when
 * connectivity returns. onCycleAdLoaded wraps the list with a copy of the last ad in front and a
 * copy of the first ad at the end. onPageSelected maps those copies back to real pages, and the
 * idle scroll state jumps silently to the mapped page. A handler and a runnable drive
 * auto-advance, pausing while the user drags or soon after a release.
 */
package net.cybelia.star.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.ad.CycleAdManager;
import net.cybelia.star.ad.data.CycleAdData;
import net.cybelia.star.app.BaseViewPager;
import net.cybelia.star.app.MyHandler;
import net.cybelia.star.constant.Constants;
import net.cybelia.star.util.MobileClickAgent;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.ViewFactory;

public class AdsFragment extends BaseFragment implements ViewPager.OnPageChangeListener,CycleAdManager.CycleAdListener {

	/**
	 * Message codes for the handler. WHEEL advances a page, and WHEEL_WAIT only reschedules the
	 * check.
	 */
	private static final int WHEEL = 100;
	private static final int WHEEL_WAIT = 101;

	private static final int CYCLE_AD_WIDTH = 650;
	private static final int CYCLE_AD_HEIGHT = 300;
	
	public interface ImageCycleViewListener {
		public void onImageClick(CycleAdData data, int postion, View view);
	}

	private Context mContext;

	private BaseViewPager mParentViewPager;

	private BaseViewPager mViewPager;
	private RelativeLayout mViewPagerFragmentLayout;
	private LinearLayout mIndicatorLayout;
	private LayoutInflater mLayoutInflater;
	private List<ImageView> mImageViews = new ArrayList<ImageView>();
	private ImageView[] mIndicators;
	private ViewPagerAdapter mAdapter;

	/**
	 * Interval in milliseconds between auto-advance checks.
	 */
	private long mTime = 5000;
	private int mCurrentPosition = 0;

	private boolean mIsScrolling = false;

	// -----------------Data------------------
	private boolean mIsCycle = false;
	private boolean mIsWheel = false;
	/**
	 * Time of the last finger release or auto-advance. The runnable skips a turn if it was less
	 * than mTime - 500 ms ago.
	 */
	private long mReleaseTime = 0;
	private List<CycleAdData> mCycleAdList = new ArrayList<CycleAdData>();
	private CycleAdManager mCycleAdsManager;
	/**
	 * Stops the connectivity receiver from starting a second load while one is running.
	 * onCycleAdLoaded resets it.
	 */
	private boolean mLoading = false;

	private MyHandler mHandler;

	/**
	 * Sends WHEEL only if the pager has been left alone for most of an interval. Otherwise it
	 * sends WHEEL_WAIT, which reposts this runnable.
	 */
	final Runnable runnable = new Runnable() {
		public void run() {
			if (getActivity() == null || getActivity().isFinishing()) {
				return;
			}
			if (mIsWheel) {
				if (System.currentTimeMillis() - mReleaseTime > mTime - 500) {
					mHandler.sendEmptyMessage(WHEEL);
				} else {
					mHandler.sendEmptyMessage(WHEEL_WAIT);
				}
			}
		}
	};

	private ImageCycleViewListener mAdCycleViewListener = new ImageCycleViewListener() {

		@Override
		public void onImageClick(CycleAdData data, int postion,
				View imageView) {
			if (isCycle()) {
				String url = data.getUrl();
				String title = data.getName();
				String desc = data.getDesc();
				String imageUrl = data.getImage();
				NormalUtils.openWeb(getActivity(), title, desc, 0, imageUrl, url);
				if(Constants.RECORD_UMENG_EVENT) {
					MobileClickAgent.onEvent(mContext, "cycle_ad_click", title);
				}
			}
		}
	};
	
	private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				boolean connected = NetworkUtils.isConnected(context);
				if (connected && mCycleAdsManager != null && !mLoading) {
					mLoading = true;
					mCycleAdsManager.loadAds();
				}
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		mContext = getActivity().getBaseContext();
		View view = inflater.inflate(R.layout.fragment_ads, container, false);
		setLayoutParams(view);
		mViewPager = (BaseViewPager) view.findViewById(R.id.viewPager);
		mIndicatorLayout = (LinearLayout) view
				.findViewById(R.id.layout_viewpager_indicator);
		mViewPagerFragmentLayout = (RelativeLayout) view.findViewById(R.id.layout_viewpager_content);
		mViewPager.addOnPageChangeListener(this);

		// Both branches remove pending callbacks of the runnable before posting it again, so only
		// one auto-advance chain runs. The WHEEL branch does not change the page while the user is
		// dragging.
		mHandler = new MyHandler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == WHEEL && mImageViews.size() != 0) {
					if (!mIsScrolling) {
						int max = mImageViews.size() + 1;
						// With three ads there are five pages. From page 3 this moves to page 4,
						// the copy of the first ad, which onPageSelected maps back to page 1.
						int position = (mCurrentPosition + 1) % mImageViews.size();
						mViewPager.setCurrentItem(position, true);
						if (position == max) { // 最后一页时回到第一页
							mViewPager.setCurrentItem(1, false);
						}
					}
					mReleaseTime = System.currentTimeMillis();
					mHandler.removeCallbacks(runnable);
					mHandler.postDelayed(runnable, mTime);
				} else if (msg.what == WHEEL_WAIT && mImageViews.size() != 0) {
					mHandler.removeCallbacks(runnable);
					mHandler.postDelayed(runnable, mTime);
				}
			};
		};
		mCycleAdsManager = new CycleAdManager(mContext, this);
		mLoading = true;
		mCycleAdsManager.loadAds();
		
		IntentFilter intentFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		// Registered on the base context and paired with the unregister call in onDestroyView.
		mContext.registerReceiver(mConnectivityReceiver, intentFilter);
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContext.unregisterReceiver(mConnectivityReceiver);
		mViewPager.removeOnPageChangeListener(this);
		mHandler.removeCallbacksAndMessages(null);
	}

	private void setLayoutParams(View view) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		DisplayMetrics dm = NormalUtils.getDisplayMetrics(mContext);
		int widthPixels = dm.widthPixels;
		// A screen 1080 pixels wide gives 1080 * 300 / 650 = 498 after integer division.
		params.height = widthPixels * CYCLE_AD_HEIGHT / CYCLE_AD_WIDTH;
		view.setLayoutParams(params);
	}

	public void setData(List<ImageView> data, List<CycleAdData> cycleAdData) {
		setData(data, cycleAdData, 0);
	}

	/**
	 * setCycle must be called first, because the cycle mode sets both the indicator count and the
	 * starting page offset. An empty list hides the whole banner.
	 */
	public void setData(List<ImageView> data, List<CycleAdData> cycleAdData, int postion) {

		mCycleAdList = cycleAdData;

		this.mImageViews.clear();
		if (data.size() == 0) {
			mViewPagerFragmentLayout.setVisibility(View.GONE);
			return;
		}

		for (ImageView imageCycleViewListener : data) {
			this.mImageViews.add(imageCycleViewListener);
		}

		mIndicators = new ImageView[data.size()];

		if (mIsCycle) {
			// In cycle mode the two wrap-around copies get no indicator dot, so five pages give
			// three dots.
			mIndicators = new ImageView[data.size() - 2];
		}

		mIndicatorLayout.removeAllViews();
		for (int i = 0; i < mIndicators.length; i++) {
			View layout = mLayoutInflater.inflate(R.layout.view_cycle_viewpager_indicator, null);
			mIndicators[i] = (ImageView) layout.findViewById(R.id.image_indicator);
			mIndicatorLayout.addView(layout);
		}
		if(mIndicators.length > 1) {
			mIndicatorLayout.setVisibility(View.VISIBLE);
		} else {
			mIndicatorLayout.setVisibility(View.GONE);
		}
		mAdapter = new ViewPagerAdapter();
		setIndicator(0);
		mViewPager.setOffscreenPageLimit(3);
		mViewPager.setAdapter(mAdapter);

		int index = 0;
		if (postion >= 0 && postion < data.size()) {
			index = postion;
		}

		// In cycle mode page 0 is the copy of the last ad, so requested position 0 opens page 1.
		if (mIsCycle) {
			index++;
		}
		mViewPager.setCurrentItem(index);
	}

	public void setIndicatorCenter() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		mIndicatorLayout.setLayoutParams(params);
	}

	public void setCycle(boolean flag) {
		mIsCycle = flag;
	}

	public boolean isCycle() {
		return mIsCycle;
	}

	/**
	 * Also forces cycle mode on. It posts the runnable, so it needs the handler that onCreateView
	 * creates.
	 */
	public void setWheel(boolean flag) {
		mIsWheel = flag;
		mIsCycle = true;
		if (flag) {
			mHandler.postDelayed(runnable, mTime);
		}
	}

	public boolean isWheel() {
		return mIsWheel;
	}

	public void releaseHeight() {
		ViewGroup.LayoutParams params = getView().getLayoutParams();
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		refreshData();
	}

	public void setTime(int time) {
		this.mTime = time;
	}

	public void refreshData() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void hide() {
		mViewPagerFragmentLayout.setVisibility(View.GONE);
	}

	public BaseViewPager getViewPager() {
		return mViewPager;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// State 1 is dragging, which blocks auto-advance. State 0 is idle, which re-enables the
		// parent pager, restarts the release timer and jumps to the mapped page. State 2,
		// settling, only clears the scrolling flag.
		if (state == 1) { // viewPager在滚动
			mIsScrolling = true;
			return;
		} else if (state == 0) {
			if (mParentViewPager != null) {
				mParentViewPager.setScrollable(true);
			}
			mReleaseTime = System.currentTimeMillis();
			mViewPager.setCurrentItem(mCurrentPosition, false);
		}
		mIsScrolling = false;
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int postion) {
		// With three ads, max is 4. Page 0 maps to page 3 and page 4 maps to page 1, and the
		// indicator index is the mapped page minus one, so page 4 lights dot 0.
		int max = mImageViews.size() - 1;
		mCurrentPosition = postion;
		if (mIsCycle) {
			if (postion == 0) {
				mCurrentPosition = max - 1;
			} else if (postion == max) {
				mCurrentPosition = 1;
			}
			postion = mCurrentPosition - 1;
		}
		setIndicator(postion);
	}

	public void setScrollable(boolean flag) {
		mViewPager.setScrollable(flag);
	}

	public int getCurrentPostion() {
		return mCurrentPosition;
	}

	private void setIndicator(int index) {
		for (int i = 0; i < mIndicators.length; i++) {
			mIndicators[i].setBackgroundResource(R.drawable.icon_point);
		}

		// The focus dot is set only for an index below the dot count. All other dots are reset
		// first.
		if(mIndicators.length > index) {
			mIndicators[index].setBackgroundResource(R.drawable.icon_point_focus);
		}
	}

	public void disableParentViewPagerTouchEvent(BaseViewPager viewPager) {
		if (viewPager != null) {
			viewPager.setScrollable(false);
		}
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public View instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = mImageViews.get(position);
			if (mAdCycleViewListener != null) {
				// The click handler reads mCurrentPosition when the click happens, not the
				// position of this page, and uses it minus one as the ad index.
				if (mCurrentPosition <= mCycleAdList.size()) {
					imageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							mAdCycleViewListener.onImageClick(
									mCycleAdList.get(mCurrentPosition - 1),
									mCurrentPosition, v);
						}
					});
				}
			}
			container.addView(imageView);
			return imageView;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged recreate every page.
			return POSITION_NONE;
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			return v == o;
		}
	}

	@Override
	public void onCycleAdLoaded(List<CycleAdData> list) {
		// A null or empty list leaves the banner unchanged and only clears the loading flag.
		if (list != null && list.size() > 0) {
			List<ImageView> imageViews = new ArrayList<ImageView>();
			imageViews.add(ViewFactory.getImageView(mContext, list.get(list.size() - 1).getImage()));
			for (int i = 0; i < list.size(); i++) {
				imageViews.add(ViewFactory.getImageView(mContext, list.get(i).getImage()));
			}
			imageViews.add(ViewFactory.getImageView(mContext, list.get(0).getImage()));
			// Cycle mode is set before setData, and setWheel runs after setData so that
			// auto-advance starts only once there are pages.
			setCycle(true);
			setData(imageViews, list);
			setWheel(true);
			setTime(5000);
			setIndicatorCenter();
		}
		mLoading = false;
	}
}
