/*
 * Shows the tests the user has read, most recently read first, twenty per page, built from local
 * read records and translated before display. LoadDataTask reads a page of records and turns each
 * one into a PsychologicalTest. ProcessDataTask translates them in the background, and initData
 * appends them and decides whether more pages exist; scrolling to the end repeats this for the
 * next page. A long press asks for confirmation and deletes the record, and mDeleted keeps later
 * page offsets in step with the rows that moved up. Tapping a row opens the reader.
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
import net.cybelia.star.litepal.PsychologicalTestReadRecord;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.crud.DataSupport;

public class PsychologicalTestRecordFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	private int mPage = 0;
	/**
	 * Read records deleted since the first page was loaded, subtracted from the next page offset.
	 */
	private int mDeleted = 0;
	
	private Context mContext;
	private DataAdapter mAdapter;
	private ListView mListData;
	private View mFooter, mProgress;
	private TextView mTextHint;
	private LayoutInflater mLayoutInflater;
	
	private boolean mAlsoHasData = true;
	/**
	 * Set in loadData before the task starts and cleared at the start of initData; scroll paging
	 * waits while it is true.
	 */
	private boolean mLoading = false;
	/**
	 * When false, ProcessDataTask leaves entities untranslated.
	 */
	private boolean mTranslate = true;
	
	/**
	 * Holds the rows in memory; get returns null for an out-of-range index such as the footer
	 * position.
	 */
	private class DataAdapter extends BaseAdapter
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
		
		/**
		 * Uses List.remove(Object), which removes the first element equal to the argument and
		 * reports whether one was found.
		 */
		public boolean remove(PsychologicalTest status)
		{
			if (mAllData != null && status != null)
			{
				return mAllData.remove(status);
			}
			
			return false;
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
			// Same holder reuse as rows are recycled; title, description and image are set again
			// for every item.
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
		
		private class ViewHolder
		{
			private TextView textTitle, textDescription;
			private ImageView imgIcon;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mLayoutInflater = inflater;
		
		mContext = getActivity().getBaseContext();
		View v = inflater.inflate(R.layout.fragment_news, container, false);
		
		mTextHint = (TextView) v.findViewById(R.id.textHint);
		mListData = (ListView) v.findViewById(R.id.listData);
		
		mProgress = inflater.inflate(R.layout.footer_progress_color, mListData, false);
		mFooter = mProgress.findViewById(R.id.footer);
		
		mListData.setOnItemClickListener(this);
		mListData.setOnItemLongClickListener(this);
		mListData.setOnScrollListener(this);
		mAdapter = new DataAdapter();
		
		mListData.addFooterView(mProgress);
		mListData.setAdapter(mAdapter);
		
		// Loads page 0 as soon as the view exists.
		loadData();
		
		return v;
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
	}
	
	/**
	 * Starts over from page 0 and resets mDeleted, since offsets are counted afresh from the
	 * current records. Unlike scroll paging, it does not check mLoading before loading.
	 */
	public void refreshData()
	{
		mPage = 0;
		mDeleted = 0;
		mAlsoHasData = true;
		
		if (mAdapter != null)
		{
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
		}
		
		loadData();
	}
	
	private void loadData()
	{
		mLoading = true;
		new LoadDataTask().execute();
	}
	
	/**
	 * Example: after page 0 is loaded and 2 records are deleted, page 1 starts at offset 18, the
	 * first record not yet shown; without the correction those two records would be skipped.
	 */
	private List<PsychologicalTestReadRecord> loadDataFromDatabase(int page)
	{
		// Offset page * 20, less the records deleted so far, over all read records ordered by
		// readedAt, newest first.
		List<PsychologicalTestReadRecord> data = DataSupport.order("readedAt desc").limit(20).offset(page * 20 - mDeleted).find(PsychologicalTestReadRecord.class);
		return data;
	}
	
	private void processData(List<PsychologicalTest> data)
	{
		new ProcessDataTask(data).execute();
	}
	
	/**
	 * Marks loading as done, appends the page and sets mAlsoHasData; fewer than 20 rows, or none,
	 * ends paging and hides the footer. The no-data hint depends on the whole list, not on this
	 * page.
	 */
	private void initData(List<PsychologicalTest> data)
	{
		mLoading = false;
		if (!NormalUtils.isEmpty(data))
		{
			mAdapter.addAll(data);
			mAdapter.notifyDataSetChanged();
			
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
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
		// getCount counts the footer too, so this fires once the footer is visible and scrolling
		// has stopped.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
				&& view.getLastVisiblePosition() == view.getCount() - 1 
				&& mAlsoHasData && !mLoading)
		{
			mPage++;
			loadData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		if (mAdapter != null)
		{
			PsychologicalTest item = mAdapter.get(position);
			if (item != null)
			{
				ReadPsychologicalTestActivity.open(getActivity(), item);
			}
		}
	}

	/**
	 * Returns true so the long press is consumed.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		if (mAdapter != null)
		{
			PsychologicalTest item = mAdapter.get(position);
			if (item != null)
			{
				delete(item);
			}
		}
		
		return true;
	}
	
	/**
	 * Deletes after confirmation: every read record with this object id is removed, and the count
	 * goes into mDeleted for later offsets. The row leaves the list only if the adapter still
	 * holds it, and a count of 0 reports failure and leaves the list as it is.
	 */
	private void delete(final PsychologicalTest entity)
	{
		new AlertDialog.Builder(getActivity())
		.setDialogTitle(R.string.friend_hint)
		.setDialogMessage(R.string.confirm_delete)
		.setButton2(R.string.ok, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				int count = DataSupport.deleteAll(PsychologicalTestReadRecord.class, "objectId = ?", entity.getObjectId());
				if (count > 0)
				{
					mDeleted += count;
					toast(R.string.delete_success);
					if (mAdapter.remove(entity))
					{
						mAdapter.notifyDataSetChanged();
					}
				}
				else
				{
					toast(R.string.delete_failure);
				}
			}
		})
		.setButton1(R.string.cancel, null)
		.show();
	}
	
	/**
	 * Translates the page off the main thread when mTranslate is set, then appends it through
	 * initData on the main thread; a null or empty list goes straight to initData.
	 */
	private class ProcessDataTask extends AbstractAsyncTask<Void, Void>
	{
		private List<PsychologicalTest> mAllData = null;
		
		public ProcessDataTask(List<PsychologicalTest> data)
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
					if (entity != null && mTranslate)
					{
						entity.translate(mContext);
					}
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			
			initData(mAllData);
		}
	}
	
	private class LoadDataTask extends AbstractAsyncTask<Void, List<PsychologicalTest>>
	{

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// The hint is hidden and the footer shown while the page loads; initData hides the
			// footer again once paging ends.
			mTextHint.setVisibility(View.GONE);
			mFooter.setVisibility(View.VISIBLE);
		}

		/**
		 * Converts each non-null record to a PsychologicalTest and returns null when no records
		 * remain, which initData treats as the end of the list.
		 */
		@Override
		protected List<PsychologicalTest> doInBackground(Void... params)
		{
			List<PsychologicalTest> allData = null;
			List<PsychologicalTestReadRecord> allRecords = loadDataFromDatabase(mPage);
			if (!NormalUtils.isEmpty(allRecords))
			{
				allData = new ArrayList<PsychologicalTest>();
				for (PsychologicalTestReadRecord record : allRecords)
				{
					if (record != null)
					{
						PsychologicalTest entity = new PsychologicalTest(record);
						allData.add(entity);
					}
				}
			}
			
			return allData;
		}

		@Override
		protected void onPostExecute(List<PsychologicalTest> data)
		{
			super.onPostExecute(data);
			
			processData(data);
		}
	}

}
