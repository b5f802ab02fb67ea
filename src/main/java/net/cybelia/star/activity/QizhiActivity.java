/*
 * Builds a questionnaire from the XML resource qizhi_test and turns the answers into per-category
 * scores. onCreate wires the buttons and starts LoadDataTask, which parses questions off the UI
 * thread through getAllQuestions and then inflates one qizhi_item row per question into
 * mGroupTest. Each row keeps a ViewHolder in its view tag and its category index in the title's
 * tag. search reads both back, adds each answer's weight to that category's slot and passes the
 * array to QizhiResultActivity. reset only clears the radio selections, so the rows stay and can
 * be answered again.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NormalUtils;

import org.xmlpull.v1.XmlPullParserException;

public class QizhiActivity extends DiscoverBaseActivity implements View.OnClickListener {
    private static final String QIZHI_HELP_URL = "file:///android_asset/qizhi/qizhi_help.html";
    private static final String QIZHI_LESSON_URL = "file:///android_asset/qizhi/qizhi_lesson.html";

    private ImageButton mBtnBack;
    private Button mBtnReset;
    private Button mBtnSearch;
    private LinearLayout mGroupTest;
    private ScrollView mScrollQuestions;

    private TextView mTextTitle;
    private Button mBtnHelp;
    private Button mBtnLesson;
    private TextView mTextEmpty;
    private View mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qizhi);

        mProgress = findViewById(R.id.progress);
        mScrollQuestions = (ScrollView) findViewById(R.id.scrollQuestions);
        mGroupTest = (LinearLayout) findViewById(R.id.groupTest);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);

        mTextEmpty = (TextView) findViewById(R.id.textEmpty);
        mBtnLesson = (Button) findViewById(R.id.btnLesson);
        mBtnHelp = (Button) findViewById(R.id.btnHelp);
        mBtnSearch = (Button) findViewById(R.id.btnSearch);
        mBtnReset = (Button) findViewById(R.id.btnReset);

        mBtnBack.setOnClickListener(this);
        mBtnLesson.setOnClickListener(this);
        mBtnHelp.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mBtnReset.setOnClickListener(this);

        mTextTitle.setText(mTitle);
        
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rows are appended to mGroupTest without clearing it first, and this is called only once,
     * from onCreate.
     */
    private void loadData() {
        new LoadDataTask().execute();
    }

    private class LoadDataTask extends AbstractAsyncTask<Void, List<Question>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mProgress != null) {
                mProgress.setVisibility(View.VISIBLE);
            }

            mTextEmpty.setVisibility(View.GONE);
            mGroupTest.setVisibility(View.GONE);
        }

        @Override
        protected List<Question> doInBackground(Void... params) {
            return getAllQuestions(getBaseContext());
        }

        @Override
        protected void onPostExecute(List<Question> result) {
            super.onPostExecute(result);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }

            boolean isEmpty = NormalUtils.isEmpty(result);
            if (!isEmpty) {
                for (Question data : result) {
                    if (data != null) {
                        // attachToRoot is false, so inflate returns the row itself, which is then
                        // added explicitly; passing the parent still lets the row's layout params
                        // resolve against mGroupTest.
                        View view = mLayoutInflater.inflate(R.layout.qizhi_item, mGroupTest, false);
                        ViewHolder holder = new ViewHolder();

                        holder.textTitle = (TextView) view.findViewById(R.id.textTitle);
                        holder.radioGroupQuestion = (RadioGroup) view
                                .findViewById(R.id.radioGroupQuestion);

                        holder.textTitle.setText(data.getMessage());
                        // The category index is stored on the title view's tag; search reads it
                        // back as a string and uses it as the slot in the score array.
                        holder.textTitle.setTag(data.getData());

                        // search and reset find rows by testing this tag with instanceof, so
                        // children without a holder are skipped.
                        view.setTag(holder);

                        mGroupTest.addView(view);
                    }
                }
                mTextEmpty.setVisibility(View.GONE);

                mGroupTest.setVisibility(View.VISIBLE);
            } else {
                mTextEmpty.setVisibility(View.VISIBLE);
                mGroupTest.setVisibility(View.GONE);

                mTextEmpty.setText(R.string.no_data);
            }

        }

    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnLesson == v) {
            BrowserActivity
                    .open(QizhiActivity.this, null, null, 0, null, QIZHI_LESSON_URL, true, false, true, true);
        } else if (mBtnHelp == v) {
            BrowserActivity
                    .open(QizhiActivity.this, null, null, 0, null, QIZHI_HELP_URL, true, false, true, true);
        } else if (mBtnSearch == v) {
            search();
        } else if (mBtnReset == v) {
            reset();
        }
    }

    /**
     * Walks the rows in order and stops at the first unanswered one. For answered rows, the first
     * through fifth buttons weigh +2, +1, 0, -1 and -2, and the weight is added at the row's
     * category index. For example, a row tagged 3 answered with the second button adds 1 to
     * data[3]. A row whose tag is not a digit string still advances index but adds nothing.
     */
    private void search() {
        int count = mGroupTest.getChildCount();
        // danzhi duoxue nianye yiyu
        int[] data = new int[5];
        boolean allChecked = true;
        // index is the 1-based number of the row being examined and advances only after a row is
        // handled, so after a break it names the unanswered row.
        int index = 1;
        for (int i = 0; i < count; i++) {
            Object tag = mGroupTest.getChildAt(i).getTag();
            if (tag instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) tag;

                int radioCheckId = holder.radioGroupQuestion.getCheckedRadioButtonId();

                if (radioCheckId == -1) {
                    allChecked = false;
                    break;
                } else {
                    Object object = holder.textTitle.getTag();
                    // isDigitsOnly admits no sign character, so the parsed index is never
                    // negative.
                    if (object != null && !TextUtils.isEmpty(object.toString())
                            && TextUtils.isDigitsOnly(object.toString())) {
                        int itemData = Integer.parseInt(object.toString());
                        int checkData = 0;
                        if (radioCheckId == R.id.radioAnswer1) {
                            checkData = 2;
                        } else if (radioCheckId == R.id.radioAnswer2) {
                            checkData = 1;
                        } else if (radioCheckId == R.id.radioAnswer3) {
                            checkData = 0;
                        } else if (radioCheckId == R.id.radioAnswer4) {
                            checkData = -1;
                        } else if (radioCheckId == R.id.radioAnswer5) {
                            checkData = -2;
                        } else {
                            checkData = 0;
                        }
                        data[itemData] += checkData;
                    }
                }

                index++;
            }
        }

        if (!allChecked) {
            // Example: if rows 1 and 2 are answered and row 3 is not, the loop breaks with index
            // 3, the scroll targets child 2 and the toast shows 3.
            View view = mGroupTest.getChildAt(index - 1);
            if (view != null) {
                mScrollQuestions.smoothScrollTo(0, view.getTop());
            }
            toast(getString(R.string.qizhi_no_checked_error, String.valueOf(index)));
        } else {
            // The whole array goes out, including slot 0, which the result screen does not
            // display.
            QizhiResultActivity.open(this, data);
        }
    }

    private void reset() {
        // The scores live only inside search, so clearing the checks is all that resetting needs.
        int count = mGroupTest.getChildCount();
        for (int i = 0; i < count; i++) {
            Object tag = mGroupTest.getChildAt(i).getTag();
            if (tag instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) tag;

                if (holder.radioGroupQuestion.getCheckedRadioButtonId() != -1) {
                    holder.radioGroupQuestion.clearCheck();
                }
            }
        }
    }

    /**
     * Reads the parser event by event until END_DOCUMENT and turns each start tag whose name ends
     * in question into a Question. The message attribute is looked up as a string resource name in
     * this package; it is replaced by that text when getIdentifier finds it (non-zero) and kept as
     * written otherwise. The data attribute becomes the index when it is all digits, and 0
     * otherwise. On a parse or IO error the questions gathered so far are returned, and the
     * finally block closes the parser in every case.
     */
    private ArrayList<Question> getAllQuestions(Context context) {
        Resources res = context.getResources();

        XmlResourceParser testXml = res.getXml(R.xml.qizhi_test);
        ArrayList<Question> questions = null;
        try {

            questions = new ArrayList<Question>();
            while (testXml.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (testXml.getEventType() == XmlResourceParser.START_TAG) {
                    if (testXml.getName().endsWith("question")) {
                        String message = testXml.getAttributeValue(null, "message");
                        int messageId = res.getIdentifier(message, "string",
                                context.getPackageName());
                        if (messageId != 0) {
                            message = res.getString(messageId);
                        }

                        int data = 0;
                        String dataValue = testXml.getAttributeValue(null, "data");

                        if (!TextUtils.isEmpty(dataValue) && TextUtils.isDigitsOnly(dataValue)) {
                            data = Integer.parseInt(dataValue);
                        }

                        questions.add(new Question(message, data));
                    }
                }

                // This advances on every pass, whether or not the tag matched; without it the loop
                // would keep seeing the same event.
                testXml.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            testXml.close();
        }

        return questions;
    }

    private static final class ViewHolder {
        private TextView textTitle;
        private RadioGroup radioGroupQuestion;
    }

    /**
     * Holds the display text and category index, set once in the constructor and read by
     * onPostExecute.
     */
    private static final class Question {
        private String message;
        private int data;

        public Question(String message, int data) {
            this.message = message;
            this.data = data;
        }

        public String getMessage() {
            return message;
        }

        public int getData() {
            return data;
        }

        @Override
        public String toString() {
            return "Question [message=" + message + ", data=" + data + "]";
        }
    }

}
