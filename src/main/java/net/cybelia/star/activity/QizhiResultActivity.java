/*
 * Shows the scores that QizhiActivity computed. open puts the array under extra_data, and onCreate
 * reads it back before calling initData. When the array has more than four slots, slots 1 to 4 are
 * each formatted with result_format under their category label and joined into one result item.
 * The three test_way items are added whenever the array is present. A null array shows the no_data
 * text instead.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.cybelia.star.R;

public class QizhiResultActivity extends BaseActivity implements View.OnClickListener {
    private ImageButton mBtnBack;

    private LinearLayout mGroupConstellation;
    private TextView mTextTitle;
    private TextView mTextEmpty;

    /**
     * Score array indexed by category; slot 0 is never read here.
     */
    private int[] mAllData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qizhi_result);

        mGroupConstellation = (LinearLayout) findViewById(R.id.groupConstellation);
        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mTextEmpty = (TextView) findViewById(R.id.textEmpty);

        mBtnBack.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            mAllData = intent.getIntArrayExtra("extra_data");
            mTextTitle.setText(R.string.test_result);
            initData();
        } else {
            finish();
        }
    }

    private void initData() {
        if (mAllData != null) {
            // Indices up to 4 are read below, so shorter arrays skip the result item but still get
            // the explanation items. For example, {0, 3, -1, 2, 0} yields 3, -1, 2 and 0 for the
            // four labels.
            if (mAllData.length > 4) {
                StringBuilder builder = new StringBuilder();
                builder.append(getString(R.string.result_format, getString(R.string.qizhi_danzhi),
                        String.valueOf(mAllData[1]))).append(
                        getString(R.string.result_format, getString(R.string.qizhi_duoxue),
                                String.valueOf(mAllData[2])));
                builder.append(getString(R.string.result_format, getString(R.string.qizhi_nianye),
                        String.valueOf(mAllData[3])));

                builder.append(getString(R.string.result_format, getString(R.string.qizhi_yiyu),
                        String.valueOf(mAllData[4])));
                View view = createVerticalItem(mGroupConstellation, getString(R.string.you_result),
                        builder.toString(), false);
                mGroupConstellation.addView(view);
            }

            View view = createVerticalItem(mGroupConstellation, getString(R.string.test_way),
                    getString(R.string.test_way_message1), false);
            mGroupConstellation.addView(view);
            view = createHorizontalItem(mGroupConstellation, null,
                    getString(R.string.test_way_message2), false);
            mGroupConstellation.addView(view);
            view = createHorizontalItem(mGroupConstellation, null,
                    getString(R.string.test_way_message3), false);
            mGroupConstellation.addView(view);

            // The empty view is hidden even when the result item was skipped, because the
            // explanation items alone still fill the group.
            mTextEmpty.setVisibility(View.GONE);

            mGroupConstellation.setVisibility(View.VISIBLE);
        } else {
            mTextEmpty.setVisibility(View.VISIBLE);
            mGroupConstellation.setVisibility(View.GONE);

            mTextEmpty.setText(R.string.no_data);
        }
    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        }
    }

    /**
     * The key must match the one read in onCreate; the array is passed as is, with no length
     * check.
     */
    public static void open(Context context, int[] data) {
        Intent intent = new Intent(context, QizhiResultActivity.class);
        intent.putExtra("extra_data", data);
        context.startActivity(intent);
    }
}
