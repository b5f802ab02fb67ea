/*
 * Stand-in for the Bmob SDK's update agent: it answers from the version records of the store's
 * table AppVersion (version_i, version, path, update_log) against the app's versionCode. A newer
 * one shows a dialog whose update button reports status 6 and, with the storage permission, hands
 * the version's path to the system's DownloadManager; silentUpdate downloads the newer one found.
 */
package cn.bmob.v3.update;

import android.app.ActivityThread;
import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.BmobDialogButtonListener;
import cn.bmob.v3.listener.BmobUpdateListener;
import cn.bmob.v3.listener.FindListener;

import java.util.List;

public class BmobUpdateAgent {

    private static BmobUpdateListener updateListener;
    private static BmobDialogButtonListener dialogListener;
    // The Application the listeners were set in; a new one drops them.
    private static Object owner;
    private static AppVersion newer;

    public static void setUpdateListener(BmobUpdateListener listener) {
        own();
        updateListener = listener;
    }

    public static void setDialogListener(BmobDialogButtonListener listener) {
        own();
        dialogListener = listener;
    }

    private static void own() {
        if (owner != ActivityThread.currentApplication()) {
            owner = ActivityThread.currentApplication();
            updateListener = null;
            dialogListener = null;
            newer = null;
        }
    }

    public static void update(Context context) {
        // update here is the same as forceUpdate, whereas the real agent's update also obeys the
        // Wi-Fi-only setting and skips versions the user chose to ignore.
        forceUpdate(context);
    }

    public static void forceUpdate(final Context context) {
        BmobQuery<AppVersion> query = new BmobQuery<>();
        query.order("-version_i");
        query.setLimit(1);
        query.findObjects(new FindListener<AppVersion>() {
            @Override
            public void done(List<AppVersion> list, BmobException e) {
                int versionCode;
                try {
                    versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException x) {
                    versionCode = 0;
                }
                final AppVersion v = list.isEmpty() || list.get(0).version_i <= versionCode ? null : list.get(0);
                own();
                newer = v;
                if (updateListener != null) {
                    updateListener.onUpdateReturned(v == null ? 1 : 0, v == null ? null : new UpdateResponse());
                }
                if (v != null) {
                    new AlertDialog.Builder(context).setTitle("发现新版本 " + v.version).setMessage(v.update_log)
                            .setPositiveButton("立即更新", (dialog, which) -> {
                                if (dialogListener != null) {
                                    dialogListener.onClick(6);
                                }
                                if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    download(context, v);
                                }
                            })
                            .setNegativeButton("以后再说", null).show();
                }
            }
        });
    }

    public static void silentUpdate(Context context) {
        own();
        // No query is made here: only a version found by an earlier update or forceUpdate in this
        // Application is downloaded, and otherwise nothing happens, whereas the real agent checks
        // for a newer version by itself.
        if (newer != null) {
            download(context, newer);
        }
    }

    private static void download(Context context, AppVersion v) {
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(new DownloadManager.Request(Uri.parse(v.path)).setTitle(v.version));
    }

    /** A version record. */
    static class AppVersion extends BmobObject {
        String version;
        int version_i;
        String path;
        String update_log;
    }
}
