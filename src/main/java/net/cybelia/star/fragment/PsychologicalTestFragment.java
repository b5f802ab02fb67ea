/*
 * Shows a paged list of psychological tests for one category, twenty per page, reading each page
 * from the local LitePal database first and asking Bmob only when the device is online and the
 * local page is empty. A load runs through LoadDataTask and then either the Bmob query, which
 * saves the fetched rows locally, or goes straight to TranslateDataTask. That task translates
 * entries and looks up read records off the main thread, and initData then appends them to
 * DataAdapter. mLoading, mPage and mAlsoHasData are shared by these steps and by the scroll
 * listener, which asks for the next page once the list is scrolled to its end. Tapping a row marks
 * it as read in mMapOfStatus and opens the reader.
 */
package net.cybelia.star.fragment;

import android.content.Context;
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

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.activity.ReadPsychologicalTestActivity;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.litepal.LocalPsychologicalTest;
import net.cybelia.star.litepal.PsychologicalTestReadRecord;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.crud.DataSupport;

public class PsychologicalTestFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener
{
	/**
	 * Zero-based page number; a page covers rows page*20 to page*20+19, so page 2 starts at row 40
	 * in both the local query and the Bmob skip.
	 */
	private int mPage = 0;
	/**
	 * Category read from the "extra_category_id" argument, 0 when none is given; 0 drops the
	 * category filter from the Bmob query, while the local query still matches category 0.
	 */
	private int mCategoryId = 0;
	/**
	 * Only a fragment whose mCategoryId equals this value starts loading in onCreateView; the
	 * others wait for an outside call to startLoad.
	 */
	public int mFirstCategoryId = 0;
	/**
	 * True from LoadDataTask.onPreExecute until initData or a failed Bmob query clears it; it
	 * blocks startLoad and scroll paging while a page is in flight.
	 */
	private boolean mLoading = false;
	/**
	 * Becomes false once a page brings fewer than 20 rows, or none, which stops scroll paging and
	 * hides the footer.
	 */
	private boolean mAlsoHasData = true;
	
	private Context mContext;
	private ListView mListData;
	private LayoutInflater mLayoutInflater;
	private TextView mTextHint;
	private View mFooter, mProgress;
	private DataAdapter mAdapter;
	private Configuration mConfig;
	
	/**
	 * Object ids of tests known to be read, each mapped to true; filled from read records and from
	 * taps, and read by getView to gray the title.
	 */
	private HashMap<String, Boolean> mMapOfStatus = null;
	

	/**
	 * Counts entities translated since the last startLoad across all pages, so only the very first
	 * one can update the stored marker in TranslateDataTask.
	 */
	private int mIndex = 0;
	
	/**
	 * Backs the list with an in-memory list of tests; an out-of-range index returns null instead
	 * of throwing, which onItemClick relies on when the footer row is tapped.
	 */
	protected class DataAdapter extends BaseAdapter
	{
		private List<PsychologicalTest> mAllData = new ArrayList<PsychologicalTest>();
		
		public DataAdapter()
		{
			
		}
		
		public void addAll(List<PsychologicalTest> data)
		{
			if (mAllData == null)
			{
				mAllData = new ArrayList<PsychologicalTest>();
			}
			
			if (data != null)
			{
				mAllData.addAll(data);
			}
		}
		
		public void add(PsychologicalTest e)
		{
			if (mAllData == null)
			{
				mAllData = new ArrayList<PsychologicalTest>();
			}
			
			if (e != null)
			{
				mAllData.add(e);
			}
		}
		
		public void clear()
		{
			mAllData.clear();
		}
		
		public PsychologicalTest get(int index)
		{
			if (mAllData != null && index >= 0 && index < mAllData.size())
			{
				return mAllData.get(index);
			}
			
			return null;
		}

		public PsychologicalTest remove(int index)
		{
			if (mAllData != null && index >= 0 && index < mAllData.size())
			{
				return mAllData.remove(index);
			}
			
			return null;
		}
		
		@Override
		public int getCount()
		{
			if (mAllData != null)
			{
				return mAllData.size();
			}
			
			return 0;
		}

		@Override
		public Object getItem(int position)
		{
			if (mAllData != null && position >= 0 && position < mAllData.size())
			{
				return mAllData.get(position);
			}
			
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// Rows are recycled: a new view gets a ViewHolder stored in its tag, a reused one
			// brings its holder back, so every field below is set again for the current item.
			if (convertView == null)
			{
				convertView = mLayoutInflater.inflate(R.layout.news_item, parent, false);
				
				holder = new ViewHolder();
				holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
				holder.textDescription = (TextView) convertView.findViewById(R.id.textDescription);
				holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			PsychologicalTest news = get(position);
			if (news != null)
			{
				String title = news.getTitle();
				String brief = news.getBrief();
				String icon = news.getThumbnail();
				
				if (!TextUtils.isEmpty(title))
				{
					holder.textTitle.setText(Html.fromHtml(title));
				}
				else
				{
					holder.textTitle.setText(R.string.not_available);
				}
				
				if (!TextUtils.isEmpty(brief))
				{
					holder.textDescription.setText(Html.fromHtml(brief));
				}
				else
				{
					holder.textDescription.setText(R.string.not_available);
				}
				
				// The title is gray for tests in mMapOfStatus and is set back to the default color
				// otherwise, because a recycled view may still carry the gray of an earlier row.
				Boolean status = mMapOfStatus.get(news.getObjectId());
				if (status != null && status == true)
				{
					holder.textTitle.setTextColor(getResources().getColor(R.color.gray));
				}
				else
				{
					holder.textTitle.setTextColor(getResources().getColor(R.color.default_content_text_color));
				}
				
				// The image helper is called in both cases, with null when there is no thumbnail
				// or NormalUtils.displayImage returns false.
				if (!TextUtils.isEmpty(icon) && NormalUtils.displayImage(mContext))
				{
					GlideDisplayUtils.display(mContext, holder.imgIcon, icon);
				}
				else
				{
					GlideDisplayUtils.display(mContext, holder.imgIcon, null);
				}
			}
			
			return convertView;
		}
		
		protected class ViewHolder
		{
			private TextView textTitle, textDescription;
			private ImageView imgIcon;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mLayoutInflater = inflater;
		View v = inflater.inflate(R.layout.fragment_news, container, false);
		
		mContext = getActivity().getBaseContext();
		mConfig = Configuration.getInstance(mContext);
		mTextHint = (TextView) v.findViewById(R.id.textHint);
		mListData = (ListView) v.findViewById(R.id.listData);
		
		mProgress = inflater.inflate(R.layout.footer_progress_color, mListData, false);
		mFooter = mProgress.findViewById(R.id.footer);
		
		mListData.setOnScrollListener(this);
		mListData.setOnItemClickListener(this);
		mAdapter = new DataAdapter();
		
		mListData.addFooterView(mProgress);
		mListData.setAdapter(mAdapter);
		
		// Arguments come from setArguments(int); without them the category stays 0.
		Bundle args = getArguments();
		if (args != null)
		{
			mCategoryId = args.getInt("extra_category_id", 0);
		}
		
		mMapOfStatus = new HashMap<String, Boolean>();
		
		// With the default mFirstCategoryId of 0, a fragment that has no category argument loads
		// at once.
		if (mCategoryId == mFirstCategoryId)
		{
			startLoad();
		}
		
		
		return v;
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
	}
	
	/**
	 * Wraps the category id in a Bundle under the key that onCreateView reads.
	 */
	public void setArguments(int categoryId)
	{
		Bundle args = new Bundle();
		args.putInt("extra_category_id", categoryId);
		setArguments(args);
	}
	
	/**
	 * Restarts the list from page 0, resetting counters, the paging flag, rows and read marks
	 * before the first page loads. The call is ignored while a load is running, so a second call
	 * cannot append a duplicate first page.
	 */
	public void startLoad()
	{
		if (!isLoading())
		{
			mIndex = 0;
			mPage = 0;
			mAlsoHasData = true;
			
			if (mAdapter != null)
			{
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
			}
			
			if (mMapOfStatus != null)
			{
				mMapOfStatus.clear();
			}
			
			loadData();
		}
	}
	
	public boolean isLoading()
	{
		return mLoading;
	}
	
	private void loadData()
	{
		new LoadDataTask().execute();
	}
	
	/**
	 * Queries Bmob for visible tests (visibility 1), newest update first, 20 per page; for
	 * example, page 3 skips 60 rows. A category of 0 or less lists every category.
	 */
	private void loadDataFromBmob(int categoryId, int page)
	{
		BmobQuery<PsychologicalTest> query = new BmobQuery<PsychologicalTest>();
		query.addWhereEqualTo("visibility", 1);
		
		if (categoryId > 0)
		{
			query.addWhereEqualTo("category", categoryId);
		}
		
		query.order("-updatedAt");
		query.setLimit(20);
		query.setSkip(page * 20);
		query.findObjects(new FindListener<PsychologicalTest>()
		{
			@Override
			public void done(List<PsychologicalTest> data, BmobException e)
			{
				// On failure the page counter is stepped back, so paging stays open and a later
				// scroll retries; the error shows when nothing is listed. Rows are saved before
				// translateData changes the same entities in the background, so the local copy
				// keeps the fetched values. They are saved under the fragment's current category.
				if (e != null)
				{
					if (mPage > 0)
					{
						mPage--;
					}
					mFooter.setVisibility(View.GONE);
					if (mAdapter.getCount() == 0)
					{
						mTextHint.setVisibility(View.VISIBLE);
						mTextHint.setText(e.getMessage());
					}
					mLoading = false;
					return;
				}
				insertData(mCategoryId, data);
				translateData(data);
			}
		});
	}
	
	private void translateData(List<PsychologicalTest> data)
	{
		new TranslateDataTask(data).execute();
	}
	
	/**
	 * Runs on the main thread after translation: it appends the page and decides whether more
	 * pages exist. The no-data hint depends on the whole list, not on this page alone, and
	 * clearing mLoading last reopens paging.
	 */
	private void initData(List<PsychologicalTest> data)
	{
		if (!NormalUtils.isEmpty(data))
		{
			mAdapter.addAll(data);
			mAdapter.notifyDataSetChanged();
			
			// A full page of exactly 20 keeps paging open even if it was the last one; the next
			// request then returns nothing and closes paging.
			if (data.size() < 20)
			{
				mAlsoHasData = false;
			}
			else
			{
				mAlsoHasData = true;
			}
		}
		else
		{
			mAlsoHasData = false;
		}
		
		if (!mAlsoHasData && mListData != null)
		{
			mFooter.setVisibility(View.GONE);
		}
		
		if (mAdapter == null || mAdapter.getCount() == 0)
		{
			mTextHint.setVisibility(View.VISIBLE);
			mTextHint.setText(R.string.no_data);
		}
		else
		{
			mTextHint.setVisibility(View.GONE);
		}
		
		mLoading = false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// The position may be the footer row, for which get returns null and nothing happens.
		PsychologicalTest item = mAdapter.get(position);
		if (item != null)
		{
			// The title on the tapped view is grayed at once, and the id is recorded so the row
			// stays gray when it is recycled or redrawn.
			Object obj = view.getTag();
			if (obj != null)
			{
				DataAdapter.ViewHolder holder = (DataAdapter.ViewHolder) obj;
				holder.textTitle.setTextColor(getResources().getColor(R.color.gray));
			}
			mMapOfStatus.put(item.getObjectId(), true);
			ReadPsychologicalTestActivity.open(getActivity(), item);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// getCount includes the footer, so this fires when the footer, the last row, is visible
		// and the list has come to rest.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
				&& view.getLastVisiblePosition() == view.getCount() - 1 
				&& mAlsoHasData && !mLoading)
		{
			// The page is advanced before loading; a failed Bmob query steps it back.
			mPage++;
			loadData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		
	}

	/**
	 * Stores each non-null fetched test as a new local row tagged with categoryId; an empty or
	 * null list saves nothing.
	 */
	private void insertData(int categoryId, List<PsychologicalTest> data)
	{
		if (!NormalUtils.isEmpty(data))
		{
			List<LocalPsychologicalTest> allData = new ArrayList<LocalPsychologicalTest>();
			for (PsychologicalTest entity : data)
			{
				if (entity != null)
				{
					LocalPsychologicalTest local = new LocalPsychologicalTest(entity, categoryId);
					allData.add(local);
				}
			}
			
			DataSupport.saveAll(allData);
		}
	}
	
	/**
	 * Reads one page of locally saved tests for the category, newest update first, and converts
	 * them back to PsychologicalTest. Returns null rather than an empty list when the page has no
	 * rows.
	 */
	private List<PsychologicalTest> loadDataFromDatabase(int categoryId, int page)
	{
		List<LocalPsychologicalTest> data = DataSupport.where("category = ?", String.valueOf(categoryId)).order("updatedAt desc").limit(20).offset(page * 20).find(LocalPsychologicalTest.class);
		if (!NormalUtils.isEmpty(data))
		{
			List<PsychologicalTest> allData = new ArrayList<PsychologicalTest>();
			for (LocalPsychologicalTest entity : data)
			{
				if (entity != null)
				{
					PsychologicalTest local = new PsychologicalTest(entity);
					allData.add(local);
				}
			}
			
			return allData;
		}
		
		return null;
	}
	
	/**
	 * Translates each entity and checks for its read record off the main thread, then merges the
	 * read marks it found into mMapOfStatus and hands the same list to initData.
	 */
	private class TranslateDataTask extends AbstractAsyncTask<Void, Void>
	{
		private List<PsychologicalTest> mAllData = null;
		/**
		 * Collected apart from mMapOfStatus while in the background and merged only in
		 * onPostExecute on the main thread.
		 */
		private HashMap<String, Boolean> mReadStatus = new HashMap<String, Boolean>();
		
		public TranslateDataTask(List<PsychologicalTest> data)
		{
			mAllData = data;
		}
		
		@Override
		protected Void doInBackground(Void... params)
		{
			if (!NormalUtils.isEmpty(mAllData))
			{
				for (PsychologicalTest entity : mAllData)
				{
					if (entity != null)
					{
						entity.translate(mContext);
						
						boolean isReaded = DataSupport.isExist(PsychologicalTestReadRecord.class, "objectId = ?", entity.getObjectId());
						if (isReaded)
						{
							mReadStatus.put(entity.getObjectId(), isReaded);
						}
						
						// Only the first entity after startLoad, and only in category 0, has its
						// object id saved through Configuration.
						if (mIndex == 0 && mCategoryId == 0)
						{
							String updated = entity.getObjectId();
							mConfig.setPsychologicalTestUpdated(updated);
						}
						
						mIndex++;
					}
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			mMapOfStatus.putAll(mReadStatus);
			initData(mAllData);
		}
	}
	
	private class LoadDataTask extends AbstractAsyncTask<Void, List<PsychologicalTest>>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			mTextHint.setVisibility(View.GONE);
			mFooter.setVisibility(View.VISIBLE);
			mLoading = true;
		}
		
		@Override
		protected List<PsychologicalTest> doInBackground(Void... params)
		{
			// The local page comes first; mCategoryId and mPage are read when the task runs, not
			// when it is created.
			return loadDataFromDatabase(mCategoryId, mPage);
		}

		@Override
		protected void onPostExecute(List<PsychologicalTest> data)
		{
			super.onPostExecute(data);
			
			// Online with an empty local page goes to Bmob, while a local hit is shown without
			// asking Bmob. Offline, even a null result is passed on, so initData ends paging and
			// shows the no-data hint.
			if (NetworkUtils.isConnected(mContext))
			{
				if (NormalUtils.isEmpty(data))
				{
					loadDataFromBmob(mCategoryId, mPage);
				}
				else
				{
					translateData(data);
				}
			}
			else
			{
				translateData(data);
			}
		}
	}
}
