/*
 * Shows paged comments for one news item and inserts comments delivered by broadcast at the top.
 * loadData asks for 20 comments per page, newest first, and skips mPage * 20 + mInserted rows, so
 * prepended comments do not push already loaded rows into the next page. ProcessDataTask wraps the
 * rows and initData appends them. Every load takes a new request id, and both the query callback
 * and the task drop results whose id is no longer current, so after a refresh older pages in
 * flight are discarded. The broadcast receiver is registered in onCreateView and unregistered in
 * onDestroyView. A row tap opens NewsCommentActivity when the jump flag is set.
 */
package net.cybelia.star.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.activity.NewsCommentActivity;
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

public class NewsCommentFragment extends BaseFragment
        implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener {
    /**
     * Broadcasts with this action carry the new comment as a NewsCommentWrap under
     * "extra_comment".
     */
    public static final String ACTION_UPDATE_NEWS_COMMENT =
            "net.cybelia.star.action.ACTION_UPDATE_NEWS_COMMENT";

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private DataAdapter mAdapter;

    private ListView mListData;

    private View mProgress, mFooter;
    private TextView mTextHint;

    /**
     * Zero-based page index. The query skips mPage * 20 rows plus the comments prepended by
     * broadcast, so page 3 starts at row 60 when none were prepended.
     */
    private int mPage = 0;
    /**
     * mInserted counts comments prepended by broadcast since the last refresh and is added to the
     * query skip. mRequestId increases on each loadData, and pending callbacks compare against it
     * to detect that they are stale.
     */
    private int mInserted = 0, mRequestId = 0;
    private boolean mLoading = false;
    /**
     * mJump, when true, makes row taps open the full comment screen.
     */
    private boolean mAlsoHasData = true, mTranslate = false, mJump = false;

    private News mData;

    /**
     * Puts the received comment at index 0, counts it only if it is non-null, scrolls to the top
     * so it is visible, and updates the empty hint. A null extra adds nothing and leaves mInserted
     * unchanged.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_UPDATE_NEWS_COMMENT.equals(intent.getAction())) {
                if (mAdapter != null) {
                    NewsCommentWrap data = (NewsCommentWrap) intent
                            .getSerializableExtra("extra_comment");
                    mAdapter.add(data, 0);
                    if (data != null) {
                        ++mInserted;
                    }
                    mAdapter.notifyDataSetChanged();

                    mListData.setSelection(0);

                    if (mAdapter.getCount() > 0) {
                        mTextHint.setVisibility(View.GONE);
                    } else {
                        mTextHint.setVisibility(View.VISIBLE);
                        mTextHint.setText(R.string.no_comments);
                    }
                }
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity().getBaseContext();
        mLayoutInflater = inflater;

        Bundle bundle = getArguments();
        if (bundle != null) {
            mData = (News) bundle.getSerializable("extra_news");
            // Defaults to false when the key is absent.
            mJump = bundle.getBoolean("extra_jump", false);
        }

        View rootView = inflater.inflate(R.layout.fragment_comment, container, false);

        mTextHint = (TextView) rootView.findViewById(R.id.textHint);

        mListData = (ListView) rootView.findViewById(R.id.listData);
        mProgress = inflater.inflate(R.layout.footer_progress_color, mListData, false);
        mFooter = mProgress.findViewById(R.id.footer);
        mListData.setOnItemClickListener(this);
        mListData.setOnScrollListener(this);

        mAdapter = new DataAdapter();

        mListData.addFooterView(mProgress);
        mListData.setAdapter(mAdapter);

        loadData();

        IntentFilter intentFilter = new IntentFilter(ACTION_UPDATE_NEWS_COMMENT);
        // Only senders holding this permission can deliver a comment. Paired with the unregister in
        // onDestroyView. Both must use this same mContext object.
        mContext.registerReceiver(mReceiver, intentFilter, "net.cybelia.star.permission.PERMISSION_UPDATE_DATA", null);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Must balance the registration made in onCreateView, because unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        mContext.unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Packs the news item and jump flag under the keys that onCreateView reads. Call it before the
     * fragment is added.
     */
    public void setArguments(News data, boolean isJump) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_news", data);
        bundle.putBoolean("extra_jump", isJump);
        setArguments(bundle);
    }

    /**
     * Resets the page, the insert count and the end-of-data flag. loadData then takes a new
     * request id, so results from earlier requests are ignored.
     */
    public void refreshData() {
        mPage = 0;
        mInserted = 0;
        mAlsoHasData = true;

        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
        loadData();
    }

    private void loadData() {
        // The id is taken before the network check, so even an offline call makes any pending
        // request stale. For example, if request 3 is pending and refreshData runs, mRequestId
        // becomes 4 and request 3's callback returns early.
        final int requestId = ++mRequestId;
        if (!NetworkUtils.isConnected(mContext)) {
            // Cleared here because any pending request is now stale and will not reach initData to
            // clear it.
            mLoading = false;
            if (mAdapter == null || mAdapter.getCount() == 0) {
                mTextHint.setText(R.string.no_network);
                mTextHint.setVisibility(View.VISIBLE);
            } else {
                mTextHint.setVisibility(View.GONE);
            }
            // do not show progress bar when we have no network connection
            mFooter.setVisibility(View.GONE);
            return;
        }

        mLoading = true;
        mTextHint.setVisibility(View.GONE);
        mFooter.setVisibility(View.VISIBLE);

        BmobQuery<NewsComment> query = new BmobQuery<>();

        query.addWhereEqualTo("news", mData);
        query.order("-updatedAt");
        query.setLimit(20);
        // For example, mPage 1 with two broadcast comments inserted gives skip 22, which fetches
        // rows 22 to 41.
        query.setSkip(mPage * 20 + mInserted);
        // Expands the user's nickname and gender and the news pointer for the wrapper.
        query.include("user.nickname,user.gender,news");

        query.findObjects(new FindListener<NewsComment>() {
            @Override
            public void done(List<NewsComment> list, BmobException e) {
                // A stale callback returns without touching mLoading or mPage, which now belong to
                // the newer request.
                if (requestId != mRequestId) {
                    return;
                }
                if (e != null) {
                    mLoading = false;
                    // Reaching the footer again retries the same page.
                    --mPage;
                    mFooter.setVisibility(View.GONE);
                    if (mAdapter.getCount() == 0) {
                        mTextHint.setText(e.getMessage());
                        mTextHint.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                // mLoading stays true until initData runs for this request.
                processData(list);
            }
        });
    }

    private void processData(List<NewsComment> data) {
        new ProcessDataTask(data).execute();
    }

    /**
     * A full page of 20 keeps paging on, and a shorter or null page ends it and hides the spinner.
     * The no-comments hint depends on the whole adapter, including broadcast inserts, not only on
     * this page.
     */
    private void initData(List<NewsCommentWrap> data) {
        mLoading = false;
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

        if (mAdapter == null || mAdapter.getCount() == 0) {
            mTextHint.setVisibility(View.VISIBLE);
            mTextHint.setText(R.string.no_comments);
        } else {
            mTextHint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // The list's count includes the footer row, so this check is true when the footer is
            // visible, no load is pending and more data may exist.
            if (view.getLastVisiblePosition() == view.getCount() - 1 && mAlsoHasData && !mLoading) {
                // The page advances only when online, so an offline attempt does not skip a page.
                if (NetworkUtils.isConnected(mContext)) {
                    ++mPage;
                }
                loadData();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row opens the same screen for mData, so the position is not used.
        if (mJump) {
            NewsCommentActivity.open(getActivity(), mData);
        }
    }

    /**
     * Keeps loaded pages in order and takes broadcast comments at the front. get and getItem
     * return null for positions outside the list.
     */
    private class DataAdapter extends BaseAdapter {
        private List<NewsCommentWrap> mAllData = new ArrayList<>();

        public DataAdapter() {
        }

        public void addAll(List<NewsCommentWrap> data) {
            if (mAllData == null) {
                mAllData = new ArrayList<>();
            }

            if (data != null) {
                mAllData.addAll(data);
            }
        }

        /**
         * Null data is ignored. The index must be within 0 to the current size, and the receiver
         * always passes 0.
         */
        public void add(NewsCommentWrap data, int index) {
            if (mAllData == null) {
                mAllData = new ArrayList<>();
            }

            if (data != null) {
                mAllData.add(index, data);
            }
        }

        public void clear() {
            mAllData.clear();
        }

        public NewsCommentWrap get(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            if (mAllData != null) {
                return mAllData.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled through the ViewHolder tag. Each bind sets the text, color, visibility
         * and icon again for the current item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.comment_item, parent, false);

                holder = new ViewHolder();

                holder.imageIcon = (CircleImageView) convertView.findViewById(R.id.imageIcon);

                holder.textUser = (TextView) convertView.findViewById(R.id.textUser);
                holder.textContent = (TextView) convertView.findViewById(R.id.textContent);
                holder.textLocation = (TextView) convertView.findViewById(R.id.textLocation);
                holder.textUpdatedAt = (TextView) convertView.findViewById(R.id.textUpdatedAt);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final NewsCommentWrap currData = get(position);

            if (currData != null) {
                String icon = currData.getIconUrl();
                String user = currData.getDisplayName();
                String content = currData.getContent();
                String time = currData.getDisplayTime();

                if (!TextUtils.isEmpty(content)) {
                    // Comment content is rendered as HTML markup.
                    holder.textContent.setText(Html.fromHtml(content));
                } else {
                    holder.textContent.setText(R.string.not_available);
                }

                String city = currData.getDisplayCity();
                if (!TextUtils.isEmpty(city)) {
                    holder.textLocation.setText(city);
                    holder.textLocation.setVisibility(View.VISIBLE);
                } else {
                    holder.textLocation.setVisibility(View.GONE);
                }

                // VIP users' names are shown in pink, and all other names in blue.
                if (UserUtils.isVIP(currData.getUser())) {
                    holder.textUser.setTextColor(getResources().getColor(R.color.pink));
                } else {
                    holder.textUser.setTextColor(getResources().getColor(R.color.blue));
                }

                holder.textUpdatedAt.setText(time);
                holder.textUser.setText(user);

                GlideDisplayUtils.display(mContext, holder.imageIcon, icon,
                        R.drawable.ic_user_default, R.drawable.ic_user_default);
            }

            return convertView;
        }

        private class ViewHolder {
            private CircleImageView imageIcon;
            private TextView textUser, textContent, textUpdatedAt, textLocation;
        }
    }

    /**
     * Converts raw comments into NewsCommentWrap objects in doInBackground and passes them to
     * initData from onPostExecute, unless a newer load has started meanwhile.
     */
    private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {
        private List<NewsComment> mSourceData;
        private List<NewsCommentWrap> mResult;
        /**
         * Captured when the task is created in processData, right after the callback confirmed its
         * request was current.
         */
        private final int mRequest = mRequestId;

        public ProcessDataTask(List<NewsComment> data) {
            mSourceData = data;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!NormalUtils.isEmpty(mSourceData)) {
                mResult = new ArrayList<>();

                for (NewsComment data : mSourceData) {
                    if (data != null) {

                        if (mTranslate) {
                            data.translate(mContext);
                        }

                        User postUser = data.getUser();

                        String publishUser = data.getUsername();
                        String sourceProvince = data.getProvince();
                        String sourceCity = data.getCity();

                        String updatedAt = data.getUpdatedAt();
                        // Falls back to publishAt when updatedAt is empty.
                        if (TextUtils.isEmpty(updatedAt)) {
                            updatedAt = data.getPublishAt();
                        }

                        // shorten the original time string
                        String publishTime = DateTimeUtils.shortDateTime(mContext, updatedAt);
                        String publishCity = NormalUtils.getDisplayCity(sourceProvince, sourceCity);

                        String userIcon = null;
                        String userDisplayName = null;
                        // The display name is the nickname if it is non-empty, otherwise the
                        // stored username. The icon URL is set only when the user has an icon
                        // file.
                        if (postUser != null) {
                            BmobFile icon = postUser.getIcon();
                            if (icon != null) {
                                userIcon = icon.getUrl();
                            }

                            userDisplayName = postUser.getNickname();
                            if (TextUtils.isEmpty(userDisplayName)) {
                                userDisplayName = publishUser;
                            }
                        } else {
                            userDisplayName = publishUser;
                        }

                        NewsCommentWrap resultItem = new NewsCommentWrap(userIcon,
                                userDisplayName, publishTime, publishCity, data);

                        mResult.add(resultItem);
                    }
                }

                // Empties the list received from the query after wrapping.
                mSourceData.clear();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // A load or refresh started while this task ran makes its result stale, so the result
            // is dropped and the newer request's state is left alone.
            if (mRequest != mRequestId) {
                return;
            }

            initData(mResult);
        }
    }
}
