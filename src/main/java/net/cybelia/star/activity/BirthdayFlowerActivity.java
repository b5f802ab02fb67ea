/*
 * Shows the entry for one month and day in a WebView, loaded from a per-date JSON asset. It starts
 * with today's date and reloads whenever the user picks another date. onCreate binds the views,
 * applies the stored text zoom and builds the picker; initData and onDateSet both go through
 * loadData, which labels the date and starts LoadDataTask. The task hides the content and shows
 * progress, parses the asset into a BirthdayFlower and calls translate on it. It then shows the
 * entry's result HTML, or a no-data message if nothing was parsed.
 */
package net.cybelia.star.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

import net.cybelia.star.R;
import net.cybelia.star.bmob.BirthdayFlower;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JsonUtils;

public class BirthdayFlowerActivity extends DiscoverBaseActivity implements View.OnClickListener, OnDateSetListener {

    private View mProgress;
    private WebView mWebContent;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private TextView mTextEmpty;
    private Button mBtnDate;
    private ImageButton mBtnTextSize;

    private TextView mTextBirthdayFlowerTitle;

    private TimePickerDialog mTimePickerDialog;

    /**
     * Zoom percentages from a resource array, indexed by the stored content text size index;
     * onCreate fills this before any click can reach mCallback, which reads it.
     */
    private int[] mContentTextSizeValues;

    /**
     * Runs after the text-size dialog and re-applies the zoom with the same index lookup that
     * onCreate uses.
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
        setContentView(R.layout.activity_birthday_flower);
        mProgress = findViewById(R.id.progress);
        mWebContent = (WebView) findViewById(R.id.webContent);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnDate = (Button) findViewById(R.id.btnDate);
        mBtnTextSize = (ImageButton) findViewById(R.id.btnTextSize);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mTextBirthdayFlowerTitle = (TextView) findViewById(R.id.textBirthdayFlowerTitle);

        mBtnBack.setOnClickListener(this);
        mBtnDate.setOnClickListener(this);
        mBtnTextSize.setOnClickListener(this);

        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
        int selectIndex = mConfig.getContentTextSizeIndex();
        // WebSettings.setTextZoom takes a percentage; the stored index must lie within the array,
        // or the lookup throws.
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[selectIndex]);

        // The picker is built once here and reused every time the date button is pressed.
        initTimePickerDialog();

        mTextTitle.setText(mTitle);
        initData();
    }

    private void initData() {
        // Calendar.MONTH is zero-based, so one is added: on 14 March it yields 2, and the call
        // becomes loadData(3, 14).
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        loadData(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void loadData(int month, int day) {
        Integer[] params = new Integer[2];
        params[0] = month;
        params[1] = day;
        // The same label, for example 3 + month_label + 14 + day_label, goes on the button and,
        // with a suffix, on the heading.
        String date = month + getString(R.string.month_label) + day + getString(R.string.day_label);
        mBtnDate.setText(date);
        mTextBirthdayFlowerTitle.setText(date + getString(R.string.birthday_flower_title));
        new LoadDataTask().execute(params);
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnDate == v) {
            // The tag names the dialog fragment inside mFragmentManager.
            if (mTimePickerDialog != null)
                mTimePickerDialog.show(mFragmentManager, "month_day");
        } else if (mBtnTextSize == v) {
            displayContentTextSizeOptionsDialog(mCallback);
        }
    }

    private void initTimePickerDialog() {
        // MONTH_DAY limits the choice to month and day, and setCallBack(this) routes the result to
        // onDateSet.
        mTimePickerDialog = new TimePickerDialog.Builder(getBaseContext())
                .setTitleString(getString(R.string.picker_date_title))
                .setType(Type.MONTH_DAY)
                .setCyclic(false)
                .setCallBack(this)
                .build();
    }

    @Override
    public void onDateSet(TimePickerDialog timePickerDialog, long millseconds) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millseconds);
        loadData(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    private class LoadDataTask extends AbstractAsyncTask<Integer, BirthdayFlower> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null)
                mProgress.setVisibility(View.VISIBLE);
            mTextEmpty.setVisibility(View.GONE);
            mWebContent.setVisibility(View.GONE);
            // pageUp(true) scrolls the WebView back to the top, so a new entry does not open at
            // the old scroll position.
            mWebContent.pageUp(true);
        }

        @Override
        protected BirthdayFlower doInBackground(Integer... params) {
            // Both month and day are needed; a shorter array returns null, and onPostExecute shows
            // the no-data text.
            if (params == null || params.length <= 1)
                return null;
            int month = params[0];
            int day = params[1];
            // %s prints the numbers without padding, so 3 and 14 give birthday_flower_3_14.json.
            String asset = String.format("file:///android_asset/birthday_flower/birthday_flower_%s_%s.json",
                    month, day);
            String json = readAsset(asset);
            if (!TextUtils.isEmpty(json)) {
                BirthdayFlower birthdayFlower = JsonUtils.getInstance().toObject(json, BirthdayFlower.class);
                // translate runs only on a parsed object; a null parse is returned unchanged and
                // ends as no data.
                if (birthdayFlower != null)
                    birthdayFlower.translate(getBaseContext());
                return birthdayFlower;
            }
            return null;
        }

        @Override
        protected void onPostExecute(BirthdayFlower result) {
            super.onPostExecute(result);
            if (mProgress != null)
                mProgress.setVisibility(View.GONE);
            // Exactly one of the WebView and the empty text is left visible, and the progress view
            // is hidden in both cases.
            if (result != null) {
                String html = result.getResult();
                loadWeb(mWebContent, html);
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
