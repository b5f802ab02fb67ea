/*
 * Runs a timed game on a 25-cell grid where the player taps numbers in order. LoadDataTask fills a
 * NumberAdapter with either an all-zero (blank) board or one from NormalUtils.randomArray, and
 * onItemClick compares each tapped value with mNumber, the next value expected. playGame resets
 * the counters, loads a filled board and starts a handler tick that adds one to mCurrentTime each
 * second. completeGame stops the tick, saves the time as the record when it beats the stored one,
 * and shows the result dialog. mStarted decides whether leaving or restarting first asks for
 * confirmation.
 */
package net.cybelia.star.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.app.MyHandler;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.view.CellView;

public class ShureBoxActivity extends DiscoverBaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	// Constant
	private static final int WHAT_PLAY_GAME = 0;

	/**
	 * Asset page opened in BrowserActivity by the rule button.
	 */
	private static final String SHURE_RULE_URL = "file:///android_asset/help/shure_box_rule.html";

	/**
	 * Both the number of cells and the last value to tap; tapping it in turn ends the game.
	 */
	private static final int MAX_COUNT = 25;

	// Views
	private GridView mGridPattern;
	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private TextView mTextEmpty;
	private Button mBtnStart;
	private Button mBtnRule;
	private TextView mTextTime;
	private TextView mTextRecordTime;

	// Adapter
	private NumberAdapter mAdapter;

	// Data
	private int mNumber = 1;
	/**
	 * Elapsed game seconds, shown by initGameTime and compared with the stored record.
	 */
	private int mCurrentTime = 0;

	/**
	 * True from playGame until completeGame; while true, back and restart go through confirmation
	 * dialogs.
	 */
	private boolean mStarted = false;
	/**
	 * Last cell tapped in the correct order, re-selected after a wrong tap.
	 */
	private View mSelectedView;

	// Handler
	private MyHandler mHandler = new MyHandler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == WHAT_PLAY_GAME) {
				// Reschedules itself before counting, so the tick repeats every second until
				// removeMessages cancels it in completeGame, playGame or onDestroy.
				mHandler.sendEmptyMessageDelayed(WHAT_PLAY_GAME, DateUtils.SECOND_IN_MILLIS);
				mCurrentTime = mCurrentTime + 1;
				initGameTime(mCurrentTime);
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_shure_box);

		// 找到视图
		mGridPattern = (GridView) findViewById(R.id.gridPattern);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mTextEmpty = (TextView) findViewById(R.id.textEmpty);
		mBtnStart = (Button) findViewById(R.id.btnStart);
		mBtnRule = (Button) findViewById(R.id.btnRule);
		mTextTime = (TextView) findViewById(R.id.textTime);
		mTextRecordTime = (TextView) findViewById(R.id.textRecordTime);

		// 设置监听器
		mGridPattern.setOnItemClickListener(this);
		mBtnBack.setOnClickListener(this);
		mBtnStart.setOnClickListener(this);
		mBtnRule.setOnClickListener(this);

		// 初始化数据
		mTextTitle.setText(mTitle);

		// false gives an all-zero board, so no numbers are drawn until Start is pressed.
		loadData(false);
		initGameRecordTime();
		initGameTime(mCurrentTime);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mAdapter != null) {
			// get returns 0 for a blank board or an out-of-range position, which never equals
			// mNumber because mNumber starts at 1.
			int time = mAdapter.get(position);

			if (mNumber == time) {
				// Caps mNumber at MAX_COUNT so it never moves past the last cell value.
				if (mNumber < MAX_COUNT) {
					mNumber = mNumber + 1;
				}

				view.setSelected(true);
				mSelectedView = view;

				// The game ends only when the matched value is 25, which requires 1 to 24 to have
				// been tapped in order first.
				if (MAX_COUNT == time) {
					// 完成游戏
					completeGame();
				}
			} else {
				// Before Start the board is all zeros, so every tap lands here and asks the player
				// to start.
				if (!mStarted) {
					toast(R.string.please_click_to_start);
				} else {
					// A wrong tap leaves mNumber unchanged and only re-marks the last correct cell
					// as selected.
					if (mSelectedView != null) {
						mSelectedView.setSelected(true);
					}
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void loadData(boolean selected) {
		// The single Boolean tells doInBackground whether to fill the board (true) or leave it
		// blank (false).
		new LoadDataTask().execute(new Boolean[] { selected });
	}

	private void completeGame() {
		mHandler.removeMessages(WHAT_PLAY_GAME);
		mStarted = false;

		int record = Configuration.getInstance(getBaseContext()).getRecordOfShure();

		// A stored value of 0 or less means there is no record yet, so any time replaces it;
		// otherwise only a strictly smaller time does. For example, with a saved record of 40, a
		// finish in 35 stores 35 and a finish in 40 keeps 40.
		if (record > mCurrentTime || record <= 0) {
			Configuration.getInstance(getBaseContext()).setRecordOfShure(mCurrentTime);
			initGameRecordTime();
		}

		displayResult();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mHandler.removeMessages(WHAT_PLAY_GAME);
	}

	protected void displayResult() {
		int record = Configuration.getInstance(getBaseContext()).getRecordOfShure();

		String message = getString(R.string.shure_result_label, String.valueOf(mCurrentTime), String.valueOf(record));

		// The dialog is built non-cancelable; Restart starts a new timed game right away, and OK
		// goes back to a blank board.
		new AlertDialog.Builder(this).setDialogTitle(R.string.result_label).setDialogMessage(message)
				.setButton2(R.string.restart_label, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						playGame();
					}
				}).setButton1(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						loadData(false);
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						loadData(true);
					}
				}).setDialogCancelable(false).show();
	}

	private void playGame() {
		// Clears any pending tick first so repeated restarts never run two tick chains, which
		// would count two seconds per second.
		mHandler.removeMessages(WHAT_PLAY_GAME);
		mCurrentTime = 0;
		mNumber = 1;
		// The board appears only when LoadDataTask posts its result, while the timer below starts
		// at once.
		loadData(true);

		mStarted = true;
		// The first tick comes one second later, so the display moves from 0 to 1 after a second.
		mHandler.sendEmptyMessageDelayed(WHAT_PLAY_GAME, DateUtils.SECOND_IN_MILLIS);
	}

	private void initGameTime(int time) {
		String text = getString(R.string.game_time_format, String.valueOf(time));
		mTextTime.setText(text);
	}

	private void initGameRecordTime() {
		String text = getString(R.string.game_record_time_format2, String.valueOf(Configuration.getInstance(getBaseContext()).getRecordOfShure()));
		mTextRecordTime.setText(text);
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			// exitGameDialog returns false during a game and lets its own OK button finish the
			// activity.
			if (exitGameDialog()) {
				finish();
			}
		} else if (mBtnStart == v) {
			// During a game restartGameDialog returns false and its OK button does the restart, so
			// playGame runs once, not twice.
			if (restartGameDialog()) {
				mBtnStart.setText(R.string.restart_label);
				playGame();
			}
		} else if (mBtnRule == v) {
			BrowserActivity.open(this, null, null, 0, null, SHURE_RULE_URL, true, false, true, true);
		}
	}

	@Override
	public void onBackPressed() {
		if (exitGameDialog()) {
			super.onBackPressed();
		}
	}

	/**
	 * Returns true when no game is running, so the caller leaves at once. Otherwise it shows a
	 * confirmation whose OK finishes the activity and returns false, so the caller does nothing
	 * more.
	 */
	private boolean exitGameDialog() {
		if (mStarted) {
			new AlertDialog.Builder(this).setDialogTitle(R.string.friend_hint).setDialogMessage(R.string.exit_game_message)
					.setButton2(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							ShureBoxActivity.this.finish();
						}
					}).setButton1(R.string.cancel, null).show();

			return false;
		}

		return true;
	}

	/**
	 * Same pattern as exitGameDialog: true means restart now, and false means the dialog will
	 * restart if confirmed.
	 */
	private boolean restartGameDialog() {
		if (mStarted) {
			new AlertDialog.Builder(this).setDialogTitle(R.string.friend_hint).setDialogMessage(R.string.restart_game_message)
					.setButton2(R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							mBtnStart.setText(R.string.restart_label);
							playGame();
						}
					}).setButton1(R.string.cancel, null).show();

			return false;
		}

		return true;
	}

	/**
	 * One grid cell per element of mAllData; a value of 0 marks a blank cell.
	 */
	private class NumberAdapter extends BaseAdapter {

		public int[] mAllData;

		public NumberAdapter(int[] allData) {
			mAllData = allData;
		}

		@Override
		public int getCount() {
			if (mAllData != null) {
				return mAllData.length;
			}

			return 0;
		}

		/**
		 * Bounds-checked read used for tap matching; returns 0 for a null array or a bad position.
		 */
		public int get(int position) {
			if (mAllData != null && position >= 0 && position < mAllData.length) {
				return mAllData[position];
			}

			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (mAllData != null && position >= 0 && position < mAllData.length) {
				return mAllData[position];
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				// mLayoutInflater is an inherited field; the holder tag lets recycled cells skip
				// findViewById.
				convertView = mLayoutInflater.inflate(R.layout.shure_box_item, parent, false);

				holder = new ViewHolder();

				holder.mCellView = (CellView) convertView.findViewById(R.id.cellView);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			int number = get(position);

			// Only positive values set text, so the zero entries of a blank board get no text
			// call.
			if (number > 0) {
				String text = String.valueOf(number);
				int textColor = getResources().getColor(R.color.white);
				int textSize = getResources().getDimensionPixelSize(R.dimen.shure_text_size);

				holder.mCellView.setText(text, textColor, textSize);
			}

			return convertView;
		}

		private class ViewHolder {
			private CellView mCellView;
		}

	}

	/**
	 * Builds the board array off the UI thread and swaps in a new adapter on the UI thread.
	 */
	private class LoadDataTask extends AbstractAsyncTask<Boolean, int[]> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Hides the empty label and refreshes the record text each time a board is loaded.
			mTextEmpty.setVisibility(View.GONE);
			initGameRecordTime();
		}

		@Override
		protected int[] doInBackground(Boolean... params) {
			int[] result = new int[MAX_COUNT];

			// A null or empty params array, or false, keeps the all-zero array of 25; only true
			// asks NormalUtils.randomArray for values.
			if (params != null && params.length > 0 && params[0]) {
				result = NormalUtils.randomArray(MAX_COUNT);
			}

			return result;
		}

		@Override
		protected void onPostExecute(int[] result) {
			super.onPostExecute(result);

			if (result != null) {
				// Each load creates a new adapter, so the grid redraws from scratch and previous
				// selections are dropped.
				mAdapter = new NumberAdapter(result);
				mGridPattern.setAdapter(mAdapter);
			}
		}

	}

}
