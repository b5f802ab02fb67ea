/*
 * Runs a timed game in which the player taps the one grid cell whose color differs slightly from
 * the rest. playGame resets the score, timer and color steps, then calls next. next picks the grid
 * size, a random base color, the odd cell and its shifted color, and then rebuilds CellAdapter.
 * Each correct tap in onItemClick raises the score and narrows one color step before calling next
 * again. A handler message ticks the countdown once a second. When the time shown reaches zero, or
 * the steps can shrink no more, completeGame stores a new best score in Configuration and
 * showResult offers a restart.
 */
package net.cybelia.star.activity;

import android.content.DialogInterface;
import android.graphics.Color;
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
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.view.CellView;

/**
 * 找不同颜色，眼力的游戏
 *
 * @ClassName: SeeColorActivity
 */
public class SeeColorActivity extends DiscoverBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final String SEE_COLOR_RULE_URL = "file:///android_asset/help/see_color_rule.html";
    /**
     * MAX_STEP is the starting color offset for each channel, and also the width of the score
     * bands in showResult. MAX_TIME is the countdown start, one unit per handler tick of 1000 ms.
     */
    private static final int WHAT_PLAY_GAME = 0,
            MAX_STEP = 50, MAX_TIME = 90;

    /**
     * CELL gives the grid side for each board in turn: 2x2, then 3x3, and so on up to 7x7, which
     * then holds for all later boards. COLOR lists the channel values a base color is drawn from.
     */
    private static final int[] CELL = new int[]{2, 3, 4, 5, 5, 6, 6, 7},
            COLOR = new int[]{0, 50, 100, 150, 200, 250};

    private GridView mGridCell = null;
    private TextView mTextTitle = null;
    private ImageButton mBtnBack = null;
    private Button mBtnStart = null,
            mBtnRule = null;
    private TextView mTextScore = null, mTextTime = null,
            mTextRecordScore = null;

    /**
     * Side length of the grid; the grid holds mCellNum * mCellNum cells.
     */
    private int mCellNum = 2;

    /**
     * Position of the differently colored cell, or -1 on an idle board so that every cell looks
     * the same.
     */
    private int mOtherIndex = 0;
    private int mNormalColor = 0,
            mOtherColor = 0;

    /**
     * Offset added to each channel of the base color to get the odd color. Smaller offsets make
     * the difference harder to see. Each step is lowered only while it exceeds mAccelerateStep, so
     * it never drops below 1.
     */
    private int mRedStep = MAX_STEP,
            mGreenStep = MAX_STEP,
            mBlueStep = MAX_STEP;

    /**
     * Amount taken off one channel's step on a correct hit.
     */
    private int mAccelerateStep = 1;
    /**
     * Mark which channels have been narrowed in the current cycle of four hits.
     */
    private boolean mRed = false,
            mGreen = false,
            mBlue = false;

    private int mScore = 0,
            mTime = MAX_TIME;

    private CellAdapter mAdapter = null;

    /**
     * Index into CELL for the next board; every call to next increments it.
     */
    private int mCellIndex = 0;

    private boolean mStarted = false;

    /**
     * Each tick shows the current time, schedules the next tick a second later and then
     * decrements. So the first tick shows MAX_TIME, and the value shown is always the one before
     * the decrement.
     */
    private MyHandler mHandler = new MyHandler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_PLAY_GAME:
                    initGameTime();
                    mHandler.sendEmptyMessageDelayed(WHAT_PLAY_GAME, 1000);
                    mTime--;
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_color);

        mGridCell = (GridView) findViewById(R.id.gridCell);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnStart = (Button) findViewById(R.id.btnStart);
        mBtnRule = (Button) findViewById(R.id.btnRule);
        mTextScore = (TextView) findViewById(R.id.textScore);
        mTextTime = (TextView) findViewById(R.id.textTime);
        mTextRecordScore = (TextView) findViewById(R.id.textRecordScore);

        mGridCell.setOnItemClickListener(this);

        mBtnBack.setOnClickListener(this);
        mBtnStart.setOnClickListener(this);
        mBtnRule.setOnClickListener(this);

        mTextTitle.setText(mTitle);

        initGameRecordScore();

        // Draws an idle board: mOtherIndex is -1 and mStarted is false, so a tap only prompts the
        // player to press start. This also moves mCellIndex to 1, which playGame resets to 0.
        next(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes pending ticks so the countdown does not keep posting after the activity is
        // destroyed.
        mHandler.removeMessages(WHAT_PLAY_GAME);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (mAdapter != null) {
            // Only hits on the odd cell count, and only while time remains. Taps on other cells
            // are ignored during play, and a tap before the game starts shows a hint.
            if (position == mOtherIndex && mTime > 0) {
                // With all three steps at 1, no harder board can be made, so this hit ends the
                // game instead of scoring.
                if (mRedStep == 1 && mGreenStep == 1 && mBlueStep == 1) {
                    /**如果rgb颜色不能再调整了，就表示游戏真的结束了*/
                    completeGame();
                } else {
                    mScore += 1;
                    // Steps narrow in a cycle of four hits: red, then green, then blue, then a hit
                    // that only clears the flags. Starting from 50, each channel loses 1 per four
                    // hits, so all three reach 1 after 195 hits and the 196th hit ends the game.
                    if (!mRed) {
                        mRed = true;
                        if (mRedStep > mAccelerateStep) {
                            mRedStep -= mAccelerateStep;
                        }
                    } else if (mRed && !mGreen) {
                        mGreen = true;
                        if (mGreenStep > mAccelerateStep) {
                            mGreenStep -= mAccelerateStep;
                        }
                    } else if (mRed && mGreen && !mBlue) {
                        mBlue = true;
                        if (mBlueStep > mAccelerateStep) {
                            mBlueStep -= mAccelerateStep;
                        }
                    } else {
                        mRed = false;
                        mGreen = false;
                        mBlue = false;
                    }
                    next(true);
                }
            } else {
                if (!mStarted) {
                    toast(R.string.please_click_to_start);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void completeGame() {
        // Stops the ticks. The score is then saved as the new best if it beats the stored record,
        // or if the stored record is zero or less.
        mStarted = false;

        mHandler.removeMessages(WHAT_PLAY_GAME);

        int record_score = Configuration.getInstance(getBaseContext())
                .getRecordOfFindColor();
        if (record_score < mScore || record_score <= 0) {
            Configuration.getInstance(getBaseContext()).setRecordOfFindColor(mScore);
            //更新界面的最高分
            initGameRecordScore();
        }

        showResult();
    }

    private void next(boolean b) {
        mStarted = b;
        // Once mCellIndex passes the end of CELL, mCellNum keeps its last value, 7.
        if (mCellIndex < CELL.length) {
            mCellNum = CELL[mCellIndex];
        }
        if (b) {
            // Chooses a cell from 0 to mCellNum*mCellNum-1. Math.random stays below 1, so the cast
            // never reaches the cell count.
            mOtherIndex = (int) (Math.random() * (mCellNum * mCellNum));
        } else {
            mOtherIndex = -1;
        }

        // The first three entries, each minus 1, index COLOR. So randomArray must return at least
        // three values, each in 1..COLOR.length.
        int[] randomToolbox = NormalUtils.randomArray(COLOR.length);

        int r = COLOR[randomToolbox[0] - 1];
        int g = COLOR[randomToolbox[1] - 1];
        int b2 = COLOR[randomToolbox[2] - 1];

        int red_normal = Color.rgb(r, g, b2);

        // A channel that would pass 255 keeps its base value and adds no difference. For example,
        // with mRedStep 50, r 250 stays 250, while r 200 becomes 250.
        r = (r + mRedStep) <= 255 ? (r + mRedStep) : r;
        g = (g + mGreenStep) <= 255 ? (g + mGreenStep) : g;
        b2 = (b2 + mBlueStep) <= 255 ? (b2 + mBlueStep) : b2;

        int red_other = Color.rgb(r, g, b2);

        resetGame(red_normal, red_other);

        String score = getString(R.string.points_label,
                String.valueOf(mScore));
        mTextScore.setText(score);

        initGameTime();

        // Advances to the next grid size, even after drawing the idle board for next(false).
        mCellIndex += 1;
    }

    private void resetGame(int color, int otherColor) {
        this.mNormalColor = color;
        this.mOtherColor = otherColor;
        mGridCell.setNumColumns(mCellNum);
        // The int array only sets the cell count; CellAdapter never reads its values and colors
        // each cell from mOtherIndex and the two color fields.
        int[] result = new int[mCellNum * mCellNum];
        mAdapter = new CellAdapter(result);
        mGridCell.setAdapter(mAdapter);
    }

    protected void showResult() {
        String test_result = null;
        // Bands the score by MAX_STEP: under 50 gives result1, 50 to 99 gives result2, and 100 or
        // more gives result3; a score of 73, say, gives result2.
        if (mScore < MAX_STEP) {
            test_result = getString(R.string.find_color_result1);
        } else if (mScore < (MAX_STEP * 2)) {
            test_result = getString(R.string.find_color_result2);
        } else {
            test_result = getString(R.string.find_color_result3);
        }

        int record_score = Configuration.getInstance(getBaseContext())
                .getRecordOfFindColor();
        String msg = getString(R.string.find_color_result_label,
                String.valueOf(mScore), String.valueOf(record_score),
                test_result);
        // Restart starts a fresh game; OK or cancel draws the idle board instead.
        new AlertDialog.Builder(this).setDialogTitle(R.string.result_label)
                .setDialogMessage(msg)
                .setButton2(R.string.restart_label, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        playGame();
                    }
                }).setButton1(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                next(false);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                next(false);
            }
        }).setDialogCancelable(false).show();
    }

    private void initGameTime() {
        // A negative time is not shown. At exactly zero the display shows 0 and the game
        // completes.
        if (mTime >= 0) {
            String time = getString(R.string.game_time_format,
                    String.valueOf(mTime));
            mTextTime.setText(time);

            if (mTime == 0) {
                completeGame();
            }
        }
    }

    private void initGameRecordScore() {
        // Shows the best score stored in Configuration; this runs on create and again after a new
        // record is saved.
        String recordScore = String.valueOf(Configuration.getInstance(getBaseContext())
                .getRecordOfFindColor());

        String time = getString(R.string.game_record_time_format, recordScore);
        mTextRecordScore.setText(time);
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            // exitGameDialog returns true only when no game is running; otherwise its own dialog
            // finishes the activity when the player confirms.
            if (exitGameDialog()) finish();
        } else if (mBtnStart == v) {
            // While a game runs, the dialog restarts it on confirm and this call returns false, so
            // playGame does not run twice.
            if (restartGameDialog()) {
                mBtnStart.setText(R.string.restart_label);
                playGame();
            }
        } else if (mBtnRule == v) {
            BrowserActivity.open(this, null, null, 0, null, SEE_COLOR_RULE_URL, true,
                    false, true, true);
        }
    }

    private void playGame() {
        // Removes pending ticks first so a restart keeps a single countdown. State is reset before
        // next(true), so the first board is a 2x2 grid with full color steps.
        mHandler.removeMessages(WHAT_PLAY_GAME);
        mHandler.sendEmptyMessage(WHAT_PLAY_GAME);
        mScore = 0;
        mTime = MAX_TIME;
        mCellIndex = 0;
        mRedStep = mGreenStep = mBlueStep = MAX_STEP;
        mRed = mGreen = mBlue = false;
        next(true);
    }

    @Override
    public void onBackPressed() {
        if (exitGameDialog()) {
            super.onBackPressed();
        }
    }

    private boolean exitGameDialog() {
        // Returns true when the caller may leave at once. While a game runs, it shows a
        // confirmation and returns false.
        if (mStarted) {
            new AlertDialog.Builder(this)
                    .setDialogTitle(R.string.friend_hint)
                    .setDialogMessage(R.string.exit_game_message)
                    .setButton2(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setButton1(R.string.cancel, null).show();
        } else {
            return true;
        }
        return false;
    }

    private boolean restartGameDialog() {
        // Same pattern as exitGameDialog, except the confirm button restarts the game instead of
        // finishing.
        if (mStarted) {
            new AlertDialog.Builder(this)
                    .setDialogTitle(R.string.friend_hint)
                    .setDialogMessage(R.string.restart_game_message)
                    .setButton2(R.string.ok, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mBtnStart.setText(R.string.restart_label);
                            playGame();
                        }
                    }).setButton1(R.string.cancel, null).show();
        } else {
            return true;
        }
        return false;
    }

    /**
     * resetGame builds a new CellAdapter for every board; getView reuses convertView through a
     * ViewHolder.
     */
    private class CellAdapter extends BaseAdapter {
        private int[] mAllData = null;

        public CellAdapter(int[] allData) {
            this.mAllData = allData;
        }

        @Override
        public int getCount() {
            if (mAllData != null) {
                return mAllData.length;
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
                convertView = mLayoutInflater.inflate(R.layout.see_color_item,
                        parent, false);
                holder = new ViewHolder();
                holder.mCellView = (CellView) convertView
                        .findViewById(R.id.cellView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Only the cell at mOtherIndex gets the shifted color; when it is -1, every cell gets
            // the base color.
            if (position == mOtherIndex) {
                holder.mCellView.setColor(mOtherColor);
            } else {
                holder.mCellView.setColor(mNormalColor);
            }
            return convertView;
        }

        private class ViewHolder {
            private CellView mCellView = null;
        }
    }
}
