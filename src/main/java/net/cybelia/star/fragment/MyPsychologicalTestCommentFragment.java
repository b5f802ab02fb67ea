/*
 * Shows, in a paged list, the psychological test comments written by one user, who is passed in as
 * a serialized User in the fragment arguments. loadData asks the Bmob backend for 20 comments at a
 * time, newest update first, and skips mPage * 20 rows. ProcessDataTask turns each raw comment
 * into a display wrapper, and initData appends the wrappers to DataAdapter and decides whether
 * more pages remain. When the list comes to rest with its last row visible, mPage advances and the
 * next page loads. refreshData starts again from page 0. mPage, mLoading and mAlsoHasData are the
 * state these steps share.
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
import net.cybelia.star.activity.ReadPsychologicalTestActivity;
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

/**
 * Listens to its own list's scroll events, so the idle-at-bottom check in onScrollStateChanged is
 * what drives paging.
 */
public class MyPsychologicalTestCommentFragment extends BaseFragment
        implements AbsListView.OnScrollListener {
    private Context mContext;
    private LayoutInflater mLayoutInflater;

    private DataAdapter mAdapter;

    private ListView mListData;

    /**
     * mProgress is the footer row added to the list, and mFooter is the spinner inside it. Only
     * mFooter's visibility is toggled, so the footer row stays attached and keeps counting as the
     * list's last position.
     */
    private View mProgress, mFooter;
    private TextView mTextHint;

    /**
     * Zero-based page index. Page n skips n * 20 rows, so page 2 starts at row 40.
     */
    private int mPage = 0;
    /**
     * mAlsoHasData turns false once a page returns fewer than 20 rows, and scrolling then stops
     * loading until refreshData. mTranslate, when true, makes ProcessDataTask call translate on
     * each comment before reading its fields.
     */
    private boolean mAlsoHasData = true, mTranslate = false;
    /**
     * True while a page request is in flight.
     */
    private boolean mLoading = false;

    /**
     * The user whose comments are listed, matched against the comment's "user" column in the
     * query.
     */
    private User mUser;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mLayoutInflater = inflater;
        // This context is used for the network checks, date formatting and image loading in this
        // fragment.
        mContext = getActivity().getBaseContext();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key must match the one written by setArguments(User).
            mUser = (User) bundle.getSerializable("extra_user");
        }

        View rootView = inflater.inflate(R.layout.fragment_my_comments, container, false);

        mTextHint = (TextView) rootView.findViewById(R.id.textHint);

        mListData = (ListView) rootView.findViewById(R.id.listData);
        // The list is passed as parent only for layout parameters; attachToRoot is false, so the
        // row is attached by addFooterView below.
        mProgress = inflater.inflate(R.layout.footer_progress_color, mListData, false);
        mFooter = mProgress.findViewById(R.id.footer);
        mListData.setOnScrollListener(this);

        mAdapter = new DataAdapter();

        // The footer is added before setAdapter, which older platform versions require for footer
        // views.
        mListData.addFooterView(mProgress);
        mListData.setAdapter(mAdapter);

        // The first page is requested at once, and its rows arrive later through the query
        // callback.
        loadData();

        return rootView;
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
     * Packs the user under the key that onCreateView reads. As with any fragment arguments, call
     * this before the fragment is added.
     */
    public void setArguments(User user) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("extra_user", user);
        setArguments(bundle);
    }

    /**
     * Resets paging and empties the adapter before reloading page 0, so old rows are not mixed
     * with the fresh first page.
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

    /**
     * Offline, it shows the no-network hint only when nothing is listed, hides the spinner and
     * returns without touching mLoading. Online, it sets mLoading and queries page mPage.
     */
    private void loadData() {
        if (!NetworkUtils.isConnected(mContext)) {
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

        mTextHint.setVisibility(View.GONE);
        mFooter.setVisibility(View.VISIBLE);
        mLoading = true;

        BmobQuery<PsychologicalComment> query = new BmobQuery<>();

        query.addWhereEqualTo("user", mUser);
        query.order("-updatedAt");
        query.setLimit(20);
        // For example, mPage 3 skips 60 rows and fetches rows 60 to 79.
        query.setSkip(mPage * 20);
        // Expands the user's nickname and gender and the linked test, so the wrapper and the row
        // can read them without further queries.
        query.include("user.nickname,user.gender,test");

        query.findObjects(new FindListener<PsychologicalComment>() {
            @Override
            public void done(List<PsychologicalComment> list, BmobException e) {
                if (e != null) {
                    // Keep the current page so scrolling to the end retries it.
                    mLoading = false;
                    // The guard keeps a failed first page at 0 instead of going negative.
                    if (mPage > 0) {
                        --mPage;
                    }
                    mFooter.setVisibility(View.GONE);
                    if (mAdapter == null || mAdapter.getCount() == 0) {
                        mTextHint.setText(e.getMessage());
                        mTextHint.setVisibility(View.VISIBLE);
                    }
                    return;
                }
                // mLoading stays true until initData runs after the background conversion.
                processData(list);
            }
        });
    }

    private void processData(List<PsychologicalComment> data) {
        new ProcessDataTask(data).execute();
    }

    /**
     * Clears mLoading and appends the new wrappers. A full page of 20 means more may exist, while
     * a shorter one, for example 13 rows, sets mAlsoHasData false and hides the spinner. A null
     * list, which the task leaves when the query returned nothing, also ends paging. The
     * no-comments hint shows only when the adapter as a whole is empty.
     */
    private void initData(List<PsychologicalCommentWrap> data) {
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
            // The list's count includes the footer row, so this position check is true when the
            // footer is visible. The flags stop a second request while one is pending or after the
            // last page.
            if (view.getLastVisiblePosition() == view.getCount() - 1 && mAlsoHasData && !mLoading) {
                // The page advances only when online. Offline, loadData just shows the hint, so no
                // page is skipped.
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

    /**
     * Holds the wrappers in arrival order and only appends to them. get and getItem return null
     * for positions outside the list.
     */
    private class DataAdapter extends BaseAdapter {
        private List<PsychologicalCommentWrap> mAllData = new ArrayList<>();

        public DataAdapter() {
        }

        /**
         * A null list is ignored.
         */
        public void addAll(List<PsychologicalCommentWrap> data) {
            if (mAllData == null) {
                mAllData = new ArrayList<>();
            }

            if (data != null) {
                mAllData.addAll(data);
            }
        }

        public void clear() {
            mAllData.clear();
        }

        public PsychologicalCommentWrap get(int position) {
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
            // The id is the position, so ids shift after clear or refresh.
            return position;
        }

        /**
         * Rows are recycled through the ViewHolder stored as the view's tag. Each bind sets every
         * text, visibility and listener again, so values from a recycled row do not carry over
         * when data is present.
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

            final PsychologicalCommentWrap currData = get(position);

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

                holder.textUpdatedAt.setText(time);
                holder.textUser.setText(user);

                // VIP users' names are shown in pink, and all other names in blue.
                if (UserUtils.isVIP(currData.getUser())) {
                    holder.textUser.setTextColor(getResources().getColor(R.color.pink));
                } else {
                    holder.textUser.setTextColor(getResources().getColor(R.color.blue));
                }

                GlideDisplayUtils.display(mContext, holder.imageIcon, icon,
                        R.drawable.ic_user_default, R.drawable.ic_user_default);

                final PsychologicalTest test = currData.getTest();
                // If the linked test is present, tapping the line opens it. Otherwise the line
                // shows article_deleted, and tapping it shows the same message as a toast. The
                // listener is replaced on every bind so a recycled row never keeps an old target.
                if (!NormalUtils.isEmpty(test)) {
                    String text = getString(R.string.original_format, test.getTitle());
                    holder.textOriginal.setText(text);
                    holder.textOriginal.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReadPsychologicalTestActivity.open(getActivity(), test);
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
            private TextView textUser, textContent, textUpdatedAt, textOriginal, textLocation;
        }
    }

    /**
     * Converts raw comments into PsychologicalCommentWrap objects in doInBackground, then passes
     * the result to initData from onPostExecute.
     */
    private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {
        private List<PsychologicalComment> mSourceData;
        /**
         * Stays null when the source list is null or empty, which initData treats as the end of
         * the data.
         */
        private List<PsychologicalCommentWrap> mResult;

        public ProcessDataTask(List<PsychologicalComment> data) {
            mSourceData = data;
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!NormalUtils.isEmpty(mSourceData)) {
                mResult = new ArrayList<>();

                for (PsychologicalComment data : mSourceData) {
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
                        // file, and stays null otherwise.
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

                        PsychologicalCommentWrap resultItem = new PsychologicalCommentWrap(userIcon,
                                userDisplayName, publishTime, publishCity, data);

                        mResult.add(resultItem);
                    }
                }

                // Empties the list received from the query once every item has been wrapped.
                mSourceData.clear();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            initData(mResult);
        }
    }
}
