/*
 * Runs a fingerprint quiz: one row with a two-choice radio group is inflated for each string in a
 * resource array, and a ViewHolder is attached to each row as its tag. Search walks the rows in
 * order and turns each choice into a digit, 0 for the first answer and 1 for the second. It joins
 * the digits into a page name and opens the matching bundled HTML page, or shows a toast if any
 * row is unanswered. Reset clears every row's choice.
 */
package net.cybelia.star.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import net.cybelia.star.R;

/**
 * 刑侦指纹 心理游戏
 * 
 */
public class FingerPrintActivity extends DiscoverBaseActivity implements View.OnClickListener {

    /**
     * The %s is replaced by the string of answer digits, so each combination of answers maps to
     * one asset page.
     */
    private static final String FINGERPRINT_FORMAT_URL = "file:///android_asset/fingerprint/%s.html";

    private ImageButton mBtnBack;
    private TextView mTextTitle;
    private Button mBtnSearch;
    private Button mBtnReset;
    private TableLayout mGroupTest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_finger_print);

        mTextTitle = (TextView)findViewById(R.id.textTitle);
        mBtnBack = (ImageButton)findViewById(R.id.btnBack);
        mBtnSearch = (Button)findViewById(R.id.btnSearch);
        mBtnReset = (Button)findViewById(R.id.btnReset);
        mGroupTest = (TableLayout)findViewById(R.id.groupTest);

        mBtnBack.setOnClickListener(this);
        mBtnSearch.setOnClickListener(this);
        mBtnReset.setOnClickListener(this);

        mTextTitle.setText(mTitle);

        displayQuestion();
    }

    private void displayQuestion() {
        Resources resources = getResources();
        String[] questions = resources.getStringArray(R.array.fingerprint_questions);
        for (String question : questions) {
            // Rows are added in array order, so child i of mGroupTest is question i; search relies
            // on this to place each digit.
            View line = mLayoutInflater.inflate(R.layout.finger_print_item, mGroupTest, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.textTitle = (TextView)line.findViewById(R.id.textTitle);
            viewHolder.radioGroupQuestion = (RadioGroup)line.findViewById(R.id.radioGroupQuestion);
            viewHolder.textTitle.setText(question);

            line.setTag(viewHolder);
            mGroupTest.addView(line);
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        } else if (mBtnSearch == v) {
            search();
        } else if (mBtnReset == v) {
            reset();
        }
    }

    private void search() {
        int childCount = mGroupTest.getChildCount();
        // Filled per row with 0, 1, or -1 for unanswered. A child without a ViewHolder tag keeps
        // Java's default 0 and counts as a first-answer choice.
        int[] answerArray = new int[childCount];
        for (int i = 0; i < childCount; i++) {
            View line = mGroupTest.getChildAt(i);
            Object tag = line.getTag();
            if (tag instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder)tag;
                int checked = viewHolder.radioGroupQuestion.getCheckedRadioButtonId();
                if (checked == R.id.radioAnswer1) {
                    answerArray[i] = 0;
                } else if (checked == R.id.radioAnswer2) {
                    answerArray[i] = 1;
                } else {
                    answerArray[i] = -1;
                }
            }
        }
        // Once any -1 is seen, the flag stays false. The answer string is still built from the
        // answered rows, but it is only used when every row is answered.
        boolean isAllAnswered = true;
        String answer = "";
        for (int i = 0; i < answerArray.length; i++) {
            if (answerArray[i] == -1) {
                isAllAnswered &= false;
            } else {
                isAllAnswered &= true;
                answer += String.valueOf(answerArray[i]);
            }
        }
        // Example: three questions answered first, second, first give the digits 0, 1, 0, so the
        // page opened is fingerprint/010.html.
        if (isAllAnswered) {
            BrowserActivity
                    .open(this, null, null, 0, null, String.format(FINGERPRINT_FORMAT_URL, answer), true, false, true, true);
        } else {
            toast(R.string.fingerprint_error);
        }
    }

    private void reset() {
        int childCount = mGroupTest.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View line = mGroupTest.getChildAt(i);
            Object tag = line.getTag();
            if (tag instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder)tag;
                int checked = viewHolder.radioGroupQuestion.getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns -1 when nothing is selected, so only rows with a
                // choice are cleared.
                if (checked != -1) {
                    viewHolder.radioGroupQuestion.clearCheck();
                }
            }
        }
    }

    /**
     * Attached to each question row as its tag so search and reset can reach the title and radio
     * group without a lookup.
     */
    private static final class ViewHolder {
        private TextView textTitle;
        private RadioGroup radioGroupQuestion;
    }

}
