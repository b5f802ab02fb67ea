/*
 * Shows a titled screen whose body is a JokeFragment, plus a back button that finishes it. Callers
 * start it through open, which puts the title and an image flag into the intent extras; onCreate
 * reads them back and passes the flag to the fragment through setArguments.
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
import net.cybelia.star.fragment.JokeFragment;

public class JokeActivity extends DiscoverBaseActivity implements View.OnClickListener {

	private ImageButton mBtnBack;
	private TextView mTextTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_joke);

		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);

		mBtnBack.setOnClickListener(this);

		// The extras keys must match the ones written in open. A missing flag defaults to false.
		Intent intent = getIntent();
		if (intent != null) {
			String title = intent.getStringExtra("extra_title");
			boolean hasImage = intent.getBooleanExtra("extra_with_image", false);

			mTextTitle.setText(title);

			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();

			JokeFragment fragment = new JokeFragment();
			fragment.setArguments(hasImage);

			fragmentTransaction.replace(R.id.content, fragment);
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		}
	}

	public static final void open(Context context, String title, boolean withImage) {
		Intent intent = new Intent(context, JokeActivity.class);
		intent.putExtra("extra_title", title);
		intent.putExtra("extra_with_image", withImage);
		context.startActivity(intent);
	}

}
