/*
 * Shows a translated analysis text for the sign chosen in a spinner, with a button that changes
 * the text zoom. onCreate builds the spinner from two parallel string arrays, preselects the
 * stored sign id, applies the stored zoom, then starts LoadDataTask. The search button reruns the
 * task for the current selection. The task treats the spinner position as the sign id, reads the
 * matching asset, translates it off the main thread and loads it into the WebView, keeping the
 * view hidden when nothing comes back.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.app.StringArrayAdapter;
import net.cybelia.star.data.Constellation;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ConstellationUtils;
import net.cybelia.star.util.TranslateUtils;

public class ConstellationAnalysisActivity extends DiscoverBaseActivity implements View.OnClickListener {
    private ImageButton mBtnBack;
    private TextView mTextTitle;
    private Spinner mSpinnerConstellation;
    private View mProgress;
    private WebView mWebContent;
    private ImageButton mBtnRight;
    private Button mBtnSearch;
    private StringArrayAdapter mAdapter;
    private int[] mContentTextSizeValues;

    /**
     * Runs after the text size dialog and applies the zoom percent at the newly stored index,
     * which must lie within the array's bounds.
     */
    private BaseActivity.Callback mCallback = new BaseActivity.Callback() {
        @Override
        public void callback() {
            int index = mConfig.getContentTextSizeIndex();
            mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constellation_analysis);

        mProgress = findViewById(R.id.progress);
        mWebContent = (WebView) findViewById(R.id.webContent);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mSpinnerConstellation = (Spinner) findViewById(R.id.spinnerConstellation);
        mBtnSearch = (Button) findViewById(R.id.btnSearch);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
        mBtnRight.setVisibility(View.VISIBLE);

        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);

        // mTitle comes from the base activity.
        mTextTitle.setText(mTitle);

        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
        int index = mConfig.getContentTextSizeIndex();
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[index]);

        // initData must run before loadData, because loadData skips loading while mAdapter is
        // null.
        initData();
        loadData();
    }

    private void initData() {
        Resources res = getResources();

        String[] options = res.getStringArray(R.array.constellation_options);
        String[] values = res.getStringArray(R.array.constellation_values);

        mAdapter = new StringArrayAdapter(this, options, values);
        mSpinnerConstellation.setAdapter(mAdapter);
        int constellationId = mConfig.getConstellationId();
        // The stored sign id is used directly as the spinner position, so the option arrays must
        // be ordered by id.
        mSpinnerConstellation.setSelection(constellationId);
    }

    private void loadData() {
        if (mAdapter != null) {
            int index = mSpinnerConstellation.getSelectedItemPosition();
            LoadDataTask task = new LoadDataTask();
            task.execute(index);
        }
    }

    private class LoadDataTask extends AbstractAsyncTask<Integer, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            mWebContent.setVisibility(View.GONE);
            // Hiding the view and scrolling it to the top means a new result starts at its first
            // line rather than at the old scroll offset.
            mWebContent.pageUp(true);
        }

        protected String doInBackground(Integer... params) {
            // Returns null when the id is absent, no sign matches, the sign has no analysis path,
            // or the asset text is empty.
            if (params != null && params.length > 0) {
                int constellationId = params[0];

                Constellation constellation = ConstellationUtils.getConstellationById(getBaseContext(), constellationId);
                if (constellation != null) {
                    String url = constellation.getAnalysis();
                    if (url != null) {
                        String text = readAsset(url);
                        if (!TextUtils.isEmpty(text)) {
                            text = TranslateUtils.translate(getBaseContext(), text);
                            return text;
                        }
                    }
                }
            }
            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            // An empty result leaves the WebView hidden, so stale text from an earlier sign is
            // never shown.
            if (!TextUtils.isEmpty(result)) {
                loadWeb(mWebContent, result);
                mWebContent.setVisibility(View.VISIBLE);
            } else {
                mWebContent.setVisibility(View.GONE);
            }
        }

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

}
