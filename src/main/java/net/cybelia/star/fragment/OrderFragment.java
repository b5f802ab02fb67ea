/*
 * Shows one user's order forms in a paged list, fetching 20 rows at a time from the Bmob backend
 * with the most recently updated first. Each page is translated in a background task and then
 * appended to the adapter. Scrolling to the footer starts the next loadData while more pages
 * remain, and mLoading blocks overlapping requests. A long press deletes an order on the server
 * after confirmation, and mDeleted shifts the next page's skip to make up for that row.
 * onCreateView reads the arguments from setArguments(User, boolean) and starts the first load.
 */
package net.cybelia.star.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.activity.OrderDetailsActivity;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.bmob.OrderForm;
import net.cybelia.star.bmob.User;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;

public class OrderFragment extends BaseFragment
        implements OnScrollListener, OnItemLongClickListener, OnItemClickListener {
    /**
     * Base context of the host activity, taken in onCreateView and used for the network check and
     * for translating orders.
     */
    private Context mContext;
    /**
     * Kept from onCreateView so DataAdapter.getView can inflate rows; it is null until the view is
     * first created.
     */
    private LayoutInflater mLayoutInflater;

    private TextView mTextHint;
    private ListView mListData;
    private DataAdapter mAdapter;
    /**
     * mProgress is the whole footer row added to the list, and mFooter is the inner view whose
     * visibility shows or hides the spinner. The row itself stays in the list and always holds the
     * last position.
     */
    private View mFooter;
    private View mProgress;

    /**
     * Owner whose orders are queried; it stays null when no arguments were supplied.
     */
    private User mUser;

    /**
     * Zero-based page index. The query skips mPage * 20 rows, less the orders deleted since the
     * first page, so page 2 starts at row 40 when none were deleted.
     */
    private int mPage = 0;
    /**
     * Number of orders deleted since the last refresh, subtracted from the skip so that rows moved
     * up by a delete are still fetched. Example: after one page of 20 and 3 deletes, the next skip
     * is 1 * 20 - 3 = 17.
     */
    private int mDeleted = 0;
    /**
     * Turns false once a page brings back fewer than 20 rows or none, which stops scroll-triggered
     * loads until refreshData resets it.
     */
    private boolean mAlsoHasData = true;

    /**
     * True from just before findObjects until the error branch or initData clears it.
     */
    private boolean mLoading = false;

    /**
     * When true, tapping an order opens its detail screen; otherwise taps do nothing.
     */
    private boolean mJump = false;
    /**
     * Never reassigned, so every fetched order is translated in the background task.
     */
    private boolean mTranslate = true;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity().getBaseContext();
        mLayoutInflater = inflater;

        // Arguments are read on every view creation, so values stored through setArguments apply
        // again when the view is rebuilt.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUser = (User) bundle.getSerializable("extra_user");
            mJump = bundle.getBoolean("extra_jump", false);
        }
        
        View root = inflater.inflate(R.layout.fragment_order, container, false);
        mTextHint = (TextView)root.findViewById(R.id.textHint);
        mListData = (ListView)root.findViewById(R.id.listData);
        
        // 添加页脚
        mProgress = inflater.inflate(R.layout.footer_progress_color, mListData, false);
        mFooter = mProgress.findViewById(R.id.footer);
        
        mListData.setOnItemClickListener(this);
        mListData.setOnItemLongClickListener(this);
        mListData.setOnScrollListener(this);
        mAdapter = new DataAdapter();
        // The footer is added before setAdapter, so it becomes the last list position, one past
        // the last order.
        mListData.addFooterView(mProgress);
        mListData.setAdapter(mAdapter);
        
        loadData();
        
        return root;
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
     * Stores the user and the jump flag under the keys that onCreateView reads, so it has to be
     * called before the view is created.
     */
    public void setArguments(User user, boolean jump) {
        Bundle args = new Bundle();
        args.putSerializable("extra_user", user);
        args.putBoolean("extra_jump", jump);
        
        setArguments(args);
    }
    
    /**
     * Resets the page, delete offset and end-of-data flag and empties the adapter, then queries
     * page 0 again. loadData touches the hint and footer views, so the view must already exist.
     */
    public void refreshData() {
        mPage = 0;
        mDeleted = 0;
        mAlsoHasData = true;
        
        if (mAdapter != null) {
            mAdapter.clear();
            mAdapter.notifyDataSetChanged();
        }
        
        loadData();
    }

    private void loadData() {
        // Without a connection no query is sent. The no_network hint shows only when nothing is
        // listed yet, so an existing list stays visible.
        if (NetworkUtils.isConnected(mContext)) {
            mTextHint.setVisibility(View.GONE);
            mFooter.setVisibility(View.VISIBLE);

            // Orders of mUser, newest updatedAt first, 20 per page; page 1 after one delete skips
            // 1 * 20 - 1 = 19 rows.
            BmobQuery<OrderForm> query = new BmobQuery<OrderForm>();
            query.addWhereEqualTo("user", mUser);
            query.order("-updatedAt");
            query.setLimit(20);
            query.setSkip(mPage * 20 - mDeleted);
            // Set before the request so that scroll events arriving while it runs do not start a
            // second load.
            mLoading = true;
            query.findObjects(new FindListener<OrderForm>() {
                @Override
                public void done(List<OrderForm> list, BmobException e) {
                    // On failure mPage is left as it is, so the next scroll to the footer retries
                    // the same page. The error text replaces the list hint only when the list is
                    // empty.
                    if (e != null) {
                        mLoading = false;
                        mFooter.setVisibility(View.GONE);
                        if (mAdapter == null || mAdapter.getCount() == 0) {
                            mTextHint.setText(e.getMessage());
                            mTextHint.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    // On success mLoading stays true until the background task finishes and
                    // initData clears it.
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
     * Hands the page to ProcessDataTask, whose doInBackground translates the orders and whose
     * onPostExecute passes the same list to initData.
     */
    private void processData(List<OrderForm> list) {
        ProcessDataTask task = new ProcessDataTask(list);
        task.execute();
    }
    
    private class ProcessDataTask extends AbstractAsyncTask<Void, Void> {
        private List<OrderForm> mAllData;
        
        public ProcessDataTask(List<OrderForm> allData) {
            mAllData = allData;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Null entries are skipped here but stay in the list, so they still reach the adapter.
            if (!NormalUtils.isEmpty(mAllData)) {
                for (OrderForm data : mAllData) {
                    if (data != null) {
                        if (mTranslate) {
                            // Any change made by translate must be made to the order itself,
                            // because the same list object is what gets displayed.
                            data.translate(mContext);
                        }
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
     * Appends the page and advances mPage only after a non-empty page. The page size decides
     * paging: 20 rows keep it on, while 7 rows or none turn it off and hide the footer spinner.
     */
    private void initData(List<OrderForm> list) {
        mLoading = false;
        if (!NormalUtils.isEmpty(list)) {
            mAdapter.addAll(list);
            mAdapter.notifyDataSetChanged();
            mPage += 1;

            // A full page of 20 may still be the last one; that case costs one more query, which
            // returns empty and then ends paging.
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
        
        // The hint depends on the whole adapter, not on this page, so an empty later page leaves
        // earlier orders shown without the no_data text.
        if (mAdapter != null && mAdapter.getCount() != 0) {
            mTextHint.setVisibility(View.GONE);
        } else {
            mTextHint.setVisibility(View.VISIBLE);
            mTextHint.setText(R.string.no_data);
        }
    }

    /**
     * Loads the next page only when scrolling stops with the last list position visible. getCount
     * includes the footer, so with 40 orders the count is 41 and the footer at position 40 must be
     * the last one visible.
     */
    @Override
    public void onScrollStateChanged(AbsListView paramAbsListView, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            int lastVisiblePosition = paramAbsListView.getLastVisiblePosition();
            int totalPosition = paramAbsListView.getCount() - 1;
            if (lastVisiblePosition == totalPosition && mAlsoHasData && !mLoading) {
                loadData();
            }
        }
    }

    @Override
    public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3) {
        
    }

    /**
     * Positions match adapter indexes because the list has no header. A tap on the footer gives a
     * position equal to the order count, which get maps to null, so nothing opens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrderForm data = mAdapter.get(position);

        if (data != null) {
            if (mJump) {
                OrderDetailsActivity.open(getActivity(), data);
            }
        }
    }
    
    /**
     * Returns true in every case, so the long press is consumed even when it lands on the footer.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final OrderForm data = mAdapter.get(position);
        
        if (data != null) {
            new AlertDialog.Builder(getActivity())
                    .setDialogTitle(R.string.friend_hint)
                    .setDialogMessage(R.string.confirm_delete)
                    .setButton1(R.string.cancel, null)
                    .setButton2(R.string.ok, new android.content.DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // A fresh OrderForm only issues the delete by object id; the listed
                            // item is removed from the adapter once the server confirms.
                            OrderForm form = new OrderForm();
                            form.delete(data.getObjectId(), new UpdateListener() {
                                @Override
                                public void done(BmobException e) {
                                    if (e == null) {
                                        // Raised on every successful server delete, whether or not
                                        // the adapter still held the item, because the server-side
                                        // row is gone either way.
                                        mDeleted++;
                                        // List.remove matches by equals, and the list is refreshed
                                        // only when an element was actually removed.
                                        if (mAdapter.remove(data)) {
                                            mAdapter.notifyDataSetChanged();
                                        }
                                        
                                        toast(R.string.delete_success);
                                        
                                    } else {
                                        toast(R.string.delete_failure);
                                    }
                                }
                            });
                        }
                    })
                    .show();
        }
        
        return true;
    }

    /**
     * The backing list is created by the first addAll, and until then every accessor treats it as
     * empty.
     */
    private class DataAdapter extends BaseAdapter {
        private List<OrderForm> mAllData;
        
        public DataAdapter() {
            
        }
        
        public boolean addAll(List<OrderForm> data) {
            if (mAllData == null) {
                mAllData = new ArrayList<OrderForm>();
            }
            
            if (data != null) {
                return mAllData.addAll(data);
            }
            
            return false;
        }
        
        public boolean remove(OrderForm data) {
            if (mAllData != null && data != null) {
                return mAllData.remove(data);
            }
            
            return false;
        }
        
        /**
         * Returns null for any position outside the list, including negative values and the footer
         * position, and callers check for it.
         */
        public OrderForm get(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            
            return null;
        }
        
        public void clear() {
            if (mAllData != null) {
                mAllData.clear();
            }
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
            // Ids are positions, so they shift when an order above them is deleted.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A row is inflated only when the list offers none to recycle, and the ViewHolder
            // cached in its tag saves repeated findViewById calls.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.order_item, parent, false);
                holder = new ViewHolder();
                
                holder.textName = (TextView)convertView.findViewById(R.id.textName);
                holder.textBrief = (TextView)convertView.findViewById(R.id.textBrief);
                holder.textMoney = (TextView)convertView.findViewById(R.id.textMoney);
                holder.textState = (TextView)convertView.findViewById(R.id.textState);

                convertView.setTag(holder);
                
            } else {
                holder = (ViewHolder)convertView.getTag();
            }
            
            OrderForm data = get(position);
            
            if (data != null) {
                holder.textName.setText(data.getName());
                holder.textBrief.setText(data.getDescript());
                // String.valueOf passes the raw amount into the placeholder of rmb_format.
                holder.textMoney.setText(getString(R.string.rmb_format, String.valueOf(data.getMoney())));

                // Both branches set text and colour because a recycled row keeps whatever the
                // previous order left.
                if (data.getIsPay()) {
                    holder.textState.setText(R.string.already_payment);
                    holder.textState.setTextColor(getResources().getColor(R.color.green));
                } else {
                    holder.textState.setText(R.string.no_payment);
                    holder.textState.setTextColor(getResources().getColor(R.color.pink));
                }
            }
            
            return convertView;
        }
        
        /**
         * Holds a row's four text views so getView can fill them directly.
         */
        private class ViewHolder {
            private TextView textName;
            private TextView textBrief;
            private TextView textMoney;
            private TextView textState;
        }
    }
}
