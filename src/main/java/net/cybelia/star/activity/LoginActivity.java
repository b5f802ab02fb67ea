/*
 * Presents a login form that checks the account and password on the device, then signs in through
 * Bmob and closes the screen on success. onCreate routes every button to the single onClick
 * dispatcher, underlines the sign-up and forgot-password buttons, and prefills the account with
 * the last saved login name. login runs validate first and shows a progress dialog. In the Bmob
 * callback it saves the account, posts an update event on EventBus and finishes, or on failure
 * only shows a toast. The other buttons toggle password masking, open sign-up, or offer a choice
 * of password-reset screens.
 */
package net.cybelia.star.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;

import com.ypy.eventbus.EventBus;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.app.CustomDialog;
import net.cybelia.star.bmob.User;
import net.cybelia.star.util.UserUtils;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTextTitle;
	private ImageButton mBtnBack;
	private EditText mEditUser;
	private EditText mEditPassword;
	private ImageButton mBtnVisible;
	private Button mBtnLogin;
	private Button mBtnSignUp;
	private Button mBtnForgetPassword;

	/**
	 * Flipped only by switchPasswordVisible; true means the password field shows plain text and
	 * the eye icon is the visible one.
	 */
	private boolean mPasswordVisible = false; // 密码是否可见

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mTextTitle = (TextView) findViewById(R.id.textTitle);
		mTextTitle.setText(R.string.login_label);

		mBtnBack = (ImageButton) findViewById(R.id.btnBack);
		mBtnBack.setOnClickListener(this);

		mEditUser = (EditText) findViewById(R.id.editUser);
		mEditPassword = (EditText) findViewById(R.id.editPassword);
		mBtnVisible = (ImageButton) findViewById(R.id.imgBtnVisible);
		mBtnLogin = (Button) findViewById(R.id.btnLogin);
		mBtnSignUp = (Button) findViewById(R.id.btnSignUp);
		mBtnForgetPassword = (Button) findViewById(R.id.btnForgetPassword);

		addUnderlineForButton(mBtnSignUp);
		addUnderlineForButton(mBtnForgetPassword);

		mBtnVisible.setOnClickListener(this);
		mBtnLogin.setOnClickListener(this);
		mBtnSignUp.setOnClickListener(this);
		mBtnForgetPassword.setOnClickListener(this);

		String userName = mConfig.getLoginName();
		if (!TextUtils.isEmpty(userName)) {
			mEditUser.setText(userName);
			// Selecting the whole prefilled name lets the user replace it just by typing.
			mEditUser.setSelection(0, userName.length());
		}
	}

	/**
	 * 按钮加下划线
	 */
	private void addUnderlineForButton(Button button) {
		Paint paint = button.getPaint();
		// setFlags replaces the whole flag set, clearing anti-aliasing, so the next line turns it
		// back on.
		paint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
		paint.setAntiAlias(true);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the stored fields; a click from any other view
		// does nothing.
		if (v == mBtnBack) {
			finish();
		} else if (v == mBtnVisible) {
			switchPasswordVisible();
		} else if (v == mBtnLogin) {
			login();
		} else if (v == mBtnSignUp) {
			SignUpActivity.open(this);
		} else if (v == mBtnForgetPassword) {
			displayResetPassword();
		}
	}

	/**
	 * 登录操作
	 */
	private void login() {
		if (!validate()) {
			return;
		}

		// Kept final because the login callback reads it later to store the login name.
		final String account = mEditUser.getText().toString();
		String password = mEditPassword.getText().toString();

		final CustomDialog dialog = new CustomDialog(this, R.string.logining);
		dialog.show();
		// The callback runs after the request completes; the dialog stays up until then and is
		// dismissed in both branches.
		BmobUser.loginByAccount(account, password, new LogInListener<User>() {

			@Override
			public void done(User user, BmobException e) {
				// Success needs both no exception and a non-null user; any other combination is
				// treated as a failed login.
				if (e == null && user != null) {
					// 保存登录用户名
					mConfig.setLoginName(account);

					toast(R.string.login_success);
					// The event is a plain string, so a subscriber must match this exact text to
					// refresh its user data.
					EventBus.getDefault().post("event_update_user_data");
					finish();
				} else {
					toast(R.string.login_failure);
				}

				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * 切换密码是否可见
	 */
	private void switchPasswordVisible() {
		mPasswordVisible = !mPasswordVisible;
		if (mPasswordVisible) {
			mEditPassword
					.setTransformationMethod(HideReturnsTransformationMethod
							.getInstance());
			mBtnVisible.setImageResource(R.drawable.ic_password_visible);
		} else {
			mEditPassword
					.setTransformationMethod(PasswordTransformationMethod
							.getInstance());
			mBtnVisible.setImageResource(R.drawable.ic_password_invisible);
		}
		// Changing the transformation method can move the cursor, so it is put back at the end of
		// the text.
		int length = mEditPassword.getText().length();
		mEditPassword.setSelection(length);
	}

	/**
	 * 显示重置密码
	 */
	private void displayResetPassword() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setDialogTitle(R.string.forget_password)
				.setDialogItems(R.array.reset_password_options,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// which is the index of the tapped entry in
								// reset_password_options: 0 opens reset by mobile, 1 reset by
								// email, any other index does nothing.
								switch (which) {
								case 0:
									ResetPasswordActivity
											.openResetPasswordByMobile(LoginActivity.this);
									break;
								case 1:
									ResetPasswordActivity
											.openResetPasswordByEmail(LoginActivity.this);
									break;
								default:
									break;
								}
							}
						}).show();
	}

	/**
	 * 验证输入是否正确
	 */
	private boolean validate() {
		String account = mEditUser.getText().toString();
		String password = mEditPassword.getText().toString();
		// The account passes if it matches any one of the three formats; only when all three
		// checks fail is the user-name error shown.
		if (!UserUtils.isUserName(account) && !UserUtils.isMobile(account)
				&& !UserUtils.isEmail(account)) {
			displayInputError(mEditUser, R.string.username_error_label);
			return false;
		}
		// Checks stop at the first failure, so the user only ever sees one error at a time.
		if (!UserUtils.isPassword(password)) {
			displayInputError(mEditPassword,
					R.string.password_format_error_label);
			return false;
		}
		// Runs after the format check, so a five-character password that passes isPassword still
		// fails here with password_error_label.
		if (password.length() < 6) {
			displayInputError(mEditPassword, R.string.password_error_label);
			return false;
		}

		return true;
	}

	/**
	 * 打开登录界面
	 */
	public static void open(Context context) {
		// No extras are passed; the only prefill comes from the saved login name in onCreate.
		Intent intent = new Intent(context, LoginActivity.class);
		context.startActivity(intent);
	}
}
