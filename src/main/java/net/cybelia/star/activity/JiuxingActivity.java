/*
 * Builds a checklist of statements from an XML resource on a background task, lets the user tick
 * the ones that apply, and opens a local HTML page chosen by which number the ticked statements
 * point to most. LoadDataTask calls getAllQuestions off the main thread. When it finishes, it
 * inflates one CheckBox per Question into mGroupTest and stores the question's data number as the
 * box's tag. search later walks those same child views, tallies ticked boxes per tag in a ten-slot
 * array, and lets getMaxPosition pick the winning index or report a tie. reset only unticks boxes,
 * and the list is built once per onCreate.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.util.AbstractAsyncTask;
import net.cybelia.star.util.NormalUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * mTitle, mLayoutInflater, toast and the six-argument showDialog used here come from the
 * DiscoverBaseActivity chain.
 */
public class JiuxingActivity extends DiscoverBaseActivity implements View.OnClickListener {
    private static final String JIUXING_LESSON_URL = "file:///android_asset/jiuxing/jiuxing_lesson.html";
    private static final String JIUXING_HELP_URL = "file:///android_asset/jiuxing/jiuxing_help.html";
    private static final String JIUXING_FORMAT_URL = "file:///android_asset/jiuxing/jiuxing%s.html";

    private ImageButton mBtnBack;
    private LinearLayout mGroupTest;
    private Button mBtnLesson;
    private Button mBtnHelp;
    private Button mBtnSearch;
    private Button mBtnReset;
    private TextView mTextTitle;
    private TextView mTextEmpty;
    /**
     * The only view that LoadDataTask null-checks before use.
     */
    private View mProgress;

    /**
     * Wires every button to this activity's onClick, sets the inherited title, then starts the
     * single background load that fills mGroupTest.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jiuxing);

        mProgress = findViewById(R.id.progress);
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
     * Each task appends a new set of check boxes to mGroupTest and never removes existing ones, so
     * it is started only from onCreate.
     */
    private void loadData() {
        new LoadDataTask().execute();
    }

    /**
     * Lesson and help open fixed asset pages through BrowserActivity.open with the same flag set
     * that search uses for its result page.
     */
    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnLesson == v) {
            BrowserActivity.open(this, null, null, 0, null, JIUXING_LESSON_URL, true, false, true, true);
        } else if (mBtnHelp == v) {
            BrowserActivity.open(this, null, null, 0, null, JIUXING_HELP_URL, true, false, true, true);
        } else if (mBtnSearch == v) {
            search();
        } else if (mBtnReset == v) {
            reset();
        }
    }

    /**
     * Reads the ticked state straight from the child views of mGroupTest, so it sees exactly the
     * boxes LoadDataTask added; non-CheckBox children are skipped.
     */
    private void search() {
        final int childCount = mGroupTest.getChildCount();
        // Ten slots cover tag values 0 to 9; a ticked box tagged 4 adds one to count[4].
        final int[] count = new int[10];
        int checkedCount = 0;
        for (int i = 0; i < childCount; i++) {
            final View v = mGroupTest.getChildAt(i);
            if (v instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) v;
                if (checkBox.isChecked()) {
                    checkedCount++;
                    Object object = checkBox.getTag();
                    // Tags are Integer objects set in onPostExecute, and the digit check skips any
                    // tag whose text is not a plain non-negative number, such as a negative value;
                    // such a box still counts as checked but adds to no slot.
                    if (object != null && !TextUtils.isEmpty(object.toString()) && TextUtils.isDigitsOnly(object.toString())) {
                        int j = Integer.parseInt(object.toString());
                        count[j] = count[j] + 1;
                    }
                }
            }
        }
        // checkedCount, not the tallies, decides whether anything was selected, so ticked boxes
        // whose tags were skipped still reach getMaxPosition.
        if (checkedCount > 0) {
            final int position = getMaxPosition(count);
            // -1 means two or more indexes share the highest non-zero count, so no single page is
            // chosen and an error dialog is shown instead.
            if (position == -1) {
                showDialog(R.string.jiuxing_title, R.string.jiuxing_error);
            } else {
                String urlString = String.format(JIUXING_FORMAT_URL, position);
                BrowserActivity.open(this, null, null, 0, null, urlString, true, false, true, true);
            }
        } else {
            toast(R.string.jiuxing_no_checked_error);
        }
    }

    /**
     * Unticks every box but keeps the loaded questions and their tags, so no reload is needed.
     */
    private void reset() {
        final int childCount = mGroupTest.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View v = mGroupTest.getChildAt(i);
            if (v instanceof CheckBox) {
                CheckBox checkBox = (CheckBox) v;
                if (checkBox.isChecked()) {
                    checkBox.setChecked(false);
                }
            }
        }
    }

    /**
     * Both dialog buttons share mOnClickListener, which only dismisses the dialog.
     */
    private void showDialog(int titleResId, int messageResId) {
        showDialog(titleResId, messageResId, R.string.cancel, R.string.ok, mOnClickListener, mOnClickListener);
    }

    private DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    // Returns the index of the largest count, or -1 if that maximum is shared by several indexes.
    private int getMaxPosition(int[] array) {
        // The first loop keeps the earliest index of the strict maximum: for {0,2,0,2,0,...} it
        // settles on index 1, because index 3 is equal, not larger.
        int max = array[0];
        int position = 0;
        for (int i = 1; i < array.length; i++) {
            int value = array[i];
            if (max < value) {
                max = value;
                position = i;
            }
        }
        // The second loop counts the non-zero slots equal to that maximum. The example above gives
        // 2, so the method returns -1, while {0,1,3,0,...} gives 1 and returns 2.
        int count = 0;
        for (int i = 0; i < array.length; i++) {
            int value = array[i];
            if (value != 0 && max == value) {
                count++;
            }
        }
        // When every slot is zero the count stays 0, so the result is 0 rather than -1.
        if (count > 1) {
            position = -1;
        }
        return position;
    }

    /**
     * Walks the whole jiuxing_test XML resource and turns each matching start tag into a Question,
     * in document order.
     */
    private ArrayList<Question> getAllQuestions(final Context context) {
        final Resources res = context.getResources();
        final XmlResourceParser parser = res.getXml(R.xml.jiuxing_test);
        ArrayList<Question> questions = null;
        try {
            // The list is created before parsing starts, so a parse or I/O error still returns the
            // questions read up to that point.
            questions = new ArrayList<Question>();

            // next() sits at the end of the loop, so every event, matched or not, is advanced past
            // until END_DOCUMENT.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    // endsWith accepts any tag name ending in "question", so a prefixed name also
                    // counts.
                    if (parser.getName().endsWith("question")) {
                        String message = parser.getAttributeValue(null, "message");

                        // The message attribute is first tried as a string resource name.
                        // getIdentifier returns 0 when none matches, and the raw attribute text is
                        // then kept as the label.
                        int messageId = res.getIdentifier(message, "string", context.getPackageName());
                        if (messageId != 0) {
                            message = res.getString(messageId);
                        }

                        String dataString = parser.getAttributeValue(null, "data");

                        // A missing or non-numeric data attribute gives 0, which search then
                        // tallies in count[0].
                        int data = 0;
                        if (!TextUtils.isEmpty(dataString) && TextUtils.isDigitsOnly(dataString)) {
                            data = Integer.parseInt(dataString);
                        }

                        Question saveName = new Question(message, data);

                        questions.add(saveName);
                    }
                }
                parser.next();
            }
        } catch (final XmlPullParserException e) {
            e.printStackTrace();
        } catch (final IOException e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the resource parser after success and after either caught
            // error.
            parser.close();
        }
        return questions;
    }

    /**
     * Plain holder read directly by LoadDataTask: message becomes the check box label and data
     * becomes its tag.
     */
    private static final class Question {
        private String message;
        private int data;

        public Question(String message, int data) {
            super();
            this.message = message;
            this.data = data;
        }

        @Override
        public String toString() {
            return "Question [message=" + message + ", data=" + data + "]";
        }
    }

    private class LoadDataTask extends AbstractAsyncTask<Void, List<Question>> {

        /**
         * Hides both content views and shows the spinner while the XML is parsed.
         */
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
            // Runs getAllQuestions off the main thread, using the base context for resource
            // lookups.
            return getAllQuestions(getBaseContext());
        }

        @Override
        protected void onPostExecute(List<Question> result) {
            super.onPostExecute(result);
            if (mProgress != null) {
                mProgress.setVisibility(View.GONE);
            }
            // When NormalUtils reports the list empty, the empty text shows no_data and the
            // checklist stays hidden.
            if (!NormalUtils.isEmpty(result)) {
                for (final Question question : result) {
                    if (question != null) {
                        // Inflated with attachToRoot false so that mGroupTest supplies layout
                        // params, and addView below adds the box exactly once.
                        CheckBox checkBox = (CheckBox) mLayoutInflater.inflate(R.layout.jiuxing_item, mGroupTest, false);
                        checkBox.setText(question.message);
                        // The tag is stored as an Integer, and search reads it back through
                        // toString.
                        checkBox.setTag(Integer.valueOf(question.data));
                        mGroupTest.addView(checkBox);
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

}
