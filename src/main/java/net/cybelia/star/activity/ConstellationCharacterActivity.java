/*
 * Shows the character description for one zodiac sign, rendered from an HTML asset. On creation
 * the spinner is preset from the stored sign id and a load starts at once; the search button
 * repeats it for the current selection. LoadDataTask looks the sign up by spinner position, reads
 * the HTML file the sign points to, translates it and loads it into the WebView, which stays
 * hidden if nothing comes back. Text zoom comes from the saved size index and is reapplied by
 * mCallback after the size dialog.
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
import net.cybelia.star.data.Constellation;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ConstellationUtils;
import net.cybelia.star.util.TranslateUtils;

public class ConstellationCharacterActivity extends DiscoverBaseActivity implements OnClickListener {

    private ImageButton mBtnBack;
    private TextView mTextTitle;
    private Spinner mSpinnerConstellation;
    private WebView mWebContent;
    private View mProgress;
    private Button mBtnSearch;

    private StringArrayAdapter mAdapter;

    private int[] mContentTextSizeValues;
    private ImageButton mBtnRight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_constellation_character);
        mProgress = findViewById(R.id.progress);
        mWebContent = findViewById(R.id.webContent);

        mTextTitle = findViewById(R.id.textTitle);
        mBtnBack = findViewById(R.id.btnBack);
        mSpinnerConstellation = findViewById(R.id.spinnerConstellation);
        mBtnSearch = findViewById(R.id.btnSearch);
        mBtnRight = findViewById(R.id.btnRight);
        mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
        mBtnRight.setVisibility(View.VISIBLE);

        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
        mTextTitle.setText(mTitle);

        Resources res = getResources();
        mContentTextSizeValues = res.getIntArray(R.array.content_text_size_values);
        int textSizeIndex = mConfig.getContentTextSizeIndex();
        // The stored size index must lie within the zoom table or this lookup throws.
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[textSizeIndex]);

        initData();
        loadData();
    }

    private void initData() {
        Resources res = getResources();
        String[] tempArray1 = res.getStringArray(R.array.constellation_options);
        String[] tempArray2 = res.getStringArray(R.array.constellation_values);
        mAdapter = new StringArrayAdapter(this, tempArray1, tempArray2);
        mSpinnerConstellation.setAdapter(mAdapter);
        // The stored sign id is used directly as a spinner position, so ids and the order of
        // constellation_options must agree. initData runs before loadData in onCreate so the first
        // load uses this selection.
        int position = mConfig.getConstellationId();
        mSpinnerConstellation.setSelection(position);
    }

    private void loadData() {
        // mAdapter is only set by initData, so this guard skips a load requested before the
        // spinner has its data.
        if (mAdapter == null) {
            return;
        }

        int selectedPos = mSpinnerConstellation.getSelectedItemPosition();
        Integer[] params = new Integer[]{selectedPos};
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

    private class LoadDataTask extends AbstractAsyncTask<Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }
            // The old page is hidden and scrolled to the top before the new one arrives.
            mWebContent.setVisibility(View.GONE);
            mWebContent.pageUp(true);
        }

        @Override
        protected String doInBackground(Integer... params) {
            String result = null;
            if (params != null && params.length > 0) {
                int selectedPos = params[0];
                Constellation con = ConstellationUtils.getConstellationById(getBaseContext(), selectedPos);
                if (con != null) {
                    String url = con.getCharacter();
                    if (url != null) {
                        String html = readAsset(url);
                        if (!TextUtils.isEmpty(html)) {
                            // The whole HTML string is translated before it reaches the WebView.
                            result = TranslateUtils.translate(getBaseContext(), html);
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }

            // Unlike ConstellationBloodActivity there is no empty message here: a null or empty
            // result just leaves the WebView hidden.
            if (!TextUtils.isEmpty(result)) {
                ConstellationCharacterActivity.this.loadWeb(mWebContent, result);
                mWebContent.setVisibility(View.VISIBLE);
            } else {
                mWebContent.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Rereads the size index after the dialog and applies the matching zoom to the current page.
     */
    private Callback mCallback = new Callback() {

        @Override
        public void callback() {
            int textSizeIndex = mConfig.getContentTextSizeIndex();
            mWebContent.getSettings().setTextZoom(mContentTextSizeValues[textSizeIndex]);
        }
    };

}
