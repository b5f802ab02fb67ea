/*
 * Lists every compatibility record for one zodiac sign, read from bundled JSON assets, and links
 * each pair to a detail screen. The background step of LoadDataTask resets the shared mOtherData
 * list and reads every file naming the sign on either side. Records where the sign is the man are
 * returned; the rest go to mOtherData, and both are sorted highest match index first.
 * onPostExecute rebuilds the result rows, pulling each pair's reversed record from mOtherData,
 * while the search button stays disabled so a second search cannot reset mOtherData mid-run.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.app.StringArrayAdapter;
import net.cybelia.star.bmob.ConstellationMatch;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JsonUtils;

public class ConstellationFastMatchActivity extends DiscoverBaseActivity implements OnClickListener {

    private ImageButton mBtnBack;
    private TextView mTextTitle;
    private Spinner mSpinnerConstellation;
    private LinearLayout mGroupResult;
    private View mProgress;
    private Button mBtnSearch;

    private ScrollView mScrollView;

    private StringArrayAdapter mManAdapter;
    /**
     * Display labels; their count bounds the asset loops, and the man and woman indexes from
     * records are turned back into names through them.
     */
    private String[] mConstellationOptions;

    /**
     * Records for the selected sign's pairs in which it is not the man, filled in the background
     * step and searched later by getConstellationMatch(int, int).
     */
    private ArrayList<ConstellationMatch> mOtherData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constellation_fast_match);

        mTextTitle = findViewById(R.id.textTitle);
        mBtnBack = findViewById(R.id.btnBack);
        mSpinnerConstellation = findViewById(R.id.spinnerConstellation);
        mBtnSearch = findViewById(R.id.btnSearch);
        mGroupResult = findViewById(R.id.groupResult);
        mProgress = findViewById(R.id.progress);
        mScrollView = findViewById(R.id.scrollView);

        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mTextTitle.setText(mTitle);

        Resources res = getResources();
        mConstellationOptions = res.getStringArray(R.array.constellation_options);

        initData();
        loadData();
    }

    private void initData() {
        Resources res = getResources();
        String[] tempArray1 = res.getStringArray(R.array.constellation_options);
        String[] tempArray2 = res.getStringArray(R.array.constellation_values);
        mManAdapter = new StringArrayAdapter(this, tempArray1, tempArray2);
        mSpinnerConstellation.setAdapter(mManAdapter);
    }

    private void loadData() {
        if (mSpinnerConstellation == null) {
            return;
        }

        int position = mSpinnerConstellation.getSelectedItemPosition();
        Integer[] params = new Integer[]{position};
        LoadDataTask task = new LoadDataTask();
        task.execute(params);
    }

    /**
     * Returns null only when the labels were never loaded, otherwise a list that may be empty.
     * mOtherData must already exist, since both loops add to it.
     */
    private List<ConstellationMatch> getConstellationMatch(int position) {
        List<ConstellationMatch> list = null;
        if (mConstellationOptions != null) {
            list = new ArrayList<ConstellationMatch>();
            for (int index = 0; index < mConstellationOptions.length; index++) {
                // With position 2 and n labels, this loop tries constellation_match_2_0.json up to
                // constellation_match_2_(n-1).json.
                String url = String.format("file:///android_asset/constellation_match/constellation_match_%s_%s.json", position, index);
                String json = readAsset(url);
                if (!TextUtils.isEmpty(json)) {
                    ConstellationMatch match = JsonUtils.getInstance().toObject(json, ConstellationMatch.class);
                    if (match != null) {
                        match.translate(ConstellationFastMatchActivity.this.getBaseContext());
                        // The role comes from the record's man field, not from which slot of the
                        // file name held the position.
                        if (position == match.getMan()) {
                            list.add(match);
                        } else {
                            mOtherData.add(match);
                        }
                    }
                }
            }

            for (int index = 0; index < mConstellationOptions.length; index++) {
                // position_position was read by the first loop.
                if (index == position) {
                    continue;
                }
                // Reversed naming: with position 2 this tries 0_2, 1_2, 3_2 and onwards, so 2n-1
                // files are tried in total for n labels.
                String url = String.format("file:///android_asset/constellation_match/constellation_match_%s_%s.json", index, position);
                String json = readAsset(url);
                if (!TextUtils.isEmpty(json)) {
                    ConstellationMatch match = JsonUtils.getInstance().toObject(json, ConstellationMatch.class);
                    if (match != null) {
                        match.translate(ConstellationFastMatchActivity.this.getBaseContext());
                        if (position == match.getMan()) {
                            list.add(match);
                        } else {
                            mOtherData.add(match);
                        }
                    }
                }
            }

            // Both lists are sorted with mComparator, so the best-rated pair is rendered first.
            Collections.sort(list, mComparator);
            Collections.sort(mOtherData, mComparator);
        }
        return list;
    }

    /**
     * Linear search for the first record in mOtherData with exactly this man and woman; null when
     * none exists or mOtherData was never created.
     */
    private ConstellationMatch getConstellationMatch(int man, int woman) {
        if (mOtherData != null) {
            for (ConstellationMatch match : mOtherData) {
                if (match == null) {
                    continue;
                }
                if (man != match.getMan() || woman != match.getWoman()) {
                    continue;
                }
                return match;
            }
        }
        return null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops cached records with the screen; the null check covers a screen closed before any
        // task created the list.
        if (mOtherData != null) {
            mOtherData.clear();
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnSearch == v) {
            loadData();
        }
    }

    /**
     * Orders by match index, highest first: for 90 and 75 it returns 75 - 90 = -15, so the 90
     * record comes first. A null on either side counts as equal.
     */
    private Comparator<ConstellationMatch> mComparator = new Comparator<ConstellationMatch>() {

        @Override
        public int compare(ConstellationMatch o1, ConstellationMatch o2) {
            if (o1 == null || o2 == null) {
                return 0;
            }
            return o2.getMatchIndex() - o1.getMatchIndex();
        }
    };

    private class LoadDataTask extends AbstractAsyncTask<Integer, List<ConstellationMatch>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            // Disabled here and re-enabled in onPostExecute, so search runs one task at a time.
            mBtnSearch.setEnabled(false);
            mGroupResult.setVisibility(View.GONE);
        }

        @Override
        protected List<ConstellationMatch> doInBackground(Integer... params) {
            List<ConstellationMatch> result = null;
            if (params != null && params.length > 0) {
                int position = params[0];

                // Reset before each lookup so records from the previous sign do not carry into
                // this search.
                if (mOtherData == null) {
                    mOtherData = new ArrayList<ConstellationMatch>();
                } else {
                    mOtherData.clear();
                }

                result = getConstellationMatch(position);
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<ConstellationMatch> result) {
            super.onPostExecute(result);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            mBtnSearch.setEnabled(true);

            // Old rows are removed and the scroll reset, so a repeated search starts from an
            // empty, top-scrolled list.
            mGroupResult.removeAllViews();

            mScrollView.fullScroll(ScrollView.FOCUS_UP);

            if (result != null && result.size() > 0) {
                int size = result.size();

                for (int index = 0; index < size; index++) {
                    ConstellationMatch c = result.get(index);
                    if (c == null) {
                        continue;
                    }
                    int man = c.getMan();
                    int woman = c.getWoman();

                    // man and woman index straight into the labels, so every record's values must
                    // lie within that array.
                    String manString = mConstellationOptions[man];
                    String womanString = mConstellationOptions[woman];

                    String titleText = getString(R.string.constellation_fast_match_title_format, manString, womanString);
                    View titleView = createHorizontalItem(mGroupResult, titleText, null, false);
                    mGroupResult.addView(titleView);

                    String matchTitle = getString(R.string.constellation_match_index);
                    // Shown as the number, a space, then the record's result text.
                    String matchInfo = c.getMatchIndex() + " " + c.getResult();
                    View matchIndexView = createHorizontalItem(mGroupResult, matchTitle, matchInfo, false);
                    mGroupResult.addView(matchIndexView);

                    String matchScaleTitle = getString(R.string.constellation_match_scale);
                    String matchScaleInfo = c.getMatchScale();
                    View matchScaleView = createHorizontalItem(mGroupResult, matchScaleTitle, matchScaleInfo, false);
                    mGroupResult.addView(matchScaleView);

                    String loveIndexTitle = getString(R.string.constellation_match_love_index);
                    int loveIndex = c.getLoveIndex();
                    View loveIndexView = createRatingItem(mGroupResult, loveIndexTitle, loveIndex, false);
                    mGroupResult.addView(loveIndexView);

                    String timeIndexTitle = getString(R.string.constellation_match_time_index);
                    int timeIndex = c.getTimeIndex();
                    View timeIndexView = createRatingItem(mGroupResult, timeIndexTitle, timeIndex, false);
                    mGroupResult.addView(timeIndexView);

                    String detailed = getString(R.string.match_detailed);
                    String info1 = getString(R.string.constellation_match1, manString, womanString);
                    String loveAdvise1 = c.getLoveAdvise();
                    // Advice longer than 50 characters is cut to its first 50 and followed by the
                    // more_detail_point string.
                    if (loveAdvise1 != null && loveAdvise1.length() > 50) {
                        loveAdvise1 = loveAdvise1.substring(0, 50) + getString(R.string.more_detail_point);
                    }
                    if (loveAdvise1 != null) {
                        // spanLen1 and spanLen2 mark where the appended match_detailed text starts
                        // and ends; a 30-character advice with a 4-character label gives the range
                        // 30 to 34, passed to createVerticalItem with the listener that opens the
                        // detail screen.
                        int spanLen1 = loveAdvise1.length();
                        loveAdvise1 = loveAdvise1 + detailed;
                        int spanLen2 = loveAdvise1.length();
                        View infoView1 = createVerticalItem(mGroupResult, info1, loveAdvise1, spanLen1, spanLen2, new MatchOnClickListener(man, woman), -1, false);
                        mGroupResult.addView(infoView1);
                    }

                    // Looks up the reversed pair, where this record's woman is the man, in
                    // mOtherData. When man and woman are the same sign, that record sits in the
                    // returned list instead, so nothing is found and the second block is skipped.
                    ConstellationMatch c2 = getConstellationMatch(woman, man);
                    String info2 = getString(R.string.constellation_match2, manString, womanString);
                    String loveAdvise2 = null;
                    if (c2 != null) {
                        loveAdvise2 = c2.getLoveAdvise();
                    }
                    if (loveAdvise2 != null && loveAdvise2.length() > 50) {
                        loveAdvise2 = loveAdvise2.substring(0, 50) + getString(R.string.more_detail_point);
                    }
                    if (loveAdvise2 != null) {
                        int spanLen1 = loveAdvise2.length();
                        loveAdvise2 = loveAdvise2 + detailed;
                        int spanLen2 = loveAdvise2.length();
                        // The listener gets woman and man swapped so the detail screen opens the
                        // reversed pair that supplied this advice.
                        View infoView2 = createVerticalItem(mGroupResult, info2, loveAdvise2, spanLen1, spanLen2, new MatchOnClickListener(woman, man), -1, false);
                        mGroupResult.addView(infoView2);
                    }

                    // A divider goes between matches but not after the last one.
                    if (index < size - 1) {
                        View lineView = createHorizontalLine(mGroupResult);
                        mGroupResult.addView(lineView);
                    }
                }
                mGroupResult.setVisibility(View.VISIBLE);
            } else {
                mGroupResult.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Holds one man and woman pair and opens ConstellationMatchResultActivity for it when its row
     * is tapped.
     */
    private final class MatchOnClickListener implements OnClickListener {

        private int man;
        private int woman;

        public MatchOnClickListener(int man, int woman) {
            super();
            this.man = man;
            this.woman = woman;
        }

        @Override
        public void onClick(View v) {
            ConstellationMatchResultActivity.open(ConstellationFastMatchActivity.this, man, woman);
        }

    }

}
