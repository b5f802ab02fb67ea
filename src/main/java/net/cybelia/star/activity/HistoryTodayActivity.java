/*
 * Lists historical events for one month and day. On start it uses today's date, and the date
 * button opens a month-day picker whose choice reloads the list. Each load shows progress, queries
 * HistoryEvent rows whose day field equals "month/day" with the most recently updated first, and
 * hands the rows to TranslateDataTask. That task parses the first row's JSON off the main thread
 * and builds the adapter array. The progress view, empty text and list are shared state that the
 * query callback and the task's onPostExecute switch between, and tapping an event opens
 * HistoryTodayDetailsActivity with its id unless a config flag turns this off.
 */
package net.cybelia.star.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.bmob.HistoryEvent;
import net.cybelia.star.data.HistoryEventList;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JsonUtils;
import net.cybelia.star.util.NormalUtils;

public class HistoryTodayActivity extends DiscoverBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, OnDateSetListener {

    /**
     * View types returned by getItemViewType. They must stay within 0 and 1, below the count of 2
     * from getViewTypeCount, because ListView uses them as indexes into its recycling pools.
     */
    private static final int ITEM_TITLE = 0x0000;
    private static final int ITEM_EVENT = 0x0001;

    /**
     * Every use is null-checked, so the layout need not contain this view.
     */
    private View mProgress;

    /**
     * the text view of title
     */
    private TextView mTextTitle;

    /**
     * the button view of back
     */
    private ImageButton mBtnBack;

    /**
     * the text view to the empty result
     */
    private TextView mTextEmpty;

    /**
     * the button view of date
     */
    private Button mBtnDate;

    /**
     * the list view of events
     */
    private ListView mListEvents;

    /**
     * the adapter
     */
    private HistoryEventAdapter mAdapter;

    /**
     * the flag is whether clicking an event opens its detail page
     */
    private boolean mDisplayHistoryEventDetail = true;

    /**
     * Built once in onCreate before initData runs and only shown from onClick; the chosen date
     * comes back through onDateSet.
     */
    private TimePickerDialog mTimePickerDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_history_today);

        mProgress = findViewById(R.id.progress);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mBtnDate = (Button) findViewById(R.id.btnDate);
        mListEvents = (ListView) findViewById(R.id.listEvents);

        mBtnBack.setOnClickListener(this);
        mBtnDate.setOnClickListener(this);

        mListEvents.setOnItemClickListener(this);

        // When this config value is false, onItemClick ignores taps; true is the fallback.
        mDisplayHistoryEventDetail = NormalUtils.getConfigParams("display_history_event_detail", true);

        mTextTitle.setText(mTitle);

        // The dialog must exist before any date click; initData then starts the first load for
        // today.
        initTimePickerDialog();

        initData();
    }

    private void initData() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Calendar.MONTH is zero-based, so 1 is added: 7 March gives month 3 and day 7.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        loadData(month, day);
    }

    /**
     * Shows the progress view and hides both the list and the empty text. Only the query
     * callback on failure or TranslateDataTask.onPostExecute makes one of them visible again.
     */
    private void loadData(int month, int day) {
        if (null != mProgress) {
            mProgress.setVisibility(View.VISIBLE);
        }
        mTextEmpty.setVisibility(View.GONE);
        mListEvents.setVisibility(View.GONE);

        // For month 3 and day 7 the button reads "3", the month label, "7", then the day label.
        String buttonTitle = month + getString(R.string.month_label) + day + getString(R.string.day_label);
        mBtnDate.setText(buttonTitle);

        loadDataFromBmob(month, day);
    }

    private void loadDataFromBmob(int month, int day) {
        // The day field is matched as unpadded "month/day", so 7 March queries "3/7", not "03/07".
        String date = month + "/" + day;
        // Header row title for this load, formatted from the same month and day and carried into
        // TranslateDataTask.
        final String title = NormalUtils.getString(getBaseContext(), R.string.history_today_title_format, month, day);

        BmobQuery<HistoryEvent> query = new BmobQuery<HistoryEvent>();
        query.addWhereEqualTo("day", date);
        // Descending updatedAt order makes the first row, the only one the task reads, the most
        // recently updated record for that day.
        query.order("-updatedAt");
        query.findObjects(new FindListener<HistoryEvent>() {
            @Override
            public void done(List<HistoryEvent> list, BmobException e) {
                // This runs for success and failure alike. On failure the error message is shown
                // in the empty text and the task is not started.
                if (null != e) {
                    if (null != mProgress) {
                        mProgress.setVisibility(View.GONE);
                    }
                    mTextEmpty.setVisibility(View.VISIBLE);
                    mTextEmpty.setText(e.getMessage());
                    return;
                }
                // On success even an empty list goes to the task, which then ends with the no-data
                // text.
                translateData(title, list);
            }
        });
    }

    private void translateData(String title, List<HistoryEvent> allData) {
        // A new task starts for each load; parsing runs off the main thread and the views are
        // updated in onPostExecute.
        new TranslateDataTask(title, allData).execute();
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnDate == v) {
            if (null != mTimePickerDialog) {
                mTimePickerDialog.show(mFragmentManager, "month_day");
            }
        }
    }

    private void initTimePickerDialog() {
        // Month-and-day wheels that do not wrap around, reporting to this activity's onDateSet.
        mTimePickerDialog = new TimePickerDialog.Builder(getBaseContext())
                .setTitleString(getString(R.string.picker_date_title))
                .setType(Type.MONTH_DAY)
                .setCyclic(false)
                .setCallBack(this)
                .build();
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerView, long millSeconds) {
        //get the date and time
        Calendar calendar = Calendar.getInstance();
        // Only month and day are read from the picked time, so its year has no effect; 25 December
        // gives month 12 and day 25.
        calendar.setTimeInMillis(millSeconds);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        loadData(month, day);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // mAdapter stays null until the first load that yields events, so taps before then do
        // nothing.
        if (mDisplayHistoryEventDetail && null != mAdapter) {
            // get returns null for an out-of-range position instead of throwing.
            HistoryEventList.EventItem item = mAdapter.get(position);
            if (null != item) {
                String eventId = item.getE_id();
                // An item without an id opens nothing.
                if (null != eventId) {
                    HistoryTodayDetailsActivity.open(this, eventId);
                }
            }
        }
    }

    /**
     * Backs the list with the array from TranslateDataTask, whose element 0 is the header row.
     */
    private final class HistoryEventAdapter extends BaseAdapter {

        /**
         * The constructor keeps the task's array itself; each load builds a new adapter instead of
         * changing this one.
         */
        private HistoryEventList.EventItem[] mAllHistoryEvent;

        public HistoryEventAdapter(HistoryEventList.EventItem[] allHistoryEvent) {
            mAllHistoryEvent = allHistoryEvent;
        }

        @Override
        public int getCount() {
            if (null != mAllHistoryEvent) {
                return mAllHistoryEvent.length;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            if (null != mAllHistoryEvent && position >= 0 && position < mAllHistoryEvent.length) {
                return mAllHistoryEvent[position];
            }
            return null;
        }

        public HistoryEventList.EventItem get(int position) {
            if (null != mAllHistoryEvent && position >= 0 && position < mAllHistoryEvent.length) {
                return mAllHistoryEvent[position];
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id; onItemClick looks items up by position.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Only position 0, the header built by TranslateDataTask, uses the title layout.
            if (position == 0) {
                return ITEM_TITLE;
            } else {
                return ITEM_EVENT;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // New views are inflated by view type. A recycled convertView comes from the same
            // type's pool, so its ViewHolder matches its layout.
            if (null == convertView) {
                if (getItemViewType(position) == ITEM_TITLE) {
                    convertView = mLayoutInflater.inflate(R.layout.history_title_item, parent, false);
                } else {
                    convertView = mLayoutInflater.inflate(R.layout.history_event_item, parent, false);
                }

                holder = new ViewHolder();

                holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
                holder.textYear = (TextView) convertView.findViewById(R.id.textYear);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HistoryEventList.EventItem item = get(position);
            if (null != item) {
                holder.textTitle.setText(item.getTitle());
                // The null check lets a layout without a textYear view still bind its title.
                if (null != holder.textYear) {
                    holder.textYear.setText(item.getDate());
                }
            }

            return convertView;
        }

        private class ViewHolder {
            private TextView textTitle;
            private TextView textYear;
        }
    }

    /**
     * Turns the query rows into the adapter array off the main thread, returning null when there
     * is nothing to show.
     */
    private class TranslateDataTask extends AbstractAsyncTask<Void, HistoryEventList.EventItem[]> {

        private String mTitle;
        private List<HistoryEvent> mAllData;

        public TranslateDataTask(String historyTodayTitle, List<HistoryEvent> allData) {
            mTitle = historyTodayTitle;
            mAllData = allData;
        }

        @Override
        protected HistoryEventList.EventItem[] doInBackground(Void... params) {
            HistoryEventList.EventItem[] array = null;

            // Only the first row is used; given the query order it is the most recently updated
            // one.
            if (!NormalUtils.isEmpty(mAllData)) {
                HistoryEvent historyEvent = mAllData.get(0);
                if (null != historyEvent) {
                    String json = historyEvent.getJson();
                    if (!TextUtils.isEmpty(json)) {
                        HistoryEventList historyEventList = JsonUtils.getInstance().toObject(json, HistoryEventList.class);
                        if (null != historyEventList) {
                            historyEventList.translate(getBaseContext());
                            HistoryEventList.EventItem[] allHistoryEvent = historyEventList.getResult();
                            // A missing or empty result gives null rather than an array holding
                            // only the header.
                            if (null != allHistoryEvent && allHistoryEvent.length > 0) {
                                // One extra slot holds the header, and events are copied in
                                // reverse: a result of [a, b, c] becomes [header, c, b, a], length
                                // 4.
                                array = new HistoryEventList.EventItem[allHistoryEvent.length + 1];
                                array[0] = new HistoryEventList.EventItem(null, null, mTitle, null);
                                int count = 1;
                                for (int index = allHistoryEvent.length - 1; index >= 0; index--) {
                                    array[count++] = allHistoryEvent[index];
                                }
                            }
                        }
                    }
                }
            }

            return array;
        }

        @Override
        protected void onPostExecute(HistoryEventList.EventItem[] array) {
            super.onPostExecute(array);


            // Runs on the main thread, so the views can be changed here.
            if (null != mProgress) {
                mProgress.setVisibility(View.GONE);
            }

            if (null != array) {
                mListEvents.setVisibility(View.VISIBLE);
                // A new adapter replaces any earlier one, so onItemClick reads the current day's
                // events.
                mAdapter = new HistoryEventAdapter(array);
                mListEvents.setAdapter(mAdapter);
                mTextEmpty.setVisibility(View.GONE);
            } else {
                // Null here covers an empty query result, empty JSON, a failed parse and an empty
                // event array alike.
                mTextEmpty.setVisibility(View.VISIBLE);
                mTextEmpty.setText(R.string.no_data);
            }
        }
    }
}
