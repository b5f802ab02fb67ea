// Stand-in for the Bmob pay SDK (billing): there is no payment service, so every payment fails
// unpaid. Only a test's own call to setPaidForTest(true) makes it answer paid.
package c.b;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import org.litepal.LitePalApplication;

import java.util.UUID;

public class BP {

    /** The application a test switched to paid; a new application (a new test) is unpaid again. */
    private static Context sPaidFor;

    /** For tests only: payments made in this application succeed while paid is true. */
    public static void setPaidForTest(boolean paid) {
        sPaidFor = paid ? LitePalApplication.getContext() : null;
    }

    /** True when the package is installed with at least the given version code. */
    public static boolean isAppUpToDate(Context context, String packageName, int version) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode >= version;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Reports the outcome on the main thread: fail(-1, ...) unless a test switched to paid. */
    public static void pay(String name, String body, double money, boolean alipay, final PListener listener) {
        final boolean paid = sPaidFor != null && sPaidFor == LitePalApplication.getContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (paid) {
                    listener.orderId(UUID.randomUUID().toString().replace("-", ""));
                    listener.succeed();
                } else {
                    listener.fail(-1, "no payment service (billing stand-in)");
                }
            }
        });
    }
}
