/*
 * Shows the result for a pair of blood types, one chosen in the man spinner and one in the woman
 * spinner. The result is read from a JSON asset named by the two spinner positions. onCreate binds
 * the views, applies the stored zoom and fills both spinners from the same option and value
 * arrays. Nothing loads until the search button is pressed; loadData then passes both positions to
 * LoadDataTask. The task parses the asset into a BloodMatch, calls translate on it, and shows its
 * result HTML, or the no-data text when nothing was parsed.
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
import net.cybelia.star.bmob.BloodMatch;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JsonUtils;

public class BloodMatchActivity extends DiscoverBaseActivity implements View.OnClickListener {

    private View mProgress;
    private WebView mWebContent;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private Spinner mSpinnerMan;
    private TextView mTextEmpty;
    private Spinner mSpinnerWoman;
    private Button mBtnSearch;
    private ImageButton mBtnRight;

    private StringArrayAdapter mManAdapter;
    private StringArrayAdapter mWomanAdapter;

    /**
     * Zoom percentages selected by the stored text size index; both onCreate and mCallback read
     * them.
     */
    private int[] mContentTextSizeValues;

    /**
     * Runs after the text-size dialog and applies the newly stored zoom to the WebView.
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
        setContentView(R.layout.activity_blood_match);
        mProgress = findViewById(R.id.progress);
        mWebContent = (WebView) findViewById(R.id.webContent);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mSpinnerMan = (Spinner) findViewById(R.id.spinnerMan);
        mSpinnerWoman = (Spinner) findViewById(R.id.spinnerWoman);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mBtnSearch = (Button) findViewById(R.id.btnSearch);
        mBtnRight = (ImageButton) findViewById(R.id.btnRight);

        // Turns the layout's right button into the text-size control for this screen.
        mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setOnClickListener(this);

        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);

        mTextTitle.setText(mTitle);

        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
        int selectIndex = mConfig.getContentTextSizeIndex();
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[selectIndex]);

        // Only the spinners are filled here; the first result appears after the first search
        // click.
        initData();
    }

    private void initData() {
        Resources resources = getResources();
        String[] options = resources.getStringArray(R.array.blood_options);
        String[] values = resources.getStringArray(R.array.blood_values);
        // Each spinner gets its own adapter over the same arrays, so the two selections stay
        // independent.
        mManAdapter = new StringArrayAdapter(this, options, values);
        mWomanAdapter = new StringArrayAdapter(this, options, values);
        mSpinnerMan.setAdapter(mManAdapter);
        mSpinnerWoman.setAdapter(mWomanAdapter);
    }

    private void loadData() {
        if (mSpinnerMan != null && mSpinnerWoman != null) {
            // The positions are passed on, in man-then-woman order, and that order decides the
            // file name.
            int manPosition = mSpinnerMan.getSelectedItemPosition();
            int womanPosition = mSpinnerWoman.getSelectedItemPosition();
            Integer[] params = new Integer[2];
            params[0] = manPosition;
            params[1] = womanPosition;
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

    private class LoadDataTask extends AbstractAsyncTask<Integer, BloodMatch> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null)
                mProgress.setVisibility(View.VISIBLE);
            mWebContent.setVisibility(View.GONE);
            // Scrolls back to the top so a new result does not start at the old scroll offset.
            mWebContent.pageUp(true);
            mTextEmpty.setVisibility(View.GONE);
        }

        @Override
        protected BloodMatch doInBackground(Integer... params) {
            // Both positions are needed; fewer than two return null and lead to the no-data text.
            if (params == null || params.length <= 1)
                return null;
            int manPosition = params[0];
            int womanPosition = params[1];
            // The positions are used without change: man 0 and woman 3 read blood_match_0_3.json.
            String asset = String.format("file:///android_asset/blood_match/blood_match_%s_%s.json",
                    manPosition, womanPosition);
            String json = readAsset(asset);
            if (!TextUtils.isEmpty(json)) {
                BloodMatch bloodMatch = JsonUtils.getInstance().toObject(json, BloodMatch.class);
                // translate runs only when parsing gave an object; a null result is passed through
                // as no data.
                if (bloodMatch != null)
                    bloodMatch.translate(getBaseContext());
                return bloodMatch;
            }
            return null;
        }

        @Override
        protected void onPostExecute(BloodMatch result) {
            super.onPostExecute(result);
            if (mProgress != null)
                mProgress.setVisibility(View.GONE);
            // A non-null result shows the WebView and hides the empty text before loadWeb receives
            // the HTML.
            if (result != null) {
                String html = result.getResult();
                mTextEmpty.setVisibility(View.GONE);
                mWebContent.setVisibility(View.VISIBLE);
                loadWeb(mWebContent, html);
            } else {
                // The empty text is filled with no_data here, because onPreExecute only hid it.
                mTextEmpty.setVisibility(View.VISIBLE);
                mWebContent.setVisibility(View.GONE);
                mTextEmpty.setText(R.string.no_data);
            }
        }
    }
}
