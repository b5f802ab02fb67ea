/*
 * Lets the user report an error in a news item or a psychological test, and sends the report to
 * Bmob. Either open overload starts the screen with the item as a serializable extra under
 * "extra_data". onCreate adds one checkbox per cause string and watches the free-text field.
 * report joins the checked causes and the typed text into one message. It builds the remote Bmob
 * error object for whichever item type arrived. Only after the remote save succeeds does it save a
 * matching LitePal record locally and close the screen.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import java.io.Serializable;

import net.cybelia.star.R;
import net.cybelia.star.bmob.News;
import net.cybelia.star.bmob.NewsError;
import net.cybelia.star.bmob.PsychologicalError;
import net.cybelia.star.bmob.PsychologicalTest;
import net.cybelia.star.litepal.LocalNewsError;
import net.cybelia.star.litepal.LocalPsychologicalTestError;
import net.cybelia.star.util.DateTimeUtils;

import org.litepal.crud.DataSupport;

/**
 * 错误报告界面
 *
 * @ClassName: ReportErrorActivity
 */
public class ReportErrorActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTextTitle = null;
    private ImageButton mBtnBack = null;
    private Button mBtnCommit = null;
    private EditText mEditCause = null;
    private LinearLayout mGroupCause = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_error);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mEditCause = (EditText) findViewById(R.id.editCause);
        mBtnCommit = (Button) findViewById(R.id.btnCommit);
        mGroupCause = (LinearLayout) findViewById(R.id.groupCause);

        mTextTitle.setText(R.string.report_error_label);
        mBtnBack.setOnClickListener(this);
        mBtnCommit.setOnClickListener(this);

        // Typing in the free-text box ticks the last child of the cause group, which loadCauses
        // fills from the last entry of cause_options. Clearing the text later does not untick it.
        mEditCause.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Skips the tick while the group has no children yet.
                if (mGroupCause.getChildCount() > 0) {
                    View view = mGroupCause.getChildAt(mGroupCause.getChildCount() - 1);
                    if (view instanceof CheckBox) {
                        CheckBox checkBox = (CheckBox) view;
                        if (!checkBox.isChecked()) {
                            checkBox.setChecked(true);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        loadCauses();

        hiddenInputMethod();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Adds one checkbox per string in cause_options, in array order. The root of the error_item
     * layout must be a CheckBox, or the cast throws ClassCastException.
     */
    private void loadCauses() {
        View view = null;
        String[] causes = getResources().getStringArray(R.array.cause_options);
        for (String cause : causes) {
            view = mLayoutInflater.inflate(R.layout.error_item, mGroupCause, false);
            CheckBox checkBox = (CheckBox) view;
            checkBox.setText(cause);
            mGroupCause.addView(view);
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnCommit == v) {
            report();
        }
    }

    private void report() {
        StringBuffer reason = new StringBuffer();
        View view = null;
        CheckBox checkBox = null;
        // count stays one ahead of i for every child, checkbox or not, so each cause keeps its
        // 1-based position. For example, ticking the first and third of four options appends
        // cause_format with "1" and then with "3".
        for (int i = 0, count = 1; i < mGroupCause.getChildCount(); i++, count++) {
            view = mGroupCause.getChildAt(i);
            if (view instanceof CheckBox) {
                checkBox = (CheckBox) view;
                if (checkBox.isChecked()) {
                    reason.append(getString(R.string.cause_format, String.valueOf(count), checkBox.getText()));
                }
            }
            view = null;
        }
        // The typed text goes after the checked causes. If nothing is checked and nothing is
        // typed, content stays empty and the empty-content toast below is shown.
        String content = mEditCause.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            reason.append(content);
        }

        content = reason.toString();

        Intent data = getIntent();
        Serializable extra = null;
        if (data != null) {
            extra = data.getSerializableExtra("extra_data");
        }

        // Needs both a non-empty report and an item extra; if either is missing, control falls
        // through to the content_is_empty toast.
        if (!TextUtils.isEmpty(content) && extra != null) {
            NewsError newsError = null;
            PsychologicalError psychologicalError = null;
            // Declared final because the save listener below reads it. It stays null when the
            // extra is neither a PsychologicalTest nor a News.
            final DataSupport dataSupport;
            String newsId = null;
            String newsTitle = null;
            String testId = null;
            String testTitle = null;

            if (extra instanceof PsychologicalTest) {
                PsychologicalTest test = (PsychologicalTest) extra;
                testId = test.getObjectId();
                testTitle = test.getTitle();
                psychologicalError = new PsychologicalError(testId,
                        testTitle, content, test);

                // Only the local record gets this timestamp; the remote error object is built
                // without one.
                String error_time = DateTimeUtils.getNowTime(getBaseContext());

                dataSupport = new LocalPsychologicalTestError(test, content, error_time);
            } else if (extra instanceof News) {
                News news = (News) extra;
                newsId = news.getObjectId();
                newsTitle = news.getTitle();
                newsError = new NewsError(newsId, newsTitle,
                        content, news);

                String error_time = DateTimeUtils.getNowTime(getBaseContext());

                dataSupport = new LocalNewsError(news, content, error_time);
            } else {
                dataSupport = null;
            }

            BmobObject bmobObject = null;

            // At most one of the two remote objects is set. If the extra was neither type, both
            // are null and the failure toast is shown without any network call.
            if (newsError != null) {
                bmobObject = newsError;
            } else {
                bmobObject = psychologicalError;
            }

            if (bmobObject != null) {
                bmobObject.save(new SaveListener<String>() {
                    @Override
                    public void done(String s, BmobException e) {
                        if (e == null) {
                            toast(R.string.report_success);

                            if (dataSupport != null) {
                                dataSupport.save();
                            }

                            finish();
                        } else {
                            toast(R.string.report_failure);
                        }
                    }
                });
            } else {
                toast(R.string.report_failure);
            }
            // Returns here so a handled report does not also show the empty-content toast.
            return;
        }
        toast(R.string.content_is_empty);
    }

    /**
     * 心理测试报告界面
     *
     * @param context
     * @param test
     */
    public static void open(Context context, PsychologicalTest test) {
        // Both overloads store the item under "extra_data", the key report reads; report tells the
        // two item types apart with instanceof.
        Intent intent = new Intent(context, ReportErrorActivity.class);
        intent.putExtra("extra_data", test);
        context.startActivity(intent);
    }

    public static void open(Context context, News news) {
        // Uses the same key as the test overload; a News extra becomes a NewsError report.
        Intent intent = new Intent(context, ReportErrorActivity.class);
        intent.putExtra("extra_data", news);
        context.startActivity(intent);
    }
}
