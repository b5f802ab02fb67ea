/*
 * Stand-in for the Bmob SDK's SMS service: no message is sent; the code is logged and kept for
 * BmobUser.resetPasswordBySMSCode.
 */
package cn.bmob.v3;

import android.util.Log;

import cn.bmob.v3.listener.QueryListener;

import java.util.Locale;
import java.util.Random;

public class BmobSMS {

    /** The listener gets the SMS id. */
    public static void requestSMSCode(String mobile, String template, final QueryListener<Integer> listener) {
        String code = String.format(Locale.US, "%06d", new Random().nextInt(1000000));
        final int smsId = Store.putSmsCode(code, mobile);
        Log.i("BmobSMS", "code " + code + " for " + mobile + " (template " + template + ")");
        Store.post(() -> listener.done(smsId, null));
    }
}
