/*
 * Registers a new account through Bmob. validate checks the form in a fixed order and stops at the
 * first failing field. If all checks pass, a User is filled with username, password, nickname,
 * mobile number and install channel, then signed up while a progress dialog is shown. On success
 * it calls BmobUser.logOut, posts the user-data event on EventBus and closes. On failure the Bmob
 * error code decides whether the error is shown on the username field, on the mobile field or as a
 * toast.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.ypy.eventbus.EventBus;

import net.cybelia.star.R;
import net.cybelia.star.app.CustomDialog;
import net.cybelia.star.bmob.User;
import net.cybelia.star.text.LimitLengthFilter;
import net.cybelia.star.util.ErrorUtils;
import net.cybelia.star.util.NormalUtils;
import net.cybelia.star.util.UserUtils;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {

	// Views
	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private EditText mEditUser;
	private EditText mEditPassword;
	private ImageButton mBtnVisible;
	private EditText mEditNickName;
	private EditText mEditMobile;
	private Button mBtnSignUp;
	private CheckBox mCheckAgreePrivacyServices;
	private TextView mTextPrivacyServices;

	// Data
	private boolean mPasswordVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sign_up);

		// 找到视图
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mEditUser = (EditText) findViewById(R.id.editUser);
		mEditPassword = (EditText) findViewById(R.id.editPassword);
		mBtnVisible = (ImageButton) findViewById(R.id.imgBtnVisible);
		mEditNickName = (EditText) findViewById(R.id.editNickName);
		mEditMobile = (EditText) findViewById(R.id.editMobile);
		mBtnSignUp = (Button) findViewById(R.id.btnSignUp);
		mCheckAgreePrivacyServices = (CheckBox) findViewById(R.id.checkAgreePrivacyServices);
		mTextPrivacyServices = (TextView) findViewById(R.id.textPrivacyServices);

		// 设置监听器
		mBtnBack.setOnClickListener(this);
		mBtnVisible.setOnClickListener(this);
		mBtnSignUp.setOnClickListener(this);

		mTextTitle.setText(R.string.signup_label);

		// 限制昵称长度
		InputFilter[] filters = new InputFilter[] { new LimitLengthFilter(32) };
		// Nickname input is capped at 32 by LimitLengthFilter; how length is counted is defined in
		// that filter.
		mEditNickName.setFilters(filters);

		// Inherited helper that renders the agreement text into the label using the given format.
		displayPrivacyServices(mTextPrivacyServices, R.string.agree_privacy_services_format);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		} else if (v == mBtnVisible) {
			switchPasswordVisible();
		} else if (v == mBtnSignUp) {
			signUp();
		}
	}

	/**
	 * HideReturnsTransformationMethod shows the password as plain text and
	 * PasswordTransformationMethod masks it; the icon follows the flag.
	 */
	private void switchPasswordVisible() {
		mPasswordVisible = !mPasswordVisible;

		if (mPasswordVisible) {
			mEditPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			mBtnVisible.setImageResource(R.drawable.ic_password_visible);
		} else {
			mEditPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mBtnVisible.setImageResource(R.drawable.ic_password_invisible);
		}

		// Puts the caret after the last character once the transformation changes, for example at
		// position 8 for an 8-character password.
		int cursorPositon = mEditPassword.getText().length();
		mEditPassword.setSelection(cursorPositon);
	}

	private void signUp() {
		// 首先验证信息
		if (validate()) {
			String user = mEditUser.getText().toString();
			String password = mEditPassword.getText().toString();
			String nickName = mEditNickName.getText().toString();
			String mobile = mEditMobile.getText().toString();
			String channel = NormalUtils.getChannel(getBaseContext());

			// A null or empty channel is stored as "unknown", so the field is never blank.
			if (TextUtils.isEmpty(channel)) {
				channel = "unknown";
			}

			User bu = new User();

			bu.setUsername(user);
			// 密码
			bu.setPassword(password);
			// 昵称
			bu.setNickname(nickName);
			// 手机
			bu.setMobilePhoneNumber(mobile);
			// 渠道
			bu.setChannel(channel);

			CustomDialog dialog = new CustomDialog(this, R.string.signuping);
			dialog.show();

			// The callback dismisses the progress dialog whatever the outcome, after handling
			// success or error.
			bu.signUp(new SaveListener<User>() {

				@Override
				public void done(User result, BmobException e) {
					if (e == null) {
						toast(R.string.sign_up_success);
						// On success the current Bmob user is logged out, the
						// "event_update_user_data" string is posted for subscribers, and the
						// screen closes.
						BmobUser.logOut();
						EventBus.getDefault().post("event_update_user_data");
						finish();
					} else {
						int errorCode = e.getErrorCode();
						int errorStringId = ErrorUtils.getError(getBaseContext(), errorCode);

						// ErrorUtils returns 0 for codes it does not map, which falls back to the
						// generic sign-up failure text.
						if (errorStringId == 0) {
							errorStringId = R.string.sign_up_failure;
						}

						// Code 202 is shown on the username field and 209 on the mobile field; any
						// other code becomes a toast.
						if (errorCode == 202) {
							displayInputError(mEditUser, errorStringId);
						} else if (errorCode == 209) {
							displayInputError(mEditMobile, errorStringId);
						} else {
							toast(errorStringId);
						}
					}

					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Checks run in order: username format, password format, password length 6–16 inclusive,
	 * non-empty nickname, non-empty mobile, mobile format, then the agreement box. Only the first
	 * failure is reported. For example, a well-formed 5-character password fails the length check
	 * even if the nickname is also empty.
	 */
	private boolean validate() {
		String user = mEditUser.getText().toString();
		String password = mEditPassword.getText().toString();
		String nickName = mEditNickName.getText().toString();
		String mobile = mEditMobile.getText().toString();

		if (!UserUtils.isUserName(user)) {
			displayInputError(mEditUser, R.string.username_error_label);
			return false;
		} else if (!UserUtils.isPassword(password)) {
			displayInputError(mEditPassword, R.string.password_format_error_label);
			return false;
		} else if (password.length() < 6 || password.length() > 16) {
			displayInputError(mEditPassword, R.string.password_error_label);
			return false;
		} else if (nickName.length() < 1) {
			displayInputError(mEditNickName, R.string.empty_error_label);
			return false;
		} else if (mobile.length() < 1) {
			displayInputError(mEditMobile, R.string.empty_error_label);
			return false;
		} else if (!UserUtils.isMobile(mobile)) {
			displayInputError(mEditMobile, R.string.mobile_format_error_label);
			return false;
		} else if (!mCheckAgreePrivacyServices.isChecked()) {
			// The hint names both the services agreement and the privacy policy through the format
			// string.
			toast(getString(R.string.check_privacy_services_format, getString(R.string.services_agreement), getString(R.string.privacy_policy)));
			return false;
		}

		return true;
	}

	public static void open(Context context) {
		Intent intent = new Intent(context, SignUpActivity.class);
		context.startActivity(intent);
	}

}
