/*
 * Runs a runtime permission request for an Activity or a Fragment and calls an Action once the
 * permissions are granted. A caller chains create, then requestMorePermissions with the
 * permissions and a request code, then onHasPermission with the action. The host must also forward
 * its permission result to onRequestPermissionsResult. Denials lead to a non-cancelable dialog
 * whose second button either asks again or opens the app settings, while its cancel button shows a
 * refusal toast and never runs the action. The latest agent is kept in a static field that only
 * create writes.
 */
package net.cybelia.star.permission;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import net.cybelia.star.R;
import net.cybelia.star.app.AlertDialog;
import net.cybelia.star.util.PermissionUtils;

public class PermissionAgent {

    private static PermissionAgent mPermissionAgent;

    private Activity mActivity;
    private Fragment mFragment;
    private String[] mPermissions;
    private int mRequestCode;
    private Context mContext;

    /**
     * Callback for the first check, made before any system prompt. On the don't-ask branch it
     * requests again straight away without a dialog, while an earlier denial shows an explanation
     * dialog whose button requests again.
     */
    private PermissionUtils.PermissionCheckCallBack mCheckPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {

        @Override
        public void onHasPermission() {
            doNext();
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... permission) {
            String allowFunctionPermissionMessage = PermissionUtils.getAllowFunctionPermissionMessage(mContext, permission);
            // A null message means no dialog appears, so the action is not run and nothing else
            // happens.
            if (allowFunctionPermissionMessage != null) {
                showPermissionsDialog(allowFunctionPermissionMessage,
                        R.string.allow_permission, mAllowListener);
            }
        }

        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permissions) {
            if (mActivity != null) {
                PermissionUtils.requestMorePermissions(mActivity, mPermissions, mRequestCode);
            } else if (mFragment != null) {
                PermissionUtils.requestMorePermissions(mFragment, mPermissions, mRequestCode);
            }
        }
    };

    /**
     * Callback for the answer to the system prompt. Unlike the first-check callback, its don't-ask
     * branch shows a dialog whose button opens the app settings, because asking again would not
     * bring the prompt back.
     */
    private PermissionUtils.PermissionCheckCallBack mRequestPermissionCheckCallBack = new PermissionUtils.PermissionCheckCallBack() {

        @Override
        public void onHasPermission() {
            doNext();
        }

        @Override
        public void onUserHasAlreadyTurnedDown(String... permission) {
            String allowFunctionPermissionMessage = PermissionUtils.getAllowFunctionPermissionMessage(mContext, permission);
            if (allowFunctionPermissionMessage != null) {
                showPermissionsDialog(allowFunctionPermissionMessage,
                        R.string.allow_permission, mAllowListener);
            }
        }

        @Override
        public void onUserHasAlreadyTurnedDownAndDontAsk(String... permissions) {
            String openFunctionPermissionMessage = PermissionUtils.getOpenFunctionPermissionMessage(mContext, permissions);
            if (openFunctionPermissionMessage != null) {
                showPermissionsDialog(openFunctionPermissionMessage,
                        R.string.open_permission, mOpenListener);
            }
        }
    };

    /**
     * Shared by both callbacks; it asks again with the same request code so the answer returns
     * through onRequestPermissionsResult.
     */
    private DialogInterface.OnClickListener mAllowListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (mActivity != null) {
                PermissionUtils.requestMorePermissions(mActivity, mPermissions, mRequestCode);
            } else if (mFragment != null) {
                PermissionUtils.requestMorePermissions(mFragment, mPermissions, mRequestCode);
            }
        }
    };

    private DialogInterface.OnClickListener mOpenListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            PermissionUtils.openAppSetting(mContext);
        }
    };

    /**
     * Cancel button of every dialog here; it ends the flow with a long toast built from all
     * requested permissions, and the action is never called.
     */
    private DialogInterface.OnClickListener mCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            String refuseFunctionPermissionMessage = PermissionUtils.getRefuseFunctionPermissionMessage(mContext, mPermissions);
            if (refuseFunctionPermissionMessage != null) {
                toast(refuseFunctionPermissionMessage);
            }
        }
    };

    private PermissionAgent(Activity activity) {
        mActivity = activity;
        // This context is used for the dialog texts, the toasts and opening the settings.
        mContext = mActivity.getBaseContext();
    }

    private PermissionAgent(Fragment fragment) {
        mFragment = fragment;
        // Fragment.getContext returns null while the fragment is detached, so the fragment must be
        // attached when create is called.
        mContext = mFragment.getContext();
    }

    public static PermissionAgent create(Activity activity) {
        // Each call replaces the static agent; a new agent starts with no permissions, request
        // code or action.
        mPermissionAgent = new PermissionAgent(activity);
        return mPermissionAgent;
    }

    public static PermissionAgent create(Fragment fragment) {
        mPermissionAgent = new PermissionAgent(fragment);
        return mPermissionAgent;
    }

    /**
     * Must be called before onHasPermission, otherwise mPermissions is still null when the check
     * runs.
     */
    public PermissionAgent requestMorePermissions(String[] permissions, int requestCode) {
        mPermissions = permissions;
        mRequestCode = requestCode;
        return this;
    }

    public void onHasPermission(Action action) {
        // The action is stored before the check so that any callback reaching doNext runs it. When
        // canMakeSmores returns false, the check is skipped and the action runs at once.
        mAction = action;
        if (PermissionUtils.canMakeSmores()) {
            if (mActivity != null) {
                PermissionUtils.checkMorePermissions(mActivity, mPermissions, mCheckPermissionCheckCallBack);
            } else if (mFragment != null) {
                PermissionUtils.checkMorePermissions(mFragment, mPermissions, mCheckPermissionCheckCallBack);
            }
        } else {
            doNext();
        }
    }

    private Action mAction;

    private void doNext() {
        if (mAction != null) {
            mAction.call();
        }
    }

    public interface Action {
        void call();
    }

    /**
     * For a fragment the dialog uses its host activity. If the fragment is detached, getActivity
     * gives null and no dialog is shown, which leaves the flow ended silently.
     */
    private void showPermissionsDialog(String message, int buttonText, DialogInterface.OnClickListener buttonListeners) {
        Activity activity = mActivity;
        if (activity == null && mFragment != null) {
            activity = mFragment.getActivity();
        }
        if (activity != null) {
            new AlertDialog.Builder(activity)
                    .setDialogTitle(R.string.request_permission_title)
                    .setDialogMessage(message)
                    .setButton1(R.string.cancel_permission, mCancelListener)
                    .setButton2(buttonText, buttonListeners).setDialogCancelable(false).show();
        }
    }

    /**
     * Results for other codes are ignored. For example, with mRequestCode 100 a result for code 7
     * from the same host changes nothing.
     */
    public void onRequestPermissionsResult(int requestCode) {
        if (requestCode == mRequestCode) {
            if (mActivity != null) {
                PermissionUtils.onRequestMorePermissionsResult(mActivity, mPermissions, mRequestPermissionCheckCallBack);
            } else if (mFragment != null) {
                PermissionUtils.onRequestMorePermissionsResult(mFragment, mPermissions, mRequestPermissionCheckCallBack);
            }
        }
    }

    private void toast(String msg) {
        Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
        toast.show();
    }
}
