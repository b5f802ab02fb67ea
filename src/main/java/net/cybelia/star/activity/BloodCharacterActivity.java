/*
 * Shows a text for the blood type chosen in a spinner, read from an HTML asset and passed through
 * TranslateUtils before display. onCreate binds the views, turns the right-hand button into a
 * text-size control, applies the stored zoom, fills the spinner, and loads the default selection
 * at once. After that, the search button reloads the data for the current selection. LoadDataTask
 * maps the spinner position to an asset path and shows the text in the WebView. If there is no
 * text, the WebView simply stays hidden.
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
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.TranslateUtils;

public class BloodCharacterActivity extends DiscoverBaseActivity implements View.OnClickListener {

    /**
     * Indexed by spinner position, so the order must match R.array.blood_options: position 0 reads
     * a.html and position 3 reads o.html.
     */
    private static final String[] BLOOD_CHARACTER = new String[] {
            "file:///android_asset/character/blood/a.html",
            "file:///android_asset/character/blood/b.html",
            "file:///android_asset/character/blood/ab.html",
            "file:///android_asset/character/blood/o.html",
    };

    private View mProgress;
    private WebView mWebContent;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private Spinner mSpinnerBlood;
    private Button mBtnSearch;
    private ImageButton mBtnRight;

    private StringArrayAdapter mAdapter;

    private int[] mContentTextSizeValues;

    /**
     * Re-applies the zoom from the stored index once the text-size dialog has run.
     */
    private Callback mCallback = new Callback() {

        @Override
        public void callback() {
            int selectIndex = mConfig.getContentTextSizeIndex();
            mWebContent.getSettings().setTextZoom(mContentTextSizeValues[selectIndex]);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blood_character);
        mProgress = findViewById(R.id.progress);
        mWebContent = (WebView) findViewById(R.id.webContent);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mSpinnerBlood = (Spinner) findViewById(R.id.spinnerBlood);
        mBtnSearch = (Button) findViewById(R.id.btnSearch);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);

        // The layout's generic right button is reused here as the text-size button.
        mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
        mBtnRight.setVisibility(View.VISIBLE);

        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);

        mTextTitle.setText(mTitle);

        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
        int selectIndex = mConfig.getContentTextSizeIndex();
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[selectIndex]);

        // initData must run first, because loadData does nothing while mAdapter is null.
        initData();
        loadData();
    }

    private void initData() {
        Resources resources = getResources();
        String[] options = resources.getStringArray(R.array.blood_options);
        String[] values = resources.getStringArray(R.array.blood_values);
        // Options supply the labels; the values array is given to the adapter but is not read
        // anywhere in this class.
        mAdapter = new StringArrayAdapter(this, options, values);
        mSpinnerBlood.setAdapter(mAdapter);
    }

    private void loadData() {
        if (mAdapter != null) {
            // Only the spinner position reaches the task, not the adapter's value.
            int position = mSpinnerBlood.getSelectedItemPosition();
            Integer[] params = new Integer[1];
            params[0] = position;
            new LoadDataTask().execute(params);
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

    private class LoadDataTask extends AbstractAsyncTask<Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null)
                mProgress.setVisibility(View.VISIBLE);
            mWebContent.setVisibility(View.GONE);
            mWebContent.pageUp(true);
        }

        @Override
        protected String doInBackground(Integer... params) {
            // An empty parameter array yields null, which leaves the WebView hidden.
            if (params == null || params.length <= 0)
                return null;
            int position = params[0];
            // Positions past the four asset paths return null instead of indexing outside the
            // array.
            if (position >= BLOOD_CHARACTER.length)
                return null;
            String asset = BLOOD_CHARACTER[position];
            String html = readAsset(asset);
            // An empty or null read skips translation and returns null.
            if (!TextUtils.isEmpty(html))
                return TranslateUtils.translate(getBaseContext(), html);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (mProgress != null)
                mProgress.setVisibility(View.GONE);
            // There is no empty-state text here; a missing result only keeps the WebView hidden.
            if (!TextUtils.isEmpty(result)) {
                loadWeb(mWebContent, result);
                mWebContent.setVisibility(View.VISIBLE);
            } else {
                mWebContent.setVisibility(View.GONE);
            }
        }
    }
}
