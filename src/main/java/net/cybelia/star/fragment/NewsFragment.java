/*
 * Shows a paged list of news items, 20 per page, marking the ones already read. Each page is first
 * read from the local LitePal table. When that page comes back empty and the device is online, the
 * page is queried from Bmob instead, and the results are saved locally. In either case the page
 * then goes through TranslateDataTask, which translates each item and finds its read records, and
 * then initData, which appends the rows and updates the paging flags and the empty hint. Scrolling
 * to the footer while idle loads the next page. A connectivity receiver restarts loading when the
 * network returns while the list is empty.
 */
package net.cybelia.star.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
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
import net.cybelia.star.activity.ReadNewsActivity;
import net.cybelia.star.bmob.News;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.litepal.LocalNews;
import net.cybelia.star.litepal.NewsReadRecord;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.crud.DataSupport;

public class NewsFragment extends BaseFragment implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener{
	private Context mContext;
	private Configuration mConfig;
	
	private View mProgress;
	
	private View mFooter;
	
	private TextView mTextHint;

	private ListView mListData;
	
	private DataAdapter mAdapter;
	
	/**
	 * Zero-based page index shared by the local and Bmob queries, both of which use offset page *
	 * 20; for example, page 2 starts at row 40.
	 */
	private int mPage = 0;
	
	/**
	 * Whether another page may exist; initData clears it when a page brings fewer than 20 items,
	 * and scroll paging stops once it is false.
	 */
	private boolean mAlsoHasData = true;
	
	private LayoutInflater mLayoutInflater;
	
	/**
	 * Maps an objectId to true for items the user has read; getView uses it to pick the gray title
	 * color.
	 */
	private HashMap<String, Boolean> mMapOfStatus = null;
	
	/**
	 * True when the adapter held no rows after the last initData; the connectivity receiver
	 * reloads only in that case.
	 */
	private boolean mEmpty = false;
	
	/**
	 * Counts items passed through TranslateDataTask since the last startLoad, so that only the
	 * very first item of the first page is reported to setNewsUpdated.
	 */
	private int mIndex = 0;
	
	/**
	 * Set by loadData and cleared by initData, including on a failed Bmob query; while it is set,
	 * scrolling cannot start a second page load.
	 */
	private boolean mLoading = false;
	
	/**
	 * Reloads from page 0 only when the network is up and nothing is listed, so a list that
	 * already shows items is not reset.
	 */
	private BroadcastReceiver mConnectivityReceiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())){
				if (NetworkUtils.isConnected(context) && mEmpty){
					startLoad();
				}
			}
			
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		View view = inflater.inflate(R.layout.fragment_news, container, false);
		
		// The receiver is registered and unregistered on this same context, so both calls must
		// keep using it.
		mContext = getActivity().getBaseContext();
		mConfig = Configuration.getInstance(mContext);
		
		mTextHint = (TextView)view.findViewById(R.id.textHint);
		
		mListData = (ListView)view.findViewById(R.id.listData);
		
		// Inflated with the list as parent but not attached, so addFooterView can attach it;
		// mFooter is the inner view whose visibility is toggled.
		mProgress = mLayoutInflater.inflate(R.layout.footer_progress_color, mListData, false);
		mFooter = mProgress.findViewById(R.id.footer);
		
		mListData.setOnItemClickListener(this);
		mListData.setOnScrollListener(this);
		
		mAdapter = new DataAdapter();
		
		// The footer is added before setAdapter, as older ListView versions require.
		mListData.addFooterView(mProgress);
		mListData.setAdapter(mAdapter);
		
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION); 
		// Registered on each view creation and paired with the unregister in onDestroyView.
		mContext.registerReceiver(mConnectivityReceiver, filter);
		
		// Must exist before startLoad, because the translate task results and getView both read and
		// write it.
		mMapOfStatus = new HashMap<String, Boolean>();

		startLoad();
		
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContext.unregisterReceiver(mConnectivityReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * Resets paging, the translate counter and the read map, then loads page 0 again; the
	 * connectivity receiver calls this when the list is empty.
	 */
	public void startLoad(){
		mIndex = 0;
		mPage = 0;
		mAlsoHasData = true;
		if (mAdapter != null){
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
		}
		if (mMapOfStatus != null){
			mMapOfStatus.clear();
		}
		loadData();
	}
	
	private void loadData(){
		mLoading = true;
		LoadDataTask task = new LoadDataTask();
		task.execute();
	}
	
	/**
	 * For example, page 3 skips 60 and asks for the next 20 items with visibility 1, newest
	 * updatedAt first.
	 */
	private void loadDataFromBmob(int page){
		BmobQuery<News> query = new BmobQuery<News>();	
		query.addWhereEqualTo("visibility", 1);
		query.order("-updatedAt");
		query.setLimit(20);
		query.setSkip(page * 20);
		query.findObjects(new FindListener<News>() {
			
			@Override
			public void done(List<News> list, BmobException e) {
				// Runs synchronously in the callback, before the translate task starts. A failed
				// query shows its error when nothing is listed and keeps paging open so that the
				// next load asks for this page again.
				if (e != null){
					initData(null);
					if (mEmpty){
						mTextHint.setText(e.getMessage());
					}
					mAlsoHasData = true;
					--mPage;
					return;
				}
				// Saved locally before translating, so a later load of this page is served by the
				// local database.
				insertData(list);
				translateData(list);
			}
		});
	}
	
	private void translateData(List<News> list){
		TranslateDataTask task = new TranslateDataTask(list);
		task.execute();
	}
	
	/**
	 * For example, 20 items keep paging open, 7 items close it and hide the footer, and a null
	 * list closes it as well.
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
		// While more pages may exist, the footer stays visible and acts as the loading row.
		if (!mAlsoHasData && mListData != null){
			mFooter.setVisibility(View.GONE);
		}
		if (mAdapter == null || mAdapter.getCount() == 0){ // 无数据提示信息
			mTextHint.setVisibility(View.VISIBLE);
			mTextHint.setText(R.string.no_data);
			mEmpty = true;
		} else{
			mTextHint.setVisibility(View.GONE);
			mEmpty = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The count includes the footer row, so with 20 items the count is 21 and loading starts
		// when position 20, the footer, is the last visible row.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE 
				&& view.getLastVisiblePosition() == view.getCount()-1 && mAlsoHasData && !mLoading){
			++mPage;
			loadData();
		}
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	    // There are no header views, so the position equals the adapter index; the footer row's
	    // index is past the end, so get returns null and the click is ignored.
	    News news = mAdapter.get(position);
	    if (news != null){
	    	if (view.getTag() != null){
	    		DataAdapter.ViewHolder holder = (DataAdapter.ViewHolder)view.getTag();
	    		// Grays the title at once; the map entry keeps it gray whenever getView binds the
	    		// row again.
	    		holder.textTitle.setTextColor(getResources().getColor(R.color.gray));
	    	}
	    	mMapOfStatus.put(news.getObjectId(), true);
	    	ReadNewsActivity.open(getActivity(), news);
	    }
	}
	
	private class LoadDataTask extends AbstractAsyncTask<Void, List<News>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mTextHint.setVisibility(View.GONE);
			mFooter.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<News> doInBackground(Void... params) {
			// Reads mPage when the task runs, after any increment made by the scroll handler.
			List<News> result = loadDataFromDatabase(mPage);
			return result;
		}

		@Override
		protected void onPostExecute(List<News> result) {
			super.onPostExecute(result);
			// Nothing cached locally for this page: fetch it from the server when online
			if (NetworkUtils.isConnected(mContext) && 
					NormalUtils.isEmpty(result)){
				loadDataFromBmob(mPage);
			} else{
				// Offline, or with a local hit, the local result is used; a null result passes
				// through to initData, which ends paging.
				translateData(result);
			}
		}
		
		
	}
	
	/**
	 * Skips null items and saves the whole page in one saveAll call; an empty or null list writes
	 * nothing.
	 */
	private void insertData(List<News> allData){
		if (!NormalUtils.isEmpty(allData)){
			List<LocalNews> list = new ArrayList<LocalNews>();
			for (News item : allData){
				if (item != null){
					list.add(new LocalNews(item));
				}
			}
			DataSupport.saveAll(list);
		}
	}
	
	/**
	 * Uses the same page * 20 offset as the Bmob query, ordered by the local updatedAt descending;
	 * returns null rather than an empty list when nothing is found.
	 */
	private List<News> loadDataFromDatabase(int page){
		List<News> result = null;
		List<LocalNews> list = DataSupport.order("updatedAt desc")
				.limit(20)
				.offset(page * 20)
				.find(LocalNews.class);
		if (!NormalUtils.isEmpty(list)){
			result = new ArrayList<News>();
			for (LocalNews item : list){
				if (item != null){
					result.add(new News(item));
				}
			}
		}
		return result;
	}
	
	private class TranslateDataTask extends AbstractAsyncTask<Void, Void>{
		private List<News> mAllData;
		
		/**
		 * Ids found during doInBackground are copied into mMapOfStatus in onPostExecute, not
		 * inside doInBackground.
		 */
		private List<String> mReadIds = new ArrayList<String>();
		
		public TranslateDataTask(List<News> allData){
			mAllData = allData;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!NormalUtils.isEmpty(mAllData)){
				for (News item : mAllData){
					if (item != null){
						item.translate(mContext);
						// An item counts as read when a NewsReadRecord with the same objectId
						// exists.
						boolean isExist = DataSupport.isExist(NewsReadRecord.class, "objectId = ?", item.getObjectId());
						if (isExist){
							mReadIds.add(item.getObjectId());
						}
						// mIndex carries over between pages and is reset only by startLoad, so
						// later pages never reach this branch.
						if (mIndex == 0){
							String objectId = item.getObjectId();
							mConfig.setNewsUpdated(objectId);;
						}
						++mIndex;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			for (String objectId : mReadIds){
				mMapOfStatus.put(objectId, true);
			}
			initData(mAllData);
		}

	}
	
	/**
	 * Holds the rows in load order; get and getItem return null for an index outside the list,
	 * such as the footer position.
	 */
	protected class DataAdapter extends BaseAdapter{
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
		
		public void add(News data){
			if (mAllData == null){
				mAllData = new ArrayList<News>();
			}
			if (data != null){
				mAllData.add(data);
			}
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
		
		public News remove(int index){
			if (mAllData != null && index >= 0 && index < mAllData.size()){
				return mAllData.remove(index);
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
			// A recycled row keeps its ViewHolder in the view tag, so the child views are looked
			// up only when a row is first inflated.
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
				// Items not in the map, or mapped to false, get the default text color, which also
				// resets a recycled row that was gray.
				Boolean status = mMapOfStatus.get(data.getObjectId());
				if (status != null && status){
					holder.textTitle.setTextColor(getResources().getColor(R.color.gray));
				} else{
					holder.textTitle.setTextColor(getResources().getColor(R.color.default_content_text_color));
				}
				// The image is loaded only when a thumbnail exists and NormalUtils.displayImage
				// allows it; otherwise the display call still runs, with null in place of the URL.
				if (!TextUtils.isEmpty(thumbnail) && NormalUtils.displayImage(mContext)){
					GlideDisplayUtils.display(mContext, holder.imgIcon, thumbnail);
				} else{
					GlideDisplayUtils.display(mContext, holder.imgIcon, null);
				}
			}
			return view;
		}
		
		protected class ViewHolder{
			private ImageView imgIcon;
			private TextView textTitle;
			private TextView textDescription;
		}
		
	}

}
