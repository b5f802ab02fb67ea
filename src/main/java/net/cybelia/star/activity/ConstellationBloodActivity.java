/*
 * Shows a reading for a chosen pair of zodiac sign and blood type, read from bundled JSON assets.
 * Nothing loads until the search button is pressed. loadData then hands both spinner positions to
 * LoadDataTask, which builds the asset path, parses and translates the record in its background
 * step. onPostExecute either loads the result text into the WebView or shows a no-data message.
 * Text zoom comes from a resource table indexed by the stored size setting, and mCallback
 * reapplies it after the size dialog.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.StringArrayAdapter;
import net.cybelia.star.bmob.ConstellationBlood;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JsonUtils;

public class ConstellationBloodActivity extends DiscoverBaseActivity implements OnClickListener {

    private ImageButton mBtnBack;
    private TextView mTextTitle;
    private Spinner mSpinnerConstellation;
    private Spinner mSpinnerBlood;
    private TextView mTextEmpty;
    private WebView mWebContent;
    private View mProgress;
    private Button mBtnSearch;

    private StringArrayAdapter mConstellationAdapter;
    private StringArrayAdapter mBloodAdapter;

    /**
     * Zoom percentages indexed by the stored content text size index; that index must lie inside
     * this array or setting the zoom throws.
     */
    private int[] mContentTextSizeValues;
    private ImageButton mBtnRight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constellation_blood);
        mProgress = findViewById(R.id.progress);
        mWebContent = findViewById(R.id.webContent);
        mTextTitle = findViewById(R.id.textTitle);
        mBtnBack = findViewById(R.id.btnBack);
        mSpinnerConstellation = findViewById(R.id.spinnerConstellation);
        mSpinnerBlood = findViewById(R.id.spinnerBlood);
        mTextEmpty = findViewById(R.id.textEmpty);
        mBtnSearch = findViewById(R.id.btnSearch);
        mBtnRight = findViewById(R.id.btnRight);
        mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setOnClickListener(this);

        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mTextTitle.setText(mTitle);

        Resources res = getResources();
        mContentTextSizeValues = res.getIntArray(R.array.content_text_size_values);
        // Zoom is set before any content loads, so the first page already uses the saved size.
        int textSizeIndex = mConfig.getContentTextSizeIndex();
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[textSizeIndex]);

        initData();
    }

    /**
     * Each adapter pairs display labels with a parallel values array. loadData sends spinner
     * positions, not these values, so the option order must match the numbering of the asset
     * files.
     */
    private void initData() {
        Resources res = getResources();
        String[] tempArray1 = res.getStringArray(R.array.constellation_options);
        String[] tempArray2 = res.getStringArray(R.array.constellation_values);
        String[] tempArray3 = res.getStringArray(R.array.blood_options);
        String[] tempArray4 = res.getStringArray(R.array.blood_values);
        mConstellationAdapter = new StringArrayAdapter(this, tempArray1, tempArray2);
        mBloodAdapter = new StringArrayAdapter(this, tempArray3, tempArray4);
        mSpinnerConstellation.setAdapter(mConstellationAdapter);
        mSpinnerBlood.setAdapter(mBloodAdapter);
    }

    private void loadData() {
        if (mSpinnerConstellation == null || mSpinnerBlood == null) {
            return;
        }

        int constellationPosition = mSpinnerConstellation.getSelectedItemPosition();
        int bloodPosition = mSpinnerBlood.getSelectedItemPosition();
        // Order matters: slot 0 is the sign position and slot 1 the blood position, as
        // doInBackground reads them.
        Integer[] params = new Integer[]{constellationPosition, bloodPosition};
        LoadDataTask task = new LoadDataTask();
        task.execute(params);
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnSearch == v) {
            loadData();
        } else if (mBtnRight == v) {
            displayContentTextSizeOptionsDialog(mCallback);
        }
    }

    private class LoadDataTask extends AbstractAsyncTask<Integer, ConstellationBlood> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            // The empty message and the old page are hidden while loading, and pageUp(true)
            // scrolls the WebView back to the top so a new result is not shown mid-page.
            mTextEmpty.setVisibility(View.GONE);
            mWebContent.setVisibility(View.GONE);
            mWebContent.pageUp(true);
        }

        @Override
        protected ConstellationBlood doInBackground(Integer... params) {
            ConstellationBlood result = null;
            if (params != null && params.length > 1) {
                int constellationPosition = params[0];
                int bloodPosition = params[1];
                // For example, positions 4 and 2 give
                // constellation_blood/constellation_blood_4_2.json, so one file is needed per sign
                // and blood pair.
                String url = String.format("file:///android_asset/constellation_blood/constellation_blood_%s_%s.json", constellationPosition, bloodPosition);
                String json = readAsset(url);
                if (!TextUtils.isEmpty(json)) {
                    result = JsonUtils.getInstance().toObject(json, ConstellationBlood.class);
                    if (result != null) {
                        // Translation happens before the object leaves the background step, so the
                        // UI side only reads finished text.
                        result.translate(ConstellationBloodActivity.this.getBaseContext());
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(ConstellationBlood result) {
            super.onPostExecute(result);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }

            if (result != null) {
                String text = result.getResult();
                ConstellationBloodActivity.this.loadWeb(mWebContent, text);
                mTextEmpty.setVisibility(View.GONE);
                mWebContent.setVisibility(View.VISIBLE);
            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
                mWebContent.setVisibility(View.GONE);
                mTextEmpty.setText(R.string.no_data);
            }
        }

    }

    /**
     * Passed to the text size dialog; it repeats the lookup from onCreate so the page already
     * shown picks up the newly stored size.
     */
    private Callback mCallback = new Callback() {

        @Override
        public void callback() {
            int textSizeIndex = mConfig.getContentTextSizeIndex();
            mWebContent.getSettings().setTextZoom(mContentTextSizeValues[textSizeIndex]);
        }
    };

}
