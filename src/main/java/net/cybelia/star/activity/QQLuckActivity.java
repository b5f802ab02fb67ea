/*
 * Lets the user enter a QQ number and shows a luck result for it in a WebView. Search checks the
 * network and the input, then runs LoadDataTask. The task fetches and translates the result in the
 * background and switches between the progress, web and empty views. Text zoom comes from a config
 * index into a resource array. It is applied at creation and again through mCallback after the
 * size dialog.
 */
package net.cybelia.star.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.ConstellationUtils;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.TranslateUtils;
import net.cybelia.star.util.UserUtils;

public class QQLuckActivity extends DiscoverBaseActivity implements View.OnClickListener {

    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private View mProgress;
    private WebView mWebContent;
    private TextView mTextEmpty;
    private EditText mEditQQ;
    private Button mBtnSearch;
    private ImageButton mBtnRight;

    /**
     * Zoom percentages from resources; config stores only an index into this array, so that index
     * must stay within its bounds.
     */
    private int[] mContentTextSizeValues = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qq_luck);

        mProgress = findViewById(R.id.progress);
        mWebContent = (WebView) findViewById(R.id.webContent);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mBtnSearch = (Button) findViewById(R.id.btnSearch);
        mEditQQ = (EditText) findViewById(R.id.editQQ);

        mBtnRight = (ImageButton) findViewById(R.id.btnRight);
        mBtnRight.setImageResource(R.drawable.ic_actionbar_text_size);
        mBtnRight.setVisibility(View.VISIBLE);

        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);

        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
        int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
        // setTextZoom takes a percentage, so a stored value of 100 shows text at normal size.
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[contentTextSizeIndex]);

        mTextTitle.setText(mTitle);
    }

    private void loadData() {
        // The network is checked first; with no connection the input is never validated and the
        // empty view shows the offline message.
        if (NetworkUtils.isConnected(getBaseContext())) {
            String qq = mEditQQ.getText().toString();
            if (TextUtils.isEmpty(qq)) {
                displayInputError(mEditQQ, R.string.empty_error_label);
            } else if (!UserUtils.isQQ(qq)) {
                displayInputError(mEditQQ, R.string.qq_format_error_label);
            } else {
                // The keyboard is hidden before loading, and every valid search starts a new task.
                hiddenInputMethod();
                new LoadDataTask().execute(qq);
            }
        } else {
            mTextEmpty.setVisibility(View.VISIBLE);
            mWebContent.setVisibility(View.GONE);
            mTextEmpty.setText(R.string.no_network);
        }
    }

    @Override
    public void onClick(View view) {
        if (mBtnBack == view) {
            finish();
        } else if (mBtnSearch == view) {
            loadData();
        } else if (mBtnRight == view) {
            // The dialog saves the chosen index to config before the callback runs.
            displayContentTextSizeOptionsDialog(mCallback);
        }
    }

    private BaseActivity.Callback mCallback = new BaseActivity.Callback() {

        @Override
        public void callback() {
            // Rereads the index from config so the zoom matches what the dialog just saved.
            int contentTextSizeIndex = mConfig.getContentTextSizeIndex();
            mWebContent.getSettings().setTextZoom(mContentTextSizeValues[contentTextSizeIndex]);
        }
    };

    private class LoadDataTask extends AbstractAsyncTask<String /* 参数类型 */, String /* 返回值类型 */> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }

            // Both result views are hidden while loading, so only the progress view shows.
            mWebContent.setVisibility(View.GONE);
            mTextEmpty.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... params) {
            // Missing input yields null, which onPostExecute shows as the no-data state.
            if (params == null || params.length <= 0) {
                return null;
            }

            // Runs off the main thread; a null fetch skips translation and also ends in the
            // no-data state.
            String content = ConstellationUtils.getQQResult(params[0]);
            if (content != null) {
                content = TranslateUtils.translate(getBaseContext(), content);
                return content;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }

            // Both null and empty strings fall through to the no-data message.
            if (!TextUtils.isEmpty(result)) {
                loadWeb(mWebContent, result);

                mTextEmpty.setVisibility(View.GONE);
                mWebContent.setVisibility(View.VISIBLE);
            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
                mWebContent.setVisibility(View.GONE);
                mTextEmpty.setText(R.string.no_data);
            }
        }
    }
}
