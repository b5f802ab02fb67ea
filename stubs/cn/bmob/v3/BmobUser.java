/*
 * Stand-in for the Bmob SDK's BmobUser: accounts are rows of the store's table "_User" (see
 * Store), the password included; the logged-in user is kept by the store.
 */
package cn.bmob.v3;

import android.util.Log;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.LogInListener;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

import com.google.gson.JsonObject;

public class BmobUser extends BmobObject {

    private String username;
    private String password;
    private String email;
    private String mobilePhoneNumber;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    /** Adds the account and logs it in; a taken username gives 202, a taken mobile number 209. */
    @SuppressWarnings("unchecked")
    public <T> void signUp(final SaveListener<T> listener) {
        final BmobException e = insert();
        if (e == null) {
            password = null;
            Store.logIn(Store.find("_User", getObjectId()), getClass());
        }
        Store.post(() -> listener.done(e == null ? (T) this : null, e));
    }

    /** The account may be the username, the mobile number or the email. */
    public static <T> void loginByAccount(String account, String password, final LogInListener<T> listener) {
        JsonObject user = null;
        for (String key : new String[] {"username", "mobilePhoneNumber", "email"}) {
            JsonObject row = Store.findUser(key, account);
            if (row != null && row.has("password") && row.get("password").getAsString().equals(password)) {
                user = row;
                break;
            }
        }
        final T result = user == null ? null : Store.logIn(user, Store.<T>typeOf(listener));
        Store.post(() -> listener.done(result,
                result == null ? new BmobException(101, "username or password incorrect.") : null));
    }

    public static <T> T getCurrentUser(Class<T> type) {
        return Store.currentUser(type);
    }

    public static void logOut() {
        Store.logIn(null, BmobUser.class);
    }

    public static void updateCurrentUserPassword(String oldPassword, String newPassword, final UpdateListener listener) {
        final BmobException e = Store.changePassword(oldPassword, newPassword);
        Store.post(() -> listener.done(e));
    }

    /** Sets the password of the user whose mobile number the code was sent to (BmobSMS). */
    public static void resetPasswordBySMSCode(String code, String newPassword, final UpdateListener listener) {
        String mobile = Store.takeSmsCode(code);
        final BmobException e = mobile == null ? new BmobException(207, "code error.")
                : Store.setPassword(Store.findUser("mobilePhoneNumber", mobile), newPassword);
        Store.post(() -> listener.done(e));
    }

    /** No mail leaves this machine: the request is logged. */
    public static void resetPasswordByEmail(String email, final UpdateListener listener) {
        final BmobException e = Store.findUser("email", email) == null
                ? new BmobException(205, "no user found with email: " + email) : null;
        if (e == null) {
            Log.i("BmobUser", "password reset mail for " + email);
        }
        Store.post(() -> listener.done(e));
    }
}
