/*
 * Shows the order list of one User passed in the Intent. onCreate sets the title and hosts an
 * OrderFragment in orderContent, and the back button finishes the screen.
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
import net.cybelia.star.bmob.User;
import net.cybelia.star.fragment.OrderFragment;

public class OrderActivity extends BaseActivity implements View.OnClickListener {
	private User mUser;

	private TextView mTextTitle;
	private ImageButton mBtnBack;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mBtnBack.setOnClickListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			// The key matches open(); if the extra is missing, mUser stays null and is still
			// handed to the fragment.
			mUser = (User) intent.getSerializableExtra("extra_user");
			mTextTitle.setText(R.string.my_order);
		}
		displayOrder();
	}

	@Override
	public void onClick(View v) {
		if (mBtnBack == v) {
			finish();
		}
	}

	private void displayOrder() {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		OrderFragment fragment = new OrderFragment();
		// The fragment receives the user along with a true flag; OrderActivity does nothing else
		// with the user.
		fragment.setArguments(mUser, true);
		ft.replace(R.id.orderContent, fragment);
		ft.commit();
	}

	public static void open(Context context, User user) {
		Intent intent = new Intent(context, OrderActivity.class);
		intent.putExtra("extra_user", user);
		context.startActivity(intent);
	}

}
