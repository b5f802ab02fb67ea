/*
 * Shows the locally stored error reports as a list, read from the LitePal database twenty rows at
 * a time with the newest reportedAt first. onCreateView and refreshData call loadData. Its
 * LoadDataTask reads one page and passes it to ProcessDataTask, which translates each entry.
 * initData then appends the page to the adapter and updates the footer and the empty hint. mPage,
 * mDeleted, mAlsoHasData and mLoading are shared by the scroll listener, the delete dialog and
 * these tasks. A tap opens a report as news, and a long press asks before deleting it.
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
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.activity.ReadNewsActivity;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.News;
import net.cybelia.star.litepal.LocalNewsError;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NormalUtils;

import org.litepal.crud.DataSupport;

/**
 * 显示用户上报的错误信息列表
 */
public class NewsErrorFragment extends BaseFragment implements AbsListView.OnScrollListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	/** 当前数据页号 */
	private int mPage = 0;
	private LayoutInflater mLayoutInflater;
	private ListView mListData;
	private TextView mTextHint;

	private Context mContext;
	private DataAdapter mAdapter;
	/**
	 * 加载更多，后面还有数据
	 */
	private boolean mAlsoHasData = true;
	private View mProgress;
	private View mFooter;
	/**
	 * Gates the translate call in ProcessDataTask; no code here changes it, so every loaded entry
	 * is translated.
	 */
	private boolean mTranslate = true;
	/** 是否正在加载一页数据 */
	private boolean mLoading = false;
	/** 已加载页中被删除的条数 */
	private int mDeleted = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		// Kept so the background translation step has a context without touching the fragment's
		// views.
		mContext = getActivity().getBaseContext();
		View view = inflater.inflate(R.layout.fragment_news, container, false);
		mTextHint = (TextView)view.findViewById(R.id.textHint);
		mListData = (ListView)view.findViewById(R.id.listData);

		mProgress = inflater.inflate(R.layout.footer_progress_color, mListData, false);
		mFooter = mProgress.findViewById(R.id.footer);
		mListData.setOnItemClickListener(this);
		mListData.setOnItemLongClickListener(this);
		mListData.setOnScrollListener(this);
		mAdapter = new DataAdapter();
		// The footer is added before setAdapter because older platform versions accept footers
		// only before an adapter is set. The footer row is also counted by ListView.getCount,
		// which the scroll check relies on.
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
	 * 重新刷新数据
	 */
	public void refreshData() {
		// mDeleted is reset with mPage because offsets are reckoned again from page 0 of the full
		// table.
		mPage = 0;
		mDeleted = 0;
		mAlsoHasData = true;
		if (mAdapter != null) {
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
		}
		loadData();
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		mLoading = true;
		new LoadDataTask().execute();
	}

	/**
	 * 从数据库中加载数据
	 * @param page 数据分页
	 * @return 加载到的数据
	 */
	private List<LocalNewsError> loadDataFromDatabase(int page) {
		int limit = 20;
		// Deleted rows shift later rows up, so the offset is pulled back by the number of
		// deletions. Example: after 3 deletions, page 2 starts at 2*20-3 = 37; starting at 40
		// would skip three rows.
		int offset = page * limit - mDeleted;
		String order = "reportedAt desc";
		List<LocalNewsError> data = DataSupport.order(order).limit(limit).offset(offset)
				.find(LocalNewsError.class);
		return data;
	}

	/**
	 * 处理数据
	 * @param data 待处理的数据
	 */
	private void processData(List<LocalNewsError> data) {
		new ProcessDataTask(data).execute();
	}

	/**
	 * 加载数据完成以后，初始化数据
	 * @param data 要初始化的数据
	 */
	private void initData(List<LocalNewsError> data) {
		mLoading = false;
		// A full page of 20 means more rows may follow. A short page, such as 13 rows, or an empty
		// page ends paging and hides the spinner footer.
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
			if (mListData != null) {
				mFooter.setVisibility(View.GONE);
			}
		}
		// Checks the whole adapter, not only this page, so an empty later page still leaves the
		// loaded rows visible.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			mTextHint.setVisibility(View.VISIBLE);
			mTextHint.setText(net.cybelia.star.R.string.no_data);
		} else {
			mTextHint.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			// Runs only when scrolling stops. The last position equals count-1 only when the
			// footer row is on screen, that is, at the bottom of the list.
			if (view.getLastVisiblePosition() == view.getCount() - 1) {
				if (mAlsoHasData && !mLoading) {
					// mPage is raised before loadData because LoadDataTask reads mPage for the
					// query.
					mPage++;
					loadData();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter != null) {
			// A tap on the footer gives a position past the adapter's size, so get returns null
			// and the tap is ignored.
			LocalNewsError error = mAdapter.get(position);
			if (error != null) {
				News news = new News(error);
				ReadNewsActivity.open(getActivity(), news);
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter != null) {
			LocalNewsError error = mAdapter.get(position);
			if (error != null) {
				delete(error);
			}
		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	/**
	 * 删除当前上报的新闻体验错误对象
	 * @param error 待删除的对象
	 */
	private void delete(final LocalNewsError error) {
		new AlertDialog.Builder(getActivity())
				.setDialogTitle(net.cybelia.star.R.string.friend_hint)
				.setDialogMessage(net.cybelia.star.R.string.confirm_delete)
				.setButton2(net.cybelia.star.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 删除
						if (DataSupport.deleteAll(LocalNewsError.class, "objectId = ?",
								error.getObjectId()) > 0) {
							toast(net.cybelia.star.R.string.delete_success);
							// Counted only after the database delete succeeded, so the next page
							// offset matches rows that are really gone. The instance from get is
							// passed back, so List.remove finds it.
							mDeleted++;
							if (mAdapter.remove(error)) {
								mAdapter.notifyDataSetChanged();
							}
						} else {
							toast(net.cybelia.star.R.string.delete_failure);
						}
					}
				}).setButton1(net.cybelia.star.R.string.cancel, null)
				.show();
	}

	/**
	 * Holds every loaded page in load order; positions match ListView positions because the list
	 * has no header.
	 */
	private class DataAdapter extends BaseAdapter {
		private List<LocalNewsError> mAllData;

		public DataAdapter() {
			mAllData = new ArrayList<>();
		}

		public void addAll(List<LocalNewsError> data) {
			if (mAllData == null) {
				mAllData = new ArrayList<>();
			}
			if (data != null) {
				mAllData.addAll(data);
			}
		}

		/**
		 * 移除对象中的对象
		 * @param object 要在移除的对象
		 * @return 如果成功移除为true，否则false
		 */
		public boolean remove(LocalNewsError object) {
			if (mAllData != null && object != null) {
				return mAllData.remove(object);
			}

			return false;
		}

		public void clear() {
			mAllData.clear();
		}

		public LocalNewsError get(int i) {
			LocalNewsError object = null;
			// Out-of-range positions, such as the footer's, give null instead of throwing.
			if (mAllData != null && i >= 0 && i < mAllData.size()) {
				object = mAllData.get(i);
			}

			return object;
		}

		@Override
		public int getCount() {
			int count = 0;
			if (mAllData != null) {
				count = mAllData.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			Object object = null;
			if (mAllData != null && position >= 0 && position < mAllData.size()) {
				object = mAllData.get(position);
			}

			return object;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when nothing can be recycled; a recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(net.cybelia.star.R.layout.report_error_item, parent, false);
				holder = new ViewHolder();
				holder.textContent = convertView.findViewById(net.cybelia.star.R.id.textContent);
				holder.textOriginal = convertView.findViewById(net.cybelia.star.R.id.textOriginal);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			LocalNewsError error = (LocalNewsError)getItem(position);
			if (error != null) {
				String original = error.getTitle();
				String content = error.getReason();

				// The title and reason may contain markup, which Html.fromHtml renders; a null or
				// empty value shows not_available.
				if (!TextUtils.isEmpty(original)) {
					holder.textOriginal.setText(Html.fromHtml(original));
				} else {
					holder.textOriginal.setText(net.cybelia.star.R.string.not_available);
				}

				if (!TextUtils.isEmpty(content)) {
					holder.textContent.setText(Html.fromHtml(content));
				} else {
					holder.textContent.setText(net.cybelia.star.R.string.not_available);
				}
			}

			return convertView;
		}

		private class ViewHolder {
			private TextView textOriginal;
			private TextView textContent;
		}
	}

	/**
	 * onPreExecute hides the hint and shows the spinner. The page read is passed to processData
	 * rather than initData, so entries are translated before they are shown.
	 */
	private class LoadDataTask extends AbstractAsyncTask<Void, List<LocalNewsError>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mTextHint.setVisibility(View.GONE);
			mFooter.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<LocalNewsError> doInBackground(Void... params) {
			List<LocalNewsError> data = loadDataFromDatabase(mPage);
			return data;
		}

		@Override
		protected void onPostExecute(List<LocalNewsError> data) {
			super.onPostExecute(data);
			processData(data);
		}
	}

	/**
	 * 处理加载到的数据
	 * 翻译一些字词
	 */
	private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {
		private List<LocalNewsError> mAllData;

		public ProcessDataTask(List<LocalNewsError> data) {
			this.mAllData = data;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// translate changes each object in place, so initData receives the same list with
			// translated fields. mLoading stays true until then.
			if (!NormalUtils.isEmpty(mAllData)) {
				for (LocalNewsError error : mAllData) {
					if (error != null && mTranslate) {
						error.translate(mContext);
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
}
