/*
 * Collects a mobile number on the password-reset screen and hands it to the host activity when
 * that host is a ResetPasswordActivity. onCreateView wires the button and captures the host. The
 * click handler runs validate, then asks the host to hide the input method and move to the next
 * step with the number. Error messages are shown through the host, not by the fragment itself.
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

public class InputMobileFragment extends BaseFragment implements View.OnClickListener{
    private EditText mEditMobile;
    private Button mBtnForgetPassword;

    /**
     * Host activity, set in onCreateView only when it is a ResetPasswordActivity; otherwise it
     * stays null.
     */
    private ResetPasswordActivity mResetPasswordActivity;

    public InputMobileFragment(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_input_mobile,container,false);
        mEditMobile = (EditText) view.findViewById(R.id.editMobile);
        mBtnForgetPassword = (Button) view.findViewById(R.id.btnForgetPassword);
        mBtnForgetPassword.setOnClickListener(this);

        FragmentActivity activity = getActivity();
        if(activity != null && activity instanceof ResetPasswordActivity){
            mResetPasswordActivity = (ResetPasswordActivity)activity;
        }
        return view;
    }

    /**
     * Returns false after showing an error through the host, either for an empty field or for a
     * number that UserUtils.isMobile rejects. With no host it checks nothing and returns true.
     */
    private boolean validate(){
        if(mResetPasswordActivity != null){
            String mobile = mEditMobile.getText().toString();

            if(mobile.length() < 1){
                mResetPasswordActivity.displayInputError(mEditMobile,R.string.empty_error_label);
                return false;
            }
            else if(!UserUtils.isMobile(mobile)){
                mResetPasswordActivity.displayInputError(mEditMobile,R.string.mobile_format_error_label);
                return false;
            }
        }

        return true;
    }

    @Override
    public void onClick(View v) {
        if(v == mBtnForgetPassword){
            if(validate()){
                mResetPasswordActivity.hiddenInputMethod();

                String mobile = mEditMobile.getText().toString();
                mResetPasswordActivity.nextStepByMobile(mobile);
            }
        }
    }
}
