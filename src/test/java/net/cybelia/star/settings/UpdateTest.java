/*
 * Robolectric tests for the update check: a newer version record found at start shows a dialog
 * with its log, and accepting asks for storage permission before one DownloadManager request for
 * the record's APK path is queued. Manual checks from About and Settings answer with a toast, one
 * for an up-to-date app and one for no network. The first test saves an AppVersion record through
 * the Bmob SDK before MainActivity starts, so the startup check has a version 2 record to find.
 */
package net.cybelia.star.settings;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;

import net.cybelia.star.R;
import net.cybelia.star.activity.AboutActivity;
import net.cybelia.star.activity.MainActivity;
import net.cybelia.star.activity.SettingsActivity;
import net.cybelia.star.config.Configuration;
import net.cybelia.star.update.AppUpdateAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /** A version record, saved the way the update stand-in reads it. */
    static class AppVersion extends BmobObject {
        /**
         * Field names match the columns the update check reads; version_i holds the numeric form
         * of version, and path is what the download request must use.
         */
        String version = "2.0";
        int version_i = 2;
        String path = "http://www.horoscope-site.example/star-2.0.apk";
        String update_log = "新功能";
    }

    @Test
    public void newerVersionAtStartAsksStorageThenDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        // The save result is ignored; the test goes on to build MainActivity straight after.
        new AppVersion().save(new SaveListener<String>() {
            @Override
            public void done(String id, BmobException e) {
            }
        });
        Configuration.getInstance(app).setConstellationId(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling lets the startup check deliver its result and show the update AlertDialog, whose
        // message must be the record's update_log.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("新功能", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting first requests AppUpdateAgent.PERMISSIONS with its request code, and no
        // download is queued until permission is granted.
        assertEquals(AppUpdateAgent.PERMISSION_REQUEST_CODE, shadowOf(main).getLastRequestedPermission().requestCode);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        // Granting through the application shadow and then calling onRequestPermissionsResult by
        // hand replays the system's answer; only then is exactly one request queued, for the
        // record's path.
        shadowOf(app).grantPermissions(AppUpdateAgent.PERMISSIONS);
        main.onRequestPermissionsResult(AppUpdateAgent.PERMISSION_REQUEST_CODE, AppUpdateAgent.PERMISSIONS,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("http://www.horoscope-site.example/star-2.0.apk",
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void checksSayNewestOnlineAndNoNetworkOffline() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.textVersion).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        settings.findViewById(R.id.groupCheckUpdate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("网络不可用", ShadowToast.getTextOfLatestToast());
    }
}
