/*
 * Lists the comments on one psychological test in pages of 20 from the Bmob backend, with the most
 * recently updated first, and pulls the commenter's user fields in the same query. A background
 * task wraps each comment with its display name, icon URL, short time and city, and initData
 * appends the wraps to the adapter. Scrolling to the footer advances mPage before the next
 * request, and a failed request steps it back. A broadcast receiver, registered while the view
 * exists, inserts a comment carried by the update broadcast at the top of the list.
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
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import net.cybelia.star.activity.PsychologicalTestCommentActivity;
import net.cybelia.star.bmob.PsychologicalComment;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.bmob.User;
import net.cybelia.star.bmob.wrap.PsychologicalCommentWrap;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.DateTimeUtils;
import net.cybelia.star.util.GlideDisplayUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

public class PsychologicalTestCommentFragment extends BaseFragment implements OnScrollListener, OnItemClickListener {
    /**
     * Base context used for the network check, time formatting, image loading and the receiver.
     * The same context registers and unregisters mReceiver.
     */
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private TextView mTextHint;
    private ListView mListData;
    private DataAdapter mAdapter;
    private View mFooter;
    private View mProgress;
    
    /**
     * The test whose comments are queried; a tap also opens the comment screen for it.
     */
    private PsychologicalTest mData;

    /**
     * Zero-based page, raised in onScrollStateChanged before loadData and lowered again on
     * failure. Example: a failed request for page 2, which skips 40 rows, leaves mPage at 1.
     */
    private int mPage = 0;
    private boolean mAlsoHasData = true;
    /**
     * True from just before findObjects until the error branch or initData clears it.
     */
    private boolean mLoading = false;

    private boolean mJump = false;
    /**
     * Never reassigned, so comments are never translated in the background task.
     */
    private boolean mTranslate = false;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        mContext = getActivity().getBaseContext();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Arguments are read on every view creation, so the test and jump flag apply again
            // when the view is rebuilt.
            mData = (PsychologicalTest) bundle.getSerializable("extra_test");
            mJump = bundle.getBoolean("extra_jump", false);
        }
        
        View root = inflater.inflate(R.layout.fragment_comment, container, false);
        mTextHint = (TextView)root.findViewById(R.id.textHint);
        mListData = (ListView)root.findViewById(R.id.listData);
        
        // 添加页脚
        mProgress = inflater.inflate(R.layout.footer_progress_color, mListData, false);
        mFooter = mProgress.findViewById(R.id.footer);
        
        mListData.setOnItemClickListener(this);
        mListData.setOnScrollListener(this);
        mAdapter = new DataAdapter();
        // The footer is added before setAdapter, so it becomes the last list position, one past
        // the last comment.
        mListData.addFooterView(mProgress);
        mListData.setAdapter(mAdapter);
        
        // The first page is requested before the receiver is registered.
        loadData();

        IntentFilter filter = new IntentFilter(ACTION_UPDATE_PSYCHOLOGICAL_TEST_COMMENTS);
        // Registered on each view creation and unregistered in onDestroyView, so each rebuilt view
        // holds exactly one registration. Only senders holding this permission can deliver a
        // comment.
        mContext.registerReceiver(mReceiver, filter, "net.cybelia.star.permission.PERMISSION_UPDATE_DATA", null);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in onCreateView with the same context. unregisterReceiver
        // throws for a receiver that is not registered, so the two calls must stay paired.
        mContext.unregisterReceiver(mReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stores the test and the jump flag under the keys that onCreateView reads, so it has to be
     * called before the view is created.
     */
    public void setArguments(PsychologicalTest test, boolean jump) {
        Bundle args = new Bundle();
        args.putSerializable("extra_test", test);
        args.putBoolean("extra_jump", jump);
        
        setArguments(args);
    }

    /**
     * Resets the page and the end-of-data flag and empties the adapter before querying page 0
     * again. loadData touches the hint and footer views, so the view must already exist.
     */
    public void refreshData() {
        mPage = 0;
        mAlsoHasData = true;
        
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
        
        loadData();
    }

    private void loadData() {
        // Without a connection no query is sent, and the no_network hint shows only when nothing
        // is listed yet.
        if (NetworkUtils.isConnected(mContext)) {
            mTextHint.setVisibility(View.GONE);
            mFooter.setVisibility(View.VISIBLE);
            mLoading = true;

            BmobQuery<PsychologicalComment> query = new BmobQuery<PsychologicalComment>();
            query.addWhereEqualTo("test", mData);
            query.order("-updatedAt");
            query.setLimit(20);
            query.setSkip(mPage * 20);
            // include brings the user's nickname and gender and the test back with each comment,
            // so the background task can read them directly. The skip for page 3 is 3 * 20 = 60.
            query.include("user.nickname,user.gender,test");
            query.findObjects(new FindListener<PsychologicalComment>() {
                @Override
                public void done(List<PsychologicalComment> list, BmobException e) {
                    if (e != null) {
                        mLoading = false;
                        // Rolls back the page raised by the scroll handler, so the next scroll
                        // retries the same page; page 0 is never lowered below zero.
                        if (mPage > 0) {
                            mPage -= 1;
                        }
                        mFooter.setVisibility(View.GONE);
                        // The error text appears only when there is nothing listed to keep
                        // showing.
                        if (mAdapter != null && mAdapter.getCount() != 0) {
                            mTextHint.setVisibility(View.GONE);
                        } else {
                            mTextHint.setText(e.getMessage());
                            mTextHint.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    processData(list);
                }
            });
            
        } else {
            if (mAdapter != null && mAdapter.getCount() != 0) {
                mTextHint.setVisibility(View.GONE);
            } else {
                mTextHint.setText(R.string.no_network);
                mTextHint.setVisibility(View.VISIBLE);
            }
            
            mFooter.setVisibility(View.GONE);
        }
    }
    
    /**
     * Hands the page to ProcessDataTask, whose onPostExecute passes the built wraps to initData.
     */
    private void processData(List<PsychologicalComment> list) {
        ProcessDataTask task = new ProcessDataTask(list);
        task.execute();
    }
    
    private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {
        private List<PsychologicalComment> mSourceData;
        private List<PsychologicalCommentWrap> mResult;

        public ProcessDataTask(List<PsychologicalComment> sourceData) {
            mSourceData = sourceData;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            if (!NormalUtils.isEmpty(mSourceData)) {
                // mResult is created only for a non-empty page; otherwise initData receives null.
                mResult = new ArrayList<PsychologicalCommentWrap>();
                for (PsychologicalComment data : mSourceData) {
                    if (data != null) {
                        if (mTranslate) {
                            data.translate(mContext);
                        }

                        User user = data.getUser();

                        String username = data.getUsername();
                        String province = data.getProvince();
                        String city = data.getCity();
                        String updatedAt = data.getUpdatedAt();
                        // Falls back to publishAt when updatedAt is empty, so a time can still be
                        // formatted.
                        if (TextUtils.isEmpty(updatedAt)) {
                            updatedAt = data.getPublishAt();
                        }

                        String time = DateTimeUtils.shortDateTime(mContext, updatedAt);
                        String location = NormalUtils.getDisplayCity(province, city);

                        // Defaults are no icon URL and the comment's own username. With a user
                        // attached, the user's icon and nickname are used, but an empty nickname
                        // still falls back to the username.
                        String url = null;
                        String nickname = username;

                        if (user != null) {
                            BmobFile icon = user.getIcon();
                            url = icon != null ? icon.getUrl() : null;
                            nickname = user.getNickname();
                            nickname = TextUtils.isEmpty(nickname) ? username : nickname;
                        }

                        PsychologicalCommentWrap wrap = new PsychologicalCommentWrap(url, nickname, time, location, data);
                        mResult.add(wrap);
                    }
                }
                // Empties the fetched list once every entry is wrapped; only mResult goes on to
                // initData.
                mSourceData.clear();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            initData(mResult);
        }
    }

    /**
     * Appends the wraps without touching mPage, which the scroll handler already advanced. A full
     * page of 20 keeps paging on, fewer or none turns it off and hides the spinner, and
     * no_comments shows when the adapter ends up empty.
     */
    private void initData(List<PsychologicalCommentWrap> list) {
        mLoading = false;
        if (!NormalUtils.isEmpty(list)) {
            mAdapter.addAll(list);
            mAdapter.notifyDataSetChanged();

            if (list.size() < 20) {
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

        if (mAdapter != null && mAdapter.getCount() != 0) {
            mTextHint.setVisibility(View.GONE);
        } else {
            mTextHint.setVisibility(View.VISIBLE);
            mTextHint.setText(R.string.no_comments);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView paramAbsListView, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            int lastVisiblePosition = paramAbsListView.getLastVisiblePosition();
            // getCount includes the footer, so 20 comments give a count of 21 and the footer at
            // position 20 must be the last one visible.
            int totalPosition = paramAbsListView.getCount() - 1;
            if (lastVisiblePosition == totalPosition && mAlsoHasData && !mLoading) {
                // mPage is raised only with a connection, so an offline attempt leaves the page
                // unchanged and loadData just shows the offline hint.
                if (NetworkUtils.isConnected(mContext)) {
                    mPage += 1;
                }
                loadData();
            }
        }
    }

    @Override
    public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3) {
        
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any row, footer included, opens the comment screen for the whole test when mJump is set;
        // the position is not used.
        if (mJump) {
            PsychologicalTestCommentActivity.open(getActivity(), mData);
        }
    }

    /**
     * Registered without a handler, so onReceive runs on the main thread. It inserts the broadcast
     * comment at index 0 and scrolls to the top.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if (ACTION_UPDATE_PSYCHOLOGICAL_TEST_COMMENTS.equals(action)) {
                if (mAdapter != null) {
                    // A missing extra gives null, which add ignores, but the list is still
                    // notified and scrolled.
                    PsychologicalCommentWrap wrap = (PsychologicalCommentWrap) intent.getSerializableExtra("extra_comment");
                    mAdapter.add(wrap, 0);
                    mAdapter.notifyDataSetChanged();
                    
                    mListData.setSelection(0);
                    
                    // The count is zero only if the extra was null and the list was already empty,
                    // in which case no_comments stays shown.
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
    
    /**
     * Action the receiver filters on; senders must also hold the permission given at registration.
     */
    public static final String ACTION_UPDATE_PSYCHOLOGICAL_TEST_COMMENTS = "net.cybelia.star.action.ACTION_UPDATE_PSYCHOLOGICAL_TEST_COMMENTS";

    private class DataAdapter extends BaseAdapter {
        /**
         * Created when the adapter is constructed, so clear can call the list directly while the
         * other methods still check for null.
         */
        private List<PsychologicalCommentWrap> mAllData = new ArrayList<PsychologicalCommentWrap>();
        
        public DataAdapter() {
            
        }
        
        public void addAll(List<PsychologicalCommentWrap> data) {
            if (mAllData == null) {
                mAllData = new ArrayList<PsychologicalCommentWrap>();
            }
            
            if (data != null) {
                mAllData.addAll(data);
            }
        }
        
        /**
         * index must lie between 0 and the current size; 0 puts the comment first, as the receiver
         * does.
         */
        public void add(PsychologicalCommentWrap data, int index) {
            if (mAllData == null) {
                mAllData = new ArrayList<PsychologicalCommentWrap>();
            }

            if (data != null) {
                mAllData.add(index, data);
            }
        }

        public void clear() {
            mAllData.clear();
        }

        /**
         * Returns null for any position outside the list, including negative values and the footer
         * position.
         */
        public PsychologicalCommentWrap get(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }

            return null;
        }

        @Override
        public int getCount() {
            if (mAllData != null) {
                return mAllData.size();
            }

            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift when a comment is inserted at the top.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated only when the list offers none to recycle, and the ViewHolder
            // cached in its tag saves repeated findViewById calls.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.comment_item, parent, false);
                holder = new ViewHolder();

                holder.imageIcon = (CircleImageView)convertView.findViewById(R.id.imageIcon);
                holder.textUser = (TextView)convertView.findViewById(R.id.textUser);
                holder.textContent = (TextView)convertView.findViewById(R.id.textContent);
                holder.textLocation = (TextView)convertView.findViewById(R.id.textLocation);
                holder.textUpdatedAt = (TextView)convertView.findViewById(R.id.textUpdatedAt);
                
                convertView.setTag(holder);
                
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            PsychologicalCommentWrap wrap = get(position);
            
            if (wrap != null) {
                String url = wrap.getIconUrl();
                String nickname = wrap.getDisplayName();
                String content = wrap.getContent();
                String updatedAt = wrap.getDisplayTime();
                
                // Content is rendered with Html.fromHtml, so markup in a comment shows as styled
                // text; empty content shows not_available.
                if (!TextUtils.isEmpty(content)) {
                    holder.textContent.setText(Html.fromHtml(content));
                    
                } else {
                    holder.textContent.setText(R.string.not_available);
                }
                
                String text = wrap.getDisplayCity();
                // The location line is hidden entirely when the wrap has no display city, rather
                // than left blank.
                if (!TextUtils.isEmpty(text)) {
                    holder.textLocation.setText(text);
                    holder.textLocation.setVisibility(View.VISIBLE);
                    
                } else {
                    holder.textLocation.setVisibility(View.GONE);
                }
                
                // Both branches set a colour because a recycled row keeps the previous comment's
                // colour.
                if (UserUtils.isVIP(wrap.getUser())) {
                    holder.textUser.setTextColor(getResources().getColor(R.color.pink));
                } else {
                    holder.textUser.setTextColor(getResources().getColor(R.color.blue));
                }
                
                holder.textUpdatedAt.setText(updatedAt);
                
                holder.textUser.setText(nickname);
                // ic_user_default is passed for both drawable slots of the image call.
                GlideDisplayUtils.display(mContext, holder.imageIcon, url, R.drawable.ic_user_default, R.drawable.ic_user_default);
            }

            return convertView;
        }
        
        /**
         * Holds a row's icon and four text views so getView can fill them directly.
         */
        private class ViewHolder {
            private CircleImageView imageIcon;
            private TextView textUser;
            private TextView textContent;
            private TextView textLocation;
            private TextView textUpdatedAt;
        }
    }
}
