/*
 * Checks Android runtime permissions for an Activity or a support Fragment and sorts the denied
 * ones into the three PermissionCheckCallBack outcomes through report. A caller checks first with
 * checkMorePermissions, asks with requestMorePermissions, then passes the same permissions to
 * onRequestMorePermissionsResult from its own result handler, so report runs once before and once
 * after the request. The message builders turn permission names into readable labels through
 * getPermissionNames and put them into string resources, together with the app name for two of
 * them. No state is kept between calls.
 */
package net.cybelia.star.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.cybelia.star.R;

/**
 * Runtime permissions. A check reports through PermissionCheckCallBack: all granted, refused
 * before (the system would explain), or refused with "don't ask again" (before the first request
 * the system gives no rationale either, so a check reports that case the same way).
 */
public class PermissionUtils {

    /**
     * Joins the readable permission names that getPermissionNames builds.
     */
    private static final String SEPARATOR = "、";

    public interface PermissionCheckCallBack {

        void onHasPermission();

        void onUserHasAlreadyTurnedDown(String... permission);

        void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
    }

    /**
     * True when permissions are granted at run time (Android 6.0 and later).
     */
    public static boolean canMakeSmores() {

        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * The permissions not granted yet.
     */
    public static List<String> checkMorePermissions(Context context, String[] permissions) {

        List<String> result = new ArrayList<>();

        for (String permission : permissions) {

            // Each permission is checked on its own, so an empty array gives an empty list and
            // report then goes straight to onHasPermission.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {

                result.add(permission);
            }
        }

        return result;
    }

    public static void checkMorePermissions(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {

        // False selects the before-request rule in report: denied with no rationale counts as
        // "don't ask again".
        report(activity, null, permissions, false, callBack);
    }

    public static void checkMorePermissions(Fragment fragment, String[] permissions, PermissionCheckCallBack callBack) {

        report(null, fragment, permissions, false, callBack);
    }

    public static void requestMorePermissions(Activity activity, String[] permissions, int requestCode) {

        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void requestMorePermissions(Fragment fragment, String[] permissions, int requestCode) {

        fragment.requestPermissions(permissions, requestCode);
    }

    public static void onRequestMorePermissionsResult(Activity activity, String[] permissions, PermissionCheckCallBack callBack) {

        // True selects the after-request rule; the permissions are checked again here, so the
        // grant results the system passes in are not read.
        report(activity, null, permissions, true, callBack);
    }

    public static void onRequestMorePermissionsResult(Fragment fragment, String[] permissions, PermissionCheckCallBack callBack) {

        report(null, fragment, permissions, true, callBack);
    }

    /**
     * Opens this app's page in the system settings.
     */
    public static void openAppSetting(Context context) {

        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));

        // Needed when the context is not an Activity, such as the application context, where
        // starting an activity without a new task fails.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);
    }

    public static String getAllowAppPermissionMessage(Context context, String... permissions) {

        String names = getPermissionNames(context, permissions);

        // Null when no permissions are given; otherwise the format gets the app name first and the
        // joined names second.
        return names == null ? null : context.getString(R.string.allow_app_permission_format,
                context.getString(R.string.app_name), names);
    }

    public static String getOpenAppPermissionMessage(Context context, String... permissions) {

        String names = getPermissionNames(context, permissions);

        return names == null ? null : context.getString(R.string.open_app_permission_format,
                context.getString(R.string.app_name), names);
    }

    public static String getAllowFunctionPermissionMessage(Context context, String... permissions) {

        String names = getPermissionNames(context, permissions);

        return names == null ? null : context.getString(R.string.allow_function_permission_format, names);
    }

    public static String getOpenFunctionPermissionMessage(Context context, String... permissions) {

        String names = getPermissionNames(context, permissions);

        return names == null ? null : context.getString(R.string.open_function_permission_format, names);
    }

    public static String getRefuseFunctionPermissionMessage(Context context, String... permissions) {

        String names = getPermissionNames(context, permissions);

        return names == null ? null : context.getString(R.string.refuse_function_permission_format, names);
    }

    /**
     * Before a request, a permission the system would explain means it was refused once; after a
     * request, a refused permission the system would not explain means "don't ask again".
     */
    private static void report(Activity activity, Fragment fragment, String[] permissions, boolean afterRequest,
            PermissionCheckCallBack callBack) {

        // When activity is null, fragment must not be null, and its context is used for the check.
        List<String> denied = checkMorePermissions(activity != null ? activity : fragment.getContext(), permissions);

        if (denied.isEmpty()) {

            callBack.onHasPermission();

            return;
        }

        // The two flags record whether any denied permission would be explained, and whether any
        // would not.
        boolean rationale = false;

        boolean banned = false;

        for (String permission : denied) {

            boolean show = activity != null ? ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
                    : fragment.shouldShowRequestPermissionRationale(permission);

            rationale |= show;

            banned |= !show;
        }

        String[] array = denied.toArray(new String[denied.size()]);

        // Example: CAMERA denied with a rationale and READ_CONTACTS denied without one set both
        // flags. Before a request, !rationale is false, so the call is onUserHasAlreadyTurnedDown.
        // After a request, banned is true, so the call is onUserHasAlreadyTurnedDownAndDontAsk.
        if (afterRequest ? banned : !rationale) {

            callBack.onUserHasAlreadyTurnedDownAndDontAsk(array);
        } else {

            callBack.onUserHasAlreadyTurnedDown(array);
        }
    }

    /**
     * The readable names of the permissions, each once, e.g. "电话、存储"; null when there are none.
     */
    private static String getPermissionNames(Context context, String... permissions) {

        if (permissions == null || permissions.length == 0) {

            return null;
        }

        // Insertion order is kept, and a label is added only once, so READ and
        // WRITE_EXTERNAL_STORAGE together still give a single storage name.
        Set<String> names = new LinkedHashSet<>();

        for (String permission : permissions) {

            if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {

                names.add(context.getString(R.string.permission_phone));
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                    || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {

                names.add(context.getString(R.string.permission_storage));
            } else if (Manifest.permission.READ_CONTACTS.equals(permission)) {

                names.add(context.getString(R.string.permission_contacts));
            } else if (permission != null) {

                // Any other permission shows as the text after its last dot, e.g.
                // "android.permission.CAMERA" gives "CAMERA"; a name without a dot is kept whole,
                // since lastIndexOf returns -1.
                names.add(permission.substring(permission.lastIndexOf('.') + 1));
            }
        }

        StringBuilder sb = new StringBuilder();

        for (String name : names) {

            if (sb.length() > 0) {

                sb.append(SEPARATOR);
            }

            sb.append(name);
        }

        // An array that holds only nulls gives an empty string here, not null.
        return sb.toString();
    }
}
