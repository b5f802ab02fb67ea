/*
 * Lets the user pick a constellation and a date within the last six months, then shows that day's
 * reading. loadData records the selection and runs LoadLuckTask, which looks up the local LitePal
 * database in the background. On a miss it queries Bmob if the device is online, and saves any
 * result locally before showing it. Either way the Luck is converted and translated into
 * ConstellationData off the main thread by TranslateLuckTask, then drawn into the table by
 * displayLuck; otherwise noData shows an empty message. mYear, mMonth and mDay hold the chosen
 * date and are set by displayDate before any load.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.app.StringArrayAdapter;
import net.cybelia.star.bmob.Luck;
import net.cybelia.star.data.ConstellationData;
import net.cybelia.star.litepal.LocalLuck;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.LuckUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.NormalUtils;

import org.litepal.crud.DataSupport;

public class LuckSearchActivity extends DiscoverBaseActivity implements
		View.OnClickListener, OnDateSetListener {

	private ScrollView mScrollView;
	private View mProgress;
	private TableLayout mGroupLuck;
	private TextView mTextTitle;
	private ImageButton mBtnBack;

	private Spinner mSpinnerConstellation;
	private Button mBtnDate;
	private TextView mTextEmpty;
	private Button mBtnSearch;

	private StringArrayAdapter mConstellationAdapter;

	private TimePickerDialog mTimePickerDialog;

	/**
	 * Date of the search; the month is 1-based, and a zero in any of the three fields stops
	 * loadData from running.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	/**
	 * Spinner position recorded when a search starts, so displayLuck uses the constellation that
	 * was searched for even if the spinner changes during loading.
	 */
	private int mSearchPosition;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_luck_search);
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		mProgress = findViewById(R.id.progress);
		mGroupLuck = (TableLayout) findViewById(R.id.groupLuck);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mSpinnerConstellation = (Spinner) findViewById(R.id.spinnerConstellation);
		mBtnDate = (Button) findViewById(R.id.btnDate);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);
		mBtnSearch = (Button) findViewById(R.id.btnSearch);

		mBtnBack.setOnClickListener(this);
		mBtnSearch.setOnClickListener(this);
		mBtnDate.setOnClickListener(this);

		mTextTitle.setText(mTitle);

		initTimePickerDialog();
		initData();
	}

	private void initData() {
		Resources resources = getResources();
		String[] options = resources
				.getStringArray(R.array.constellation_options);
		String[] values = resources.getStringArray(R.array.constellation_values);
		mConstellationAdapter = new StringArrayAdapter(this, options, values);
		mSpinnerConstellation.setAdapter(mConstellationAdapter);
		int id = mConfig.getConstellationId();
		// A negative saved id falls back to the first entry; an id at or past the adapter's count
		// leaves the spinner at its default selection.
		if (id < 0) {
			id = 0;
		}
		if (id < mConstellationAdapter.getCount()) {
			mSpinnerConstellation.setSelection(id);
		}

		long current = System.currentTimeMillis();
		// Must run before loadData, because loadData only proceeds once the year, month and day
		// are all above zero.
		displayDate(current);

		loadData();
	}

	private void loadData() {
		// Skips the search until the adapter exists and a date has been chosen.
		if (mConstellationAdapter != null && mYear > 0 && mMonth > 0
				&& mDay > 0) {
			int position = mSpinnerConstellation.getSelectedItemPosition();
			mSearchPosition = position;
			new LoadLuckTask(mYear, mMonth, mDay, position).execute();
		}
	}

	/**
	 * 从数据库加载运势
	 */
	private Luck loadLuckFromDatabase(int year, int month, int day,
			int constellation) {
		Luck luck = null;

		// The same key, built from the date and constellation, is used for the Bmob query, so rows
		// saved by insertLuck are found on later searches. A null key skips the lookup and the
		// method returns null.
		String key = LuckUtils.getKey(getBaseContext(), year, month, day,
				constellation);
		LocalLuck localLuck = null;
		if (key != null) {
			// If several rows share a key, the most recently updated one wins.
			localLuck = DataSupport.where("key = ?", key)
					.order("updatedAt desc").limit(1)
					.findFirst(LocalLuck.class);
		}

		if (localLuck != null) {
			luck = localLuck.toLuck();
		}
		return luck;
	}

	/**
	 * 从网络加载运势
	 */
	private void loadLuckFromBmob(int year, int month, int day,
			int constellation) {
		final String key = LuckUtils.getKey(getBaseContext(), year, month, day,
				constellation);
		BmobQuery<Luck> query = new BmobQuery<Luck>();
		query.addWhereEqualTo("key", key);
		// The minus sign sorts descending, so with a limit of 1 this fetches the newest row,
		// matching the local query.
		query.order("-updatedAt");
		query.setLimit(1);
		query.findObjects(new FindListener<Luck>() {

			@Override
			public void done(List<Luck> luckList, BmobException e) {
				// A network error, an empty list and an empty first item all end in noData.
				if (e == null && !NormalUtils.isEmpty(luckList)) {
					Luck luck = luckList.get(0);
					if (!NormalUtils.isEmpty(luck)) {
						// Cached before translating so the next search for this key is answered
						// from the database without the network.
						insertLuck(luck);
						translateLuck(luck);
					} else {
						noData();
					}
				} else {
					noData();
				}
			}
		});

	}

	/**
	 * 插入一条运势数据到数据库中
	 */
	private void insertLuck(Luck luck) {
		// Saves a one-element list, so each call adds one LocalLuck row built from the Bmob
		// object.
		List<LocalLuck> list = new ArrayList<LocalLuck>();
		LocalLuck item = new LocalLuck(luck);
		list.add(item);
		DataSupport.saveAll(list);
	}

	private void translateLuck(Luck luck) {
		new TranslateLuckTask(luck).execute();
	}

	private void displayLuck(ConstellationData data) {
		if (data != null && !data.isEmpty()) {
			if (mProgress != null) {
				mProgress.setVisibility(View.GONE);
			}
			// Scrolls back to the top so a new result starts at its first row.
			mScrollView.fullScroll(ScrollView.FOCUS_UP);
			int position = mSearchPosition;
			// Uses the position recorded at search time, not the spinner's current selection.
			displayConstellationData(mGroupLuck, data, position, false, true);
			mTextEmpty.setVisibility(View.GONE);
			mGroupLuck.setVisibility(View.VISIBLE);
		} else {
			noData();
		}
	}

	private void noData() {
		if (mProgress != null) {
			mProgress.setVisibility(View.GONE);
		}
		mTextEmpty.setVisibility(View.VISIBLE);
		mGroupLuck.setVisibility(View.GONE);
		mTextEmpty.setText(R.string.no_data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		} else if (mBtnSearch == v) {
			loadData();
		} else if (mBtnDate == v) {
			if (mTimePickerDialog != null) {
				mTimePickerDialog.show(mFragmentManager, "year_month_day");
			}
		}
	}

	private void initTimePickerDialog() {
		long current = System.currentTimeMillis();

		// 可选范围为最近六个月
		Calendar start = Calendar.getInstance();
		start.setTimeInMillis(current);
		// Calendar.add clamps the day when needed: a 31st whose month six back has only 30 days
		// becomes the 30th, which sets the earliest date that can be picked.
		start.add(Calendar.MONTH, -6);
		long minMilliseconds = start.getTimeInMillis();
		long maxMilliseconds = current;

		mTimePickerDialog = new TimePickerDialog.Builder(getBaseContext())
				.setTitleString(getString(R.string.picker_date_title))
				.setType(Type.YEAR_MONTH_DAY).setCyclic(false)
				.setMinMilliseconds(minMilliseconds)
				.setMaxMilliseconds(maxMilliseconds).setCallBack(this).build();
	}

	@Override
	public void onDateSet(TimePickerDialog timePickerView, long millis) {
		displayDate(millis);
		// Picking a date reloads at once, without the search button.
		loadData();
	}

	private void displayDate(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);

		mYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is 0-based, so a January date gives 0 + 1 = 1.
		mMonth = calendar.get(Calendar.MONTH) + 1;
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		
		CharSequence text = DateFormat.format(getString(R.string.date_format3), millis);
		mBtnDate.setText(text);
	}

	private class LoadLuckTask extends AbstractAsyncTask<Void, Luck> {
		private int year;
		private int month;
		private int day;
		private int constellation;

		public LoadLuckTask(int year, int month, int day, int constellation) {
			this.year = year;
			this.month = month;
			this.day = day;
			this.constellation = constellation;
		}

		@Override
		protected void onPreExecute() {
			// Clears the previous rows and shows progress first, so an old result is never left on
			// screen during a new search.
			super.onPreExecute();
			if (mProgress != null) {
				mProgress.setVisibility(View.VISIBLE);
			}
			mTextEmpty.setVisibility(View.GONE);
			mGroupLuck.removeAllViews();
			mGroupLuck.setVisibility(View.GONE);
		}

		@Override
		protected Luck doInBackground(Void... params) {
			// Only the database lookup runs in the background; the Bmob query is started from
			// onPostExecute on a miss.
			return loadLuckFromDatabase(year, month, day, constellation);
		}

		@Override
		protected void onPostExecute(Luck result) {
			super.onPostExecute(result);
			// Connectivity is only consulted after a database miss; offline with no cached row
			// shows noData.
			boolean connected = NetworkUtils.isConnected(getBaseContext());
			if (NormalUtils.isEmpty(result)) {
				if (connected) {
					loadLuckFromBmob(year, month, day, constellation);
				} else {
					noData();
				}
			} else {
				translateLuck(result);
			}
		}
	}

	private class TranslateLuckTask extends
			AbstractAsyncTask<Void, ConstellationData> {

		private Luck mData;

		public TranslateLuckTask(Luck data) {
			mData = data;
		}

		@Override
		protected ConstellationData doInBackground(Void... params) {
			ConstellationData result = null;
			// Conversion and translation both run off the main thread; a null result goes to
			// displayLuck, which then shows noData.
			result = mData.toConstellationData();
			if (result != null) {
				result.translate(getBaseContext());
			}
			return result;
		}

		@Override
		protected void onPostExecute(ConstellationData result) {
			super.onPostExecute(result);
			displayLuck(result);
		}
	}
}
