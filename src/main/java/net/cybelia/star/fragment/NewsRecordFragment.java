/*
 * Lists the news the user has read, from local NewsReadRecord rows ordered by readedAt descending,
 * 20 per page, with no network access. LoadDataTask reads one page and turns each record into a
 * News. ProcessDataTask translates each item, and initData appends the rows and updates the paging
 * flags and the empty hint. A tap opens the item. A long press asks for confirmation, then deletes
 * the records with that objectId and removes the row. mDeleted shifts later page offsets so that
 * rows which slide up after a delete are not skipped.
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
import net.cybelia.star.activity.ReadNewsActivity;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.News;
import net.cybelia.star.litepal.NewsReadRecord;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.crud.DataSupport;

public class NewsRecordFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener{
	private Context mContext;
	
	private View mProgress;
	
	private View mFooter;
	
	private TextView mTextHint;

	private ListView mListData;
	
	private DataAdapter mAdapter;
	
	/**
	 * Zero-based page index used by loadDataFromDatabase and advanced by the scroll handler.
	 */
	private int mPage = 0;
	
	/**
	 * Read records deleted since the first page was loaded, subtracted from the next page offset.
	 */
	private int mDeleted = 0;
	
	/**
	 * Whether another page may exist; initData clears it when a page brings fewer than 20 records.
	 */
	private boolean mAlsoHasData = true;
	
	/**
	 * Set by loadData and cleared by initData, so that scrolling cannot start a second load while
	 * one is in progress.
	 */
	private boolean mLoading = false;
	
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Read by ProcessDataTask to decide whether each item is translated.
	 */
	private boolean mTranslate = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		
		mContext = getActivity().getBaseContext();
		
		View view = inflater.inflate(R.layout.fragment_news, container, false);
		
		mTextHint = (TextView)view.findViewById(R.id.textHint);
		
		mListData = (ListView)view.findViewById(R.id.listData);
		
		// Inflated without attaching, so that addFooterView attaches it; mFooter is the inner view
		// shown while loading and hidden once paging ends.
		mProgress = mLayoutInflater.inflate(R.layout.footer_progress_color, mListData, false);
		mFooter = mProgress.findViewById(R.id.footer);
		
		mListData.setOnItemClickListener(this);
		mListData.setOnItemLongClickListener(this);
		mListData.setOnScrollListener(this);
		
		mAdapter = new DataAdapter();
		
		// The footer goes in before setAdapter, as older ListView versions require.
		mListData.addFooterView(mProgress);
		mListData.setAdapter(mAdapter);

		// Each view creation starts at the current mPage; unlike NewsFragment, no connectivity
		// receiver is involved.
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
	 * mDeleted is cleared too, because offsets count again from page 0 against the current table.
	 */
	public void refreshData(){
		mPage = 0;
		mDeleted = 0;
		mAlsoHasData = true;
		if (mAdapter != null){
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
		}
		loadData();
	}
	
	private void loadData(){
		mLoading = true;
		LoadDataTask task = new LoadDataTask();
		task.execute();
	}
	
	/**
	 * For example, a page of 20 keeps paging open, a page of 5 closes it and hides the footer, and
	 * null also closes it.
	 */
	private void initData(List<News> list){
		mLoading = false;
		if (!NormalUtils.isEmpty(list)){
			mAdapter.addAll(list);
			mAdapter.notifyDataSetChanged();
			if (list.size() < 20){ // 如果当前页少于20条，那么就认为没有更多数据
				mAlsoHasData = false;
			} else{
				mAlsoHasData = true;
			}
		} else{
			mAlsoHasData = false;
		}
		if (!mAlsoHasData && mListData != null){
			mFooter.setVisibility(View.GONE);
		}
		if (mAdapter == null || mAdapter.getCount() == 0){ // 无数据提示信息
			mTextHint.setVisibility(View.VISIBLE);
			mTextHint.setText(R.string.no_data);
		} else{
			mTextHint.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
				&& view.getLastVisiblePosition() == view.getCount()-1 && mAlsoHasData && !mLoading){
			++mPage;
			loadData();
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	
	private List<NewsReadRecord> loadDataFromDatabase(int page){
		// For example, page 1 uses offset 20, less the records deleted so far, and returns the next
		// 20 records by readedAt, descending.
		return DataSupport.order("readedAt desc").limit(20).offset(page * 20 - mDeleted).find(NewsReadRecord.class);
	}
	
	private void processData(List<News> allData){
		ProcessDataTask task = new ProcessDataTask(allData);
		task.execute();
	}
	
	/**
	 * Runs after every load, even a null one, so that initData always clears mLoading.
	 */
	private class ProcessDataTask extends AbstractAsyncTask<Void, Void>{
		private List<News> mAllData;
		
		public ProcessDataTask(List<News> allData){
			mAllData= allData;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!NormalUtils.isEmpty(mAllData)){
				for (News item : mAllData){
					if (item != null && mTranslate){
						item.translate(mContext);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			initData(mAllData);
		}
		
		
	}
	
	/**
	 * Reads the page from local records in doInBackground and hands the converted list on in
	 * onPostExecute.
	 */
	private class LoadDataTask extends AbstractAsyncTask<Void, List<News>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mTextHint.setVisibility(View.GONE);
			mFooter.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<News> doInBackground(Void... params) {
			List<News> result = null;
			List<NewsReadRecord> allData = loadDataFromDatabase(mPage);
			if (!NormalUtils.isEmpty(allData)){
				result = new ArrayList<News>();
				for (NewsReadRecord item : allData){
					if (item != null){
						// Each read record is rebuilt as a News, so the adapter and
						// ReadNewsActivity receive the same type as in NewsFragment.
						result.add(new News(item));
					}
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(List<News> result) {
			super.onPostExecute(result);
			processData(result);
		}
		
		
	}
	
	/**
	 * Holds the listed items; get returns null outside the list, for example at the footer
	 * position.
	 */
	private class DataAdapter extends BaseAdapter{
		private List<News> mAllData = new ArrayList<News>();

		public DataAdapter(){
			
		}
		
		public void addAll(List<News> allData){
			if (mAllData == null){
				mAllData = new ArrayList<News>();
			}
			if (allData != null){
				mAllData.addAll(allData);
			}
		}
		
		/**
		 * Removes by List.remove(Object); the caller passes the instance taken from mAdapter.get,
		 * so that item is in the list.
		 */
		public boolean remove(News data){
			if (mAllData != null && data != null){
				return mAllData.remove(data);
			}
			return false;
		}
		
		public void clear(){
			mAllData.clear();
		}
		
		public News get(int index){
			if (mAllData != null && index >= 0 && index < mAllData.size()){
				return mAllData.get(index);
			}
			return null;
		}
		
		@Override
		public int getCount() {
			if (mAllData != null){
				return mAllData.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int index) {
			if (mAllData != null && index >= 0 && index < mAllData.size()){
				return mAllData.get(index);
			}
			return null;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows reuse the ViewHolder stored in their tag.
			if (view == null){
				view = mLayoutInflater.inflate(R.layout.news_item, parent, false);
				holder = new ViewHolder();
				holder.imgIcon = (ImageView)view.findViewById(R.id.imgIcon);
				holder.textTitle = (TextView)view.findViewById(R.id.textTitle);
				holder.textDescription = (TextView)view.findViewById(R.id.textDescription);
				view.setTag(holder);
			} else{
				holder = (ViewHolder)view.getTag();
			}
			
			News data = get(index);
			if (data != null){
				String title = data.getTitle();
				String brief = data.getBrief();
				String thumbnail = data.getThumbnail();
				if (!TextUtils.isEmpty(title)){
					holder.textTitle.setText(Html.fromHtml(title));
				} else{
					holder.textTitle.setText(R.string.not_available);
				}
				if (!TextUtils.isEmpty(brief)){
					holder.textDescription.setText(Html.fromHtml(brief));
				} else{
					holder.textDescription.setText(R.string.not_available);
				}
				// Loads the thumbnail only when one exists and NormalUtils.displayImage allows it;
				// otherwise display is called with null.
				if (!TextUtils.isEmpty(thumbnail) && NormalUtils.displayImage(mContext)){
					GlideDisplayUtils.display(mContext, holder.imgIcon, thumbnail);
				} else{
					GlideDisplayUtils.display(mContext, holder.imgIcon, null);
				}
			}
			return view;
		}
		
		private class ViewHolder{
			private ImageView imgIcon;
			private TextView textTitle;
			private TextView textDescription;
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter != null){
			News data = mAdapter.get(position);
			if (data != null){
				ReadNewsActivity.open(getActivity(), data);
			}
		}
	}
	
	/**
	 * The data is captured as final for use by the confirm button's listener; the cancel button
	 * has no listener.
	 */
	private void delete(final News data){
		new AlertDialog.Builder(getActivity())
		.setDialogTitle(R.string.friend_hint)
		.setDialogMessage(R.string.confirm_delete)
		.setButton2(R.string.ok, new DialogInterface.OnClickListener() {							
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// deleteAll returns the number of rows removed, and all of them count toward
				// mDeleted; for example, after one delete, page 1 uses offset 19 and so does not
				// skip the row that moved up.
				int count = DataSupport.deleteAll(NewsReadRecord.class, "objectId = ?", data.getObjectId());
				if (count > 0){								
					mDeleted += count;
					toast(R.string.delete_success);
					// The row is removed only after the database delete succeeded, and the list is
					// redrawn only if the item was found.
					boolean success = mAdapter.remove(data);
					if (success){
						mAdapter.notifyDataSetChanged();
					}
				} else{
					toast(R.string.delete_failure);
				}
			}
		})
		.setButton1(R.string.cancel, null)
		.show();	
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (mAdapter != null){
			News data = mAdapter.get(position);
			if (data != null){
				delete(data);
			}
		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

}
