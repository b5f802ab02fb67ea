/*
 * Changes the signed-in user's password with BmobUser.updateCurrentUserPassword after checking the
 * old and new values locally. validate must pass before any request is sent. A progress dialog
 * covers the request and is dismissed in the callback on every outcome. Error 206 logs out, posts
 * the user-data event and opens LoginActivity; error 210 marks the old-password field. Every
 * failure also shows a toast with the mapped or fallback message. Each password field has its own
 * visibility flag and toggle.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import com.ypy.eventbus.EventBus;

import net.cybelia.star.R;
import net.cybelia.star.app.CustomDialog;
import net.cybelia.star.util.ErrorUtils;
import net.cybelia.star.util.UserUtils;

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

	// Views
	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private EditText mEditOldPassword;
	private ImageButton mImgBtnOldVisible;
	private EditText mEditNewPassword;
	private ImageButton mImgBtnNewVisible;
	private Button mBtnUpdatePassword;

	// Data
	private boolean mOldPasswordVisible = false;
	/**
	 * Both flags start false, matching masked fields; each flag changes only through its own
	 * toggle method.
	 */
	private boolean mNewPasswordVisible = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_update_password);

		// 找到视图
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mEditOldPassword = (EditText) findViewById(R.id.editOldPassword);
		mImgBtnOldVisible = (ImageButton) findViewById(R.id.imgBtnOldVisible);
		mEditNewPassword = (EditText) findViewById(R.id.editNewPassword);
		mImgBtnNewVisible = (ImageButton) findViewById(R.id.imgBtnNewVisible);
		mBtnUpdatePassword = (Button) findViewById(R.id.btnUpdatePassword);

		// 设置监听器
		mBtnBack.setOnClickListener(this);
		mImgBtnOldVisible.setOnClickListener(this);
		mImgBtnNewVisible.setOnClickListener(this);
		mBtnUpdatePassword.setOnClickListener(this);

		// 初始化数据
		mTextTitle.setText(R.string.update_password);
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnBack) {
			finish();
		} else if (v == mImgBtnOldVisible) {
			switchOldPasswordVisible();
		} else if (v == mImgBtnNewVisible) {
			switchNewPasswordVisible();
		} else if (v == mBtnUpdatePassword) {
			updatePassword();
		}
	}

	/**
	 * Same toggle as the old-password field, applied to the new-password field and its icon; the
	 * caret is moved to the end afterwards.
	 */
	private void switchNewPasswordVisible() {
		mNewPasswordVisible = !mNewPasswordVisible;

		if (mNewPasswordVisible) {
			mEditNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			mImgBtnNewVisible.setImageResource(R.drawable.ic_password_visible);
		} else {
			mEditNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mImgBtnNewVisible.setImageResource(R.drawable.ic_password_invisible);
		}

		int cursorPositon = mEditNewPassword.getText().length();
		mEditNewPassword.setSelection(cursorPositon);
	}

	private void switchOldPasswordVisible() {
		mOldPasswordVisible = !mOldPasswordVisible;

		if (mOldPasswordVisible) {
			mEditOldPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			mImgBtnOldVisible.setImageResource(R.drawable.ic_password_visible);
		} else {
			mEditOldPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
			mImgBtnOldVisible.setImageResource(R.drawable.ic_password_invisible);
		}

		int cursorPositon = mEditOldPassword.getText().length();
		mEditOldPassword.setSelection(cursorPositon);
	}

	private void updatePassword() {
		if (validate()) {
			String oldPassword = mEditOldPassword.getText().toString();
			String newPassword = mEditNewPassword.getText().toString();

			CustomDialog dialog = new CustomDialog(this, R.string.updating);
			dialog.show();

			// Sends both passwords to Bmob; the result arrives in done, and the dialog captured
			// here is dismissed there.
			BmobUser.updateCurrentUserPassword(oldPassword, newPassword, new UpdateListener() {

				@Override
				public void done(BmobException e) {
					if (e == null) {
						toast(R.string.update_success);
						finish();
					} else {
						int errorCode = e.getErrorCode();
						int errorStringId = ErrorUtils.getError(getBaseContext(), errorCode);

						// ErrorUtils returns 0 for unmapped codes, which falls back to the generic
						// update-failure text.
						if (errorStringId == 0) {
							errorStringId = R.string.update_failure;
						}

						// For code 206 the local session is cleared, subscribers are told to
						// refresh, and the login screen is opened.
						if (errorCode == 206) {
							// 退出登陆
							BmobUser.logOut();
							EventBus.getDefault().post("event_update_user_data");

							// 跳转到登陆页
							LoginActivity.open(UpdatePasswordActivity.this);
							// Finishes after starting LoginActivity so this screen leaves the back
							// stack.
							finish();
						} else if (errorCode == 210) {
							displayInputError(mEditOldPassword, errorStringId);
						}

						// Runs for every error code, including 206 and 210, after their specific
						// handling.
						toast(errorStringId);
					}

					if (dialog != null) {
						dialog.dismiss();
					}
				}

			});
		}
	}

	/**
	 * The old password is checked only for format and a minimum of 6 characters. The new one must
	 * pass format and be 6–16 characters inclusive, and the two must differ. For example, a new
	 * password "abc12" fails on length, and identical old and new values give the "equal" toast.
	 */
	private boolean validate() {
		String oldPassword = mEditOldPassword.getText().toString();
		String newPassword = mEditNewPassword.getText().toString();

		// 密码验证
		if (!UserUtils.isPassword(oldPassword)) {
			displayInputError(mEditOldPassword, R.string.password_format_error_label);
			return false;
		} else if (oldPassword.length() < 6) {
			displayInputError(mEditOldPassword, R.string.password_error_label);
			return false;
		} else if (!UserUtils.isPassword(newPassword)) {
			displayInputError(mEditNewPassword, R.string.password_format_error_label);
			return false;
		} else if (newPassword.length() < 6 || newPassword.length() > 16) {
			displayInputError(mEditNewPassword, R.string.password_error_label);
			return false;
		} else if (oldPassword.equals(newPassword)) {
			toast(R.string.old_new_password_equal_failure);
			return false;
		}

		return true;
	}

	public static void open(Context context) {
		Intent intent = new Intent(context, UpdatePasswordActivity.class);
		context.startActivity(intent);
	}
}
