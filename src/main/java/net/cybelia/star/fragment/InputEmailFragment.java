/*
 * Collects an email on the reset-password screen, validates it, and hands it to
 * ResetPasswordActivity.nextStepByEmail; validation errors appear through the activity's
 * displayInputError.
 */
package net.cybelia.star.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import net.cybelia.star.R;
import net.cybelia.star.activity.ResetPasswordActivity;
import net.cybelia.star.util.UserUtils;

public class InputEmailFragment extends BaseFragment implements View.OnClickListener {

    private EditText mEditEmail;
    private Button mBtnForgetPassword;
    /**
     * Set only when the host is a ResetPasswordActivity; otherwise it stays null and validate()
     * accepts any input.
     */
    private ResetPasswordActivity mResetPasswordActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_input_email, container, false);
        mEditEmail = (EditText) view.findViewById(R.id.editEmail);
        mBtnForgetPassword = (Button) view.findViewById(R.id.btnForgetPassword);
        mBtnForgetPassword.setOnClickListener(this);

        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof ResetPasswordActivity) {
            mResetPasswordActivity = (ResetPasswordActivity) activity;
        }

        return view;
    }

    private boolean validate() {
        if (mResetPasswordActivity != null) {
            final String email = mEditEmail.getText().toString();
            // Checks run in order: an empty field reports the empty error before the format check
            // runs, and each failure stops at the first error.
            if (email.length() < 1) {
                mResetPasswordActivity.displayInputError(mEditEmail, R.string.empty_error_label);
                return false;
            } else if (!UserUtils.isEmail(email)) {
                mResetPasswordActivity.displayInputError(mEditEmail, R.string.email_format_error_label);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Only the forget-password button is handled; the identity comparison ignores other views.
        if (v == mBtnForgetPassword) {
            if (validate()) {
                // After validation passes, the keyboard is hidden, then the field is read again
                // and passed on to the next step.
                mResetPasswordActivity.hiddenInputMethod();

                final String email = mEditEmail.getText().toString();
                mResetPasswordActivity.nextStepByEmail(email);
            }
        }
    }
}
