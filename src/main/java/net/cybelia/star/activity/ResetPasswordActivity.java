/*
 * Hosts a two-step password reset, by mobile SMS or by email, inside the R.id.content container.
 * The launch action picks the first-step fragment. The email action shows InputEmailFragment, and
 * any other action, including the mobile one, shows InputMobileFragment. nextStepByMobile and
 * nextStepByEmail then swap in the matching reset fragment, carrying the entered value, and
 * retitle the screen. The two static open methods set the action, so a caller picks the route by
 * choosing which one to call.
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
import net.cybelia.star.fragment.InputEmailFragment;
import net.cybelia.star.fragment.InputMobileFragment;
import net.cybelia.star.fragment.ResetPasswordByEmailFragment;
import net.cybelia.star.fragment.ResetPasswordByMobileFragment;

/**
 * 重设置密码
 *
 * @ClassName: ResetPasswordActivity
 */
public class ResetPasswordActivity extends BaseActivity implements View.OnClickListener {
    /**
     * onCreate compares only the email action. The mobile action reaches the default branch, as
     * does a launch with no action at all.
     */
    private static final String ACTION_RESET_PASSWORD_BY_MOBILE = "net.cybelia.star.action.ACTION_RESET_PASSWORD_BY_MOBILE";
    private static final String ACTION_RESET_PASSWORD_BY_EMAIL = "net.cybelia.star.action.ACTION_RESET_PASSWORD_BY_EMAIL";

    private TextView mTextTitle = null;
    private ImageButton mBtnBack = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);

        mTextTitle = (TextView) findViewById(R.id.textTitle);
        mTextTitle.setText(R.string.forget_password_label);
        mBtnBack = (ImageButton) findViewById(R.id.btnBack);

        mBtnBack.setOnClickListener(this);

        Intent data = getIntent();
        // A missing intent yields a null action, which takes the default mobile route.
        String action = data != null ? data.getAction() : null;

        if (savedInstanceState != null) {
            // 重建时保留已恢复的步骤
        } else if (ACTION_RESET_PASSWORD_BY_EMAIL.equals(action)) {
            InputEmailFragment inputEmailFragment = new InputEmailFragment();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            // This replace runs only on a fresh start, so a restored fragment is kept when
            // the activity is recreated.
            fragmentTransaction.replace(R.id.content, inputEmailFragment);
            fragmentTransaction.commit();
        } else {
            //默认手机号验证
            InputMobileFragment inputMobileFragment = new InputMobileFragment();
            FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content, inputMobileFragment);
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mBtnBack) {
            finish();
        }
    }

    /**
     * 第二步：
     *
     * @param mobile
     */
    public void nextStepByMobile(String mobile) {
        // The mobile number reaches the new fragment through its setter before the commit. replace
        // removes the first-step fragment from the container. The transaction is not added to the
        // back stack.
        mTextTitle.setText(R.string.find_password_label);
        ResetPasswordByMobileFragment resetPasswordByMobileFragment = new ResetPasswordByMobileFragment();
        resetPasswordByMobileFragment.setMobile(mobile);
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content, resetPasswordByMobileFragment);
        fragmentTransaction.commit();
    }

    /**
     * 第二步：
     *
     * @param email
     */
    public void nextStepByEmail(String email) {
        // Works like nextStepByMobile for the email route: the reset fragment receives the email
        // and replaces the input step in the container.
        mTextTitle.setText(R.string.find_password_label);
        ResetPasswordByEmailFragment resetPasswordByEmailFragment = new ResetPasswordByEmailFragment();
        resetPasswordByEmailFragment.setEmail(email);
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content, resetPasswordByEmailFragment);
        fragmentTransaction.commit();
    }

    /**
     * 忘记登录密码 通过手机短信的方式
     *
     * @param context
     */
    public static void openResetPasswordByMobile(Context context) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        // onCreate does not test this action, so it takes the default branch and shows the mobile
        // input step.
        intent.setAction(ACTION_RESET_PASSWORD_BY_MOBILE);
        context.startActivity(intent);
    }

    /**
     * 忘记登录密码 通过邮箱的方式
     *
     * @param context
     */
    public static void openResetPasswordByEmail(Context context) {
        Intent intent = new Intent(context, ResetPasswordActivity.class);
        // onCreate matches this action and shows the email input step first.
        intent.setAction(ACTION_RESET_PASSWORD_BY_EMAIL);
        context.startActivity(intent);
    }
}
