/*
 * Runs a mind-reading game: a grid of 100 numbered cells, each showing a flag image, where every
 * index divisible by 9 carries one hidden target flag and the rest carry random flags. Each resume
 * starts a LoadDataTask, whose pre-execute hook picks a new target and hides the grid. Its
 * background step builds the cell list from that target, and its post-execute hook binds the list
 * to PatternAdapter or shows an empty message. The Start button passes the current target to
 * DuxinResultActivity, and the Rule button opens a bundled help page.
 */
package net.cybelia.star.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NormalUtils;

/**
 * 读心术
 * 
 */
public class DuxinActivity extends DiscoverBaseActivity implements View.OnClickListener {

    private static final String DUXIN_RULE_URL = "file:///android_asset/help/duxin_rule.html";

    /**
     * The ten flag drawables a cell can show; the target and every non-target cell are drawn from
     * this array.
     */
    private static final int[] PATTERN_ARRAY = {
            R.drawable.ic_flag1, R.drawable.ic_flag2, R.drawable.ic_flag3, R.drawable.ic_flag4, R.drawable.ic_flag5,
            R.drawable.ic_flag6, R.drawable.ic_flag7, R.drawable.ic_flag8, R.drawable.ic_flag9, R.drawable.ic_flag10};
    /**
     * Cells in the grid, numbered 0 to 99.
     */
    private static final int MAX_COUNT = 100;

    private View mProgress;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private TextView mTextEmpty;
    private GridView mGridPattern;
    private Button mBtnStart;
    private Button mBtnRule;

    /**
     * Drawable id of the hidden flag, or -1 until the first load task has picked one; each reload
     * replaces it.
     */
    private int mTargetPattern = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_duxin);

        mProgress = findViewById(R.id.progress);
        mGridPattern = (GridView)findViewById(R.id.gridPattern);
        mTextTitle = (TextView)findViewById(R.id.textTitle);
        mBtnBack = (ImageButton)findViewById(R.id.btnBack);
        mTextEmpty = (TextView)findViewById(R.id.textEmpty);
        mBtnStart = (Button)findViewById(R.id.btnStart);
        mBtnRule = (Button)findViewById(R.id.btnRule);

        mBtnBack.setOnClickListener(this);
        mBtnStart.setOnClickListener(this);
        mBtnRule.setOnClickListener(this);

        mTextTitle.setText(mTitle);

    }

    /**
     * Reloading on every resume deals a new target and a new grid each time the screen returns to
     * the front, including after the result screen closes.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    private void loadData() {
        new LoadDataTask().execute();
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnStart == v) {
            DuxinResultActivity.open(this, mTargetPattern);
        } else if (mBtnRule == v) {
            BrowserActivity.open(this, null, null, 0, null, DUXIN_RULE_URL, true, false, true, true);
        }
    }

    /**
     * Math.random() is in [0, 1), so the product with length 10 is in [0, 10) and the cast gives
     * an index from 0 to 9, never 10; for example 0.73 gives 7.3, which becomes index 7.
     */
    private int getRandomPattern() {
        return PATTERN_ARRAY[(int)(Math.random() * PATTERN_ARRAY.length)];
    }

    /**
     * One grid cell: the number shown on it and the drawable id of its flag.
     */
    private class Pattern {
        private int mIndex;
        private int mPattern;

        public Pattern(int index, int pattern) {
            this.mIndex = index;
            this.mPattern = pattern;
        }
    }

    private class LoadDataTask extends AbstractAsyncTask<Void, List<Pattern>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            // The target is chosen here, before doInBackground runs, because doInBackground copies
            // mTargetPattern into every ninth cell.
            mTargetPattern = getRandomPattern();
            mTextEmpty.setVisibility(View.GONE);
            mGridPattern.setVisibility(View.GONE);
        }

        @Override
        protected List<Pattern> doInBackground(Void... params) {
            List<Pattern> patterns = new ArrayList<Pattern>();
            for (int i = 0; i < MAX_COUNT; i++) {
                Pattern pattern;
                // Indices 0, 9, 18 and so on up to 99 (12 cells) always get the target; the other
                // cells get random flags, which may also match the target by chance.
                if (i % 9 == 0) {
                    pattern = new Pattern(i, mTargetPattern);
                } else {
                    int otherPattern = getRandomPattern();
                    pattern = new Pattern(i, otherPattern);
                }
                patterns.add(pattern);
            }
            return patterns;
        }

        @Override
        protected void onPostExecute(List<Pattern> result) {
            super.onPostExecute(result);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            // The list always holds MAX_COUNT cells, so the empty branch only matters if MAX_COUNT
            // is set to zero.
            if (!NormalUtils.isEmpty(result)) {
                PatternAdapter adapter = new PatternAdapter(result);
                mGridPattern.setAdapter(adapter);
                mTextEmpty.setVisibility(View.GONE);
                mGridPattern.setVisibility(View.VISIBLE);
            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
                mGridPattern.setVisibility(View.GONE);
                mTextEmpty.setText(R.string.no_data);
            }
        }

    }

    private class PatternAdapter extends BaseAdapter {

        public List<Pattern> mAllData;

        public PatternAdapter(List<Pattern> allData) {
            this.mAllData = allData;
        }

        @Override
        public int getCount() {
            if (null != mAllData) {
                return mAllData.size();
            }
            return 0;
        }

        /**
         * Typed twin of getItem with the same bounds check; it returns null for any position
         * outside the list rather than throwing.
         */
        public Pattern get(int position) {
            if (null != mAllData && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            return null;
        }

        @Override
        public Object getItem(int position) {
            if (null != mAllData && position >= 0 && position < mAllData.size()) {
                return mAllData.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (null == convertView) {
                convertView = mLayoutInflater.inflate(R.layout.pattern_item, parent, false);

                viewHolder = new ViewHolder();
                viewHolder.mTextIndex = (TextView)convertView.findViewById(R.id.textIndex);
                viewHolder.mImagePattern = (ImageView)convertView.findViewById(R.id.imagePattern);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }
            // A recycled view is rebound to the new position's cell; if get returns null, the view
            // keeps whatever it showed before.
            Pattern pattern = get(position);
            if (pattern != null) {
                viewHolder.mTextIndex.setText(String.valueOf(pattern.mIndex));
                viewHolder.mImagePattern.setImageResource(pattern.mPattern);
            }
            return convertView;
        }

        /**
         * Caches the two child views on each row through setTag, so recycled rows skip
         * findViewById.
         */
        private class ViewHolder {
            private TextView mTextIndex;
            private ImageView mImagePattern;
        }

    }

}
