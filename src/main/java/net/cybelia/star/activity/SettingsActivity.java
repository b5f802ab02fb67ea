/*
 * Shows the settings screen by setting the layout, titling the bar and placing a SettingsFragment
 * in the content container. The back button finishes the activity, and the static open method
 * starts it from any Context.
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
import net.cybelia.star.fragment.SettingsFragment;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {

	// Views
	private TextView mTextTitle;
	private ImageButton mBtnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_settings);

		// 找到视图
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);

		mBtnBack.setOnClickListener(this);

		// 初始化数据
		mTextTitle.setText(R.string.settings_label);

		// 显示fragement
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// replace rather than add, so the container holds a single settings fragment;
		// mFragmentManager is an inherited field, not declared here.
		transaction.replace(R.id.content, new SettingsFragment());
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		}
	}

	/**
	 * Starts this screen with an explicit intent that carries no extras or flags.
	 */
	public static final void open(Context context) {
		Intent intent = new Intent(context, SettingsActivity.class);
		context.startActivity(intent);
	}
}
