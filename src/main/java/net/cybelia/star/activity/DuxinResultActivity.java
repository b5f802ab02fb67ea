/*
 * Shows the flag the game picked as its answer, taking the drawable id that DuxinActivity passed
 * in the "result" extra. The open method and onCreate must use the same extra key. The back button
 * closes the screen.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import net.cybelia.star.R;

/**
 * 读心术 结果
 * 
 */
public class DuxinResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mImagePattern;
    private ImageButton mBtnBack;
    private TextView mTextTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_duxin_result);

        mImagePattern = (ImageView)findViewById(R.id.imagePattern);
        mTextTitle = (TextView)findViewById(R.id.textTitle);
        mBtnBack = (ImageButton)findViewById(R.id.btnBack);

        mBtnBack.setOnClickListener(this);

        mTextTitle.setText(R.string.duxin_title);

        Intent intent = getIntent();
        if (intent != null) {
            // The int extra is used directly as a drawable resource id. If the extra is absent,
            // the default of 0 is passed to setImageResource.
            int pattern = intent.getIntExtra("result", 0);
            mImagePattern.setImageResource(pattern);
        }

    }

    @Override
    public void onClick(View v) {
        if (mBtnBack == v) {
            finish();
        }
    }

    public static void open(Context context, int pattern) {
        Intent intent = new Intent(context, DuxinResultActivity.class);
        intent.putExtra("result", pattern);
        context.startActivity(intent);
    }

}
