/*
 * Resets the password of the account tied to a mobile number, using a Bmob SMS verification code.
 * The number arrives through setMobile and the fragment arguments. Tapping the send button
 * requests a code and starts a 120-second countdown that keeps that button disabled. Tapping the
 * update button checks the code and the new password, then submits both. Input errors are shown
 * through the host ResetPasswordActivity, which is also finished after a successful reset.
 * sendCode creates the countdown, and both the success callback and onDestroyView cancel it.
 */
package net.cybelia.star.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.bmob.v3.BmobSMS;
import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

import net.cybelia.star.R;
import net.cybelia.star.activity.ResetPasswordActivity;
import net.cybelia.star.util.UserUtils;

public class ResetPasswordByMobileFragment extends BaseFragment implements View.OnClickListener {


    private Button mBtnUpdatePassword;
    private ImageButton mImgBtnVisible;
    private Button mBtnSendCode;
    private EditText mEditNewPassword;
    private EditText mEditCode;
    /**
     * Set only when the host is a ResetPasswordActivity; when it is null, validate skips every
     * check and a successful reset finishes nothing.
     */
    private ResetPasswordActivity mResetPasswordActivity;

    /**
     * Whether the new password is currently shown as plain text; the eye button flips it.
     */
    private boolean mPasswordVisible = false;
    private MyCount mMyCount;
    private String mMobile;
    /**
     * Countdown length in milliseconds: 120000 ms is 120 seconds, ticked once per second by
     * MyCount.
     */
    private static final long SMS_CODE_WAIT_TIME = 120000L;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password_by_mobile, container, false);

        mEditCode = (EditText) view.findViewById(R.id.editCode);
        mBtnSendCode = (Button) view.findViewById(R.id.btnSendCode);
        mEditNewPassword = (EditText) view.findViewById(R.id.editNewPassword);
        mImgBtnVisible = (ImageButton) view.findViewById(R.id.imgBtnVisible);
        mBtnUpdatePassword = (Button) view.findViewById(R.id.btnUpdatePassword);

        mBtnUpdatePassword.setOnClickListener(this);
        mBtnSendCode.setOnClickListener(this);
        mImgBtnVisible.setOnClickListener(this);

        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof ResetPasswordActivity) {
            mResetPasswordActivity = (ResetPasswordActivity) activity;
        }


        Bundle bundle = getArguments();
        if (bundle != null) {
            mMobile = bundle.getString("extra_mobile");
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops further ticks and the finish callback, so none of them touches the
        // button of a view that is no longer shown.
        if (mMyCount != null) {
            mMyCount.cancel();
        }
    }

    public void setMobile(String mobile) {
        Bundle data = new Bundle();
        data.putString("extra_mobile", mobile);
        setArguments(data);
    }

    /**
     * Checks run in order and stop at the first failure: empty code, then the character rule in
     * UserUtils.isPassword, then a length from 6 to 16 inclusive. Example: a 5-character password
     * that passes isPassword fails the length check and shows password_error_label.
     */
    private boolean validate() {
        if (mResetPasswordActivity != null) {
            if (mEditCode.getText().toString().length() < 1) {
                mResetPasswordActivity.displayInputError(mEditCode, R.string.empty_error_label);
                return false;
            }

            String value = mEditNewPassword.getText().toString();
            if (!UserUtils.isPassword(value)) {
                mResetPasswordActivity.displayInputError(mEditNewPassword, R.string.password_format_error_label);
                return false;
            }

            if (value.length() < 6 || value.length() > 16) {
                mResetPasswordActivity.displayInputError(mEditNewPassword, R.string.password_error_label);
                return false;
            }
        }
        return true;
    }


    @Override
    public void onClick(View view) {
        if (view == mBtnUpdatePassword) {
            if (validate()) {
                resetPassword();
            }
        } else if (view == mBtnSendCode) {
            sendCode();
        } else if (view == mImgBtnVisible) {
            switchPasswordVisible();
        }
    }

    /**
     * Switches the new password between plain and masked display, then places the cursor after the
     * last character so typing continues at the end.
     */
    private void switchPasswordVisible() {
        mPasswordVisible = !mPasswordVisible;
        if (mPasswordVisible) {
            mEditNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            mImgBtnVisible.setImageResource(R.drawable.ic_password_visible);
        } else {
            mEditNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mImgBtnVisible.setImageResource(R.drawable.ic_password_invisible);
        }
        int pos = mEditNewPassword.getText().length();
        mEditNewPassword.setSelection(pos);
    }

    /**
     * The button is greyed out and disabled first, so a second tap cannot ask for another code
     * during the wait. The countdown starts even when no number is available, so the button is
     * re-enabled only after the full 120 seconds.
     */
    private void sendCode() {
        mBtnSendCode.setEnabled(false);
        mBtnSendCode.setBackgroundResource(R.drawable.button_gray_selector);
        mBtnSendCode.setTextColor(getResources().getColor(R.color.default_content_text_color));

        if (TextUtils.isEmpty(mMobile)) {
            toast(R.string.mobile_format_error_label);
        } else {
            sendSmsCode(mMobile);
        }
        mMyCount = new MyCount(SMS_CODE_WAIT_TIME, 1000);
        mMyCount.start();
    }

    /**
     * Only the typed code and the new password are sent. On success the countdown is cancelled and
     * the host is finished; on failure a toast is shown and the form stays open for another try.
     */
    private void resetPassword() {
        BmobUser.resetPasswordBySMSCode(mEditCode.getText().toString(), mEditNewPassword.getText().toString(),
                new UpdateListener() {

                    @Override
                    public void done(BmobException e) {
                        if (e == null) {
                            toast(R.string.update_success);
                            // The countdown is cancelled before finishing so that no tick runs
                            // after the screen closes.
                            if (mResetPasswordActivity != null) {
                                if (mMyCount != null) {
                                    mMyCount.cancel();
                                }
                                mResetPasswordActivity.finish();
                            }
                        } else {
                            toast(R.string.update_failure);
                        }
                    }
                });
    }

    private void sendSmsCode(final String mobile) {
        // 参数二：短信模板的名称
        BmobSMS.requestSMSCode(mobile, "sms_code1", new QueryListener<Integer>() {
            @Override
            public void done(Integer smsId, BmobException e) {
                if (e == null) {
                    toast(R.string.sms_code_send_success);
                } else {
                    toast(R.string.sms_code_send_failure);
                }
            }
        });

    }


    /**
     * Drives the send button's label during the wait, then restores the enabled pink style and the
     * original label when time runs out.
     */
    private class MyCount extends CountDownTimer {
        public MyCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            mBtnSendCode.setText(R.string.get_sms_code_label);
            mBtnSendCode.setEnabled(true);
            mBtnSendCode.setBackgroundResource(R.drawable.button_pink_selector);
            mBtnSendCode.setTextColor(getResources().getColor(R.color.white));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // getString needs an attached fragment, so a tick that arrives without an activity
            // leaves the label unchanged.
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Whole seconds left, rounded down by integer division: 119500 ms gives 119.
                String time = String.valueOf(millisUntilFinished / 1000);
                String s = getString(R.string.sms_code_time_format, time);
                mBtnSendCode.setText(s);
            }
        }
    }
}
