/*
 * Shows news on a screen of its own. open() starts it with a title extra, and onCreate puts that
 * title in the header and places a new NewsFragment into the content container.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import net.cybelia.star.R;
import net.cybelia.star.fragment.NewsFragment;

public class NewsActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTextTitle;
    private ImageButton mBtnBack;

    private String mTitle = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);
        mBtnBack.setOnClickListener(this);

        Intent intent = getIntent();
        // The fragment is added only when an intent is present. The title is read from the
        // "extra_title" key that open() writes.
        if (intent != null) {
            Bundle extras = intent.getExtras();
            mTitle = extras.getString("extra_title");
            mTextTitle.setText(mTitle);
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.replace(R.id.content, new NewsFragment());
            transaction.commit();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == mBtnBack) {
            finish();
        }
    }

    /**
     * Callers pass the header title here. It is the only extra the activity reads.
     */
    public static final void open(Context context, String title) {
        Intent intent = new Intent(context, NewsActivity.class);
        intent.putExtra("extra_title", title);
        context.startActivity(intent);
    }
}
