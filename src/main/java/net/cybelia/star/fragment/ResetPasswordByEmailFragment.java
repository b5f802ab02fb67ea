/*
 * Asks the Bmob backend to send a password reset email to the address held in the fragment
 * arguments, then reports the result in a hint text. setEmail must be called before the fragment
 * is created, because onCreateView copies the address from the arguments bundle into mEmail. One
 * button serves two purposes: it sends the request until a success answer arrives, and after that
 * it closes the host activity.
 */
package net.cybelia.star.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.bmob.v3.BmobUser;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UpdateListener;

import net.cybelia.star.R;

public class ResetPasswordByEmailFragment extends BaseFragment implements View.OnClickListener {


    private TextView mTextHint;
    private Button mBtnUpdatePassword;
    private String mEmail;

    /**
     * Set only after the server accepts the request; it moves the button from sending to
     * finishing, so later taps send no further emails.
     */
    private boolean mResetPasswordSuccess = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_password_by_email, container, false);

        mTextHint = (TextView) view.findViewById(R.id.textHint);
        mBtnUpdatePassword = (Button) view.findViewById(R.id.btnUpdatePassword);

        mBtnUpdatePassword.setOnClickListener(this);

        Bundle bundle = getArguments();
        if (bundle != null) {
            mEmail = bundle.getString("extra_email");
        }
        return view;
    }

    /**
     * Stores the address under the same key that onCreateView reads; setArguments replaces any
     * earlier bundle, so call it once, before the fragment is added.
     */
    public void setEmail(String email) {
        Bundle data = new Bundle();
        data.putString("extra_email", email);
        setArguments(data);
    }


    @Override
    public void onClick(View view) {
        if (view == mBtnUpdatePassword) {
            if (mResetPasswordSuccess) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            } else {
                resetPasswordByEmail();
            }
        }
    }

    private void resetPasswordByEmail() {
        BmobUser.resetPasswordByEmail(mEmail, new UpdateListener() {

            @Override
            public void done(BmobException e) {
                // getString needs an attached fragment, so an answer after the user left is
                // skipped.
                if (!isAdded()) {
                    return;
                }
                if (e == null) {
                    // The success text is formatted with the address, and the button label becomes
                    // OK so the next tap takes the finish branch.
                    mTextHint.setText(getString(R.string.reset_password_by_email_success, mEmail));
                    mResetPasswordSuccess = true;
                    mBtnUpdatePassword.setText(R.string.ok);
                } else {
                    mTextHint.setText(R.string.reset_password_by_email_failure);
                }
            }
        });
    }

}
