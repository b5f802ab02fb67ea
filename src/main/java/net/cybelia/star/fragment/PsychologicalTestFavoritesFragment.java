/*
 * Lists the user's favorite psychological tests, most recently favored first, in an endless list
 * that reads 20 rows at a time. LoadDataTask reads a page of stored favorites in the background
 * and turns each row into a PsychologicalTest. ProcessDataTask translates those objects, and
 * initData appends them and updates the footer and the empty hint. Scrolling to the end loads the
 * next page, a tap opens the test in the reader and a long press removes the favorite after
 * confirmation. mLoadToken, raised by every loadData call, lets only the newest load change the
 * list.
 */
package net.cybelia.star.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.activity.ReadPsychologicalTestActivity;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.litepal.PsychologicalTestFavorites;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.crud.DataSupport;

/**
 * 心理测试收藏
 * 
 */
public class PsychologicalTestFavoritesFragment extends BaseFragment implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	
	private ListView mListData;
	private TextView mTextHint;
	private DataAdapter mAdapter;
	private Context mContext;
	private View mProgress;
	private View mFooter;
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Zero-based page index. Each page holds 20 rows, so page n starts at offset n * 20, less
	 * the rows deleted from the list since the last refresh.
	 */
	private int mPage = 0;
	/**
	 * Counts rows removed both from storage and from the list since the last refresh. With 2 such
	 * deletions, page 1 reads from offset 18, so the rows that moved forward are not skipped.
	 */
	private int mDeletedCount = 0;
	/**
	 * Set by loadData and cleared in ProcessDataTask.onPostExecute only for the newest load; while
	 * it is set, reaching the end starts no load.
	 */
	private boolean mLoading = false;
	/**
	 * Raised by every loadData call, refreshData included, so tasks started earlier see a
	 * different value and drop their results.
	 */
	private int mLoadToken = 0;
	/**
	 * Turns false when a page brings fewer than 20 tests or none; then the footer is hidden and
	 * scrolling loads nothing more.
	 */
	private boolean mAlsoHasData = true;
	/**
	 * While true, each test is translated in the background before it is shown.
	 */
	private boolean mTranslate = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		mContext = getActivity().getBaseContext();
		View view = inflater.inflate(R.layout.fragment_news, container, false);
		mTextHint = (TextView) view.findViewById(R.id.textHint);
		mListData = (ListView) view.findViewById(R.id.listData);
		mProgress = inflater.inflate(R.layout.footer_progress_color,
				mListData, false);
		mFooter = mProgress.findViewById(R.id.footer);
		mListData.setOnItemClickListener(this);
		mListData.setOnItemLongClickListener(this);
		mListData.setOnScrollListener(this);
		mAdapter = new DataAdapter();
		mListData.addFooterView(mProgress);
		mListData.setAdapter(mAdapter);
		loadData();
		return view;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Restarts at page 0 with an empty list; the token raised inside loadData invalidates any load
	 * still running.
	 */
	public void refreshData() {
		mPage = 0;
		mDeletedCount = 0;
		mAlsoHasData = true;
		if (null != mAdapter) {
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
		}
		loadData();
	}
	
	private void loadData() {
		mLoading = true;
		// The token is raised before the task is built, so the new task captures the new value.
		++mLoadToken;
		new LoadDataTask().execute();
	}
	
	/**
	 * Most recently favored first. Page 2, for example, skips 40 rows, less any deleted from the
	 * list, and returns the next 20.
	 */
	private List<PsychologicalTestFavorites> loadDataFromDatabase(int page) {
		return DataSupport.order("favoredAt desc").limit(20).offset(page * 20 - mDeletedCount)
				.find(PsychologicalTestFavorites.class);
	}
	
	private void processData(List<PsychologicalTest> data) {
		new ProcessDataTask(data).execute();
	}
	
	/**
	 * Appends converted tests. A full page of 20 means another page may exist; fewer or none end
	 * paging and hide the footer. For example, 7 rows are shown and further scrolling loads
	 * nothing. The hint shows only when the list holds nothing overall.
	 */
	private void initData(List<PsychologicalTest> data) {
		if (!NormalUtils.isEmpty(data)) {
			mAdapter.addAll(data);
			mAdapter.notifyDataSetChanged();
			if (data.size() < 20) {
				mAlsoHasData = false;
			} else {
				mAlsoHasData = true;
			}
		} else {
			mAlsoHasData = false;
		}
		if (!mAlsoHasData) {
			if (null != mListData) {
				mFooter.setVisibility(View.GONE);
			}
		}
		if (null == mAdapter || mAdapter.getCount() == 0) {
			mTextHint.setVisibility(View.VISIBLE);
			mTextHint.setText(R.string.no_data);
		} else {
			mTextHint.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The ListView count includes the footer row, so this matches only when the footer is
		// visible at the very bottom.
		if (scrollState == SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() == view.getCount() - 1
				&& mAlsoHasData && !mLoading) {
			++mPage;
			loadData();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Rows are already PsychologicalTest objects and open directly; the footer position yields
		// null and is ignored.
		if (null != mAdapter) {
			PsychologicalTest test = mAdapter.get(position);
			if (null != test) {
				ReadPsychologicalTestActivity.open(getActivity(), test);
			}
		}
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (null != mAdapter) {
			PsychologicalTest test = mAdapter.get(position);
			if (null != test) {
				delete(test);
			}
		}
		// Returning true consumes the long press, so no tap is handled as well.
		return true;
	}
	
	/**
	 * Asks for confirmation, then deletes every favorites row with this test's objectId. The
	 * offset counter rises only when the test also left the list, so the next page's offset shifts
	 * just by rows that actually disappeared from view.
	 */
	private void delete(final PsychologicalTest test) {
		new AlertDialog.Builder(getActivity())
				.setDialogTitle(R.string.friend_hint)
				.setDialogMessage(R.string.confirm_delete)
				.setButton2(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						int rowsAffected = DataSupport.deleteAll(
								PsychologicalTestFavorites.class, "objectId = ?",
								test.getObjectId());
						if (rowsAffected > 0) {
							toast(R.string.delete_success);
							if (mAdapter.remove(test)) {
								++mDeletedCount;
								mAdapter.notifyDataSetChanged();
							}
						} else {
							toast(R.string.delete_failure);
						}
					}
				}).setButton1(R.string.cancel, null).show();
	}
	
	/**
	 * Holds every test loaded since the last refresh, in load order, so list positions are indexes
	 * into mAllData.
	 */
	private class DataAdapter extends BaseAdapter {
		
		private List<PsychologicalTest> mAllData = new ArrayList<PsychologicalTest>();
		
		public DataAdapter() {
			
		}
		
		public void addAll(List<PsychologicalTest> data) {
			if (null == mAllData) {
				mAllData = new ArrayList<PsychologicalTest>();
			}
			if (null != data) {
				mAllData.addAll(data);
			}
		}
		
		public boolean remove(PsychologicalTest object) {
			if (null != mAllData && null != object) {
				return mAllData.remove(object);
			}
			return false;
		}
		
		public void clear() {
			mAllData.clear();
		}
		
		/**
		 * Returns null for positions outside the list, including the footer row.
		 */
		public PsychologicalTest get(int position) {
			if (null != mAllData && position >= 0
					&& position < mAllData.size()) {
				return mAllData.get(position);
			}
			return null;
		}
		
		@Override
		public int getCount() {
			if (null != mAllData) {
				return mAllData.size();
			}
			return 0;
		}
		
		@Override
		public Object getItem(int position) {
			if (null != mAllData && position >= 0
					&& position < mAllData.size()) {
				return mAllData.get(position);
			}
			return null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Reuses recycled rows through the ViewHolder in their tag. Title and brief are rendered
		 * as HTML, or as not_available when empty. The thumbnail URL is passed only when it is
		 * non-empty and NormalUtils.displayImage allows images; otherwise display is called with
		 * null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (null == convertView) {
				convertView = mLayoutInflater.inflate(
						R.layout.news_item, parent, false);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView) convertView
						.findViewById(R.id.imgIcon);
				holder.textTitle = (TextView) convertView
						.findViewById(R.id.textTitle);
				holder.textDescription = (TextView) convertView
						.findViewById(R.id.textDescription);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PsychologicalTest test = get(position);
			if (null != test) {
				String title = test.getTitle();
				String description = test.getBrief();
				String iconUrl = test.getThumbnail();
				if (!TextUtils.isEmpty(title)) {
					holder.textTitle.setText(Html.fromHtml(title));
				} else {
					holder.textTitle.setText(R.string.not_available);
				}
				if (!TextUtils.isEmpty(description)) {
					holder.textDescription.setText(Html.fromHtml(description));
				} else {
					holder.textDescription.setText(R.string.not_available);
				}
				if (!TextUtils.isEmpty(iconUrl)
						&& NormalUtils.displayImage(mContext)) {
					GlideDisplayUtils.display(mContext, holder.imgIcon, iconUrl);
				} else {
					GlideDisplayUtils.display(mContext, holder.imgIcon, null);
				}
			}
			return convertView;
		}
		
		private class ViewHolder {
			private ImageView imgIcon;
			private TextView textTitle;
			private TextView textDescription;
		}
	}
	
	/**
	 * First stage: reads one page of favorites and converts each non-null row into a
	 * PsychologicalTest off the UI thread.
	 */
	private class LoadDataTask extends
			AbstractAsyncTask<Void, List<PsychologicalTest>> {
		
		/**
		 * Captured at construction, right after loadData raised the token.
		 */
		private final int mToken = mLoadToken;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Hides the empty hint and shows the footer spinner while the read runs.
			mTextHint.setVisibility(View.GONE);
			mFooter.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected List<PsychologicalTest> doInBackground(Void... params) {
			// The result stays null when the page is empty; the later stages check it with
			// NormalUtils.isEmpty before use.
			List<PsychologicalTestFavorites> localList = loadDataFromDatabase(mPage);
			List<PsychologicalTest> psychologicalTestList = null;
			if (!NormalUtils.isEmpty(localList)) {
				psychologicalTestList = new ArrayList<PsychologicalTest>();
				for (PsychologicalTestFavorites local : localList) {
					if (null != local) {
						psychologicalTestList.add(new PsychologicalTest(local));
					}
				}
			}
			return psychologicalTestList;
		}
		
		@Override
		protected void onPostExecute(List<PsychologicalTest> result) {
			super.onPostExecute(result);
			// A newer load has started since this one, so this page is not passed on.
			if (mToken != mLoadToken) {
				return;
			}
			processData(result);
		}
		
	}
	
	/**
	 * Translates the converted tests in place in the background; initData then appends these same
	 * objects.
	 */
	private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {
		
		private List<PsychologicalTest> mAllData;
		/**
		 * Captured separately, so a load started between the two stages still makes this result
		 * stale.
		 */
		private final int mToken = mLoadToken;
		
		public ProcessDataTask(List<PsychologicalTest> allData) {
			this.mAllData = allData;
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			if (!NormalUtils.isEmpty(mAllData)) {
				for (PsychologicalTest testObject : mAllData) {
					if (null != testObject && mTranslate) {
						testObject.translate(mContext);
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (mToken != mLoadToken) {
				return;
			}
			// mLoading is cleared only for the current load, so a stale task that returns early
			// cannot allow a new load while a newer one is still running.
			mLoading = false;
			initData(mAllData);
		}
		
	}
}
