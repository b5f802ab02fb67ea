/*
 * Wraps the Bmob update agent so that an update download only starts once external storage access
 * is granted. Both entry points install a dialog-button listener before asking the SDK to check.
 * When the dialog reports status 6 and a storage permission is missing, the listener requests the
 * permissions through the given PermissionAgent. After they are granted, it starts a silent
 * update. forceUpdate first requires a network connection, and it also installs a result listener
 * that toasts when the SDK reports status 1.
 */
package net.cybelia.star.update;

import android.Manifest;
import android.content.Context;
import android.widget.Toast;

import cn.bmob.v3.listener.BmobDialogButtonListener;
import cn.bmob.v3.listener.BmobUpdateListener;
import cn.bmob.v3.update.BmobUpdateAgent;
import cn.bmob.v3.update.UpdateResponse;

import java.util.List;

import net.cybelia.star.R;
import net.cybelia.star.permission.PermissionAgent;
import net.cybelia.star.util.NetworkUtils;
import net.cybelia.star.util.PermissionUtils;

public class AppUpdateAgent {

    /**
     * Request code passed along with the permission request, so whatever routes permission results
     * back to the PermissionAgent must use this same value.
     */
    public static final int PERMISSION_REQUEST_CODE  = 8000;

    /**
     * Both read and write storage are checked and requested together, as a single group.
     */
    public static final String[] PERMISSIONS         = new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static void toast(Context context, int id) {
        Toast.makeText(context, id, Toast.LENGTH_LONG).show();
    }

    public static void toast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * A null list counts as empty, so a null result from the permission check is read the same way
     * as "nothing missing".
     */
    public static boolean isEmpty(List<? extends Object> t) {
        return t == null || t.size() == 0;
    }

    /**
     * Returns true when PermissionUtils reports no entries for the given permissions, which this
     * class reads as all of them being granted.
     */
    public static boolean checkMorePermissions(Context context, String[] permissions) {

        return isEmpty(PermissionUtils.checkMorePermissions(context, permissions));
    }

    public static void update(final Context context, final PermissionAgent permissionAgent) {

        // The listener must be installed before BmobUpdateAgent.update is called, so it is in
        // place when the SDK shows its dialog.
        BmobUpdateAgent.setDialogListener(new BmobDialogButtonListener() {

            @Override
            public void onClick(int status) {

                if (6 == status) {

                    if (!checkMorePermissions(context, PERMISSIONS)) {

                        // The silent update runs from the permission callback, so the download
                        // starts only after the user grants access.
                        permissionAgent.requestMorePermissions(PERMISSIONS, PERMISSION_REQUEST_CODE).onHasPermission(new PermissionAgent.Action() {

                            @Override
                            public void call() {

                                BmobUpdateAgent.silentUpdate(context);
                            }
                        });
                    }
                }
            }
        });

        BmobUpdateAgent.update(context);
    }

    public static void forceUpdate(final Context context, final PermissionAgent permissionAgent) {

        // Without a connection, no listeners are installed and no update check is made; only the
        // no-network toast is shown.
        if (NetworkUtils.isConnected(context)) {

            BmobUpdateAgent.setUpdateListener(new BmobUpdateListener() {

                @Override
                public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {

                    if (updateStatus == 1) {

                        toast(context, R.string.version_is_newest);
                    }
                }
            });

            BmobUpdateAgent.setDialogListener(new BmobDialogButtonListener() {

                @Override
                public void onClick(int status) {

                    if (6 == status) {

                        if (!checkMorePermissions(context, PERMISSIONS)) {

                            permissionAgent.requestMorePermissions(PERMISSIONS, PERMISSION_REQUEST_CODE).onHasPermission(new PermissionAgent.Action() {

                                @Override
                                public void call() {

                                    BmobUpdateAgent.silentUpdate(context);
                                }
                            });
                        }
                    }
                }
            });

            BmobUpdateAgent.forceUpdate(context);
        } else {

            toast(context, R.string.no_network);
        }
    }
}
