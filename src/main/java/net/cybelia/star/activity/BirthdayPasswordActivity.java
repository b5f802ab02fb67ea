/*
 * Displays a per-date entry in a WebView, read from a JSON asset named by month and day. The first
 * load uses today's date, and later loads use the date picked in the dialog. Both paths meet in
 * loadData, which writes the date label on the button and the heading, then starts LoadDataTask.
 * That task shows progress, reads and parses the asset into a BirthdayPassword, calls translate on
 * it, and finally loads its result HTML or shows the no-data text. The text-size button and
 * onCreate share one zoom lookup from the stored index.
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
import net.cybelia.star.bmob.BirthdayPassword;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.JsonUtils;

public class BirthdayPasswordActivity extends DiscoverBaseActivity implements View.OnClickListener, OnDateSetListener {

    private View mProgress;
    private WebView mWebContent;
    private TextView mTextTitle;
    private ImageButton mBtnBack;
    private TextView mTextEmpty;
    private Button mBtnDate;
    private ImageButton mBtnTextSize;

    private TimePickerDialog mTimePickerDialog;

    private TextView mTextBirthdayPasswordTitle;

    /**
     * Holds the zoom percentages that the stored text size index selects; it is loaded in onCreate
     * before mCallback can be triggered.
     */
    private int[] mContentTextSizeValues;

    /**
     * Invoked after the text-size options dialog, so the new stored index takes effect on the
     * WebView at once.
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
        setContentView(R.layout.activity_birthday_password);
        mProgress = findViewById(R.id.progress);
        mWebContent = (WebView) findViewById(R.id.webContent);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mBtnDate = (Button) findViewById(R.id.btnDate);
        mBtnTextSize = (ImageButton) findViewById(R.id.btnTextSize);
        mTextBirthdayPasswordTitle = (TextView) findViewById(R.id.textBirthdayPasswordTitle);

        mBtnBack.setOnClickListener(this);
        mBtnDate.setOnClickListener(this);
        mBtnTextSize.setOnClickListener(this);

        mContentTextSizeValues = getResources().getIntArray(R.array.content_text_size_values);
        int selectIndex = mConfig.getContentTextSizeIndex();
        // The index read from mConfig must be a valid position in the resource array; setTextZoom
        // receives a percentage.
        mWebContent.getSettings().setTextZoom(mContentTextSizeValues[selectIndex]);

        initTimePickerDialog();

        mTextTitle.setText(mTitle);
        initData();
    }

    private void initData() {
        Calendar calendar = Calendar.getInstance();
        // Today's date; Calendar.MONTH counts from 0, so on 1 January this passes loadData(1, 1).
        calendar.setTimeInMillis(System.currentTimeMillis());
        loadData(calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void loadData(int month, int day) {
        Integer[] params = new Integer[2];
        params[0] = month;
        params[1] = day;
        // Builds a label such as 7 + month_label + 21 + day_label; it appears on the date button
        // and before the heading suffix.
        String date = month + getString(R.string.month_label) + day + getString(R.string.day_label);
        mBtnDate.setText(date);
        mTextBirthdayPasswordTitle.setText(date + getString(R.string.birthday_password_title));
        // Each call starts a fresh task; nothing here cancels a task that is still running.
        new LoadDataTask().execute(params);
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnDate == v) {
            // Shows the picker under the tag "month_day" in mFragmentManager.
            if (mTimePickerDialog != null)
                mTimePickerDialog.show(mFragmentManager, "month_day");
        } else if (mBtnTextSize == v) {
            displayContentTextSizeOptionsDialog(mCallback);
        }
    }

    private void initTimePickerDialog() {
        // The picker offers only month and day and is not cyclic; the chosen value comes back
        // through onDateSet.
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

    private class LoadDataTask extends AbstractAsyncTask<Integer, BirthdayPassword> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null)
                mProgress.setVisibility(View.VISIBLE);
            mTextEmpty.setVisibility(View.GONE);
            mWebContent.setVisibility(View.GONE);
            // Returns the WebView to its top before new content is loaded.
            mWebContent.pageUp(true);
        }

        @Override
        protected BirthdayPassword doInBackground(Integer... params) {
            // Both month and day are required; any shorter input returns null and leads to the
            // no-data view.
            if (params == null || params.length <= 1)
                return null;
            int month = params[0];
            int day = params[1];
            // The numbers are formatted without padding: 7 and 21 give
            // birthday_password_7_21.json.
            String asset = String.format("file:///android_asset/birthday_password/birthday_password_%s_%s.json",
                    month, day);
            String json = readAsset(asset);
            if (!TextUtils.isEmpty(json)) {
                BirthdayPassword birthdayPassword = JsonUtils.getInstance().toObject(json, BirthdayPassword.class);
                // A null parse skips translate and is returned unchanged, which onPostExecute
                // treats as no data.
                if (birthdayPassword != null)
                    birthdayPassword.translate(getBaseContext());
                return birthdayPassword;
            }
            return null;
        }

        @Override
        protected void onPostExecute(BirthdayPassword result) {
            super.onPostExecute(result);
            if (mProgress != null)
                mProgress.setVisibility(View.GONE);
            // On success the result HTML goes to loadWeb; otherwise the empty text is shown with
            // the no_data string.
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
