/*
 * Runs a timed memory game on a 36-cell grid in which each cell hides one of six flag icons and
 * the player turns cells face up to remove matching pairs. LoadDataTask builds a fresh PatternData
 * array off the main thread and installs it in a new PatternAdapter, whose clear, reset and
 * display methods change cells in place. onItemClick tracks up to three turned cells in mPosition1
 * to mPosition3 and decides matches, while mHandler reposts itself every second to advance
 * mCurrentTime. completeGame stops the clock, saves a faster time through Configuration and shows
 * a result dialog that restarts the game or deals a fresh idle board.
 */
package net.cybelia.star.activity;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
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

public class JiyiActivity extends DiscoverBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String JIYI_RULE_URL = "file:///android_asset/help/jiyi_rule.html";
    /**
     * Cell count of the grid and the length of every array LoadDataTask builds.
     */
    private static final int MAX_COUNT = 36;
    /**
     * LoadDataTask picks icons with (value - 1) % 6, so random values 1, 7 and 13 all map to
     * ic_flag1.
     */
    private static final int[] ICONS = new int[] { R.drawable.ic_flag1, R.drawable.ic_flag2, R.drawable.ic_flag3,
            R.drawable.ic_flag4, R.drawable.ic_flag5, R.drawable.ic_flag6 };

    /**
     * The only message code; each handled message posts the next one 1000 ms later.
     */
    private static final int WHAT_PLAY_GAME = 0;

    private ImageButton mBtnBack;
    private GridView mGridPattern;
    private Button mBtnStart;
    private Button mBtnRule;
    private TextView mTextTitle;
    private TextView mTextEmpty;
    private TextView mTextTime;
    private TextView mTextRecordTime;

    private PatternAdapter mAdapter;

    private View mSelectedView;

    /**
     * Grid indexes of turned cells awaiting comparison, -1 when empty. mAdapter.get(-1) returns
     * null, which is how unfilled slots keep the match checks from running.
     */
    private int mPosition1 = -1;
    private int mPosition2 = -1;
    private int mPosition3 = -1;
    /**
     * Seconds elapsed in the current game, advanced only by mHandler and zeroed by playGame.
     */
    private int mCurrentTime = 0;
    /**
     * True from playGame until completeGame. onItemClick, exitGameDialog and restartGameDialog all
     * branch on it.
     */
    private boolean mStarted = false;

    /**
     * Shows an idle board: loadData(false) deals face-down cells, but mStarted stays false, so
     * taps only toast until Start is pressed.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiyi);

        mGridPattern = (GridView) findViewById(R.id.gridPattern);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mBtnStart = (Button) findViewById(R.id.btnStart);
        mBtnRule = (Button) findViewById(R.id.btnRule);
        mTextTime = (TextView) findViewById(R.id.textTime);
        mTextRecordTime = (TextView) findViewById(R.id.textRecordTime);

        mGridPattern.setOnItemClickListener(this);
        mBtnBack.setOnClickListener(this);
        mBtnStart.setOnClickListener(this);
        mBtnRule.setOnClickListener(this);

        mTextTitle.setText(mTitle);

        loadData(false);
        initGameRecordTime();
        initGameTime(mCurrentTime);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * display becomes the initial face-up state of every dealt cell; every call in this class
     * passes false.
     */
    private void loadData(final boolean display) {
        new LoadDataTask().execute(display);
    }

    private void completeGame() {
        // Stops the tick chain first so that the time shown in the dialog is final.
        mHandler.removeMessages(WHAT_PLAY_GAME);
        mStarted = false;
        int recordTime = Configuration.getInstance(getBaseContext()).getRecordOfJiyi();
        // A stored record of 0 or below counts as none, so a first finished game always becomes
        // the record. Otherwise only a strictly smaller time replaces it: with a record of 40 and
        // a current time of 35, 35 is saved.
        if (recordTime > mCurrentTime || recordTime <= 0) {
            Configuration.getInstance(getBaseContext()).setRecordOfJiyi(mCurrentTime);
            initGameRecordTime();
        }
        displayResult();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so the handler stops reposting once the activity is gone.
        mHandler.removeMessages(WHAT_PLAY_GAME);
    }

    /**
     * The dialog is built not cancelable. Restart calls playGame at once, while OK deals a new
     * board, and because completeGame already cleared mStarted, that board stays idle.
     */
    protected void displayResult() {
        final int recordTime = Configuration.getInstance(getBaseContext()).getRecordOfJiyi();
        String message = getString(R.string.jiyi_result_label, String.valueOf(mCurrentTime), String.valueOf(recordTime));
        new AlertDialog.Builder(this).setDialogTitle(R.string.result_label).setDialogMessage(message).setButton2(R.string.restart_label, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                playGame();
            }
        }).setButton1(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadData(false);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                loadData(false);
            }
        }).setDialogCancelable(false).show();
    }

    private void playGame() {
        // Dropping pending ticks before posting a new one keeps a single tick chain, even when
        // restarting mid-game.
        mHandler.removeMessages(WHAT_PLAY_GAME);
        mCurrentTime = 0;
        mPosition1 = -1;
        mPosition2 = -1;
        mPosition3 = -1;
        // Deals a new shuffled board; the task is asynchronous, so the new adapter is installed
        // only when it finishes.
        loadData(false);
        mStarted = true;
        mHandler.sendEmptyMessageDelayed(WHAT_PLAY_GAME, 1000);
    }

    private void initGameTime(final int time) {
        String gameTimeText = getString(R.string.game_time_format, String.valueOf(time));
        mTextTime.setText(gameTimeText);
    }

    /**
     * Shows the stored best time from Configuration; LoadDataTask also calls this before every
     * deal.
     */
    private void initGameRecordTime() {
        int recordTime = Configuration.getInstance(getBaseContext()).getRecordOfJiyi();
        String gameTimeText = getString(R.string.game_record_time_format2, String.valueOf(recordTime));
        mTextRecordTime.setText(gameTimeText);
    }

    /**
     * Ignores taps until a game is started. Each accepted tap turns one cell face up and records
     * it in the first empty position slot, and matches are judged only once the slots needed for a
     * pair are filled.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mStarted) {
            if (mAdapter != null) {
                PatternData data = mAdapter.get(position);
                // A face-up cell ignores further taps, including the one carried over into
                // mPosition1.
                if (data != null && data.display) {
                    return;
                }
                // With only two cells left, no third tap will come to trigger a comparison, so
                // this branch compares as soon as both are turned and ends the game on a match.
                if (mAdapter.getLeaveSize() == 2) {
                    mAdapter.display(position);
                    mAdapter.notifyDataSetChanged();

                    if (mPosition1 == -1) {
                        mPosition1 = position;
                    } else if (mPosition1 != -1 && mPosition2 == -1) {
                        mPosition2 = position;
                    }

                    PatternData data1 = mAdapter.get(mPosition1);
                    PatternData data2 = mAdapter.get(mPosition2);

                    // A zero icon counts as no icon and is never matched.
                    if (data1 != null && data2 != null && data1.icon != 0 && data2.icon != 0) {
                        if (data1.icon == data2.icon) {
                            mAdapter.clear(mPosition1);
                            mAdapter.clear(mPosition2);
                            mAdapter.notifyDataSetChanged();
                            mPosition1 = -1;
                            mPosition2 = -1;
                            mPosition3 = -1;
                            completeGame();
                        }
                    }

                } else {
                    // With more than two cells left, a pair is judged only on the third tap.
                    // Tapping A and B leaves both face up, and tapping C then removes A and B if
                    // their icons match or turns them face down if not.
                    mAdapter.display(position);
                    mAdapter.notifyDataSetChanged();

                    if (mPosition1 == -1) {
                        mPosition1 = position;
                    } else if (mPosition1 != -1 && mPosition2 == -1) {
                        mPosition2 = position;
                    } else if (mPosition1 != -1 && mPosition2 != -1 && mPosition3 == -1) {
                        mPosition3 = position;
                    }

                    PatternData data1 = mAdapter.get(mPosition1);
                    PatternData data2 = mAdapter.get(mPosition2);
                    PatternData data3 = mAdapter.get(mPosition3);

                    // Until three slots are filled, get returns null for the -1 slots and nothing
                    // is compared.
                    if (data1 != null && data2 != null && data3 != null) {
                        if (data1.icon != 0 && data2.icon != 0 && data3.icon != 0) {
                            if (data1.icon == data2.icon) {
                                // clear nulls the cells, which getView then draws invisible and
                                // getLeaveSize no longer counts.
                                mAdapter.clear(mPosition1);
                                mAdapter.clear(mPosition2);
                                mAdapter.notifyDataSetChanged();
                                // In both outcomes the third cell stays face up and becomes the
                                // first cell of the next pair.
                                mPosition1 = mPosition3;
                                mPosition2 = -1;
                                mPosition3 = -1;
                            } else {
                                // reset only turns the cells face down, and they stay in play.
                                mAdapter.reset(mPosition1);
                                mAdapter.reset(mPosition2);
                                mAdapter.notifyDataSetChanged();
                                mPosition1 = mPosition3;
                                mPosition2 = -1;
                                mPosition3 = -1;
                            }
                        }
                    } else {
                        if (mSelectedView != null) {
                            mSelectedView.setSelected(true);
                        }
                    }
                }
            }
        } else {
            toast(R.string.please_click_to_start);
        }
    }

    private class LoadDataTask extends AbstractAsyncTask<Boolean, PatternData[]> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mTextEmpty.setVisibility(View.GONE);
            // Refreshes the record label, since completeGame may have just changed it.
            initGameRecordTime();
        }

        @Override
        protected PatternData[] doInBackground(Boolean... params) {
            // Stays all null if no argument is passed, which getView would draw as 36 invisible
            // cells.
            PatternData[] datas = new PatternData[MAX_COUNT];

            if (params != null && params.length > 0) {
                // Each value from randomArray chooses the cell's icon and is also kept as its
                // number.
                int[] intArray = NormalUtils.randomArray(MAX_COUNT);
                int[] iconArray = new int[MAX_COUNT];

                int len = ICONS.length;
                for (int i = 0; i < MAX_COUNT; i++) {
                    // For example, a value of 9 gives (9 - 1) % 6 = 2, which selects ic_flag3.
                    int position = (intArray[i] - 1) % len;
                    if (position < len) {
                        iconArray[i] = ICONS[position];
                    }
                }

                for (int i = 0; i < MAX_COUNT; i++) {
                    int number = intArray[i];
                    int icon = iconArray[i];
                    // Every cell gets the same face-up state from the single argument.
                    boolean display = params[0];
                    PatternData data = new PatternData(i, number, icon, display);
                    datas[i] = data;
                }
            }
            return datas;
        }

        @Override
        protected void onPostExecute(PatternData[] result) {
            super.onPostExecute(result);
            if (result != null) {
                // A new adapter replaces the old one, so cleared and face-up states from an
                // earlier game are dropped.
                mAdapter = new PatternAdapter(result);
                mGridPattern.setAdapter(mAdapter);
            }
        }
    }

    /**
     * Holds the board array, which onItemClick changes in place; a null slot is a removed cell.
     * Callers call notifyDataSetChanged after clear, reset or display so that the grid redraws.
     */
    private class PatternAdapter extends BaseAdapter {

        public PatternData[] mAllData;

        public PatternAdapter(PatternData[] allData) {
            mAllData = allData;
        }

        /**
         * Returns false instead of throwing for an out-of-range index such as -1.
         */
        public boolean clear(int position) {
            if (mAllData != null && mAllData.length > position && position >= 0) {
                mAllData[position] = null;
                return true;
            }
            return false;
        }

        /**
         * Returns false when the index is out of range or the cell was already cleared.
         */
        public boolean reset(int position) {
            if (mAllData != null && mAllData.length > position && position >= 0) {
                PatternData data = mAllData[position];
                if (data != null) {
                    data.display = false;
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns false when the index is out of range or the cell was already cleared.
         */
        public boolean display(int position) {
            if (mAllData != null && mAllData.length > position && position >= 0) {
                PatternData data = mAllData[position];
                if (data != null) {
                    data.display = true;
                    return true;
                }
            }
            return false;
        }

        /**
         * Counts cells not yet removed; onItemClick switches to its two-cell rule when this
         * reaches 2.
         */
        public int getLeaveSize() {
            int size = 0;
            if (mAllData != null) {
                for (PatternData data : mAllData) {
                    if (data != null) {
                        size++;
                    }
                }
            }
            return size;
        }

        @Override
        public int getCount() {
            if (mAllData != null) {
                return mAllData.length;
            }
            return 0;
        }

        /**
         * Typed form of getItem; it returns null for out-of-range indexes such as -1, which
         * onItemClick relies on.
         */
        public PatternData get(int position) {
            if (mAllData != null && position >= 0 && position < mAllData.length) {
                return mAllData[position];
            }
            return null;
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

        /**
         * Draws every slot, live or cleared, through one recycled layout; cleared slots only
         * change the background and visibility.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            PatternData data = get(position);
            // A cleared cell needs a view too: GridView measures cell 0 without one to recycle.
            if (convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.jiyi_item, parent, false);
                holder = new ViewHolder();
                holder.mCellView = (CellView) convertView.findViewById(R.id.cellView);
                // The layout's own background is saved once per view so that a view recycled after
                // drawing a cleared cell white gets it back below.
                holder.mBackground = convertView.getBackground();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (data != null) {
                convertView.setBackgroundDrawable(holder.mBackground);
                convertView.setVisibility(View.VISIBLE);
                int image = data.icon;
                boolean display = data.display;
                // With a zero icon, the CellView keeps whatever it showed in its last use.
                if (image != 0) {
                    final int size = getResources().getDimensionPixelSize(R.dimen.jiyi_image_size);
                    holder.mCellView.setIcon(image, size, display);
                }
            } else {
                // INVISIBLE keeps the view's size in place, unlike GONE.
                convertView.setBackgroundColor(Color.WHITE);
                convertView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }

        private class ViewHolder {
            private CellView mCellView;
            private Drawable mBackground;
        }
    }

    /**
     * One cell of the board. The activity reads and writes its fields directly, and after dealing
     * it changes only display.
     */
    public static final class PatternData {
        private int position = -1;
        private int number = 0;
        private int icon = 0;
        private boolean display = false;

        public PatternData(int position, int number, int icon, boolean display) {
            this.position = position;
            this.number = number;
            this.icon = icon;
            this.display = display;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public boolean isDisplay() {
            return display;
        }

        public void setDisplay(boolean display) {
            this.display = display;
        }
    }

    /**
     * Back and Start ask for confirmation only while a game runs and act at once when idle; Start
     * also relabels itself as restart.
     */
    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            if (exitGameDialog()) {
                finish();
            }
        } else if (mBtnStart == v) {
            if (restartGameDialog()) {
                mBtnStart.setText(R.string.restart_label);
                playGame();
            }
        } else if (mBtnRule == v) {
            BrowserActivity.open(this, null, null, 0, null, JIYI_RULE_URL, true, false, true, true);
        }
    }

    /**
     * Returns true when the caller may leave now. During a game it instead shows a confirm dialog
     * whose OK finishes the activity itself, and it returns false.
     */
    private boolean exitGameDialog() {
        if (mStarted) {
            new AlertDialog.Builder(this).setDialogTitle(R.string.friend_hint).setDialogMessage(R.string.exit_game_message).setButton2(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            }).setButton1(R.string.cancel, null).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true when the caller should start a game now. During a game it returns false and
     * leaves the relabel and playGame to the dialog's OK.
     */
    private boolean restartGameDialog() {
        if (mStarted) {
            new AlertDialog.Builder(this).setDialogTitle(R.string.friend_hint).setDialogMessage(R.string.restart_game_message).setButton2(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mBtnStart.setText(R.string.restart_label);
                    playGame();
                }
            }).setButton1(R.string.cancel, null).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Applies the same confirm rule as the on-screen back button.
     */
    @Override
    public void onBackPressed() {
        if (exitGameDialog()) {
            super.onBackPressed();
        }
    }

    /**
     * Each WHAT_PLAY_GAME tick schedules the next one before counting, forming a one-second chain
     * that only removeMessages stops. The time label changes only here, so after playGame it keeps
     * its old value until the first tick.
     */
    private MyHandler mHandler = new MyHandler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == WHAT_PLAY_GAME) {
                mHandler.sendEmptyMessageDelayed(WHAT_PLAY_GAME, 1000);
                mCurrentTime += 1;
                initGameTime(mCurrentTime);
            }
        };
    };

}
