/*
 * Shows a paged list of the news comments written by one user, who is passed in through the
 * arguments. loadData asks Bmob for 20 comments per page, most recently updated first.
 * ProcessDataTask turns each comment into a display wrapper off the main thread, and initData
 * appends the results to DataAdapter and decides whether more pages exist. Scrolling to the footer
 * while idle requests the next page. mPage, mLoading and mAlsoHasData are shared across these
 * steps; together they keep one request in flight and stop paging after a short page.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.activity.ReadNewsActivity;
import net.cybelia.star.bmob.News;
import net.cybelia.star.bmob.NewsComment;
import net.cybelia.star.bmob.User;
import net.cybelia.star.bmob.wrap.NewsCommentWrap;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.DateTimeUtils;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

/**
 * 我的新闻评论
 */
public class MyNewsCommentFragment extends BaseFragment implements AbsListView.OnScrollListener {
	/**
	 * Zero-based page index; the query skips mPage * 20 rows, so page 2 starts at row 40.
	 */
	private int mPage = 0;
	private ListView mListData;
	private View mProgress;
	private View mFooter;
	private User mUser;
	private DataAdapter mAdapter;
	private TextView mTextHint;
	/**
	 * Turns false once a page comes back empty or with fewer than 20 items, and blocks further
	 * scroll loads until refreshData sets it again.
	 */
	private boolean mAlsoHasData = true;
	private LayoutInflater mLayoutInflater;
	private Context mContext;
	/**
	 * When set, each comment is translated with the context before it is wrapped.
	 */
	private boolean mTranslate = false;
	/**
	 * True from the moment a query is sent until its error callback or initData runs, which covers
	 * the background processing too, so scroll events cannot start an overlapping request.
	 */
	private boolean mLoading = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		mContext = getActivity().getBaseContext();
		Bundle args = getArguments();
		if (args != null) {
			// mUser stays null when no arguments were set.
			mUser = (User) args.getSerializable("extra_user");
		}
		View view = inflater.inflate(R.layout.fragment_my_comments, container, false);
		mTextHint = (TextView) view.findViewById(R.id.textHint);
		mListData = (ListView) view.findViewById(R.id.listData);
		// The progress layout is inflated against the list but attached as a footer; its inner
		// footer view is what gets shown and hidden while loading.
		mProgress = inflater.inflate(R.layout.footer_progress_color, mListData, false);
		mFooter = mProgress.findViewById(R.id.footer);
		mListData.setOnScrollListener(this);
		mAdapter = new DataAdapter();
		// The footer is added before setAdapter, as ListView requires on older platform versions.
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
	 * Stores the user under the same key that onCreateView reads, so it must be called before the
	 * view is created for the query to filter on that user.
	 */
	public void setArguments(User user) {
		Bundle args = new Bundle();
		args.putSerializable("extra_user", user);
		setArguments(args);
	}

	/**
	 * Starts over from page 0: it clears the loaded rows and the end-of-data flag, then loads
	 * again.
	 */
	public void refreshData() {
		mPage = 0;
		mAlsoHasData = true;
		// The adapter is null until onCreateView has run.
		if (mAdapter != null) {
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
		}
		loadData();
	}

	/**
	 * Offline, no request is sent: the hint shows the no-network text only when nothing is loaded
	 * yet, and the footer is hidden.
	 */
	private void loadData() {
		if (NetworkUtils.isConnected(mContext)) {
			mTextHint.setVisibility(View.GONE);
			mFooter.setVisibility(View.VISIBLE);
			BmobQuery<NewsComment> query = new BmobQuery<>();
			query.addWhereEqualTo("user", mUser);
			query.order("-updatedAt");
			query.setLimit(20);
			query.setSkip(mPage * 20);
			// Pulls the author fields and the linked news in the same request, so each row can
			// show the name and the original article.
			query.include("user.nickname,user.gender,news");
			mLoading = true;
			query.findObjects(new FindListener<NewsComment>() {
				@Override
				public void done(List<NewsComment> list, BmobException e) {
					if (e != null) {
						mLoading = false;
						// Steps the page back so the next scroll, which increments it again,
						// retries the same page; for example, a failed page 3 leaves mPage at 2,
						// and the next scroll asks for 3 again.
						mPage--;
						mFooter.setVisibility(View.GONE);
						// The error message replaces the list only when nothing has been loaded;
						// otherwise the loaded rows stay and only the footer disappears.
						if (mAdapter.getCount() == 0) {
							mTextHint.setText(e.getMessage());
							mTextHint.setVisibility(View.VISIBLE);
						}
						return;
					}
					processData(list);
				}
			});
		} else {
			if (mAdapter == null || mAdapter.getCount() == 0) {
				mTextHint.setText(R.string.no_network);
				mTextHint.setVisibility(View.VISIBLE);
			} else {
				mTextHint.setVisibility(View.GONE);
			}
			mFooter.setVisibility(View.GONE);
		}
	}

	private void processData(List<NewsComment> sourceData) {
		new ProcessDataTask(sourceData).execute();
	}

	/**
	 * Builds NewsCommentWrap rows in the background; mResult stays null for an empty or null
	 * source list, and initData treats that as no data.
	 */
	private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {
		private List<NewsCommentWrap> mResult;
		private List<NewsComment> mSourceData;

		public ProcessDataTask(List<NewsComment> sourceData) {
			mSourceData = sourceData;
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (!NormalUtils.isEmpty(mSourceData)) {
				mResult = new ArrayList<>();
				NewsCommentWrap entry;
				User u;
				String name;
				String province;
				String city;
				String displayTime;
				String displayCity;
				String iconUrl;
				for (NewsComment comment : mSourceData) {
					if (comment != null) {
						if (mTranslate) {
							comment.translate(mContext);
						}
						u = comment.getUser();
						name = comment.getUsername();
						province = comment.getProvince();
						city = comment.getCity();
						// The shown time is the update time, or the publish time when that is
						// empty, then shortened for display.
						displayTime = comment.getUpdatedAt();
						if (TextUtils.isEmpty(displayTime)) {
							displayTime = comment.getPublishAt();
						}
						displayTime = DateTimeUtils.shortDateTime(mContext, displayTime);
						displayCity = NormalUtils.getDisplayCity(province, city);
						// The name is the linked user's nickname, or the comment's own username
						// when the nickname is empty or no user is linked; the icon URL is set
						// only when the linked user has an icon and is null otherwise.
						if (u != null) {
							BmobFile icon = u.getIcon();
							iconUrl = null;
							if (icon != null) {
								iconUrl = icon.getUrl();
							}
							name = u.getNickname();
							if (TextUtils.isEmpty(name)) {
								name = comment.getUsername();
							}
						} else {
							iconUrl = null;
						}
						entry = new NewsCommentWrap(iconUrl, name, displayTime, displayCity, comment);
						mResult.add(entry);
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			// Runs on the main thread after processing, where the adapter and views can be
			// updated.
			initData(mResult);
		}
	}

	private void initData(List<NewsCommentWrap> list) {
		mLoading = false;
		if (!NormalUtils.isEmpty(list)) {
			mAdapter.addAll(list);
			mAdapter.notifyDataSetChanged();
			// A full page of 20 means more may follow, and a short page ends paging. With 45
			// comments the pages return 20, 20 and 5, and the 5 sets the flag false and hides the
			// footer.
			if (list.size() < 20) {
				mAlsoHasData = false;
			} else {
				mAlsoHasData = true;
			}
		} else {
			mAlsoHasData = false;
		}
		if (!mAlsoHasData && mListData != null) {
			mFooter.setVisibility(View.GONE);
		}
		// A list that is still empty after loading shows the no-comments hint instead.
		if (mAdapter == null || mAdapter.getCount() == 0) {
			mTextHint.setVisibility(View.VISIBLE);
			mTextHint.setText(R.string.no_comments);
		} else {
			mTextHint.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so this fires when the progress footer is the last visible
		// row.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1) {
			// The page only advances when online: offline, loadData sends no request and only
			// shows the hint, so no page index is skipped.
			if (mAlsoHasData && !mLoading) {
				if (NetworkUtils.isConnected(mContext)) {
					mPage++;
				}
				loadData();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	private class DataAdapter extends BaseAdapter {
		/**
		 * Backing rows; pages are appended here, and only refreshData clears them.
		 */
		private List<NewsCommentWrap> mAllData;

		public DataAdapter() {
			mAllData = new ArrayList<>();
		}

		public void addAll(List<NewsCommentWrap> newData) {
			if (mAllData == null) {
				mAllData = new ArrayList<>();
			}
			if (newData != null) {
				mAllData.addAll(newData);
			}
		}

		public void clear() {
			mAllData.clear();
		}

		/**
		 * Returns null for an out-of-range index instead of throwing; getView then returns the row
		 * unchanged.
		 */
		public NewsCommentWrap get(int index) {
			NewsCommentWrap data = null;
			if (mAllData != null && index >= 0 && index < mAllData.size()) {
				data = mAllData.get(index);
			}
			return data;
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
			NewsCommentWrap data = null;
			if (mAllData != null && position >= 0 && position < mAllData.size()) {
				data = mAllData.get(position);
			}
			return data;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through the ViewHolder tag. Content is rendered as HTML, with a
		 * placeholder when it is empty; the location is hidden when empty; the name is pink for
		 * VIP users and blue otherwise.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.my_comment_item, parent, false);
				holder = new ViewHolder();
				holder.imageIcon = (CircleImageView) convertView.findViewById(R.id.imageIcon);
				holder.textUser = (TextView) convertView.findViewById(R.id.textUser);
				holder.textContent = (TextView) convertView.findViewById(R.id.textContent);
				holder.textLocation = (TextView) convertView.findViewById(R.id.textLocation);
				holder.textUpdatedAt = (TextView) convertView.findViewById(R.id.textUpdatedAt);
				holder.textOriginal = (TextView) convertView.findViewById(R.id.textOriginal);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			NewsCommentWrap wrap = get(position);
			if (wrap != null) {
				final String urlIcon = wrap.getIconUrl();
				String userName = wrap.getDisplayName();
				String content = wrap.getContent();
				String updatedAt = wrap.getDisplayTime();
				if (!TextUtils.isEmpty(content)) {
					holder.textContent.setText(Html.fromHtml(content));
				} else {
					holder.textContent.setText(R.string.not_available);
				}
				String location = wrap.getDisplayCity();
				if (!TextUtils.isEmpty(location)) {
					holder.textLocation.setText(location);
					holder.textLocation.setVisibility(View.VISIBLE);
				} else {
					holder.textLocation.setVisibility(View.GONE);
				}
				holder.textUpdatedAt.setText(updatedAt);
				holder.textUser.setText(userName);
				User user = wrap.getUser();
				if (UserUtils.isVIP(user)) {
					holder.textUser.setTextColor(getResources().getColor(R.color.pink));
				} else {
					holder.textUser.setTextColor(getResources().getColor(R.color.blue));
				}
				GlideDisplayUtils.display(mContext, holder.imageIcon, urlIcon,
						R.drawable.ic_user_default, R.drawable.ic_user_default);
				// The click listener is replaced on every bind, because a recycled row would
				// otherwise keep opening the article of the item it showed before. A missing news
				// item shows the deleted-article text, and a tap on it shows a toast.
				final News news = wrap.getNews();
				if (!NormalUtils.isEmpty(news)) {
					final String title = getString(R.string.original_format, news.getTitle());
					holder.textOriginal.setText(title);
					holder.textOriginal.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ReadNewsActivity.open(getActivity(), news);
						}
					});
				} else {
					holder.textOriginal.setText(R.string.article_deleted);
					holder.textOriginal.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							toast(R.string.article_deleted);
						}
					});
				}
			}
			return convertView;
		}

		private class ViewHolder {
			private CircleImageView imageIcon;
			private TextView textUser;
			private TextView textContent;
			private TextView textLocation;
			private TextView textUpdatedAt;
			private TextView textOriginal;
		}
	}
}
